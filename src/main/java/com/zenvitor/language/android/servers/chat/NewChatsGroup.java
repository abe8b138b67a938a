package com.zenvitor.language.android.servers.chat;

import com.zenvitor.chat.conversation.ChatRoom;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.ChatView;
import com.zenvitor.language.android.core.ServiceBase;
import com.zenvitor.language.android.entities.profile.ProfileDetails;
import com.zenvitor.language.android.help_classes.ProgramAccess;

import java.util.ArrayList;
import java.util.List;

/**
 * Group row for new chats with fixed answers: blocked, read-only, never muted or archived, matches
 * no filter, id 0 and no user.
 */
public class NewChatsGroup extends ServiceBase implements ChatConversation {

    //region Members
    private ArrayList<ChatConversation> items;
    //endregion

    protected NewChatsGroup() {
        super(null);
    }

    @Override
    public ChatRoom getChatInfo() {
        // Room of the first conversation, or null when the group is empty.
        return items.isEmpty() ? null : items.get(0).getChatInfo();
    }

    @Override
    public String get() {
        // Content is getText, which is always empty.
        return getText();
    }

    @Override
    @Deprecated
    public String getTitle() {
        return "";
    }

    public String getTitle(boolean isSelected) {
        // Same label whether selected or not.
        return ProgramAccess.getStringById(R.string.new_chats);
    }

    @Override
    public boolean matches(String filter) {
        return false;
    }

    @Override
    public boolean isBlocked() {
        return true;
    }

    @Override
    public boolean isMuted() {
        return false;
    }

    @Override
    public boolean isNewChatsGroup() {
        return true;
    }

    @Override
    public boolean isArchived() {
        return false;
    }

    @Override
    public int getId() { return 0; }

    @Override
    public ProfileDetails getUser() { return null; };

    @Override
    public int getUnreadCount() {
        int result = 0;
        // Counts conversations with any unread message, not the messages. Chats with 5, 0 and 2
        // unread give 2.
        for (ChatConversation group : items)
            result += group.getUnreadCount() > 0 ? 1 : 0;
        return result;
    }

    @Override
    public int getStatus() {
        return -1;
    }

    public int size() {
        return items.size();
    }

    public List<ChatConversation> getItems() {
        return items;
    }

    @Override
    public void onStateChanged(ChatView target) {
    }

    @Override
    public void onRequestChanged(ChatView target) {
    }

    @Override
    public void assign(ProfileDetails profile) {

    }

    @Override
    public ProfileDetails getDetails() {
        return null;
    }

    public String getText() {
        return "";
    }
}
