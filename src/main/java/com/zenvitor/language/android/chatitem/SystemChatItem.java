/*
 * Chat cell with the game-system layout whose content is whatever text was last passed to
 * setText(); getContent() returns null until setText() is first called, and it can be replaced at
 * any time.
 */
package com.zenvitor.language.android.chatitem;

import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.entities.profile.ProfileSession;

public class SystemChatItem extends DefaultChatItem {
    private CharSequence text;
    public SystemChatItem(ProfileSession session, int palId) {
        super(session, palId);
    }

    @Override
    public ChatEnums.ChatCellLayout getCellLayout() {
        return ChatEnums.ChatCellLayout.GAME_SYSTEM;
    }

    public void setText(CharSequence text) {
        this.text = text;
    }

    @Override
    public CharSequence getContent() {
        return text;
    }
}
