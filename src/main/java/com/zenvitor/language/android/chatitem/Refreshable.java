package com.zenvitor.language.android.chatitem;

/**
 * One call, refresh, shared by the chat views and callbacks that extend it.
 */
public interface Refreshable {

    void refresh();

}
