package com.alvatec.map.internal.tilemap;

import android.graphics.PointF;

import com.alvatec.map.android.internal.ScaleGesture;

/**
 * PinchState manages the state of a pinch action: the focal mid point, the
 * finger distance at the anchor and the resulting scale factor.
 */
public class PinchState {
    /** Mid point of ongoing pinch action */
    PointF mMidPoint = new PointF();

    /** Distance between two finger points of ongoing pinch action */
    float mDistance;

    /** Snapshot has been taken on an ongoing pinch action */
    boolean mSnapshotTaken;

    /** Map layer to manage pinch for */
    TileMapControl mLayer;

    /** Scaling factor of the map image on the canvas */
    float mScale;

    public PinchState(TileMapControl layer) {
        mLayer = layer;
    }

    private void reset() {
        mSnapshotTaken = false;
        mScale = 1;
    }

    public void init() {
        reset();
    }

    /**
     * Null is ignored. Each coordinate is rounded up, so a focus at (10.2, 5.0) gives {11, 5}.
     */
    public void getMidPoint(int[] midPointScreenXY) {
        if (midPointScreenXY == null) return;
        midPointScreenXY[0] = (int)Math.ceil(mMidPoint.x);
        midPointScreenXY[1] = (int)Math.ceil(mMidPoint.y);
    }


    public float getMidPointX() {
        return mMidPoint.x;
    }

    public float getMidPointY() {
        return mMidPoint.y;
    }


    /**
     * Records the focal point and the span that later scales are measured against. The previous
     * span is preferred when it is non-zero. Only the first anchor of a pinch takes a snapshot;
     * init() clears the flag for the next one.
     */
    public void anchor(ScaleGesture scaleDetector) {
        midPoint(mMidPoint, scaleDetector);

        if (scaleDetector.getPreviousSpan() != 0) {
            mDistance = scaleDetector.getPreviousSpan();
        } else {
            mDistance = scaleDetector.getCurrentSpan();
        }

        if (!mSnapshotTaken) {
            mLayer.takeSnapshot(false);
            mSnapshotTaken = true;
        }
    }

    public boolean move(ScaleGesture scaleDetector) {
        float newDistance = scaleDetector.getCurrentSpan();
        // Spans of 10 or less are ignored, leaving mScale unchanged and returning false.
        if (newDistance > 10) {
            // Because we're keeping the distance from the anchor instead of
            // the change from the previous event, scale = newDistance/distance,
            // instead of scale = newDistance/prevDistance
            float scale = newDistance / mDistance;

            return move(scale);

        } else {
            return false;
        }
    }

    public boolean move(float scale) {
        // Clamps the scale so the pinch never passes the zoom limits. At zoom 15 with max 18 and
        // min 12, the scale stays between 1/8 and 8.
        float offsetFromMax = 1 << (mLayer.getMaxZoomLevel() - mLayer
                .getZoomLevel());
        float offsetFromMin = (float)1 / (float)(1 << (mLayer.getZoomLevel() - mLayer
                .getMinZoomLevel()));

        if (scale > offsetFromMax) {
            scale = offsetFromMax;
        } else if (scale < offsetFromMin) {
            scale = offsetFromMin;

        }

        mScale = scale;
        DebugFormatter.log("PinchState", mMidPoint);
        return true;
    }

    public float getScale() {
        return mScale;
    }

    private void midPoint(PointF point, ScaleGesture scaleDetector) {
        point.set(scaleDetector.getFocusX(), scaleDetector.getFocusY());
    }

}
