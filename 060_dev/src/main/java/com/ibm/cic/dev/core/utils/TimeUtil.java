package com.ibm.cic.dev.core.utils;

import com.ibm.cic.dev.core.internal.Messages;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Utility methods related to Time and Dates.
 */
public class TimeUtil {
	
	public static final long secondsInMillis = 1000;
	public static final long minutesInMillis = 60000;
	public static final long hoursInMillis = 3600000;
	
	/*
	 * Retrieve the elapsed time between the start and end times.
	 * 
	 * Note: The time is printed in hours:minutes:seconds.milliseconds with
	 * zeros as filler if necessary (e.g. 00:00:05.435).
	 * 
	 * @param startTime long representing the start time milliseconds.
	 * @param endTime long representing the end time milliseconds.
	 * @return Returns a String representing the elapsed time.
	 */
	public static String getElapsedTime(long startTime, long endTime) {
		
		// Times are in milliseconds, and an end before the start is rejected.
		long duration = endTime - startTime;
		if(duration < 0) {
			throw new IllegalArgumentException(Messages.TimeUtil_negativeDuration);
		}
		
		// Example: 3,725,435 ms gives 1 hour, leaving 125,435. That gives 2 minutes, leaving
		// 5,435, which gives 5 seconds and 435 ms, so the result is "01:02:05.435".
		long hours = duration / hoursInMillis;
		if(hours > 0) {
			// Because duration is below (hours+1) hours, this modulus equals subtracting whole
			// hours. The guard avoids modulus by zero.
			duration = duration % (hours * hoursInMillis);
		}
		
		long minutes = duration / minutesInMillis;
		if(minutes > 0) {
			duration = duration % (minutes * minutesInMillis);
		}
		
		long seconds = duration / secondsInMillis;
		if(seconds > 0) {
			duration = duration % (seconds * secondsInMillis);
		}
		
		long milliseconds = duration;
		
		// "00" is a minimum width, so 100 or more hours prints all its digits.
		NumberFormat twoDigit = new DecimalFormat("00"); //$NON-NLS-1$
		NumberFormat threeDigit = new DecimalFormat("000"); //$NON-NLS-1$

		String arguments[] = {
				twoDigit.format(hours),
				twoDigit.format(minutes),
				twoDigit.format(seconds),
				threeDigit.format(milliseconds)};
		String elapsedTime = Messages.bind("{0}:{1}:{2}.{3}", arguments);  //$NON-NLS-1$
		
		return elapsedTime;
	}
}
