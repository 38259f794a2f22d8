/*
 * Holds both pointers down and confirms the tap only if both are released within 200 ms of
 * entering this state; late releases or new presses abandon it.
 */
package com.alvatec.map.internal.tilemap.gestures.recognizers.tap;

/**
 * State with both pointers down, waiting for both to be released within the untap timing.
 */
class TwoFingersTapRecognizerMidState implements TwoFingersTapRecognizerState {
    private static final long UNTAP_TIMING = 200L;

    private int pointers = POINTER_BOTH;
    /**
     * Taken when the state is created, which is when the second pointer went down.
     */
    private final long startTimestamp = System.currentTimeMillis();
    private final long[] upTimestamps = {-1, -1, -1};

    public void pointerDown(TwoFingersTapRecognizer owner, int pointer) {
        // A further press means this is no longer a plain tap.
        pointers |= pointer;
        owner.setState(TwoFingersTapRecognizerIgnoringState.create(pointers));
    }

    public void pointerUp(TwoFingersTapRecognizer owner, int pointer) {
        pointers &= ~pointer;
        upTimestamps[pointer] = System.currentTimeMillis();

        // With start at 1000 ms, a release at 1180 is in time but one at 1250 switches to ignoring
        // with the remaining pointers.
        if (upTimestamps[pointer] - startTimestamp > UNTAP_TIMING) {
            owner.setState(TwoFingersTapRecognizerIgnoringState.create(pointers));
        } else if (pointers == POINTER_NONE) {
            owner.onTapConfirmed();
            owner.setState(new TwoFingersTapRecognizerInitialState());
        }
    }
}
