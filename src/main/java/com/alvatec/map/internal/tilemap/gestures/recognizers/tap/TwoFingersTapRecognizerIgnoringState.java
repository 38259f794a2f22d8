/*
 * Absorbs events while pointers from an abandoned gesture are still down, keeping them as a bit
 * mask, and hands control to a fresh initial state once the mask is empty.
 */
package com.alvatec.map.internal.tilemap.gestures.recognizers.tap;

/**
 * State that ignores input until all pointers are released.
 */
class TwoFingersTapRecognizerIgnoringState implements TwoFingersTapRecognizerState {
    private int pointers;
    
    /**
     * With no pointer down there is nothing to wait for, so create(0) returns an initial state
     * rather than an ignoring one.
     */
    public static TwoFingersTapRecognizerState create(int pointers) {
        if (pointers != 0) {
            TwoFingersTapRecognizerIgnoringState state = new TwoFingersTapRecognizerIgnoringState();
            state.pointers = pointers;
            return state;
        }
        return new TwoFingersTapRecognizerInitialState();
    }

    public void pointerDown(TwoFingersTapRecognizer owner, int pointer) {
        pointers |= pointer;
    }

    public void pointerUp(TwoFingersTapRecognizer owner, int pointer) {
        pointers &= ~pointer;
        if (pointers == 0) {
            owner.setState(new TwoFingersTapRecognizerInitialState());
        }
    }
}
