package app.prayer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The start and main screens. It computes the day's prayer times for the chosen city, keeps the
 * settings in the record store, and while the app runs its timer opens the athan when the time of
 * a prayer with a tone arrives.
 */
public class MainCanvas extends Canvas implements CommandListener {

	/** Fajr, Sunrise, Dhuhr, Asr, Maghrib, Isha; [i][0] is the name shown. */
	public static String[][] prayerNames = { {"Fajr"}, {"Sunrise"}, {"Dhuhr"}, {"Asr"}, {"Maghrib"}, {"Isha"} };
	/** True while an athan screen opened for a prayer is in front; the timer opens no other. */
	public static boolean alarmActive = false;

	private final static String[] MONTHS = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };
	/** Fajr and Isha sun angles below the horizon for methods 1 to 5. Umm Al-Qura's Isha is 90 minutes after Maghrib. */
	private final static double[] FAJR_ANGLES = { 18, 19.5, 18, 18.5, 15 };
	private final static double[] ISHA_ANGLES = { 17, 17.5, 18, 0, 15 };
	private final static int UMM_AL_QURA = 4;

	public Display display;
	private PrayerTimes midlet;
	public int screenWidth, screenHeight, lineHeight;
	public Font font;
	private Image titleImage = null;
	private Image selectorImage = null;

	/* Settings, kept by saveSettings */
	public String cityName;
	public double latitude, longitude, timeZone;
	public int prayerMethod = 1;
	public int asrMethod = 1;
	public boolean use24HourClock = false;
	public int daylightSaving = 0;
	public int clockOffset = 0;
	public String clockOffsetText = "0";
	public int alarmBeep = 0;
	public short[] alarmTones = new short[6];
	public int volumeLevel = 5;
	public boolean autoAlarm = true;

	public boolean needsRepaint = false;
	public boolean settingsChanged = false;

	public String[] prayerTimes = new String[6];
	private int[] prayerMinutes = new int[6];
	private String dateText = "";
	private int minuteOfDay = 0;
	private int shownMinute = -1;
	public int currentPrayer = 5;
	public boolean athanDue = false;
	/** The day and prayer of the last athan opened, so each opens once. */
	private int athanDone = -1;

	public AthanScreen athanScreen = null;
	public PageCanvas previousScreen = null;
	public CityScreen cityScreen = null;
	public Timer timer = null;
	public long alarmDelay = 0;

	public boolean mainScreenShown = false;
	public boolean overlayActive = false;
	public Displayable overlayScreen = null;
	public boolean dialogActive = false;
	public Displayable dialogScreen = null;
	private Displayable dialogReturn = null;

	public MainCanvas(Display display, PrayerTimes midlet) {
		this.display = display;
		this.midlet = midlet;
		screenWidth = getWidth();
		screenHeight = getHeight();
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		lineHeight = font.getHeight();
		try {
			titleImage = Image.createImage(AppConstants.TITLE_IMAGE_PATH);
			selectorImage = Image.createImage(AppConstants.SELECTOR_IMAGE_PATH);
		} catch (Exception e) {
			e.printStackTrace();
		}

		cityName = CityScreen.CITY_NAMES[0];
		latitude = CityScreen.CITY_PLACES[0][0];
		longitude = CityScreen.CITY_PLACES[0][1];
		timeZone = CityScreen.CITY_PLACES[0][2];
		loadSettings();
		updateTimes();

		timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				tick();
			}
		}, 1000, 1000);
	}

	/*------------------------------------------------
	 * Settings
	 *------------------------------------------------*/
	private final void loadSettings() {
		try {
			RecordStore store = RecordStore.openRecordStore(AppConstants.RECORD_STORE_NAME, true);
			if(store.getNumRecords() > 0) {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
				cityName = in.readUTF();
				latitude = in.readDouble();
				longitude = in.readDouble();
				timeZone = in.readDouble();
				prayerMethod = in.readInt();
				asrMethod = in.readInt();
				use24HourClock = in.readBoolean();
				daylightSaving = in.readInt();
				clockOffset = in.readInt();
				clockOffsetText = in.readUTF();
				alarmBeep = in.readInt();
				for(int i=0;i<alarmTones.length;i++)
					alarmTones[i] = in.readShort();
				volumeLevel = in.readInt();
				autoAlarm = in.readBoolean();
			}
			store.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The number names the settings that changed (6 method and Asr, 9 clock, 10 alarms, 16 volume,
	 * 17 auto alarm, 1 city). All settings share one record, so every one is written.
	 */
	public void saveSettings(int changed) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeUTF(cityName);
			out.writeDouble(latitude);
			out.writeDouble(longitude);
			out.writeDouble(timeZone);
			out.writeInt(prayerMethod);
			out.writeInt(asrMethod);
			out.writeBoolean(use24HourClock);
			out.writeInt(daylightSaving);
			out.writeInt(clockOffset);
			out.writeUTF(clockOffsetText);
			out.writeInt(alarmBeep);
			for(int i=0;i<alarmTones.length;i++)
				out.writeShort(alarmTones[i]);
			out.writeInt(volumeLevel);
			out.writeBoolean(autoAlarm);
			byte[] data = bytes.toByteArray();

			RecordStore store = RecordStore.openRecordStore(AppConstants.RECORD_STORE_NAME, true);
			if(store.getNumRecords() == 0)
				store.addRecord(data, 0, data.length);
			else
				store.setRecord(1, data, 0, data.length);
			store.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*------------------------------------------------
	 * Prayer times
	 *------------------------------------------------*/
	/** The phone's clock plus the clock offset, at the given milliseconds from now. */
	private final Calendar clockAt(long fromNow) {
		Calendar c = Calendar.getInstance();
		c.setTime(new Date(System.currentTimeMillis() + clockOffset * 60000L + fromNow));
		return c;
	}

	/**
	 * The six times of the given day in hours of the city's local time: the sun's declination and
	 * the equation of time at the city's noon, then the hour angle of each prayer's sun altitude.
	 */
	double[] computeTimes(Calendar day) {
		int y = day.get(Calendar.YEAR);
		int m = day.get(Calendar.MONTH) + 1;
		if(m <= 2) {
			y--;
			m += 12;
		}
		int a = y / 100;
		double julianDay = Math.floor(365.25 * (y + 4716)) + Math.floor(30.6001 * (m + 1))
			+ day.get(Calendar.DAY_OF_MONTH) + (2 - a + a / 4) - 1524.5;
		double d = julianDay + 0.5 - longitude / 360 - 2451545.0;

		double g = Math.toRadians(357.529 + 0.98560028 * d);
		double q = 280.459 + 0.98564736 * d;
		double l = Math.toRadians(q + 1.915 * Math.sin(g) + 0.020 * Math.sin(2 * g));
		double e = Math.toRadians(23.439 - 0.00000036 * d);
		double rightAscension = Math.toDegrees(atan2(Math.cos(e) * Math.sin(l), Math.cos(l))) / 15;
		double declination = asin(Math.sin(e) * Math.sin(l));
		double equationOfTime = q / 15 - rightAscension;
		equationOfTime -= 24 * Math.floor(equationOfTime / 24 + 0.5);

		double noon = 12 + timeZone + daylightSaving - longitude / 15 - equationOfTime;
		double lat = Math.toRadians(latitude);
		double asrAltitude = atan(1 / (asrMethod + Math.tan(Math.abs(lat - declination))));

		double[] t = new double[6];
		t[0] = noon - hourAngle(lat, declination, Math.toRadians(-FAJR_ANGLES[prayerMethod - 1]));
		t[1] = noon - hourAngle(lat, declination, Math.toRadians(-0.833));
		t[2] = noon;
		t[3] = noon + hourAngle(lat, declination, asrAltitude);
		t[4] = noon + hourAngle(lat, declination, Math.toRadians(-0.833));
		if(prayerMethod == UMM_AL_QURA)
			t[5] = t[4] + 1.5;
		else
			t[5] = noon + hourAngle(lat, declination, Math.toRadians(-ISHA_ANGLES[prayerMethod - 1]));
		return t;
	}

	/** Hours between noon and the sun's reaching the given altitude. */
	private final static double hourAngle(double lat, double declination, double altitude) {
		double c = (Math.sin(altitude) - Math.sin(lat) * Math.sin(declination)) / (Math.cos(lat) * Math.cos(declination));
		return Math.toDegrees(Math.PI / 2 - asin(c)) / 15;
	}

	/* CLDC's Math has no inverse functions */
	private final static double atan(double x) {
		if(x < 0)
			return -atan(-x);
		if(x > 1)
			return Math.PI / 2 - atan(1 / x);
		// atan(x) = pi/6 + atan((x*sqrt3 - 1)/(x + sqrt3)) brings x below tan(15 degrees)
		double shift = 0;
		if(x > 0.2679491924) {
			x = (x * 1.7320508076 - 1) / (x + 1.7320508076);
			shift = Math.PI / 6;
		}
		double x2 = x * x;
		double sum = 0, term = x;
		for(int n=1;n<24;n+=2) {
			sum += term / n;
			term *= -x2;
		}
		return shift + sum;
	}

	private final static double atan2(double y, double x) {
		if(x > 0)
			return atan(y / x);
		if(x < 0)
			return atan(y / x) + (y < 0 ? -Math.PI : Math.PI);
		return y < 0 ? -Math.PI / 2 : Math.PI / 2;
	}

	private final static double asin(double x) {
		return atan2(x, Math.sqrt(1 - x * x));
	}

	/** Minutes after midnight, rounded, of a time in hours. */
	private final static int toMinutes(double hours) {
		int minutes = (int)Math.floor(hours * 60 + 0.5);
		return ((minutes % 1440) + 1440) % 1440;
	}

	private final String formatTime(int minutes) {
		int hour = minutes / 60;
		String mm = (minutes % 60 < 10 ? ":0" : ":") + (minutes % 60);
		if(use24HourClock)
			return (hour < 10 ? "0" : "") + hour + mm;
		return (hour % 12 == 0 ? 12 : hour % 12) + mm + (hour < 12 ? " AM" : " PM");
	}

	/**
	 * Today's times for the city and settings. currentPrayer is the prayer whose time last passed
	 * (Isha before Fajr); athanDue is set in the minute of a prayer with a tone whose athan has not
	 * opened yet. After the expiry date the expired notice becomes the overlay.
	 */
	public synchronized void updateTimes() {
		if(!overlayActive && new Date().getTime() >= AppConstants.expiryCalendar.getTime().getTime()) {
			Form expired = new Form(AppConstants.EXPIRED_TITLE);
			expired.append(AppConstants.EXPIRED_MESSAGE);
			expired.addCommand(midlet.exitCommand);
			expired.setCommandListener(midlet);
			overlayScreen = expired;
			overlayActive = true;
		}

		Calendar now = clockAt(0);
		double[] t = computeTimes(now);
		minuteOfDay = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		currentPrayer = 5;
		for(int i=0;i<6;i++) {
			prayerMinutes[i] = toMinutes(t[i]);
			prayerTimes[i] = formatTime(prayerMinutes[i]);
			if(prayerMinutes[i] <= minuteOfDay)
				currentPrayer = i;
		}
		dateText = now.get(Calendar.DAY_OF_MONTH) + " " + MONTHS[now.get(Calendar.MONTH)] + " " + now.get(Calendar.YEAR);
		athanDue = !overlayActive && alarmTones[currentPrayer] != 0
			&& prayerMinutes[currentPrayer] == minuteOfDay && athanDone != athanKey(now);
	}

	private final int athanKey(Calendar now) {
		return ((now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH)) * 31 + now.get(Calendar.DAY_OF_MONTH)) * 6 + currentPrayer;
	}

	/** Sets alarmDelay to the milliseconds from now to the prayer's next time, tomorrow's once today's has come. */
	public void computeAlarmDelay(int prayer) {
		Calendar now = clockAt(0);
		long sinceMidnight = ((now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)) * 60
			+ now.get(Calendar.SECOND)) * 1000L + now.get(Calendar.MILLISECOND);
		alarmDelay = toMinutes(computeTimes(now)[prayer]) * 60000L - sinceMidnight;
		if(alarmDelay <= 0)
			alarmDelay = (1440 + toMinutes(computeTimes(clockAt(86400000L))[prayer])) * 60000L - sinceMidnight;
	}

	/*------------------------------------------------
	 * Athan
	 *------------------------------------------------*/
	private final void tick() {
		updateTimes();
		if(overlayActive) {
			if(display.getCurrent() != overlayScreen)
				display.setCurrent(overlayScreen);
		} else if(athanDue && !alarmActive) {
			athanScreen = new AthanScreen(this, false, previousScreen, currentPrayer);
			prepareAthan();
			display.setCurrent(athanScreen);
			startAthan();
		} else if(shownMinute != minuteOfDay) {
			// the next prayer's mark and the date move on
			shownMinute = minuteOfDay;
			repaint();
		}
	}

	/** The due athan is now handled: neither the timer nor a resume opens it again. */
	public void prepareAthan() {
		athanDue = false;
		athanDone = athanKey(clockAt(0));
	}

	/**
	 * The athan screen is current and its constructor has started the playback, which is not
	 * started twice; the phone vibrates to call attention to it.
	 */
	public void startAthan() {
		alarmActive = true;
		display.vibrate(1000);
	}

	/*------------------------------------------------
	 * Screens
	 *------------------------------------------------*/
	/** Every PrayerTimes command but Start goes on the main screen. */
	public void prepareMainScreen() {
		removeCommand(midlet.startCommand);
		addCommand(midlet.infoCommand);
		addCommand(midlet.settingsCommand);
		addCommand(midlet.qiblaCommand);
		addCommand(midlet.loadCityCommand);
		addCommand(midlet.saveCityCommand);
		addCommand(midlet.customCitiesCommand);
		addCommand(midlet.calendarCommand);
		addCommand(midlet.dateConverterCommand);
		addCommand(midlet.eventsCommand);
		addCommand(midlet.aboutCommand);
		addCommand(midlet.minimizeCommand);
		addCommand(midlet.exitCommand);
	}

	/** Start on the start screen: shows the main screen. */
	public void showStart() {
		prepareMainScreen();
		mainScreenShown = true;
		display.setCurrent(this);
		repaint();
	}

	public void showInfo() {
		display.setCurrent(new InfoMenu(this));
	}

	public void showSettings() {
		previousScreen = new SettingsScreen(this);
		display.setCurrent(previousScreen);
	}

	public void showAbout() {
		showAlert("Prayer Times Basic\nVersion " + AppConstants.VERSION, "About", 2);
	}

	/** type 1 is an error, 2 information. The alert stays until dismissed, then returns to the screen it covered. */
	public void showAlert(String message, String title, int type) {
		Alert alert = new Alert(title, message, null, type == 1 ? AlertType.ERROR : AlertType.INFO);
		alert.setTimeout(Alert.FOREVER);
		alert.setCommandListener(this);
		dialogReturn = display.getCurrent();
		dialogScreen = alert;
		dialogActive = true;
		display.setCurrent(alert);
	}

	/** The dismiss command of the alert. */
	public void commandAction(Command c, Displayable d) {
		dialogActive = false;
		dialogScreen = null;
		display.setCurrent(dialogReturn);
	}

	/** Shown again after the athan: no athan is in front any more. */
	protected void showNotify() {
		athanScreen = null;
		alarmActive = false;
	}

	protected void paint(Graphics g) {
		if(settingsChanged) {
			updateTimes();
			settingsChanged = false;
			needsRepaint = false;
		}
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setFont(font);
		g.setColor(0x009910);
		if(!mainScreenShown) {
			if(titleImage != null)
				g.drawImage(titleImage, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
			g.drawString("Prayer Times Basic", screenWidth >> 1, 3, Graphics.TOP | Graphics.HCENTER);
			return;
		}
		g.drawString(cityName, screenWidth >> 1, 2, Graphics.TOP | Graphics.HCENTER);
		g.drawString(dateText, screenWidth >> 1, 2 + lineHeight, Graphics.TOP | Graphics.HCENTER);
		int y = 6 + 2 * lineHeight;
		int next = (currentPrayer + 1) % 6;
		for(int i=0;i<6;i++) {
			if(i == next) {
				g.setColor(0xFFCC33);
				g.fillRect(0, y, screenWidth, lineHeight);
				if(selectorImage != null)
					g.drawImage(selectorImage, 2, y, Graphics.TOP | Graphics.LEFT);
			}
			g.setColor(0);
			g.drawString(prayerNames[i][0], 14, y, Graphics.TOP | Graphics.LEFT);
			g.drawString(prayerTimes[i], screenWidth - 4, y, Graphics.TOP | Graphics.RIGHT);
			y += lineHeight;
		}
	}
}
