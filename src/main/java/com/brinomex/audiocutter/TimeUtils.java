package com.brinomex.audiocutter;

import java.util.Locale;

public class TimeUtils {
	/**
	 * Formats ms as "mm:ss", or "h:mm:ss" once an hour is reached, e.g. 3725000 gives "1:02:05".
	 */
	public static String toFormattedTime(int ms) {
		int seconds = ms / 1000;
		int hours = seconds / 3600;
		if (hours > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", hours, seconds % 3600 / 60, seconds % 60);
		}
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}
}
