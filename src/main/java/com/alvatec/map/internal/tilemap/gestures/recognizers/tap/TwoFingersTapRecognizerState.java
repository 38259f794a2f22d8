package com.alvatec.map.internal.tilemap.gestures.recognizers.tap;

/**
 * A state of the two fingers tap recognizer; pointers are kept as bit flags.
 */
interface TwoFingersTapRecognizerState {
    /**
     * Flags are combined with | and cleared with &~; POINTER_BOTH is 3.
     */
    public static final int POINTER_NONE = 0;
    public static final int POINTER_FIRST = 1;
    public static final int POINTER_SECOND = 2;
    public static final int POINTER_BOTH = POINTER_FIRST|POINTER_SECOND;
    
    public void pointerDown(TwoFingersTapRecognizer owner, int pointer);
    public void pointerUp(TwoFingersTapRecognizer owner, int pointer);
}
