/*
 * Runs the app's screens end to end: the main screen's times, its menu and its highlighted next
 * prayer, the info pages, and the settings list with its paging. It then checks each settings form
 * for what Save, Cancel or Back leaves on the canvas and in the saved record. The tests set a
 * form's fields and fire Save, and the timer recomputes the times on a later tick, so many checks
 * wait for the new times. The expiry test swaps a static date and puts it back afterwards, because
 * other tests run in the same JVM.
 */
package app.prayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Calendar;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The screens, the settings and the expiry. */
public class ScreensTest extends AppTest {

	@Test
	public void launchShowsTodaysTimesWithTheNextPrayerMarkedAndTheMenu() throws Exception {
		// With nothing saved, the launch goes straight to the main screen rather than the start
		// screen.
		waitCurrent(canvas);
		assertTrue(canvas.mainScreenShown);
		assertEquals(Arrays.asList("Info", "Settings", "Qibla Compass", "Load City", "Save City", "Custom Cities",
				"Prayer Calendar", "Date Converter", "Islamic Events", "About", "Minimize", "Exit"), labels(canvas));
		// The first shipped city is the default.
		assertEquals("Makkah", canvas.cityName);
		canvas.use24HourClock = true;
		canvas.updateTimes();
		Calendar now = Calendar.getInstance();
		int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		// Counting down leaves next at the lowest-numbered prayer still to come. Once all have
		// passed it stays 0, matching paint's (currentPrayer + 1) % 6 with currentPrayer at Isha.
		int next = 0;
		for (int i = 5; i >= 0; i--) {
			assertTrue(canvas.prayerTimes[i], canvas.prayerTimes[i].matches("\\d\\d:\\d\\d"));
			if (minutes(canvas.prayerTimes[i]) > minute)
				next = i;
		}
		// Painting into an off-screen image lets the highlight be read back pixel by pixel.
		Image screen = Image.createImage(canvas.screenWidth, canvas.screenHeight);
		canvas.paint(screen.getGraphics());
		int[] pixel = new int[1];
		for (int i = 0; i < 6; i++) {
			// x = 1 lies left of the selector image, which is drawn from x = 2. The y value is one
			// pixel inside row i, since paint starts the rows at 6 + 2 * lineHeight, below the
			// city and date lines. The mask drops the alpha byte.
			screen.getRGB(pixel, 0, 1, 1, 6 + (2 + i) * canvas.lineHeight + 1, 1, 1);
			assertEquals("row " + i, i == next, (pixel[0] & 0xFFFFFF) == 0xFFCC33);
		}
	}

	@Test
	public void infoPagesOpenAndBackReturns() throws Exception {
		app.commandAction(app.infoCommand, canvas);
		waitFor(() -> current() instanceof InfoMenu);
		Displayable menu = current();
		String[] titles = { "About Prayer Times Basic", "Legal Rights", "Earn $$", "Other Softwares",
				"Promote sampleapps.example", "Support sampleapps.example", "Suggestions" };
		for (int i = 0; i < titles.length; i++) {
			// The menu keeps its place after Back, so a single DOWN reaches the next entry.
			if (i > 0)
				press(Canvas.DOWN);
			press(Canvas.FIRE);
			waitFor(() -> current() instanceof Form);
			assertEquals(titles[i], current().getTitle());
			choose("Back");
			waitCurrent(menu);
		}
		choose("Back");
		waitCurrent(canvas);
	}

	@Test
	public void aboutShowsTheVersion() throws Exception {
		app.commandAction(app.aboutCommand, canvas);
		// The alert reads "About: Prayer Times Basic" followed by the version line, and dismissing
		// it returns to the screen it covered.
		assertTrue(dismissAlert().contains(AppConstants.VERSION));
		waitCurrent(canvas);
		assertFalse(canvas.dialogActive);
	}

