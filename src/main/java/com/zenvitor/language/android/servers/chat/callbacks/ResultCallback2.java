package com.zenvitor.language.android.servers.chat.callbacks;

import android.os.Bundle;

/**
 * Receives the chat broadcasts that ChatStateReceiver routes: the connection state, a changed
 * chat list, and per chat its new messages and its own change.
 */
public interface ResultCallback2 {

    void onChatMessage(String chatId, Bundle chatInfo);

    void onChatEventReady(String chatId, Bundle chatInfo);

    /**
     * The bundle carries the connection state under "State".
     */
    void onChatStateChanged(Bundle data);

    void onChatRefresh(Bundle data);
}
