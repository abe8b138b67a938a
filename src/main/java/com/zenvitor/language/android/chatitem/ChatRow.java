/*
 * Declares no members; it joins InstallCallback and ChatAvatarHolder into one row type.
 */
package com.zenvitor.language.android.chatitem;

import com.zenvitor.android.common.text.InstallCallback;
import com.zenvitor.language.android.servers.chat.ChatAvatarHolder;

public interface ChatRow extends InstallCallback, ChatAvatarHolder {

}
