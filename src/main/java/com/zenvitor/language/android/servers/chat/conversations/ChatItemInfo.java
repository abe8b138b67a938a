package com.zenvitor.language.android.servers.chat.conversations;

import com.zenvitor.language.android.chatitem.CountryFlagItem;

/**
 * What a chat list row shows besides the chat itself, filled in the background by
 * ChatPreviewLoader and by the row's own item. A null text leaves the row's current text.
 */
public class ChatItemInfo {

    public enum ItemState {
        NONE,
        ACTIVE,
        WAITING
    }

    public CharSequence messageText;
    public CharSequence infoText;
    public ItemState gameState;
    public ItemState lessonState;
    public long timestamp;
    public CharSequence lastSeen;
    public CharSequence learningLanguages;
    public CharSequence fluentLanguages;
    public CountryFlagItem nationality;
}
