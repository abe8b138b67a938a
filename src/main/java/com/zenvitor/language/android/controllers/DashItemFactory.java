/*
 * Creates dashboard rows from each item's sort order. Type 1 gives an empty-state action button
 * row and type 2 a lesson contact row; each is an anonymous subclass on its own layout and is
 * given the ProfileActionListener.
 */
package com.zenvitor.language.android.controllers;

import android.view.ViewGroup;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.ChatViewSession;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.servers.chat.ChatListItem;

public class DashItemFactory implements ChatViewTypeFactory {

    private final ProfileSession profileSource;
    private final ProfileActionListener listener;

    public DashItemFactory(ProfileSession profileSource, ProfileActionListener listener) {
        this.profileSource = profileSource;
        this.listener = listener;
    }

    @Override
    public ItemView createView(ViewGroup parent, int viewType) {
        return createSection(parent, viewType);
    }

    @Override
    public ChatViewSession createSection(ViewGroup parent, int viewType) {
        ChatViewSession section = null;
        // Any other view type leaves section null, which is returned without binding a listener.
        switch (viewType) {
            case 1:
                section = new ActionButtonHolder(parent, R.layout.layout_useritemdashempty) { };
                break;
            case 2:
                section = new ContactHolder(parent, R.layout.layout_dashlesson) { };
                break;
        }
        if(section != null)
            section.bindExtra(listener);
        return section;
    }

    @Override
    public int getViewType(ChatListItem item) {
        return item.getSortOrder();
    }
}
