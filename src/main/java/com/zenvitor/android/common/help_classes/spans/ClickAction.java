/*
 * Action that a LinkSpan runs when its text is tapped.
 */
package com.zenvitor.android.common.help_classes.spans;

public interface ClickAction {
    void perform();
}
