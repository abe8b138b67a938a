/*
 * Creates archived-chat rows for a list of blocked conversations. Each item's sort order is its
 * view type, and every row built is handed the archive listener.
 */
package com.zenvitor.language.android.controllers;

import android.view.ViewGroup;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.ChatViewSession;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.servers.chat.ChatListItem;

public class BlockedConversationItemFactory implements ChatViewTypeFactory {
    private final ProfileSession profileSource;
    private final ArchivedChatHolder.ArchivedChatListener listener;

    public BlockedConversationItemFactory(ProfileSession profileSource, ArchivedChatHolder.ArchivedChatListener listener) {
        this.profileSource = profileSource;
        this.listener = listener;
    }

    @Override
    public ItemView createView(ViewGroup parent, int viewType) {
        return createSection(parent, viewType);
    }

    @Override
    public ChatViewSession createSection(ViewGroup parent, int viewType) {
        // All view types share one layout. The only difference between them is the boolean passed
        // in, which is true only when the view type is 13.
        ChatViewSession section = new ArchivedChatHolder(parent, R.layout.control_conversation_list_item_blocked, this, viewType == 13);
        section.bindExtra(listener);
        return section;
    }

    @Override
    public int getViewType(ChatListItem item) {
        return item.getSortOrder();
    }
}
