package com.zenvitor.language.android.controllers;

import android.view.ViewGroup;

import com.zenvitor.language.android.chatitem.ChatViewSession;
import com.zenvitor.language.android.servers.chat.ChatListItem;

/**
 * Raw ViewTypeFactory. ChatViewTypeFactory_CC supplies defaults that cast models to ChatListItem
 * and build rows through createSection.
 */
public interface ChatViewTypeFactory extends ViewTypeFactory {

    /**
     * Typed overload called by the default getViewType.
     */
    int getViewType(ChatListItem item);

    @Override
    ItemView createView(ViewGroup parent, int viewType);

    /**
     * Creates a controls for assembling the section in the group created with {@link #createView(ViewGroup, int)}
     * @param parent parent view group
     * @param viewType view type
     * @return instance of the control
     */
    ChatViewSession createSection(ViewGroup parent, int viewType);
}
