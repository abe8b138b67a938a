package com.zenvitor.chat.dispatch;

import android.content.Context;

import com.zenvitor.chat.api_client.ApiHeaders;
import com.zenvitor.chat.callbacks.ChatHost;
import com.zenvitor.chat.callbacks.MemberRecord;
import com.zenvitor.chat.callbacks.tasks.TaskProvider;
import com.zenvitor.chat.conversation.Conversation;
import com.zenvitor.chat.conversation.IntValue;
import com.zenvitor.chat.conversation.MessageOptions;

import java.util.List;

/**
 * The chat engine: opens the chat session, then polls the server at a fixed interval through the
 * host's scheduler, and runs the one-off chat tasks (create, fetch, report, close).
 */
public class SyncManager extends ChatModule {
	/** Pause between two poll rounds, in milliseconds. */
	static final long POLL_INTERVAL_MS = 5000;

	private final SettingsHolder pollSettings = new SettingsHolder();
	private final Runnable pollRound = new Runnable() {
		@Override
		public void run() {
			PollTask task = new PollTask(SyncManager.this);
			task.setPollResult(pollSettings);
			task.run();
		}
	};
	private volatile boolean polling;
	private volatile int connectState;

	public SyncManager(Context context, ChatHost session) {
		super(context, session);
		pollSettings.setSettings(new ChatSettings());
	}

	/** The chat token of the current session; empty before the session was opened. */
	String getPendingToken() {
		ApiHeaders headers = getSession().getPresenter().getApiSettings();
		return headers != null ? headers.getToken() : null;
	}

	/** The signed-in user. */
	MemberRecord getSignedInUser() {
		return getSession().getSettings();
	}

	@Override
	public String createChat(MessageOptions msg) {
		return new CreateChatTask(this).execute(msg);
	}

	@Override
	public void openChat(IntValue param) {
		OpenChatTask task = new OpenChatTask(this);
		task.setRequest(param);
		getSession().getExecutor().execute(task);
	}

	@Override
	public String describeTask(TaskProvider task) {
		return new ReportUserTask(this).execute(task);
	}

	/**
	 * Fetches the messages the conversations ask for, on the host's executor.
	 */
	@Override
	public synchronized boolean handleMessages(List<Conversation> conversations) {
		if (conversations == null || conversations.isEmpty())
			return false;
		FetchMessagesTask task = new FetchMessagesTask(this);
		task.setMessages(conversations);
		getSession().getExecutor().execute(task);
		return true;
	}

	@Override
	public SyncState getSyncState() {
		return polling ? SyncState.POLLING : SyncState.STOPPED;
	}

	/** A changed chat connection state (1 up, 2 down) goes to the screens as a "ChatConnection" broadcast. */
	void setConnectState(int state) {
		if (connectState != state) {
			connectState = state;
			getServices().getNotifierHub().sendConnectionStatus(state);
		}
	}

	@Override
	public void startPolling() {
		polling = true;
		getSession().getApiClient().schedule(pollRound, 0, POLL_INTERVAL_MS);
	}

	@Override
	public void stopPolling() {
		polling = false;
		getSession().getApiClient().cancelAll();
	}

	/** Opens the chat session and starts polling. */
	@Override
	public void onSessionStart() {
		openChat(IntValue.ZERO);
		startPolling();
	}

	/** Stops polling and closes the chat session on the server. */
	@Override
	public void onSessionReset() {
		polling = false;
		getSession().getApiClient().cancel(new CloseChatTask(this));
	}
}
