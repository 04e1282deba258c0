package app.prayer;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.junit.After;
import org.junit.Before;
import org.microemu.MIDletBridge;
import org.microemu.app.CommonInterface;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's headless device, with a fresh in-memory record store for
 * each test, and drives it through its commands, keys and screens.
 */
public abstract class AppTest {

	PrayerTimes app;
	MainCanvas canvas;

	@Before
	public void launch() {
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "--impl", "PushRegistryStub",
				PrayerTimes.class.getName() });
		attach();
	}

	@After
	public void close() {
		if (PrayerTimes.instance != null)
			PrayerTimes.instance.destroyApp(true);
	}

	/** Starts the MIDlet again in the same emulator, so its record store is kept. */
	void restart() {
		((CommonInterface) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		attach();
	}

	private void attach() {
		app = PrayerTimes.instance;
		canvas = app.mainCanvas;
		waitFor(() -> current() != null);
	}

	Displayable current() {
		return app.display.getCurrent();
	}

	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	void waitCurrent(Displayable d) {
		waitFor(() -> current() == d);
	}

	/** The commands on a screen, in the order the phone shows them. */
	@SuppressWarnings("unchecked")
	static Vector<Command> commands(Displayable d) throws Exception {
		Method m = Displayable.class.getDeclaredMethod("getCommands");
		m.setAccessible(true);
		return (Vector<Command>) m.invoke(d);
	}

	static List<String> labels(Displayable d) throws Exception {
		List<String> labels = new ArrayList<String>();
		for (Command c : commands(d))
			labels.add(c.getLabel());
		return labels;
	}

	/** Fires the command labelled so on the current screen, through that screen's listener. */
	void choose(String label) throws Exception {
		Displayable d = current();
		java.lang.reflect.Field f = Displayable.class.getDeclaredField("listener");
		f.setAccessible(true);
		for (Command c : commands(d)) {
			if (c.getLabel().equals(label)) {
				((javax.microedition.lcdui.CommandListener) f.get(d)).commandAction(c, d);
				return;
			}
		}
		throw new AssertionError("no command " + label + " on " + d + ": " + labels(d));
	}

	/** Presses the key of a game action on the current canvas; a list first lays itself out. */
	void press(int gameAction) throws Exception {
		Canvas c = (Canvas) current();
		if (c instanceof PageCanvas)
			waitFor(() -> ((PageCanvas) c).laidOut);
		Method m = Canvas.class.getDeclaredMethod("keyPressed", int.class);
		m.setAccessible(true);
		m.invoke(c, c.getKeyCode(gameAction));
	}

	/** Opens the settings list and the item at that position in it, by keys. */
	SettingsScreen openSetting(int item) throws Exception {
		app.commandAction(app.settingsCommand, canvas);
		SettingsScreen settings = (SettingsScreen) canvas.previousScreen;
		waitCurrent(settings);
		for (int i = 1; i < item; i++)
			press(Canvas.DOWN);
		press(Canvas.FIRE);
		waitFor(() -> current() != settings);
		return settings;
	}

	static Object field(Object o, String name) throws Exception {
		for (Class<?> c = o.getClass();; c = c.getSuperclass()) {
			try {
				java.lang.reflect.Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				if (c == Object.class)
					throw e;
			}
		}
	}

	/** Minutes after midnight of a time the canvas shows in 24-hour form. */
	static int minutes(String hhmm) {
		return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3, 5));
	}

	/** The alert in front, dismissed after its title and text are returned. */
	String dismissAlert() throws Exception {
		waitFor(() -> current() instanceof Alert);
		Alert alert = (Alert) current();
		String text = alert.getTitle() + ": " + alert.getString();
		choose("OK");
		return text;
	}
}
