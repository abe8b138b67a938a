package com.zenvitor.language.android.chatitem;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.language.android.help_classes.AppLogger;

import java.text.ParseException;
import java.util.Date;

/**
 * Date source for a message: the owner's date when there is an owner, otherwise the date parsed at
 * construction. As the alert behind the new-messages banner its priority is the count the banner
 * shows, and a tap on the banner (update) runs onAction.
 */
public abstract class MessageItemBase implements Timestamped {
	
	private ChatMessage owner;
	private Date date;
	private int messageType;
	
	public MessageItemBase(String date, int messageType) {
		try {
			// Set before parsing so the type survives a parse failure; an empty or unparseable
			// date leaves the date null.
			this.messageType = messageType;
			this.date = StringUtils.isEmpty(date) ? null : com.zenvitor.chat.util.DateUtils2.parseStamp(date);
		} catch (ParseException e) {
			AppLogger.logThrowable(e);
		}
	}

	public MessageItemBase(ChatMessage owner, int messageType) {
		this.owner = owner;
		this.messageType = messageType;
	}
	
	public ChatMessage getOwner(){
		return this.owner;
	}
	
	@Override
	public Date getDate() {
		// The owner's date takes precedence over any parsed date.
		return getOwner() != null ? getOwner().getDate() : date;
	}
	
	@Override
	public int getPriority(){
		return this.messageType;
	}

	@Override
	public void update() {
		onAction();
	}

	public abstract void onAction();
}
