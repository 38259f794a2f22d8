package com.alvatec.map.internal.tilemap;

import android.graphics.Canvas;

import com.alvatec.common.NBIContext;
import com.alvatec.common.data.Rectangle;
import com.alvatec.map.android.Pin;

/**
 * Base for pin-holding layers. Every pin operation here is a no-op default that reports "no pin":
 * -1 for ids, false for success, null for pins and 0 for the count. A layer that does not override
 * these therefore behaves as an empty pin layer.
 */
public abstract class PinContainer extends Layer {

    /**
     * Only allow construction from within our own package and subclasses
     */
    protected PinContainer(NBIContext context, String layerName, Layer parent,
            LayerConfig config) {
        super(context, layerName, parent, config);
    }

    /**
     * Returns whether the tap was inside the pin bubble
     */
    protected boolean isTapInsideBubble(int xCoordinate, int yCoordinate) {
        // Taps never land in a bubble unless a subclass overrides this.
        return false;
    }

    /**
     * Handles the Tap in pin bubble
     */
    public void handleTapInBubble(int xCoordinate, int yCoordinate) {

    }

    public void drawSelected(Canvas canvas, Rectangle viewport, boolean offscreenBitmap) {

    }

    /**
     * Adds a pin to the layer
     */
    public int addPin(Pin pin, boolean selected, boolean zoom, boolean byUserAction) {
        // -1 means no pin was added, so callers must check for it before using the id.
        return -1;
    }

    /**
     * Modifies (replaces) attributes of an existing pin in layer
     */
    public boolean setPin(int pinID, Pin pin, boolean selected, boolean byUserAction) {
        return false;
    }

    /**
     * Removes all pins from the layer (not its sub layers)
     */
    public void removeAllPins() {

    }

    /**
     * Removes pin from layer.
     */
    public boolean removePin(int pinID) {
        return false;
    }

    /**
     * Selects the pin.
     */
    public boolean selectPin(int pinID, boolean byUserAction) {
        return false;
    }

    /**
     * Selects the pin.
     */
    public boolean selectPin(Pin pin, boolean byUserAction) {
        return false;
    }

    /**
     * Returns number of pins in the layer.
     */
    public int getPinCount() {
        return 0;
    }

    /**
     * Returns pin details stored with the given id in layer
     */
    public Pin getPin(int id) {
        return null;
    }

    /**
     * Returns the ID of the next pin in layer.
     */
    public int getNextPin(int pinID) {
        // -1 means there is no next pin, which also ends any walk over the pins.
        return -1;
    }

    /**
     * Returns the ID of the previous pin in layer.
     */
    public int getPrevPin(int pinID) {
        return -1;
    }

    /**
     * Unselect All pins in layer
     */
    protected void unselectAllPins() {

    }

    /**
     * Returns the pin which had last focus
     */
    protected Pin getSelectedPin() {
        return null;
    }

    /**
     * Returns the ID of pin which had last focus
     */
    protected int getSelectedPinID() {
        return -1;
    }

    /**
     * pass x,y pixel co-ordinates of tapped location to retrieve the pin
     */

    public int getFirstPinAtLocation(int xPos, int yPos) {
        return -1;
    }

    /**
     * -1 means no further pin covers the given pixel.
     */
    public int getNextPinAtLocation(int pinID, int xPos, int yPos) {
        return -1;
    }

}
