package com.zenvitor.language.android.servers.chat;

import com.zenvitor.android.common.list.Product;
import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.entities.phrase.PhraseNode;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.messages.TextMessage;
import com.zenvitor.language.android.servers.chat.ongoing.ChatHost;
import com.zenvitor.language.android.servers.chat.ongoing.ChatSessionController;

/**
 * Forwards chat view events to the lesson host for this chat id. The host is looked up again on
 * every call, so it follows the current chat id.
 */
public class ChatLessonController extends AbstractChatSession implements ChatViewHost {
	public ChatLessonController(ProfileSession session) {
		super(session);
	}

	/**
	 * Returns the host for the current chat id.
	 */
	@Override
	public ChatHost isGroup() {
		return getProfileSession().getChatFacade().getLoaderRegistry().getController(getChatInfo());
	}

	/**
	 * The game's steps are sent by the room's game controller, which remembers them as it resolves them: they are the
	 * sent messages of this room too, so a load of the room does not show them a second time.
	 */
	@Override
	public boolean isSent(ConversationItem message) {
		return super.isSent(message) || ((ChatSessionController) isGroup()).isSent(message);
	}

	@Override
	public void sendStep(ChatSessionController.ChatStepRequest request) {
		isGroup().setTextListener(request);
	}

	@Override
	public void sendMessage(TextMessage msg) {
		isGroup().setDataListener(msg);
	}

	@Override
	public void finishGame(ChatEnums.GameFinishReason reason) {
		isGroup().setQuestionListener(reason);
	}

	@Override
	public void selectPhrase(int actionId, Product item, PhraseNode record) {
		isGroup().onCategoryChanged(actionId, item, record);
	}
}
