/*
 * Base for a chat engine: the constructor builds the shared ChatManager from the context and host
 * session, and subclasses supply chat creation, opening, polling and session start and reset.
 * handleMessage wraps one conversation in a one-element list and passes it to handleMessages,
 * which by default handles nothing and returns false. reset runs onSessionReset before
 * onSessionStart, so a subclass gets its teardown before its new start.
 */
package com.zenvitor.chat.dispatch;

import android.content.Context;

import com.zenvitor.chat.api_client.ApiLogger;
import com.zenvitor.chat.callbacks.ChatHost;
import com.zenvitor.chat.callbacks.TextCallback;
import com.zenvitor.chat.callbacks.tasks.TaskProvider;
import com.zenvitor.chat.conversation.Conversation;
import com.zenvitor.chat.conversation.IntValue;
import com.zenvitor.chat.conversation.MessageOptions;

import java.util.ArrayList;
import java.util.List;

public abstract class ChatModule {
	private final ChatManager services;

	public ChatModule(Context context, ChatHost session) {
		services = new ChatManager(context, session);
		// The engine's log goes to the host's error handler; ApiLogger needs one before anything is logged.
		ApiLogger.setLogger(session.getStats());
	}

	public ChatManager getServices() {
		return services;
	}

	public ChatHost getSession() {
		return getServices().getSession();
	}

	public abstract String createChat(MessageOptions msg);

	public abstract void openChat(IntValue param);

	public String describeTask(TaskProvider task) {
		return "";
	}

	public synchronized boolean handleMessages(List<Conversation> conversation) {
		return false;
	}

	/**
	 * Holds the module's lock while it calls handleMessages, so even an override that drops
	 * synchronized runs under that lock when reached from here.
	 */
	public final synchronized boolean handleMessage(Conversation conversation) {
		List<Conversation> temp = new ArrayList<>(1);
		temp.add(conversation);
		return handleMessages(temp);
	}

	protected List<TextCallback> listeners = new ArrayList<>();

	public abstract SyncState getSyncState();

	public String getDescription() {
		return "";
	}

	/** Closes the chat session and opens it again, e.g. after the servers changed. */
	public void reset() {
		onSessionReset();
		onSessionStart();
	}

	public abstract void startPolling();
	public abstract void stopPolling();
	public abstract void onSessionStart();
	public abstract void onSessionReset();
}
