/*
 * Drives the athan through the running app: a helper shifts the app's clock offset into a prayer's
 * minute, so the once-a-second timer opens the athan screen, and the tests follow it through the
 * volume keys, Stop, a restart, and pause and resume. Other tests exit and read back, through the
 * push registry, the alarm that Exit leaves. One checks how computeAlarmDelay rolls a passed
 * prayer over to the next day. Each test starts on an empty record store, so every tone is off
 * until a test sets one.
 */
package app.prayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Calendar;

import javax.microedition.io.PushRegistry;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import org.junit.Test;

/** The athan at a prayer's time and at launch, pause and resume, Minimize and Exit. */
public class AthanTest extends AppTest {

	/**
	 * Gives the prayer nearest the phone's clock a tone, then sets the clock offset, as a user
	 * could, so that the app's clock stands in that prayer's minute. Returns the prayer.
	 */
	int bringClockToAPrayer(int tone) throws Exception {
		// Late in a minute, sleeping 16 seconds moves into the next minute's first seconds, so the
		// minute read below still holds when the timer next ticks.
		if (Calendar.getInstance().get(Calendar.SECOND) > 45)
			Thread.sleep(16000);
		// The 24-hour form is the "HH:MM" text that minutes() parses.
		canvas.use24HourClock = true;
		canvas.updateTimes();
		Calendar now = Calendar.getInstance();
		int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		// Ties keep the earlier prayer, as only a strictly nearer time replaces it.
		int prayer = 0;
		for (int i = 1; i < 6; i++)
			if (Math.abs(minutes(canvas.prayerTimes[i]) - minute) < Math.abs(minutes(canvas.prayerTimes[prayer]) - minute))
				prayer = i;
		canvas.alarmTones[prayer] = (short) tone;
		// For example, at 13:05 with Dhuhr at 12:20 the offset is -45, so clockAt reads 12:20 and
		// updateTimes finds Dhuhr current, toned and not yet opened.
		canvas.clockOffset = minutes(canvas.prayerTimes[prayer]) - minute;
		// Saved so that a restart reads the tone and offset back.
		canvas.saveSettings(9);
		return prayer;
	}

	@Test
	public void athanOpensWhenAPrayersTimeArrivesArrowsSetTheVolumeAndStopReturns() throws Exception {
		canvas.alarmBeep = 1;
		int prayer = bringClockToAPrayer(1);
		// No command is needed: the timer's next tick opens the screen.
		waitFor(() -> current() instanceof AthanScreen);
		AthanScreen athan = (AthanScreen) current();
		assertTrue(MainCanvas.alarmActive);
		assertEquals("It's " + MainCanvas.prayerNames[prayer][0] + " time", field(athan, "prayerText"));
		waitFor(() -> athan.player != null && athan.player.getState() == Player.STARTED);
		// RIGHT raises the screen's level from the default 5 to 6, and Stop hands it back to the
		// canvas.
		press(Canvas.RIGHT);
		assertEquals(6, field(athan, "volumeLevel"));
		choose("Stop");
		waitCurrent(canvas);
		assertNull(athan.player);
		assertEquals(6, canvas.volumeLevel);
		// The canvas's showNotify clears both once it is in front again.
		waitFor(() -> !MainCanvas.alarmActive && canvas.athanScreen == null);
		// Over a second of further ticks athanDone still matches this day and prayer, so athanDue
		// stays false.
		Thread.sleep(1500);
		assertEquals("opens once", canvas, current());
	}

	@Test
	public void startedAtAPrayersTimeTheAthanShowsFirstThenStartLeadsToTheMainScreen() throws Exception {
		int prayer = bringClockToAPrayer(2);
		// Exit and a restart in the same emulator keep the saved tone and offset, so the launch
		// itself finds the athan due and shows it first.
		choose("Exit");
		restart();
		assertTrue(current() instanceof AthanScreen);
		assertEquals("It's " + MainCanvas.prayerNames[prayer][0] + " time", field(current(), "prayerText"));
		// Stop leads back to the start screen, and only Start adds the twelve menu commands.
		choose("Stop");
		waitCurrent(canvas);
		assertFalse(canvas.mainScreenShown);
		assertEquals(Arrays.asList("Start", "Exit"), labels(canvas));
		choose("Start");
		assertTrue(canvas.mainScreenShown);
		assertEquals(12, labels(canvas).size());
		assertFalse(labels(canvas).contains("Start"));
	}

