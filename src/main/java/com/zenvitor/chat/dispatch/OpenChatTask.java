/*
 * Opens the chat session on the server and applies the opening reply. It sends the signed-in user,
 * a label, the recent chat ids and the active flag. A missing reply or an error code throws
 * ApiException. Otherwise it updates the server address, merges removed-id updates and stored
 * chats into one update map, and broadcasts it. The reply's delivery timeout and tag then go to
 * the presenter, and the content type is returned.
 */
package com.zenvitor.chat.dispatch;

import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zenvitor.android.common.authorize.EnvironmentException;
import com.zenvitor.android.common.logging.AppLog;
import com.zenvitor.chat.api_client.ApiException;
import com.zenvitor.chat.callbacks.ChatHost;
import com.zenvitor.chat.callbacks.ChatSettings;
import com.zenvitor.chat.callbacks.MemberRecord;
import com.zenvitor.chat.conversation.IntValue;
import com.zenvitor.chat.loader.BaseChatLoader;
import com.zenvitor.chat.response.ServerResponse;
import com.zenvitor.chat.util.DateUtils2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class OpenChatTask extends ChatTask {
	private final static Handler mainHandler = new Handler(Looper.getMainLooper());

	@Override
	protected Object getInput() {
		return getRequest();
	}

	@Override
	protected Object execute(Object param) throws ApiException	{
		return openChat((IntValue)param);
	}

	OpenChatTask(SyncManager engine) {
		super("open", engine);
	}

	private IntValue request;

	protected IntValue getRequest() {
		return request;
	}

	protected void setRequest(IntValue request) {
		this.request = request;
	}

	/**
	 * Reads its request from getRequest rather than from the parameter, so setRequest must be
	 * called before the task runs.
	 */
	protected String openChat(IntValue request) throws ApiException {
		ServerResponse response = null;
		try {
			response = fetchOpenResponse(getRequest());
		} catch (Exception e) {
			AppLog.logError(e);
		}

		if ((response == null) || !response.hasData()) {
			throw ApiException.createGeneric();
		}

		int code = response.getErrorCode();
		if (code != 0 || !response.hasData())
			throw ApiException.create(code).withMessage(response.getDeviceId());

		updateServerAddress(response.getServer());

		String result = response.getContentType();
		Map<String, ChatUpdate> updateBundle = new HashMap<>();

		Iterable<ChatUpdate> deletionResult = getServices().loadMessages(response.getRemovedIds());
		mergeUpdates(updateBundle, deletionResult);
		getServices().getChatClient().setTitle(((SyncManager) getHost()).getSignedInUser().getName());

		// Pending events are processed before the chats are stored. Storing and broadcasting sit
		// in their own try, so a failure there still lets mode and tag be saved below.
		getServices().getEventDispatcher().processPending();

		BaseChatLoader openResult = null;

		try {
			openResult = persistMessages(response.getChatItems());
			mergeUpdates(updateBundle, openResult);
			getSession().getMessageSink().clear();
			applyUpdates(updateBundle);
		} catch (Exception e) {
			AppLog.logError(e);
		}

		int mode = response.getDeliveryTimeout();
		ChatSettings presenter = getSession().getPresenter();
		presenter.setMode(mode);
		DateUtils2.setTimeOffset(mode);

		String tag = response.getTag();
		if (! TextUtils.isEmpty(tag))
			presenter.setToken(tag);

		// The cancel comes only after updates, mode and tag were applied, so the caller sees a
		// canceled round whose reply was still used.
		if (openResult != null && openResult.getRemoteCache())
			throw ApiException.createCanceled();

		return result;
	}

	private void updateServerAddress(final String address) {
		if (TextUtils.isEmpty(address))
			return;

		ChatSettings settings= getSession().getPresenter();
		String cached = settings.getLocale();
		// The address is compared with the presenter's getLocale value. An equal one changes
		// nothing. A new one is stored with setUser and announced on the main thread, but only
		// while the session reports paused.
		if (!TextUtils.isEmpty(cached) && cached.compareTo(address) == 0)
			return;

		settings.setUser(address);
		if (getSession().getStateChecks().isPaused()) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					getSession().setStatus(String.format("Chat Server changed to: %s", address), 0);
				}
			});
		}
	}

	private ServerResponse fetchOpenResponse(IntValue request)
			throws PackageManager.NameNotFoundException, EnvironmentException, IOException {
		MemberRecord profile = ((SyncManager)getHost()).getSignedInUser();

		String label = profile.getStatus2();
		// A null status2 falls back to the host's first name, and to the second name if reading
		// the first throws.
		if (label == null) {
			try {
				label = getSession().getNames().getFirst();
			} catch (Exception e) {
				AppLog.logError(e);
				label = getSession().getNames().getSecond();
			}
		}

		return getSession().getRemote().sendFile(request, profile.getName(), label, getRecentChatIds(), toPremiumFlag(getSession()));
	}

	public static int toPremiumFlag(ChatHost session) {
		return session.getStateChecks().isActive() ? 1 : 0;
	}

	// Only the last 10 chat ids are sent.
	private Collection<String> getRecentChatIds() {
		Collection<String> entries = getSession().getPresenter().getTags();
		// For example, 14 tags keep the ones at positions 4 to 13, while 10 or fewer are sent as
		// they are.
		if (entries.size() > 10)
			entries = new ArrayList<>(entries).subList(entries.size() - 10, entries.size());

		return entries;
	}
}
