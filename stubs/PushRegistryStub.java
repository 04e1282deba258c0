/*
 * STAND-IN, not part of the MIDlet: the phone's push-alarm service, which MicroEmulator lacks (its
 * own PushRegistry refuses alarms). MicroEmulator loads it with `--impl PushRegistryStub`. It keeps
 * one alarm per MIDlet and prints each registration; it launches nothing when an alarm is due.
 */
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.io.ConnectionNotFoundException;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.Implementation;
import org.microemu.microedition.ImplementationInitialization;
import org.microemu.microedition.io.PushRegistryDelegate;

public class PushRegistryStub implements ImplementationInitialization, PushRegistryDelegate, Implementation {

	private final Map<String, Long> alarms = new HashMap<String, Long>();

	public void registerImplementation(Map parameters) {
		ImplFactory.register(PushRegistryDelegate.class, this);
	}

	public void notifyMIDletStart() {
	}

	public void notifyMIDletDestroyed() {
	}

	/** Keeps the wake-up time (0 clears it) and returns the one it replaces, or 0. */
	public synchronized long registerAlarm(String midlet, long time) throws ClassNotFoundException, ConnectionNotFoundException {
		System.out.println("Push alarm for " + midlet + " at " + new Date(time));
		Long previous = time == 0 ? alarms.remove(midlet) : alarms.put(midlet, time);
		return previous == null ? 0 : previous;
	}

	public void registerConnection(String connection, String midlet, String filter) throws ConnectionNotFoundException {
		throw new ConnectionNotFoundException("no inbound connections here");
	}

	public boolean unregisterConnection(String connection) {
		return false;
	}

	public String[] listConnections(boolean available) {
		return new String[0];
	}

	public String getMIDlet(String connection) {
		return null;
	}

	public String getFilter(String connection) {
		return null;
	}
}
