package com.alvatec.map.internal.tilemap;

/**
 * Maps screen points and radii to how they look mid-pinch, before the new zoom level is reached.
 */
public class PinchAnimateScaler {

    /**
     * Transforms the screen coordinates so that they can be drawn before
     * arriving at the correct zoom level in animation mode.
     *
     * @param pinchState the state of the pinch information and settings.
     * @param xy         two element array of screen coordinates which will be modified.
     */
    public static void scaleScreenCoordinates(PinchState pinchState, int[] xy) {
        float scaleFactor = pinchState.getScale();
        float x1 = pinchState.getMidPointX();
        float y1 = pinchState.getMidPointY();

        // Scales about the pinch midpoint. Example: midpoint (100,100), scale 2 and point (150,80)
        // give (200,60).
        xy[0] = (int) (x1 + ((xy[0] - x1) * scaleFactor));
        xy[1] = (int) (y1 + ((xy[1] - y1) * scaleFactor));
    }

    /**
     * Transforms the given radius based on how much the map is being scaled in animation mode.
     *
     * @param pinchState the state of the pinch information and settings.
     * @param radius     the radius.
     * @return scaled radius.
     */

    public static int scaleRadius(PinchState pinchState, int radius) {
        float scaleFactor = pinchState.getScale();
        // The int cast truncates, so radius 5 at scale 1.5 becomes 7.
        return (int) (radius * scaleFactor);
    }
}