	@Test
	public void pauseAndResumeKeepTheAthanOrAlertInFront() throws Exception {
		bringClockToAPrayer(1);
		waitFor(() -> current() instanceof AthanScreen);
		AthanScreen athan = (AthanScreen) current();
		waitFor(() -> athan.player != null && athan.player.getState() == Player.STARTED);
		// Pausing stops the player without releasing it; resuming while another screen is in front
		// restarts it and brings the athan back.
		app.pauseApp();
		assertEquals(Player.PREFETCHED, athan.player.getState());
		showAnotherApp();
		app.startApp();
		waitCurrent(athan);
		assertEquals(Player.STARTED, athan.player.getState());
		choose("Stop");
		waitCurrent(canvas);

		// An open alert is likewise brought back on resume, not the screen it covers.
		app.commandAction(app.aboutCommand, canvas);
		waitFor(() -> canvas.dialogActive && current() == canvas.dialogScreen);
		app.pauseApp();
		showAnotherApp();
		app.startApp();
		waitCurrent(canvas.dialogScreen);
	}

	/** What the phone shows while the app is paused. */
	private void showAnotherApp() {
		Form other = new Form("Another app");
		app.display.setCurrent(other);
		waitCurrent(other);
	}

	@Test
	public void minimizeShowsTheBackgroundNoticeAndBackReturns() throws Exception {
		choose("Minimize");
		waitFor(() -> current() instanceof Form);
		assertEquals("Run in background", current().getTitle());
		assertEquals(Arrays.asList("Minimize", "Back"), labels(current()));
		choose("Back");
		waitCurrent(canvas);
	}

	@Test
	public void exitRegistersAnAlarmForTheNextPrayerWithAToneUnlessAutoAlarmIsOff() throws Exception {
		String midlet = PrayerTimes.class.getName();
		// Registering time 0 clears any earlier alarm and returns the one it replaced, which is
		// how the alarm left by Exit is read below.
		PushRegistry.registerAlarm(midlet, 0);
		canvas.use24HourClock = true;
		canvas.alarmTones[2] = 2;
		canvas.updateTimes();
		Calendar at = Calendar.getInstance();
		choose("Exit");
		// Exit cancels the timer.
		assertNull(canvas.timer);
		at.setTimeInMillis(PushRegistry.registerAlarm(midlet, 0));
		// today's Dhuhr, or tomorrow's, which may fall a minute apart
		assertEquals(minutes(canvas.prayerTimes[2]), at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE), 1);
		assertTrue(at.getTimeInMillis() > System.currentTimeMillis());
		assertTrue(at.getTimeInMillis() < System.currentTimeMillis() + 86400000L);

		restart();
		canvas.use24HourClock = true;
		canvas.alarmTones[0] = 2;
		canvas.updateTimes();
		int dhuhr = minutes(canvas.prayerTimes[2]);
		Calendar now = Calendar.getInstance();
		// Sets the app's clock one minute past Dhuhr.
		canvas.clockOffset = dhuhr + 1 - (now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE));
		choose("Exit");
		// after Dhuhr with only Fajr toned, tomorrow's Fajr
		long delay = PushRegistry.registerAlarm(midlet, 0) - System.currentTimeMillis();
		// With Fajr at 300 and Dhuhr at 740, the wait is 1440 + 300 - 741 = 999 minutes.
		assertEquals((1440 + minutes(canvas.prayerTimes[0]) - dhuhr - 1) * 60000L, delay, 2 * 60000);

		restart();
		canvas.alarmTones[2] = 2;
		// With autoAlarm off, Exit registers nothing, so the read returns 0.
		canvas.autoAlarm = false;
		choose("Exit");
		assertEquals(0, PushRegistry.registerAlarm(midlet, 0));
	}

	@Test
	public void alarmDelayRollsOverToTomorrowOncePrayerTimeHasCome() throws Exception {
		canvas.use24HourClock = true;
		canvas.updateTimes();
		Calendar now = Calendar.getInstance();
		int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		int dhuhr = minutes(canvas.prayerTimes[2]);
		canvas.clockOffset = dhuhr + 1 - minute;
		canvas.computeAlarmDelay(3);
		// With Dhuhr at 740 and Asr at 950 this is 209 minutes, less the seconds already gone in
		// the current minute.
		long toAsr = (minutes(canvas.prayerTimes[3]) - dhuhr - 1) * 60000L;
		// the app's clock may stand on another day than the phone's, a minute apart in times
		assertEquals(toAsr, canvas.alarmDelay, 2 * 60000);
		canvas.computeAlarmDelay(2);
		// Today's Dhuhr has passed, so the delay runs to tomorrow's: 1440 + dhuhr - (dhuhr + 1) =
		// 1439 minutes, less the seconds, with tomorrow's time up to a minute off.
		assertEquals(1439 * 60000L, canvas.alarmDelay, 3 * 60000);
	}
}
