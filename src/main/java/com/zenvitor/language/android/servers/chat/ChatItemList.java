/*
 * A chat list item that holds ChatMessageItem2 elements and gives indexed access plus total and
 * visible counts.
 */
package com.zenvitor.language.android.servers.chat;

import java.util.List;

public interface ChatItemList extends ChatListItem {

    ChatMessageItem2 getItemAt(int index);

    int getItemCount();

    <T> List<T> getItems();

    int getVisibleCount();
}