	@Test
	public void settingsListPagesByKeysPointerAndGotoCommands() throws Exception {
		app.commandAction(app.settingsCommand, canvas);
		waitFor(() -> current() instanceof SettingsScreen);
		SettingsScreen settings = (SettingsScreen) current();
		// The list has ten items, and moving past either end wraps to the other.
		assertTrue(labels(settings).containsAll(Arrays.asList("Select", "Back", "Goto Start", "Goto End")));
		press(Canvas.DOWN);
		assertEquals(2, settings.getPosition());
		choose("Goto End");
		assertEquals(10, settings.getPosition());
		press(Canvas.DOWN);
		assertEquals(1, settings.getPosition());
		press(Canvas.UP);
		assertEquals(10, settings.getPosition());
		choose("Goto Start");
		assertEquals(1, settings.getPosition());
		// The third row spans topY + 2 * lineHeight to topY + 3 * lineHeight, so six pixels above
		// its bottom lies inside it.
		int y = (Integer) field(settings, "topY") + 3 * settings.lineHeight - 6;
		settings.pointerPressed(20, y);
		settings.pointerReleased(20, y);
		assertEquals(3, settings.getPosition());
		choose("Back");
		waitCurrent(canvas);
	}

	@Test
	public void changeCityRecomputesTheTimesAndKeepsTheCity() throws Exception {
		String[] makkah = canvas.prayerTimes.clone();
		openSetting(1);
		waitFor(() -> current() instanceof CityScreen);
		// Nine DOWNs take position 1 to 10, and selectCity reads CITY_NAMES[9], New York.
		for (int i = 0; i < 9; i++)
			press(Canvas.DOWN);
		press(Canvas.FIRE);
		waitCurrent(canvas);
		assertEquals("New York", canvas.cityName);
		assertEquals(-5, canvas.timeZone, 0);
		// New York's longitude and zone move Dhuhr.
		assertNotEquals(makkah[2], canvas.prayerTimes[2]);

		openSetting(1);
		waitFor(() -> current() instanceof CityScreen);
		press(Canvas.DOWN);
		// Back discards the moved selection, so the city stays. The settings title comes back
		// because showSettings builds a new list.
		choose("Back");
		waitFor(() -> current() instanceof SettingsScreen);
		assertEquals("Prayer Times Settings", PageCanvas.title);
		assertEquals("New York", canvas.cityName);
	}

	@Test
	public void alarmSettingsAreSaved() throws Exception {
		SettingsScreen settings = openSetting(2);
		assertEquals("Alarm Settings", current().getTitle());
		// Index 1 of the beep choice becomes alarmBeep 1, and each tone choice's index becomes
		// that prayer's tone.
		settings.alarmBeepChoice.setSelectedIndex(1, true);
		short[] tones = { 2, 0, 1, 1, 2, 0 };
		for (int i = 0; i < 6; i++)
			settings.alarmToneChoices[i].setSelectedIndex(tones[i], true);
		choose("Save");
		waitCurrent(settings);
		assertEquals(1, canvas.alarmBeep);
		assertTrue(Arrays.equals(tones, canvas.alarmTones));
	}

	@Test
	public void volumeSettingPlaysTheTestAlarmAndSaveOrStopKeepTheLevelButCancelDoesNot() throws Exception {
		SettingsScreen settings = openSetting(3);
		assertTrue(current() instanceof AthanScreen);
		AthanScreen volume = (AthanScreen) current();
		waitFor(() -> volume.player != null && volume.player.getState() == javax.microedition.media.Player.STARTED);
		// RIGHT and UP each raise the level by one, from 5 to 7.
		press(Canvas.RIGHT);
		press(Canvas.UP);
		choose("Save");
		waitCurrent(settings);
		assertEquals(7, canvas.volumeLevel);
		assertEquals(null, volume.player);

		openSetting(3);
		AthanScreen cancelled = (AthanScreen) current();
		// LEFT lowers the shown level to 6, and Cancel discards it.
		press(Canvas.LEFT);
		choose("Cancel");
		waitFor(() -> current() instanceof SettingsScreen);
		assertEquals(7, canvas.volumeLevel);
		Thread.sleep(1000);
		assertNull("cancelled while the player was made: no alarm sounds on", cancelled.player);

		openSetting(3);
		// DOWN lowers the level from 7 to 6, and Stop keeps it just as Save does.
		press(Canvas.DOWN);
		choose("Stop");
		waitFor(() -> current() instanceof SettingsScreen);
		assertEquals(6, canvas.volumeLevel);
	}

