/*
 * Turns pointer down and up events for two pointers into one callback run when both go down and
 * come back up close together in time. Each event is checked, then handed to the current state
 * object, which may swap itself out through setState; onTapConfirmed runs the callback.
 */
package com.alvatec.map.internal.tilemap.gestures.recognizers.tap;

/**
 * Recognizes a tap made with two fingers at once and runs the callback when it is confirmed.
 */
public class TwoFingersTapRecognizer {
    private TwoFingersTapRecognizerState state = new TwoFingersTapRecognizerInitialState();
    private final Runnable callback;
    
    public static final int POINTER_FIRST = 1;
    public static final int POINTER_SECOND = 2;

    public TwoFingersTapRecognizer(Runnable callback) {
        if (callback == null) throw new IllegalArgumentException();
        this.callback = callback;
    }

    public void pointerDown(int pointer) {
        checkPointer(pointer);
        state.pointerDown(this, pointer);
    }
    
    public void pointerUp(int pointer) {
        checkPointer(pointer);
        state.pointerUp(this,  pointer);
    }
    
    void setState(TwoFingersTapRecognizerState state) {
        this.state = state;
    }
    
    void onTapConfirmed() {
        callback.run();
    }
    
    /**
     * Only 1 and 2 pass, because the states treat pointers as bit flags and index timestamp arrays
     * by these values.
     */
    private static void checkPointer(int pointer) {
        if (pointer == POINTER_FIRST || pointer == POINTER_SECOND) return;
        throw new IllegalArgumentException();
    }
}
