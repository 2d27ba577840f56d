package com.norlator.util.time;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Convert number to date string
 * 
 */
public class DateUtil {
	/** Date and time styles, matching the ones of {@link DateFormat} */
	public static final int LONG = DateFormat.LONG;
	public static final int MEDIUM = DateFormat.MEDIUM;
	public static final int SHORT = DateFormat.SHORT;

	/**
	 * Formats long value to date time
	 * 
	 * @param time
	 * @return formatted time
	 */
	public static String formatMillis2DateTime(String time, int dateSytle,
			int timeStyle) {
		String timestr = "";
		if (time != null) {
			long l = 0;
			try {
				l = new Long(time);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			// A non-numeric string leaves l at 0, so it returns "" just like "0". An instant
			// exactly at the epoch can never be printed.
			if (l != 0) {
				Date date = new Date(l);
				DateFormat formater = DateFormat.getDateTimeInstance(dateSytle,
						timeStyle);
				timestr = formater.format(date);
			}
		}
		return timestr;
	}

	/**
	 * formatted time represent by string
	 * 
	 * @param pattern
	 * @param time
	 * @return string of formatted time
	 */
	public static final String formatMillis(String pattern, String time) {
		long currentTime = 0;
		try {
			// An unparsable or null time stays 0, so the pattern is applied to the epoch instead
			// of failing.
			currentTime = new Long(time);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		return sdf.format(new Date(currentTime));
	}

}
