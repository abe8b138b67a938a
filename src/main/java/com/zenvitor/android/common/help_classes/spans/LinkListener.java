/*
 * Receives the target of a TextLinkSpan when it is clicked.
 */
package com.zenvitor.android.common.help_classes.spans;

public interface LinkListener {
    void onLinkClicked(String target);
}
