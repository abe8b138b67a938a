/*
 * An ItemView bound to ChatListItem that can also refresh and hold avatars, and answers
 * isSwipeable for its row.
 */
package com.zenvitor.language.android.chatitem;

import com.zenvitor.language.android.controllers.ItemView;
import com.zenvitor.language.android.servers.chat.ChatAvatarHolder;
import com.zenvitor.language.android.servers.chat.ChatListItem;

public interface ChatViewSession extends ItemView<ChatListItem>, Refreshable, ChatAvatarHolder {

    boolean isSwipeable();

}
