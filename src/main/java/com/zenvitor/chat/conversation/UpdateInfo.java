/*
 * Received id, total count and status text that ChatRoom.applyUpdate reads.
 */
package com.zenvitor.chat.conversation;

public interface UpdateInfo {
    int getReceivedId();
    int getTotalCount();
    String getStatusText();
}
