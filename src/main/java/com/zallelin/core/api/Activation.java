/*
 * Triggers an ability can answer: punch, shift tap, hold, release, or tick.
 */
package com.zallelin.core.api;

public enum Activation{PUNCH,SHIFT_TAP,SHIFT_HOLD,SHIFT_RELEASE,TICK}
