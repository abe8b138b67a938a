/*
 * Sends a batch of conversations to the server and merges the messages it returns into their local
 * rooms. It returns true only when a token exists, the server answered with a body and error code
 * 0, and every returned chat was merged without an exception. The task's input is the list given
 * to setMessages.
 */
package com.zenvitor.chat.dispatch;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.chat.api_client.ApiException;
import com.zenvitor.chat.api_client.ApiLogger;
import com.zenvitor.chat.conversation.ChatRoom;
import com.zenvitor.chat.conversation.Conversation;
import com.zenvitor.chat.messages.ChatMessageMerger;
import com.zenvitor.chat.response.SyncResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FetchMessagesTask extends ChatTask {
	@Override
	public Object getInput() {
		return getMessages();
	}

	@Override
	protected Object execute(Object param) throws ApiException {
		return syncMessages((List<Conversation>) param);
	}

	public FetchMessagesTask (SyncManager engine) {
		super("fetchMessages", engine);
	}

	private List<Conversation> messages;

	public List<Conversation> getMessages() {
		return messages;
	}

	public void setMessages(List<Conversation> messages) {
		this.messages = messages;
	}

	protected Boolean syncMessages(List<Conversation> delayedMode) {
		Boolean ok = false;
		String token = ((SyncManager)getHost()).getPendingToken();
		if (! StringUtils.isEmpty(token)) {
			// Indexes the sent conversations by icid, so each returned chat is matched to its own
			// room and participant ids. Returned chats that are not in the batch are skipped, and
			// a later duplicate icid replaces the earlier one.
			Map<String, Conversation> uiMode = new HashMap<>();
			for(Conversation c : delayedMode)
				uiMode.put(c.getIcid(), c);

			try {
				SyncResponse response = getSession().getRemote().sendText(token, delayedMode);
				if (response != null && response.hasBody() && response.getErrorCode() == 0) {

					ChatMessageMerger saver = new ChatMessageMerger(getServices());
					String sessionName = getSession().getSettings().getName();

					for(Conversation entry : response.getChatItems()) {
						Conversation refItem = uiMode.get(entry.getIcid());
						if (refItem == null)
							continue;

						ChatRoom room = refItem.getRoom();
						saver.syncMessages(room, getSession().getDbCallbacks().getPersonDao().getContactMap(room.getId()), entry.getMessages(), sessionName, refItem.getParticipantIds());
					}
					ok = true;
				}
			} catch (Exception e) {
				ApiLogger.logError(e);
			}
		}
		return ok;
	}
}
