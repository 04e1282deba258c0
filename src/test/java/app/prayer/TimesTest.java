/*
 * Checks the prayer-time calculation by setting fields on the shared canvas inherited from
 * AppTest, then calling computeTimes or updateTimes. The tests read results as fractional hours:
 * index 0 Fajr, 1 sunrise, 2 noon, 3 Asr, 4 sunset, 5 Isha. Canvas settings carry over between
 * calls, so each check sets or resets its method, Asr rule and daylight-saving flag first.
 */
package app.prayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

/** The calculation's rules, on the running app's canvas. */
public class TimesTest extends AppTest {

	/**
	 * Copies a city's latitude, longitude and zone into the canvas before computing; months are
	 * 1-based here, while Calendar counts from 0.
	 */
	private double[] times(int cityIndex, int year, int month, int day) {
		canvas.latitude = CityScreen.CITY_PLACES[cityIndex][0];
		canvas.longitude = CityScreen.CITY_PLACES[cityIndex][1];
		canvas.timeZone = CityScreen.CITY_PLACES[cityIndex][2];
		Calendar date = Calendar.getInstance();
		date.set(year, month - 1, day, 12, 0, 0);
		return canvas.computeTimes(date);
	}

	/**
	 * Converts hours to minutes with a two-minute tolerance, e.g. 5.4167 hours is 325 minutes,
	 * which is 5*60+25.
	 */
	private static void assertAt(String what, int expectedMinutes, double hours) {
		assertEquals(what, expectedMinutes, hours * 60, 2);
	}

	@Test
	public void sunriseNoonAndSunsetMatchTheAlmanacNorthAndSouth() {
		canvas.daylightSaving = 1;
		double[] t = times(9, 2026, 6, 21); // New York, summer time
		assertAt("sunrise", 5 * 60 + 25, t[1]);
		assertAt("noon", 12 * 60 + 57, t[2]);
		assertAt("sunset", 20 * 60 + 31, t[4]);
		// Reset to 0 so the December and Sydney checks use standard time.
		canvas.daylightSaving = 0;
		t = times(9, 2026, 12, 21);
		assertAt("sunrise", 7 * 60 + 17, t[1]);
		assertAt("noon", 11 * 60 + 54, t[2]);
		assertAt("sunset", 16 * 60 + 32, t[4]);
		t = times(7, 2026, 6, 21); // Sydney
		assertAt("sunrise", 7 * 60, t[1]);
		assertAt("sunset", 16 * 60 + 54, t[4]);
		for (int i = 1; i < 6; i++)
			assertTrue("in order", t[i] > t[i - 1]);
	}

	@Test
	public void methodAnglesUmmAlQurasIshaHanafiAsrAndDaylightSaving() {
		double[][] byMethod = new double[6][];
		for (int method = 1; method <= 5; method++) {
			canvas.prayerMethod = method;
			byMethod[method] = times(0, 2026, 3, 20);
		}
		// Fajr: the deeper the angle the earlier (Egypt 19.5, Umm Al-Qura 18.5, MWL and Karachi 18, ISNA 15)
		assertTrue(byMethod[2][0] < byMethod[4][0] && byMethod[4][0] < byMethod[1][0] && byMethod[1][0] < byMethod[5][0]);
		// MWL and Karachi share the 18-degree Fajr angle, so their Fajr times agree.
		assertEquals(byMethod[1][0], byMethod[3][0], 1e-9);
		// Isha: ISNA 15 before MWL 17 before Egypt 17.5 before Karachi 18; Umm Al-Qura 90 minutes after Maghrib
		assertTrue(byMethod[5][5] < byMethod[1][5] && byMethod[1][5] < byMethod[2][5] && byMethod[2][5] < byMethod[3][5]);
		// The Umm Al-Qura Isha is a fixed offset: the hour difference times 60 equals 90 minutes.
		assertEquals(90, (byMethod[4][5] - byMethod[4][4]) * 60, 1e-6);
		// About 1.4 minutes a degree at Makkah's equinox: 18 degrees lie 72 to 82 minutes before sunrise
		assertTrue((byMethod[1][1] - byMethod[1][0]) * 60 > 72 && (byMethod[1][1] - byMethod[1][0]) * 60 < 82);

		canvas.prayerMethod = 1;
		canvas.asrMethod = 2;
		double[] hanafi = times(0, 2026, 3, 20);
		// Asr method 2 puts Asr more than 30 minutes later.
		assertTrue((hanafi[3] - byMethod[1][3]) * 60 > 30);
		// Asr is restored so that daylight saving is the only difference, and every time must be
		// exactly one hour later.
		canvas.asrMethod = 1;
		canvas.daylightSaving = 1;
		double[] summer = times(0, 2026, 3, 20);
		for (int i = 0; i < 6; i++)
			assertEquals(1, summer[i] - byMethod[1][i], 1e-9);
	}

	@Test
	public void timesShowInAmPmOrTwentyFourHourForm() {
		canvas.use24HourClock = false;
		canvas.updateTimes();
		// The 12-hour form has no leading zero, and noon falls in "12:xx PM".
		assertTrue(canvas.prayerTimes[0], canvas.prayerTimes[0].matches("[1-9]:\\d\\d AM|1[0-2]:\\d\\d AM"));
		assertTrue(canvas.prayerTimes[2], canvas.prayerTimes[2].matches("12:\\d\\d PM"));
		assertTrue(canvas.prayerTimes[5], canvas.prayerTimes[5].matches("[1-9]:\\d\\d PM"));
		canvas.use24HourClock = true;
		canvas.updateTimes();
		// The 24-hour form pads hours to two digits.
		assertTrue(canvas.prayerTimes[0], canvas.prayerTimes[0].matches("0\\d:\\d\\d"));
		assertTrue(canvas.prayerTimes[5], canvas.prayerTimes[5].matches("1\\d:\\d\\d"));
	}
}
