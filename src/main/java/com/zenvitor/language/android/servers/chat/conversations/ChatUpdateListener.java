package com.zenvitor.language.android.servers.chat.conversations;

import com.zenvitor.language.android.chatitem.Refreshable;

/**
 * Receives the row state a ChatPreviewLoader builds for a chat list row (ChatMessageItem).
 * The callers named it ChatManager.UpdateListener; written from them.
 */
public interface ChatUpdateListener extends Refreshable {

	/** Called on the main thread with the finished row state (never null). */
	void setViewState(ChatItemInfo viewState);

}
