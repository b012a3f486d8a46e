package com.xy.superbooster.ui.materialanimatedswitch;

/**
 * The two resting states of a MaterialAnimatedSwitch.
 */
public enum MaterialAnimatedSwitchState {
    /**
     * On: the ball rests at the right end.
     */
    PRESS,
    /**
     * Off: the ball rests at the left end.
     */
    RELEASE
}
