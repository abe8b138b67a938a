/*
 * Receives chat messages on the CallMessageHandler's thread.
 */
package com.zenvitor.language.android.servers.chat.calls;

import com.zenvitor.chat.message.ChatMessage;

public interface CallMessageListener {
    void onMessage(ChatMessage message);
}
