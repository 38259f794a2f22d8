// Stand-in for the NavBuilder library: spherical Mercator and line-of-sight maths.
package com.navbuilder.util;

public final class Spatial {
	/** Earth radius whose circumference is 4E7 meters, as the map projection uses. */
	public static final double RADIUS_EARTH_METERS = 6366197.7236758134807656145095825195312500;

	private Spatial() {
	}

	/** Bounds a latitude in radians to [-PI/2, PI/2]. */
	public static double boundLat2(double lat) {
		return Math.max(-Math.PI / 2, Math.min(Math.PI / 2, lat));
	}

	/** Wraps a longitude in radians into [-PI, PI). */
	public static double boundLon2(double lon) {
		double twoPi = 2 * Math.PI;
		lon = (lon + Math.PI) % twoPi;
		if (lon < 0) {
			lon += twoPi;
		}
		return lon - Math.PI;
	}

	/** Degrees to Mercator x (radians of longitude) and y. */
	public static void mercatorForward(double lat, double lon, double[] x, double[] y) {
		x[0] = Math.toRadians(lon);
		y[0] = Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2));
	}

	/** Mercator x and y back to degrees. */
	public static void mercatorReverse(double x, double y, double[] lat, double[] lon) {
		lat[0] = Math.toDegrees(2 * Math.atan(Math.exp(y)) - Math.PI / 2);
		lon[0] = Math.toDegrees(x);
	}

	/**
	 * Corners of tile (tx, ty) at zoom tz in degrees: 0 top-left, 1 top-right,
	 * 2 bottom-right, 3 bottom-left.
	 */
	public static void tileToLatLon(int tx, int ty, int tz, double[] lat, double[] lon) {
		double n = 1L << tz;
		double west = tx / n * 360 - 180;
		double east = (tx + 1) / n * 360 - 180;
		double north = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * ty / n))));
		double south = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * (ty + 1) / n))));
		lat[0] = north; lon[0] = west;
		lat[1] = north; lon[1] = east;
		lat[2] = south; lon[2] = east;
		lat[3] = south; lon[3] = west;
	}

	/** Great-circle distance in meters; heading[0] gets the initial heading in radians. */
	public static double losDistance(double lat1, double lon1, double lat2, double lon2, double[] heading) {
		double p1 = Math.toRadians(lat1);
		double p2 = Math.toRadians(lat2);
		double sinDp = Math.sin((p2 - p1) / 2);
		double sinDl = Math.sin(Math.toRadians(lon2 - lon1) / 2);
		double a = sinDp * sinDp + Math.cos(p1) * Math.cos(p2) * sinDl * sinDl;
		if (heading != null) {
			heading[0] = losHeading(lat1, lon1, lat2, lon2);
		}
		return 2 * RADIUS_EARTH_METERS * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	/** Initial heading from the first point to the second, radians clockwise from north in [0, 2PI). */
	public static double losHeading(double lat1, double lon1, double lat2, double lon2) {
		double p1 = Math.toRadians(lat1);
		double p2 = Math.toRadians(lat2);
		double dl = Math.toRadians(lon2 - lon1);
		double h = Math.atan2(Math.sin(dl) * Math.cos(p2),
				Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dl));
		return h < 0 ? h + 2 * Math.PI : h;
	}
}
