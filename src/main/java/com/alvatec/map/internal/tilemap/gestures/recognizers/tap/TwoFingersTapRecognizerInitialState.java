/*
 * Waits for the first and then the second pointer to go down within 200 ms, moving to the mid
 * state on success and to ignoring otherwise.
 */
package com.alvatec.map.internal.tilemap.gestures.recognizers.tap;

/**
 * State waiting for both pointers to go down within the tap timing.
 */
class TwoFingersTapRecognizerInitialState implements TwoFingersTapRecognizerState {
    private static final long TAP_TIMING = 200L;

    /**
     * Indexed by pointer value, so slot 0 is unused; -1 marks a pointer not yet down.
     */
    private final long[] downTimestamps = {-1, -1, -1};
    private int pointers = 0;
    
    public void pointerDown(TwoFingersTapRecognizer owner, int pointer) {
        pointers |= pointer;
        downTimestamps[pointer] = System.currentTimeMillis();
        
        if (pointer != POINTER_SECOND) return;
        // The second pointer went down before the first, so the gesture is abandoned.
        if (downTimestamps[POINTER_FIRST] <= 0) {
            owner.setState(TwoFingersTapRecognizerIgnoringState.create(pointers));
            return;
        }
        
        long timeDelta = downTimestamps[POINTER_SECOND] - downTimestamps[POINTER_FIRST];
        
        // First down at 1000 ms and second at 1150 gives 150, which moves to the mid state; second
        // at 1250 gives 250, which ignores.
        if (timeDelta >= 0 && timeDelta <= TAP_TIMING) {
            owner.setState(new TwoFingersTapRecognizerMidState());
        } else {
            owner.setState(TwoFingersTapRecognizerIgnoringState.create(pointers));
        }
    }

    public void pointerUp(TwoFingersTapRecognizer owner, int pointer) {
        pointers &= ~pointer;
        // Any release before both are down abandons the gesture.
        owner.setState(TwoFingersTapRecognizerIgnoringState.create(pointers));
    }
}
