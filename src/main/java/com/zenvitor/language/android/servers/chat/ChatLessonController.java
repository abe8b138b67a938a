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
