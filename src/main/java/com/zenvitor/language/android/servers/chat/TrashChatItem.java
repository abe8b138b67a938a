/*
 * A NewChatsGroup for the trash with a fixed localized title whatever codeMode is passed. It
 * always reports itself as archived and always has an unread count of 0.
 */
package com.zenvitor.language.android.servers.chat;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.ProgramAccess;

public class TrashChatItem extends NewChatsGroup {
    @Override
    public String getTitle(boolean codeMode) {
        return ProgramAccess.getStringById(R.string.trash_chats);
    }

    @Override
    public boolean isArchived() {
        return true;
    }

    @Override
    public int getUnreadCount() {
        return 0;
    }
}
