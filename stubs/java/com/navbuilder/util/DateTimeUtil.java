// Stand-in for the NavBuilder library (com.navbuilder.*): not the real library.
package com.navbuilder.util;

import java.time.LocalDate;

/**
 * GPS time (whole seconds since 1980-01-06 00:00 UTC, counting leap seconds) to and from Java time
 * (milliseconds since 1970-01-01 00:00 UTC, not counting them).
 */
public class DateTimeUtil {

	private static final long GPS_EPOCH = 315964800L;
	// months (yyyymm) at whose start a leap second had been inserted since the GPS epoch
	private static final int[] LEAP_MONTHS = { 198107, 198207, 198307, 198507, 198801, 199001, 199101, 199207,
			199307, 199407, 199601, 199707, 199901, 200601, 200901, 201207, 201507, 201701 };
	private static final long[] LEAPS = new long[LEAP_MONTHS.length];

	static {
		for (int i = 0; i < LEAPS.length; i++) {
			LEAPS[i] = LocalDate.of(LEAP_MONTHS[i] / 100, LEAP_MONTHS[i] % 100, 1).toEpochDay() * 86400L;
		}
	}

	public static long getGpsServerTimeFromJavaTime(long javaTime) {
		long utc = Math.floorDiv(javaTime, 1000L);
		int leaps = 0;
		while (leaps < LEAPS.length && LEAPS[leaps] <= utc) {
			leaps++;
		}
		return utc - GPS_EPOCH + leaps;
	}

	public static long getJavaTimeFromGPSTime(long gpsTime) {
		int leaps = 0;
		while (leaps < LEAPS.length && gpsTime + GPS_EPOCH - leaps - 1 >= LEAPS[leaps]) {
			leaps++;
		}
		return (gpsTime + GPS_EPOCH - leaps) * 1000L;
	}
}
