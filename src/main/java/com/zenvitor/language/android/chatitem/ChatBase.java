/*
 * Declares no members; CentralAction, ProgressItem, ProgressListener, SizeListener and TextSetter
 * extend it to inherit ChatAvatarHolder.
 */
package com.zenvitor.language.android.chatitem;

import com.zenvitor.language.android.servers.chat.ChatAvatarHolder;

public interface ChatBase extends ChatAvatarHolder {

}
