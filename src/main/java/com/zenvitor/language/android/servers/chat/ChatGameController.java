/*
 * Chat session that turns group actions into calls. onGroupAction gets the call dispatcher from
 * the chat facade's message bridge through isGroup, and starts a call with the host's chat info
 * only when a dispatcher exists.
 */
package com.zenvitor.language.android.servers.chat;

import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.servers.chat.calls.CallDispatcher;

public class ChatGameController extends AbstractChatSession implements ChatGroupHost {
	public ChatGameController(ProfileSession session) {
		super(session);
	}

	@Override
	public void onGroupAction(int stream, int status, int size, ChatBaseHost host) {
		CallDispatcher dispatcher = isGroup();
		if (dispatcher != null)
			dispatcher.startCall(stream, status, size, host.getChatInfo());
	}

	@Override
	public CallDispatcher isGroup() {
		return getProfileSession().getChatFacade().getMessageBridge().getDispatcher();
	}
}
