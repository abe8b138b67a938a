/*
 * Snapshot of three values read once from a ChatMessage at construction and returned through the
 * UpdateInfo getters, so later changes to that message are not seen here.
 */
package com.zenvitor.language.android.chatitem;

import com.zenvitor.chat.conversation.UpdateInfo;

public class ChatMessageInfo implements UpdateInfo {

    /**
     * The received id, total count and status text are kept in fields named userId, userAge and
     * userName.
     */
    private int userId;
    private int userAge;
    private String userName;

    public ChatMessageInfo(ChatMessage item) {
        this.userId = item.getReceivedId();
        this.userAge = item.getTotalCount();
        CharSequence statusText = item.getStatusText();
        // A null status text stays null; otherwise the CharSequence becomes a plain String and any
        // spans are dropped.
        this.userName = statusText != null ? statusText.toString() : null;
    }

    @Override
    public int getReceivedId() {
        return userId;
    }

    @Override
    public int getTotalCount() {
        return userAge;
    }

    @Override
    public String getStatusText() {
        return userName;
    }
}
