/*
 * Read-only view of a chat room's state and settings, plus setId and setFlags. ChatRoom implements
 * it, and getChatId defaults to the name.
 */
package com.zenvitor.chat.conversation;

import com.zenvitor.android.common.dao.Identifiable;

public interface ChatRoomInfo extends Identifiable {

    String getPhoto();

    ChatSettings getChatSettings();

    boolean isGroup();

    int getVersion();

    int getFlags();

    /**
     * In ChatRoom this returns 2 for a user absent from the settings and 0 when reading fails.
     */
    int getStateOf(String guid);

    int getReadCount();

    int getUnreadCount();

    int getSyncState();

    String getDescription();

    int getType();

    void setFlags(int flags);

    String getName();

    int getStatus();

    int getTotalCount();

    int getMaxSentId();

    void setId(int id);

    int getLastReadId();

    int getLastReceivedId();

    String getLastText();

    String getLastAuthor();

    String getSettingsString();

    String getThumbnail();

    String getGuid();

    String getStatusText();

    String getExtra();

    String getAvatarUrl();

    /** The chat id, which is the room's name. */
    default String getChatId() {
        return getName();
    }
}
