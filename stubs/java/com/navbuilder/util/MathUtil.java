// Stand-in for the NavBuilder library: math helpers used by the map projection.
package com.navbuilder.util;

public final class MathUtil {
	private MathUtil() {
	}

	public static double atan(double x) {
		return Math.atan(x);
	}

	public static double exp(double x) {
		return Math.exp(x);
	}

	public static double log(double x) {
		return Math.log(x);
	}

	/** Smallest k with 2^k >= n (0 for n <= 1). */
	public static int logbceil(int n) {
		int k = 0;
		while ((1L << k) < n) {
			k++;
		}
		return k;
	}
}
