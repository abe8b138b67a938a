/*
 * Chat item with mask 2 that carries a chat message and a position. Its tag combines key and
 * position. onApply feeds the message into the session's chat event dispatcher.
 */
package com.zenvitor.language.android.servers.web.notify;

import com.zenvitor.chat.conversation.ChatChanges;
import com.zenvitor.chat.message.ChatMessage2;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;

public class DecoratorItem extends ChatItem {
	private final int index;
	private final ChatMessage2 content;

	public DecoratorItem(String key, int position, ChatMessage2 chatMessage) {
		super(2, key);
		this.index = position;
		this.content = chatMessage;
	}

	@Override
	public String getTag() {
		// Key "k1" at index 3 gives "decorator:k1_3".
		return "decorator" + ":" + getKey() + "_" + index;
	}

	public ChatMessage2 getContent() {
		return content;
	}

	@Override
	public void onApply(ProfileSession session) {
		// The message is sent as a one-event ChatChanges batch. A null message does nothing, and
		// any failure in the session chain is logged rather than thrown.
		try {
			ChatMessage2 msg = getContent();
			if (msg == null)
				return;
			session.getChatModule().getServices().getEventDispatcher()
					.handleBatch(new ChatChanges().addEvent(msg));

		} catch (Exception e) {
			AppLogger.logThrowable(e);
		}
	}
}
