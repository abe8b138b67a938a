/*
 * Holds the data for one notification. The user, channel and reason are fixed by the constructor,
 * and the other fields are set through chained setters. Each handler reads only the fields for its
 * channel: the raw-text handler reads the text notification, the question handler reads the
 * moment, and the local-lesson handler reads the tag. Fields left unset stay null, or 0 for count.
 */
package com.zenvitor.language.android.servers.notifications;

import com.zenvitor.language.android.entities.profile.ProfileContext;
import com.zenvitor.language.android.servers.push.ENotificationReason;
import com.zenvitor.language.android.servers.push.IChatNotification;
import com.zenvitor.language.android.servers.push.ITextNotification;
import com.zenvitor.moment.contract.MomentFields;

import java.util.List;

public class NotificationRequest {
	private ProfileContext user;
	private NotificationChannelType type;
	private MomentFields moment;
	private List<IChatNotification> chatNotifications;
	private ITextNotification textNotification;
	private int count;
	private ENotificationReason reason;
	private String tag;

	public NotificationRequest(ProfileContext user, NotificationChannelType type, ENotificationReason reason) {
		this.user = user;
		this.type = type;
		this.reason = reason;
	}

	public NotificationChannelType getType() {
		return type;
	}

	ITextNotification getTextNotification() {
		return textNotification;
	}

	public NotificationRequest setTextNotification(ITextNotification textNotification) {
		this.textNotification = textNotification;
		return this;
	}

	public NotificationRequest setChatNotifications(List<IChatNotification> chatNotifications) {
		this.chatNotifications = chatNotifications;
		return this;
	}

	List<IChatNotification> getChatNotifications() {
		return chatNotifications;
	}

	MomentFields getMoment() {
		return moment;
	}

	public NotificationRequest setMoment(MomentFields moment) {
		this.moment = moment;
		return this;
	}

	int getCount() {
		return count;
	}

	public NotificationRequest setCount(int count) {
		this.count = count;
		return this;
	}

	public ENotificationReason getReason() {
		return reason;
	}

	/**
	 * Defaults the reason to MESSAGE_NEW, which is the only reason that gets sound, vibration and
	 * lights.
	 */
	public static NotificationRequest create(ProfileContext user, NotificationChannelType type) {
		return new NotificationRequest(user, type, ENotificationReason.MESSAGE_NEW);
	}

	public ProfileContext getUser() {
		return user;
	}

	public String getTag() {
		return tag;
	}

	public NotificationRequest setTag(String localTag) {
		this.tag = localTag;
		return this;
	}
}
