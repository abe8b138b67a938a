package com.zenvitor.language.android.controllers;

import com.zenvitor.language.android.adapters.StableItem;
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

    /**
     * Raw ViewTypeFactory entry point; ChatViewTypeFactory_CC casts the model and calls the typed overload.
     */
    @Override
    default int getViewType(StableItem model) {
        return ChatViewTypeFactory_CC.defaultGetViewType(this, model);
    }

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
