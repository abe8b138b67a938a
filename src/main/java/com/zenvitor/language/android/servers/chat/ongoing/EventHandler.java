package com.zenvitor.language.android.servers.chat.ongoing;

import com.zenvitor.chat.message.ChatMessage;

/**
 * Receives what a game chat produces: a request to redraw after its state changed, and each game
 * message it has just created, before that message is sent.
 */
public interface EventHandler {

    void requestUpdate();

    void sendEvent(ChatMessage message);
}
