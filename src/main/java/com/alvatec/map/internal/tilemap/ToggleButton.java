/*
 * Extends Button with a toggled state, kept in Button's own state field and drawn with its own
 * bitmap. setToggled and toggle move only between toggled and enabled, and draw passes every other
 * listed state to Button.
 */
package com.alvatec.map.internal.tilemap;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.alvatec.map.internal.resource.Resource;

/**
 * Button with an additional TOGGLED state.
 */
public class ToggleButton extends Button {

    /**
     * Must differ from Button's state constants, because the switch in draw uses all of them as
     * case labels.
     */
    public static final int BUTTON_STATE_TOGGLED = 4;
    private Bitmap mBitmapToggled;

    public ToggleButton(Resource resource, int id, String imageName, String toggledName,
                        String disabledName, String touchedName) {
        super(resource, id, imageName, disabledName, touchedName);
        mBitmapToggled = resource.getImage(toggledName);
    }

    public void setToggled(boolean setIt) {
        // Clearing the toggle sets ENABLED even if the button was disabled before.
        setState(setIt ? BUTTON_STATE_TOGGLED : BUTTON_STATE_ENABLED);
    }

    public boolean getToggled() {
        return getState() == BUTTON_STATE_TOGGLED;
    }

    public void toggle() {
        if (getToggled()) {
            setState(BUTTON_STATE_ENABLED);
        } else {
            setState(BUTTON_STATE_TOGGLED);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Bitmap bitmap = null;

        if (canvas == null) {
            return;
        }

        switch (super.getState()) {
            case BUTTON_STATE_ENABLED:
            case BUTTON_STATE_DISABLED:
            case BUTTON_STATE_PRESSED:
                super.draw(canvas);
                break;

            case BUTTON_STATE_TOGGLED:
                bitmap = mBitmapToggled;
                break;

            // An unknown state draws nothing.
            default:
        }

        // Only the toggled case sets bitmap, so a null toggled image leaves the button undrawn.
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, super.getLeft(), super.getTop(), null);
        }
    }
}
