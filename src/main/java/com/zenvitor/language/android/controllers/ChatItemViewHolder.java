/*
 * Base holder for chat list rows that inflates its layout into a parent; rows are not swipeable
 * unless a subclass overrides isSwipeable.
 */
package com.zenvitor.language.android.controllers;

import android.view.ViewGroup;

import com.zenvitor.language.android.servers.chat.ChatListItem;

public abstract class ChatItemViewHolder<T extends ChatListItem> extends BaseItemViewHolder<T> {

    ChatItemViewHolder(ViewGroup parent, int align_id)
    {
        super(parent, align_id);
    }

    public boolean isSwipeable()
    {
        return false;
    }
}
