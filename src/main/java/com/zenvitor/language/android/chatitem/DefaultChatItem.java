/*
 * Base for rows that are not chat messages. It keeps the row type given at construction and an
 * outgoing flag, and answers each message query it overrides with a fixed empty value (0, null,
 * false or SendState.NONE), leaving getContent to subclasses.
 */
package com.zenvitor.language.android.chatitem;

import com.zenvitor.language.android.entities.profile.ProfileSession;

import java.util.Date;

public abstract class DefaultChatItem extends ChatItemBase {

	private final int a;
	private boolean outgoing;

	public DefaultChatItem(ProfileSession profileSession, int type) {
		super(profileSession);
		this.a = type;
	}	
	
	/**
	 * Returns this so the flag can be set in a chained construction.
	 */
	public DefaultChatItem setOutgoing(boolean outgoing) {
		this.outgoing = outgoing;
		return this;
	}

	public abstract CharSequence getContent();
	
	@Override
	public int getType() {
		return a;
	}
	
	@Override
	public boolean isOutgoing() {
		return outgoing;
	}

	@Override
	public boolean isSelectable() {
		return false;
	}

	@Override
	public boolean isMessage() {
		return false;
	}

	@Override
	public boolean isDeleted() {
		return false;
	}

	@Override
	public SendState getSendState() {
		return SendState.NONE;
	}

	@Override
	public boolean isSameMessage(ChatMessage item) {
		// Such a row never matches another row as the same message.
		return false;
	}

	@Override
	public void copyFrom(ChatMessage from) {
	}

	@Override
	public int getMessageId() {
		return 0;
	}

	@Override
	public int getChatId() {
		return 0;
	}

	@Override
	public String getMessageGuid() {
		return null;
	}

	@Override
	public int getLevel() {
		return 0;
	}

	@Override
	public String getServerKey() {
		return null;
	}

	@Override
	public String getKey() {
		return null;
	}

	@Override
	public int getSequenceNumber() {
		return 0;
	}

	@Override
	public boolean isFlagSet(int flag) {
		return false;
	}

	@Override
	public Date getDate() {
		return null;
	}

	@Override
	public boolean isFailed() {
		return false;
	}

	@Override
	public boolean isRemoved() {
		return false;
	}

	@Override
	public boolean isSystem() {
		return false;
	}
	
	@Override
	public boolean isEdited() {
		return false;
	}

	@Override
	public boolean isIncoming() {
		return false;
	}

	@Override
	public int getFlags() {
		return 0;
	}

	@Override
	public boolean isLocal() {
		return false;
	}
}
