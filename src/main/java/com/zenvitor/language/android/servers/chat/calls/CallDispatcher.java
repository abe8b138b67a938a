/*
 * Starts calls and registers the handler that receives call messages.
 */
package com.zenvitor.language.android.servers.chat.calls;

import com.zenvitor.chat.conversation.ChatRoom;

public interface CallDispatcher {
    void setHandler(CallMessageHandler handler);
    boolean startCall(int callType, int talkType, int chatId, ChatRoom chatRoom);
}
