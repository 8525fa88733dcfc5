package com.ibm.cic.common.commonNativeAdapterData;

/**
 * Converts between seconds and H:MM:SS strings.
 */
public class CommonNativeAdapterUtils {
	public static final int SECONDS_PER_MINUTE = 60;

	public static final int SECONDS_PER_HOUR = 60 * SECONDS_PER_MINUTE;

	public static final int SECONDS_PER_DAY = 24 * SECONDS_PER_HOUR;

	/**
	 * Parses timeString of form HH:MM:SS, for example "23:59:59". HH must be
	 * one or two digits. MM and SS both must be two digits.
	 * 
	 * @param timeStr
	 * @return number of seconds in timeString, or -1
	 */
	public static int parseTime(String timeStr) {
		// The -1 limit keeps trailing empty parts, so "1:" fails the length check instead of
		// parsing as one part.
		String[] timeparts = timeStr.split(":", -1); //$NON-NLS-1$
		// Also accepts MM:SS with two parts. For example, "1:30" gives 90.
		if (timeparts.length < 2 || timeparts.length > 3)
			return -1;
		try {
			int result = 0;
			for (int i = 0; i < timeparts.length; i++) {
				String timepart = timeparts[i];
				int len = timepart.length();
				if (i != 0) {
					if (len != 2)
						return -1;
				} else if (len < 1 || len > 2)
					return -1;
				// parseInt would accept a leading '-', so it is rejected explicitly. Minute and
				// second values above 59 are not rejected. For example, "0:99" gives 99.
				if (timepart.charAt(0) == '-')
					return -1;
				int time = Integer.parseInt(timepart);
				// Each part shifts the previous total by 60. For example, "1:02:03" gives
				// (1*60+2)*60+3 = 3723.
				result = result * SECONDS_PER_MINUTE + time;
			}
			return result;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * Formats time as time string.
	 * 
	 * @param time
	 *            seconds
	 * @return String time string of form H:MM:SS, or M:SS below one hour
	 */
	public static String toTimeString(int time) {
		StringBuffer sb = new StringBuffer();
		int hour = time / SECONDS_PER_HOUR;
		int remainder = time % SECONDS_PER_HOUR;
		int min = remainder / SECONDS_PER_MINUTE;
		int sec = remainder % SECONDS_PER_MINUTE;
		if (hour != 0)
			sb.append(hour).append(':').append(dd(min)).append(':').append(dd(sec));
		else
			sb.append(min).append(':').append(dd(sec));
		return sb.toString();
	}

	/**
	 * Zero-pads to two digits. Only valid for values 0 to 99.
	 */
	private static String dd(int i) {
		String s = String.valueOf(i);
		if (i < 10)
			s = new StringBuffer().append('0').append(s).toString();
		return s;
	}
}