	@Test
	public void prayerMethodChangesTheTimesAndCustomIsProOnly() throws Exception {
		SettingsScreen settings = openSetting(4);
		Displayable form = current();
		canvas.use24HourClock = true;
		canvas.updateTimes();
		int fajr = minutes(canvas.prayerTimes[0]);
		// The sixth method is pro-only: the alert leaves the form open and the method unchanged.
		settings.methodChoice.setSelectedIndex(5, true);
		choose("Save");
		assertEquals(AppConstants.PRO_ONLY_MESSAGE, dismissAlert().substring("Prayer Times Pro only: ".length()));
		waitCurrent(form);
		assertEquals(1, canvas.prayerMethod);

		// Index 1 is method 2, whose Fajr angle of 19.5 degrees lies below method 1's 18, so Fajr
		// comes earlier once the times are recomputed.
		settings.methodChoice.setSelectedIndex(1, true);
		choose("Save");
		waitCurrent(settings);
		assertEquals(2, canvas.prayerMethod);
		waitFor(() -> minutes(canvas.prayerTimes[0]) < fajr);
	}

	@Test
	public void hanafiAsrComesAfterStandard() throws Exception {
		canvas.use24HourClock = true;
		canvas.updateTimes();
		int standard = minutes(canvas.prayerTimes[3]);
		SettingsScreen settings = openSetting(6);
		// Index 1 gives asrMethod 2, a shadow factor of two in computeTimes' Asr altitude, which
		// puts Asr well after the standard time.
		settings.calcChoice.setSelectedIndex(1, true);
		choose("Save");
		waitCurrent(settings);
		assertEquals(2, canvas.asrMethod);
		waitFor(() -> minutes(canvas.prayerTimes[3]) > standard + 30);
	}

	@Test
	public void clockSettingsSetTheFormDaylightSavingAndOffsetWithinTwelveHours() throws Exception {
		// The time is shown in the default 12-hour form, so it is converted before the clock
		// format changes.
		int dhuhr = minutes(to24(canvas.prayerTimes[2]));
		SettingsScreen settings = openSetting(7);
		Displayable form = current();
		settings.clockFormatChoice.setSelectedIndex(1, true);
		settings.calcChoice.setSelectedIndex(0, true);
		// 721 minutes is over twelve hours, so the alert rejects the whole save and the form stays
		// open.
		settings.offsetField.setString("721");
		choose("Save");
		assertEquals("Entered minutes are invalid: Minutes invalid", dismissAlert());
		waitCurrent(form);
		assertEquals(0, canvas.clockOffset);

		// Text that is not a number leaves the offset at 0 with the text "0", while the other
		// choices still apply. These are the 24-hour form and daylight saving 1, which adds an
		// hour to noon and so to Dhuhr.
		settings.offsetField.setString("abc");
		choose("Save");
		waitCurrent(settings);
		assertEquals(0, canvas.clockOffset);
		assertEquals("0", canvas.clockOffsetText);
		assertTrue(canvas.use24HourClock);
		assertEquals(1, canvas.daylightSaving);
		waitFor(() -> canvas.prayerTimes[2].matches("\\d\\d:\\d\\d") && minutes(canvas.prayerTimes[2]) == dhuhr + 60);

		// -720, exactly twelve hours back, is accepted.
		openSetting(7).offsetField.setString("-720");
		choose("Save");
		waitFor(() -> current() instanceof SettingsScreen);
		assertEquals(-720, canvas.clockOffset);
	}

