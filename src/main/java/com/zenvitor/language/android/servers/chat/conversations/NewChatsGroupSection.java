package com.zenvitor.language.android.servers.chat.conversations;

import com.zenvitor.language.android.servers.chat.ChatMessageItem2;

import java.util.List;

/**
 * The section of new chats (NewChatsGroup), as LessonsSection shows it in the feed.
 * Written from its caller; its row is a group row (ConversationItemFactory's view type 10).
 */
public class NewChatsGroupSection extends ChatSection {

	public NewChatsGroupSection(long id, CharSequence title, List<? extends ChatMessageItem2> items) {
		super(id, title, items);
	}

	@Override
	public int getSortOrder() {
		return 10;
	}
}
