/*
 * Holds the fixed strings the screens share: the version, record store name, command labels, alert
 * texts and image paths. It also holds an expiry day, kept both as text and as a Calendar. The
 * static initializer fills in the Calendar once, when the class loads, so any code reading
 * expiryCalendar gets that day at midnight.
 */
package app.prayer;

import java.util.Calendar;

public class AppConstants {
	public static final String VERSION = "2.02";
	/*------------------------------------------------
	 * Record store name
	 *------------------------------------------------*/
	public static final String RECORD_STORE_NAME = "PRTB_record";
	
	/*------------------------------------------------
	 * Menu labels
	 *------------------------------------------------*/
	public static final String SELECT_LABEL = "Select";
	public static final String SELECT_TEXT = "Select";
	public static final String OK_LABEL = "Ok";
	public static final String YES_LABEL = "Yes";
	public static final String NO_LABEL = "No";
	public static final String STOP_LABEL = "Stop";
	public static final String SAVE_LABEL = "Save";
	public static final String GOTO_LABEL = "Goto";
	public static final String BACK_LABEL = "Back";
	public static final String CANCEL_LABEL = "Cancel";
	
	/*-----------------------------------------------
	 * Messages for expired apps
	 *-----------------------------------------------*/
	public static final String EXPIRED_TITLE = "Copy has expired";
	public static final String EXPIRED_MESSAGE = "This copy has now expired. " +
			                               "You can either purchase Prayer Times Pro or " +
			                               "get a FREE update from www.vendor.example";
	
	/*-----------------------------------------------
	 * Image resources
	 *-----------------------------------------------*/
	public static final String SELECTOR_IMAGE_PATH = "/images/selector.png";
	public static final String TITLE_IMAGE_PATH = "/images/title.png";

	/*------------------------------------------------
	 * Pro-only messages
	 *------------------------------------------------*/
	public static final String PRO_ONLY_MESSAGE = 
		"This feature is only available in Prayer Times Pro for Mobiles. Check it out in our online store at www.vendor.example";
	/**
	 * PrayerTimes.commandAction passes this as the alert title for every pro-only command. It
	 * pairs it with PRO_ONLY_MESSAGE, except for the Qibla compass, which has its own text.
	 */
	public static final String PRO_ONLY_TITLE = "This is a pro feature";
	
	
	public static final String SELECT_HINT =
		"Please make a selection by clicking on the above drop-down box to reveal a full list";
	
	/*------------------------------------------------
	 * Expiry Date
	 *------------------------------------------------*/
	public static String expiryDate = "2062-03-06";
	/**
	 * Starts as the current moment in the default time zone; the static block then overwrites its
	 * date and time fields to match expiryDate.
	 */
	public static Calendar expiryCalendar = Calendar.getInstance();
	static
	{
		expiryCalendar.set(Calendar.MONTH, 2); // month index counts from zero
		expiryCalendar.set(Calendar.DAY_OF_MONTH, 6);
		expiryCalendar.set(Calendar.YEAR, 2062);
		
		// Clearing hour, minute, second and millisecond makes the value the start of that day;
		// without it the time of class loading would carry over.
		expiryCalendar.set(Calendar.HOUR_OF_DAY, 0);
		expiryCalendar.set(Calendar.MINUTE, 0);
		expiryCalendar.set(Calendar.SECOND, 0);
		expiryCalendar.set(Calendar.MILLISECOND, 0);
	}

	public AppConstants()
	{

	}
}
