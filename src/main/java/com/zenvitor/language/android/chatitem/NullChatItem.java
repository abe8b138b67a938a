/*
 * Empty list item: binding and unbinding do nothing, and it counts as the same as any item. It
 * reports sort order 1, stable id -1, item id 0 and no display text.
 */
package com.zenvitor.language.android.chatitem;

import com.zenvitor.language.android.servers.chat.ChatListItem;

public class NullChatItem implements ChatListItem {

    @Override
    public void bindItem(ChatViewSession session) {

    }

    @Override
    public void unbindItem(ChatViewSession session) {

    }

    @Override
    public boolean isSameItem(ChatListItem item) {
        return true;
    }

    @Override
    public int getSortOrder() {
        return 1;
    }

    @Override
    public long getStableId() {
        return -1L;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public CharSequence getDisplayText() {
        return null;
    }

    @Override
    public long getItemId() {
        return 0;
    }
}
