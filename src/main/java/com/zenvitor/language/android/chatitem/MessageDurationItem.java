/*
 * Chat cell model with no bound view that reports a length taken from the emo type value of the
 * message details.
 */
package com.zenvitor.language.android.chatitem;

import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.servers.chat.ChatMessageItem;

public class MessageDurationItem extends ChatItemHolder<Object> {
    public MessageDurationItem(ProfileSession profile, ChatMessageItem message) {
        super(profile, message);
    }

    public int getLength() {
        return getMessage().getDetails(false).getEmoType();
    }
}
