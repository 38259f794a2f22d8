package com.alvatec.map.android.internal;

import android.view.GestureDetector;

/**
 * Receives the taps, presses, scrolls and flings a {@link GestureHandler} detects.
 */
public abstract class GestureHandlerListener extends GestureDetector.SimpleOnGestureListener
{
}
