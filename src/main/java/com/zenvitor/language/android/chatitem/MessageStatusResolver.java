/*
 * Works out the send state shown for a conversation item and caches it. Once NORMAL is reached, it
 * is returned on every later call without rechecking; any other state is re-evaluated on each
 * call.
 */
package com.zenvitor.language.android.chatitem;

import com.zenvitor.language.android.servers.chat.ChatMessageItem;
import com.zenvitor.language.android.servers.chat.ConversationItem;

import java.util.concurrent.TimeUnit;

public class MessageStatusResolver {

    private ConversationItem message;
    private SendState status;

    MessageStatusResolver(ConversationItem message) {
        this.message = message;
        // Unpinned items start as NORMAL and so never change.
        status = message.isPinned() ? SendState.NONE : SendState.NORMAL;
    }

    public SendState resolveStatus() {
        if (status == SendState.NORMAL) {
            return status;
        }

        // Checks run in order: unpinned gives NORMAL; pending and deleted gives BROKEN; pending
        // with a positive size gives REPEAT; any other pending item gives NONE.
        if (!message.isPinned()) {
            status = SendState.NORMAL;
        } else if (message.hasPending()) {
            if (message.isDeleted()) {
                status = SendState.BROKEN;
            } else if (message.getSize() > 0) {
                status = SendState.REPEAT;
            } else {
                status = SendState.NONE;
            }
        } else {
            ChatMessageItem item = message.findFirstOfType(8);
            // processing while no item of type 8 exists and less than a minute has passed since the detail's timestamp
            if (item == null && TimeUnit.MILLISECONDS.convert(System.nanoTime() - message.getDetail(false).getTimestamp(), TimeUnit.NANOSECONDS) < 60000L) {
                status = message.isAttachmentOnly() ? SendState.NONE : SendState.PROCESSING;
            } else {
                // Once that window has passed, the state is NORMAL only if an item of type 8
                // exists, else NONE.
                status = item != null ? SendState.NORMAL : SendState.NONE;
            }
        }
        return status;
    }
}
