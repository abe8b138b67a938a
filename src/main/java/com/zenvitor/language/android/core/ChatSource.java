package com.zenvitor.language.android.core;

import com.zenvitor.chat.conversation.ChatRoomInfo;
import com.zenvitor.language.android.entities.profile.ProfileSession;

/**
 * The session's chat source: conversation items reach their profile session through it. A chat
 * row's own source also holds its room, whose unread count it gives.
 */
public class ChatSource implements LocalStore {
    private final ProfileSession profile;
    private final ChatRoomInfo room;

    public ChatSource(ProfileSession profile) {
        this(profile, null);
    }

    public ChatSource(ProfileSession profile, ChatRoomInfo room) {
        this.profile = profile;
        this.room = room;
    }

    public ProfileSession getProfile() {
        return profile;
    }

    /**
     * The room's messages past the one last seen (its last message number less its last seen one, as the room
     * table keeps them), read when asked: the room is the one the profile's rooms share. 0 without a room.
     */
    public int getCount() {
        return room == null ? 0 : Math.max(0, room.getUnreadCount() - room.getTotalCount());
    }
}
