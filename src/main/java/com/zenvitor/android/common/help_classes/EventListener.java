/*
 * Callback that receives an event id together with its sender and an untyped value.
 */
package com.zenvitor.android.common.help_classes;

public interface EventListener {
    void onEvent(Object sender, int eventId, Object value);
}
