/*
 * Pairs a PositionedItem code with a ChatConversation reference. The reference is set only through
 * copyWithMessage, which builds a new holder with the same code, so the holder it is called on
 * keeps its own reference.
 */
package com.zenvitor.language.android.chatitem;

import com.zenvitor.android.common.text.PositionedItem;
import com.zenvitor.language.android.servers.chat.ChatConversation;

public class MessageRefHolder extends PositionedItem {
    private ChatConversation messageRef;

    public MessageRefHolder(int flag) {
        super(flag);
    }

    private MessageRefHolder setMessage(ChatConversation messageRef) {
        this.messageRef = messageRef;
        return this;
    }

    public ChatConversation getMessage() {
        return messageRef;
    }

    public MessageRefHolder copyWithMessage(ChatConversation messageRef) {
        return new MessageRefHolder(getCode()).setMessage(messageRef);
    }
}
