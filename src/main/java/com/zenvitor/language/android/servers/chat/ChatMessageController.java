package com.zenvitor.language.android.servers.chat;

import com.zenvitor.chat.message.ChatMessage2;
import com.zenvitor.language.android.chatitem.LessonInviteItem;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.servers.chat.lesson.LessonController;

/**
 * Forwards lesson actions to the LessonController for this chat id, looked up on every call.
 */
public class ChatMessageController extends AbstractChatSession implements LessonChatHost {
	public ChatMessageController(ProfileSession session) {
		super(session);
	}

	@Override
	public LessonController getLessonController() {
		return getProfileSession().getChatFacade().getLessonManager().getLesson(getChatInfo());
	}

	/**
	 * The lesson's messages are sent by the room's lesson presenter, which remembers them as it resolves them: they are
	 * the sent messages of this room too, so a load of the room's new messages does not show them a second time.
	 */
	@Override
	public boolean isSent(ConversationItem message) {
		return super.isSent(message) || ((ChatSessionBase) getLessonController()).isSent(message);
	}

	@Override
	public void onLessonAction(int type, LessonInviteItem item) {
		// Progress is passed only for started items. Otherwise the index is null.
		Integer index;
		if (item.getStarted())
			index = Integer.valueOf(item.getProgress());
		else
			index = null;
		getLessonController().addMessage(type, item.getChatSession(), index);
	}
	
	@Override
	public void setState(int index) {
		ChatMessage2 msg = getLessonController().getMessageAt(index);
		// An index with no stored message is ignored, and no chat is created.
		if (msg == null)
			return ;
		createChat(msg);
	}
	
	@Override
	public void onLessonItem(ConversationItem item) {
		getLessonController().sendMessage(item);
	}
}
