package viva.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers in the device's time zone.
 */
public class DateUtil {

	/** True when both times fall on the same calendar day. */
	public static boolean isSameDate(long time1, long time2) {
		Calendar c1 = Calendar.getInstance();
		c1.setTimeInMillis(time1);
		Calendar c2 = Calendar.getInstance();
		c2.setTimeInMillis(time2);
		return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
				&& c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
	}

	/** Compares the time of day only: above 0 when time1 is later in its day than time2. */
	public static int compareTime(long time1, long time2) {
		long t1 = timeOfDay(time1);
		long t2 = timeOfDay(time2);
		return t1 > t2 ? 1 : (t1 < t2 ? -1 : 0);
	}

	/** The current time as "yyyy-MM-dd HH:mm:ss". */
	public static String getDate() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static long timeOfDay(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		return ((c.get(Calendar.HOUR_OF_DAY) * 60L + c.get(Calendar.MINUTE)) * 60L + c.get(Calendar.SECOND)) * 1000L
				+ c.get(Calendar.MILLISECOND);
	}
}
