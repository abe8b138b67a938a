package com.zenvitor.language.android.servers.chat.ongoing;

import android.os.Bundle;

import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.entities.phrase.PhraseNode;
import com.zenvitor.language.android.help_classes.messages.TextMessage;
import com.zenvitor.language.android.loaders.messages.MessageBatch;
import com.zenvitor.language.android.servers.chat.ChatBaseHost;
import com.zenvitor.language.android.servers.chat.ConversationItem;
import com.zenvitor.android.common.list.ContentFlag;
import com.zenvitor.android.common.list.Product;

import java.util.List;

/**
 * Contract a chat object fulfils: the data it is shown with (title, avatar, counts, last message),
 * its ids and language codes, a factory for its message loader, and setters for the listeners and
 * callback that receive its events.
 */
public interface ChatHost {

	String getTitle();
	String getSubtitle();
	boolean isRead();
	int getCount();
	String getAvatarUrl();
	List<ContentFlag> getParticipants();
	ConversationItem getLastMessage();
	MessageBatch createLoader(ChatBaseHost chatHost, Bundle args);
	int getChatType();
	ConversationItem getSender();
	String getLanguageCode();
	String getPeerCode();
	boolean isOnline();
	int getColorIndex();
	int getChatId();
	boolean isGroup();
	boolean isEditable();
	List<Integer> getSelectedIds();
	int getUnreadCount();
	int getPosition();
	void onCategoryChanged(int chatId, Product product, PhraseNode category);
	void setTextListener(ChatSessionController.ChatStepRequest activityChatConvertion);
	void setQuestionListener(ChatEnums.GameFinishReason activityChat);
	void setDataListener(TextMessage activityChatDice);
	void setCallback(EventHandler callback);

	/** True while a game step is current, that is while a game is on. */
	boolean isRunning();

	/** The message number of the game's first step: history before it is not shown during the game; 0 with no step. */
	int getHistoryLimit();

	/** While a game is on the chat's history is limited to the game (getHistoryLimit). */
	default boolean hasHistoryLimit() {
		return isRunning();
	}

	/** The game's status word, as getChatType: 1 no game, bit 2 waiting, 0x10 group game, 32 busy. */
	default int getFlags() {
		return getChatType();
	}

	/** The side number every game step is sent with (getCount: the steps' count field, as StepFactory takes it). */
	default int getRound() {
		return getCount();
	}
}