	@Test
	public void proOnlyEntriesShowTheProNotice() throws Exception {
		javax.microedition.lcdui.Command[] commands = { app.qiblaCommand, app.loadCityCommand, app.saveCityCommand,
				app.customCitiesCommand, app.calendarCommand, app.dateConverterCommand, app.eventsCommand };
		// Each of the seven entries only shows the pro notice and returns to the canvas.
		for (javax.microedition.lcdui.Command c : commands) {
			app.commandAction(c, canvas);
			assertTrue(c.getLabel(), dismissAlert().startsWith(AppConstants.PRO_ONLY_TITLE + ": "));
			waitCurrent(canvas);
		}
		// Settings items 5, 8, 9 and 10 also show the pro notice.
		for (int item : new int[] { 5, 8, 9, 10 }) {
			openSetting(item);
			assertEquals("Prayer Times Pro only: " + AppConstants.PRO_ONLY_MESSAGE, dismissAlert());
			waitFor(() -> current() instanceof SettingsScreen);
		}
	}

	@Test
	public void afterExpiryTheNoticeReplacesTheMainScreenAndNoAlarmIsRegistered() throws Exception {
		Calendar expiry = AppConstants.expiryCalendar;
		try {
			// A time one minute in the past makes the app expired at once.
			Calendar past = Calendar.getInstance();
			past.add(Calendar.MINUTE, -1);
			AppConstants.expiryCalendar = past;
			Arrays.fill(canvas.alarmTones, (short) 2);
			canvas.saveSettings(10);
			choose("Exit");
			// Clears the alarm this Exit left, so the final read shows only what the expired app
			// registers.
			javax.microedition.io.PushRegistry.registerAlarm(PrayerTimes.class.getName(), 0);
			// The constructor's updateTimes sets the overlay before any screen shows. Its only
			// command is Exit, and the start screen is never reached.
			restart();
			assertTrue(canvas.overlayActive);
			waitCurrent(canvas.overlayScreen);
			assertEquals(AppConstants.EXPIRED_TITLE, current().getTitle());
			assertEquals(Arrays.asList("Exit"), labels(current()));
			assertFalse(canvas.mainScreenShown);
			choose("Exit");
			assertEquals(0, javax.microedition.io.PushRegistry.registerAlarm(PrayerTimes.class.getName(), 0));
		} finally {
			// Restored because the field is static and outlives this test.
			AppConstants.expiryCalendar = expiry;
		}
	}

	@Test
	public void settingsSurviveARestart() throws Exception {
		openSetting(1);
		waitFor(() -> current() instanceof CityScreen);
		// One DOWN and FIRE select Cairo.
		press(Canvas.DOWN);
		press(Canvas.FIRE);
		waitCurrent(canvas);
		SettingsScreen settings = openSetting(7);
		settings.clockFormatChoice.setSelectedIndex(1, true);
		settings.offsetField.setString("-30");
		choose("Save");
		waitCurrent(settings);
		choose("Back");
		waitCurrent(canvas);
		choose("Exit");

		restart();
		waitCurrent(canvas);
		// Each value comes from the record saved before Exit.
		assertEquals("Cairo", canvas.cityName);
		assertEquals(30.0444, canvas.latitude, 0);
		assertTrue(canvas.use24HourClock);
		assertEquals(-30, canvas.clockOffset);
		assertEquals("-30", canvas.clockOffsetText);
	}

	/**
	 * "1:05 PM" gives 1 % 12 + 12 = 13, so "13:05", while "12:30 AM" gives 0, so "00:30".
	 */
	private static String to24(String amPm) {
		int hour = Integer.parseInt(amPm.substring(0, amPm.indexOf(':'))) % 12 + (amPm.endsWith("PM") ? 12 : 0);
		return (hour < 10 ? "0" : "") + hour + amPm.substring(amPm.indexOf(':'), amPm.indexOf(':') + 3);
	}
}
