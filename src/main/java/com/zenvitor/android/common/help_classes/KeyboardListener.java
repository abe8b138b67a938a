/*
 * Contract for a component that tracks the soft keyboard: it reports the keyboard's mode and
 * height, and it receives state changes plus show and hide calls.
 */
package com.zenvitor.android.common.help_classes;

import com.zenvitor.android.common.ui.controls.ControlKeyboardDetector;

public interface KeyboardListener {
    void onKeyboardStateChanged(ControlKeyboardDetector.KeyboardListener listener);
    ControlKeyboardDetector.KeyboardState getKeyboardMode();
    int getKeyboardHeight();
    void onShow();
    void onHide();
}
