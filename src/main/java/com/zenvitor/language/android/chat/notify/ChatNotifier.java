/*
 * Turns chat-change callbacks into two kinds of output. The four onType*Changed callbacks each
 * pick a NotificationChannelType and pass through sendNotification, which builds a
 * NotificationRequest and gives it to the notifications service taken from the ServerRegistry
 * singleton. The remaining methods send in-process broadcasts through the LocalBroadcastManager
 * captured at construction, one action string per kind of change. The ProfileContext passed to the
 * constructor is attached to every notification request, so one instance serves one profile.
 */
package com.zenvitor.language.android.chat.notify;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.zenvitor.language.android.entities.profile.ProfileContext;
import com.zenvitor.language.android.help_classes.util.CollectionUtils;
import com.zenvitor.language.android.servers.ServerRegistry;
import com.zenvitor.language.android.servers.notifications.NotificationChannelType;
import com.zenvitor.language.android.servers.notifications.NotificationRequest;
import com.zenvitor.language.android.servers.push.ENotificationReason;
import com.zenvitor.language.android.servers.push.IChatNotification;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ChatNotifier implements com.zenvitor.language.android.servers.web.notify.ChatNotifier.NotificationSink {

	/**
	 * getInstance returns the shared manager for the application, so these broadcasts reach only
	 * receivers registered in this process.
	 */
	public ChatNotifier(Context context, ProfileContext profile) {
		this.broadcastManager = LocalBroadcastManager.getInstance(context);
		this.profile = profile;
	}

	private LocalBroadcastManager broadcastManager;
	private ProfileContext profile;


	@Override
	public <T extends IChatNotification> void onType9Changed(List<T> items, int count, ENotificationReason nReason) {
		// Exercise and question updates go to QUESTIONS_EXERCISES; onType10Changed below routes
		// lesson chats to LESSONS_CHAT the same way.
		sendNotification(NotificationChannelType.QUESTIONS_EXERCISES, items, count, nReason);
	}

	@Override
	public <T extends IChatNotification> void onType10Changed(List<T> items, int count, ENotificationReason nReason) {
		sendNotification(NotificationChannelType.LESSONS_CHAT, items, count, nReason);
	}

	/**
	 * Every onType*Changed entry point goes through here. CollectionUtils.copyOf turns the generic list
	 * into a List<IChatNotification>, so one request type serves all element types.
	 */
	private <T extends IChatNotification> void sendNotification(NotificationChannelType type, List<T> items, int count, ENotificationReason nReason) {
		List<IChatNotification> itemsValues = CollectionUtils.copyOf(items);
		NotificationRequest req = buildNotification(profile, type, itemsValues, count, nReason);
		// Nothing is returned to the caller; showing the notification is left entirely to the
		// notifications service.
		ServerRegistry.getInstance().getNotifications().showNotification(req);
	}

	@Override
	public <T extends IChatNotification> void onType7Changed(List<T> items, int count, ENotificationReason nReason) {
		// Game chat and free chat go through small private wrappers that only fix the channel
		// (GAME_CHAT, FREE_CHAT) before calling sendNotification.
		sendGameChat(items, count, nReason);
	}

	@Override
	public <T extends IChatNotification> void onType1Changed(List<T> items, int count, ENotificationReason nReason) {
		sendFreeChat(items, count, nReason);
	}

	private <T extends IChatNotification> void sendFreeChat(List<T> items, int count, ENotificationReason nReason) {
		sendNotification(NotificationChannelType.FREE_CHAT, items, count, nReason);
	}

	private <T extends IChatNotification> void sendGameChat(List<T> items, int count, ENotificationReason nReason) {
		sendNotification(NotificationChannelType.GAME_CHAT, items, count, nReason);
	}

	/**
	 * The profile parameter shadows the field; sendNotification passes the field, so both hold the
	 * same object. The count is set separately from the list, so it need not equal items.size().
	 */
	private NotificationRequest buildNotification(ProfileContext profile, NotificationChannelType type, List<IChatNotification> items, int count, ENotificationReason nReason) {
		return new NotificationRequest(profile, type, nReason)
				.setChatNotifications(items)
				.setCount(count);
	}

	@Override
	public void onEntriesRead() {

		// The bundle is empty, so receivers of "MomentStateChanged" learn only that something was
		// read, not which entries.
		Bundle b = new Bundle();
		Intent intent = new Intent().setAction("MomentStateChanged").putExtras(b);
		this.broadcastManager.sendBroadcast(intent);
	}

	public void broadcastStudentTeacherCounts(int studentCount, int teacherCount) {

		Bundle b = new Bundle();
		b.putInt("Student", studentCount);
		b.putInt("Teacher", teacherCount);
		// TotalCount is the plain sum, for example 3 students and 2 teachers give 5, so receivers
		// need not add the two values themselves.
		b.putInt("TotalCount", studentCount + teacherCount);

		broadcastEqState(b);
	}

	public void broadcastEqState(Bundle state) {
		// Public so callers with their own bundle can send under the same "EQStateChanged" action
		// that broadcastStudentTeacherCounts uses.
		Intent intent = new Intent().setAction("EQStateChanged").putExtras(state);
		this.broadcastManager.sendBroadcast(intent);
	}

	public void broadcastChatBadge(String source) {
		// A single chat takes the same "ProcessorPiecesChatBadges" path as onChatsChanged.
		onChatsChanged(CollectionUtils.singletonList(source));
	}

	@Override
	public void onChatsChanged(Collection<String> chats) {
		// A null or empty collection sends nothing, so receivers never get an empty "Chats" list;
		// broadcastChatBadge always passes one element.
		if (chats == null || chats.isEmpty())
			return;

		Bundle b = new Bundle();
		// putStringArrayList needs an ArrayList, so any Collection is copied into one first.
		b.putStringArrayList("Chats", new ArrayList<>(chats));
		Intent intent = new Intent().setAction("ProcessorPiecesChatBadges").putExtras(b);
		this.broadcastManager.sendBroadcast(intent);
	}

	public void broadcastProcessorStarted() {

		// Carries no extras; the action alone signals the start.
		Intent intent = new Intent().setAction("ProcessorPiecesStarted");
		this.broadcastManager.sendBroadcast(intent);
	}

}
