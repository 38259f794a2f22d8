/*
 * Turns a compass heading in degrees and a growing length into screen x/y offsets.
 */
package com.alvatec.map.internal.animation;

// Tracks the per-step deltas of a linear movement along a heading.
public class LinearDelta
{
    /**
     * Equal to π/180.
     */
    public static final double DEGREE_TO_RADIAN_RATIO = 0.0174532925;

    private double mHeading;
    private double mLength;
    
    private double mPreviousX;
    private double mPreviousY;

    public LinearDelta(double heading) {
        mHeading = heading;
        mLength = 0.0;
        mPreviousX = 0.0;
        mPreviousY = 0.0;
    }

    private double x() {
       // The compass heading becomes a math angle: heading 0 gives angle 90, so x=0 and y=−length
       // (up), while heading 90 gives x=length and y=0.
       double angle = (-1.0 * mHeading) + 90.0;
       return Math.cos(angle * DEGREE_TO_RADIAN_RATIO) * mLength;
    }

    private double y() {
       // Negated since screen y increases downwards.
       double angle = (-1.0 * mHeading) + 90.0;
       return - Math.sin(angle * DEGREE_TO_RADIAN_RATIO) * mLength;
    }

    public double deltaX() {
       return (x() - mPreviousX);
    }

    public double deltaY() {
       return (y() - mPreviousY);
    }

    public int roundDeltaX() {
       return (int)Math.round(deltaX());
    }

    public int roundDeltaY() {
       return (int)Math.round(deltaY());
    }

    /**
     * The old position is saved before the length changes, so the deltas cover only the last step.
     * Example: length 10 then 25 at heading 90 gives deltaX 15.
     */
    public void update(double length) {
        mPreviousX = x();
        mPreviousY = y();
        mLength = length;
    }

    @Override
    public String toString() {
       StringBuffer sb = new StringBuffer();
       sb.append("Angle: ").append(mHeading).append(", length: ").append(mLength);
       sb.append(", x: ").append(Math.round(x())).append(", y: ").append(Math.round(y()));
       sb.append(", dx: ").append(roundDeltaX()).append(", dy: ").append(roundDeltaY()).append("\n");
       return sb.toString();
    }
}
