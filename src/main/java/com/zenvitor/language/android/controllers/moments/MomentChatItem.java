package com.zenvitor.language.android.controllers.moments;

import com.zenvitor.language.android.servers.chat.ChatAvatarHolder;

/**
 * Adds a UI refresh call to a chat avatar holder.
 */
public interface MomentChatItem extends ChatAvatarHolder {
    void refreshUi();
}
