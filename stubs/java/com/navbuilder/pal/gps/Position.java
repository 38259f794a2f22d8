// Stand-in for the NavBuilder library (com.navbuilder.*): not the real library.
package com.navbuilder.pal.gps;

/** A position on the earth, in degrees. */
public interface Position {

	public double getLatitude();

	public double getLongitude();
}
