/*
 * Declares no members; it joins Refreshable and ChatAvatarHolder into one view type.
 */
package com.zenvitor.language.android.chatitem;

import com.zenvitor.language.android.servers.chat.ChatAvatarHolder;

public interface ChatView extends Refreshable, ChatAvatarHolder {

}
