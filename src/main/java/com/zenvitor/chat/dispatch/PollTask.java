/*
 * Runs one poll round: uploads queued entries and pending client events with the session token,
 * then applies the reply. On a failed call the uploads are queued again and an ApiException is
 * thrown. On success the reply's mode and tag, removed-id updates, deferred updates, message
 * results and stored chats go into one update map, which is broadcast once, and server events are
 * then handed to the host. onResult and onError turn the outcome into the engine's connection
 * state. Chats the reply marks invalid are reloaded from the local store at the end of the round.
 */
package com.zenvitor.chat.dispatch;

import android.text.TextUtils;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.chat.api_client.ApiException;
import com.zenvitor.chat.api_client.ApiLogger;
import com.zenvitor.chat.callbacks.ChatHost;
import com.zenvitor.chat.conversation.ChatEntry;
import com.zenvitor.chat.conversation.ChatRoom;
import com.zenvitor.chat.conversation.Conversation;
import com.zenvitor.chat.conversation.SettingsMap;
import com.zenvitor.chat.loader.BaseChatLoader;
import com.zenvitor.chat.message.ChatMessage2;
import com.zenvitor.chat.messages.ReceiveProcessor;
import com.zenvitor.chat.response.SyncResponse;
import com.zenvitor.chat.util.DateUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class PollTask extends ChatTask {
	/**
	 * Icids of invalid chats from the reply. addPendingIds fills it, and it is cleared after those
	 * chats are persisted.
	 */
	private List<String> pendingMessageIds = new ArrayList<>();
	private final ReceiveProcessor messageOrder = new ReceiveProcessor(getServices());

	@Override
	public Object getInput() {
		return getPollResult();
	}

	@Override
	protected Object execute(Object param) throws ApiException {
		return processPoll((SettingsHolder) param);
	}

	PollTask(SyncManager engine) {
		super("poll", engine);
	}

	/**
	 * The round's outcome is the chat connection's state for the screens: 1 once the server answered, 2
	 * when the request failed (-1, -2). A round that made no call (-3, -4) tells nothing.
	 */
	@Override
	protected void onResult(Object answer) {
		((SyncManager) getHost()).setConnectState(1);
	}

	@Override
	protected void onError(ApiException e) {
		// Any code outside -1 to -4, such as an error code the server returned, still counts as an
		// answer and sets state 1.
		if (e.getCode() == -1 || e.getCode() == -2)
			((SyncManager) getHost()).setConnectState(2);
		else if (e.getCode() != -3 && e.getCode() != -4)
			((SyncManager) getHost()).setConnectState(1);
	}

	private SettingsHolder pollResult;

	public SettingsHolder getPollResult() {
		return pollResult;
	}

	public void setPollResult(SettingsHolder pollResult) {
		this.pollResult = pollResult;
	}

	/**
	 * Bit 1 of the settings mode asks for a request even when there is nothing to upload; for
	 * example, mode 3 sets it and mode 2 does not.
	 */
	private static boolean hasRequestFlag(SettingsHolder result) {
		return result != null && result.getSettings() != null && (result.getSettings().getMode() & 1) != 0;
	}

	protected Void processPoll(SettingsHolder result) throws ApiException {

		String token = ((SyncManager) getHost()).getPendingToken();
		if (StringUtils.isEmpty(token)) {
			throw ApiException.createServerError();
		}

		if (result != null && result.getSettings() != null) {
			getServices().getChatClient().setTitle(((SyncManager) getHost()).getSignedInUser().getName());
			getQueue().processPending();
		}

		List<ChatEntry> uploadItems = getQueue().drainPending();
		boolean uploadFlag = uploadItems.size() > 0 || getSession().getCounter().isBusy();

		// With no entries, no busy counter and no request bit, the round ends with an auth error
		// before any network call.
		if (!uploadFlag && !hasRequestFlag(result)) {
			throw ApiException.createAuthError();
		}

		JSONObject clientEvents = getApi().collectPendingJson();
		SyncResponse syncResult;
		try {
			ChatSettings settings = result != null ? result.getSettings() : null;
			syncResult = getSession().getRemote().sendMessages(uploadItems, clientEvents, token, settings);
		} catch (Exception e) {
			ApiLogger.logError(e);
			// When the call throws or returns no body, both the entries and the client events are
			// put back; on a server error code only the entries are.
			getQueue().enqueueAll(uploadItems);
			getApi().enqueueAll(clientEvents);
			throw ApiException.createGeneric();
		}

		if (syncResult == null || !syncResult.hasBody()) {
			getQueue().enqueueAll(uploadItems);
			getApi().enqueueAll(clientEvents);
			throw ApiException.createGeneric();
		}

		int code = syncResult.getErrorCode();
		if (code != 0) {
			getQueue().enqueueAll(uploadItems);
			throw ApiException.create(code);
		}

		int mode = syncResult.getDeliveryTimeout();
		getSession().getPresenter().setMode(mode);
		DateUtils2.setTimeOffset(mode);

		String tag = syncResult.getTag();
		if (! TextUtils.isEmpty(tag))
			getSession().getPresenter().setToken(tag);

		Map<String, ChatUpdate> updateMap = new HashMap<>();
		Iterable<ChatUpdate> deletionResult = getServices().loadMessages(syncResult.getRemovedIds());
		mergeUpdates(updateMap, deletionResult);

		int lastPos = syncResult.getLastPosition();
		// Only a positive position moves the transformer's index, so 0 in a reply leaves it
		// unchanged.
		if (lastPos > 0)
			getSession().getTransformer().setIndex(lastPos);

		if (!getSession().isRunning() && !getSession().isConnected() && !getSession().isReady()) {
			if (syncResult.getImRecordCount() == 0)
				getSession().refresh();
		}

		Iterable<ChatUpdate> deferredUpdates = getQueue().collectDeferred();
		mergeUpdates(updateMap, deferredUpdates);

		addPendingIds(syncResult.getChatItems());

		List<ChatEntry> activeItems = filterRetriedMessages(uploadItems, syncResult.getBadgeInfo(), updateMap);
		Iterable<ChatUpdate> messageUpdates = messageOrder.processMessages(syncResult.getMessages(), activeItems);
		mergeUpdates(updateMap, messageUpdates);

		BaseChatLoader persistResult = persistMessages(syncResult.getChatItems());
		mergeUpdates(updateMap, persistResult);

		applyUpdates(updateMap);

		applyServerEvents(syncResult.getOtherFlags());

		if (persistResult != null && persistResult.getRemoteCache())
			throw ApiException.createCanceled();

		// A counter at 1 is atomically reset to 0 and ends the round with not-found after the
		// updates were applied. The pending ids are then kept and reloaded in a later round.
		if (getSession().getCounter().getCounter().compareAndSet(1, 0))
			throw ApiException.createNotFound();

		if (pendingMessageIds.size() > 0) {
			persistMessages(getSession().getDbCallbacks().getMessageDao().findMessages(getSession(), pendingMessageIds));
			pendingMessageIds.clear();
		}

		return null;
	}

	private void addPendingIds(List<Conversation> messages) {
		if (messages.size() <= 0)
			return;

		for (Conversation conversation : messages) {
			if (conversation != null && !conversation.isValid())
				pendingMessageIds.add(conversation.getIcid());
		}
	}

	/**
	 * Splits the sent entries by the code the badge map holds for each entry's preview. Code 0
	 * passes. Code 2 is queued again and also kept in the result. Any other code sets order 8,
	 * deletes the local rows and records the message id and user in the chat's update, which is
	 * created from the stored room if needed. Entries that throw are logged and dropped. For
	 * example, codes 0, 2 and 5 for three entries return the first two, and the second is also
	 * queued.
	 */
	private List<ChatEntry> filterRetriedMessages(List<ChatEntry> sentItems, SettingsMap badges, Map<String, ChatUpdate> updateMap) {
		if (badges == null || badges.length() == 0)
			return sentItems;

		List<ChatEntry> passed = new ArrayList<>(sentItems.size());
		List<ChatEntry> retryEntries = new ArrayList<>();
		for (ChatEntry entry : sentItems) {
			try {
				int code = badges.getSetting(entry.getPreview());
				if (code == 0) {
					passed.add(entry);
					continue;
				}

				try {
					ApiLogger.logDebug(String.format(Locale.US, "MESSAGE ERROR (%d): ChatID=%s, UserID=%s", code, entry.getKey(), entry.getUrl()));
				} catch (Exception e2) {
				}

				if (code != 2) {
					entry.setOrder(8);

					ChatHost store = getSession();
					ChatUpdate update = updateMap.get(entry.getKey());
					if (update == null) {
						ChatRoom room = store.getDbCallbacks().getMessageDao().getMessage(entry.getTypeCode());
						if (room != null) {
							update = new ChatUpdate(getSession().getSettings().getName(), room);
							updateMap.put(room.getName(), update);
						}
					}

					int messageId;
					// Read entries are ChatMessage2 rows, deleted by id with their kind as the
					// message id; other entries lose their id and item rows and report their
					// count.
					if (entry.isRead()) {
						ChatMessage2 cm = (ChatMessage2) entry;
						store.getDbCallbacks().getContactDao().delete(cm.getId());
						messageId = cm.getKind();

					} else {
						store.getDbCallbacks().getIdDao().deleteId(entry.getId());
						store.getDbCallbacks().getItemDao().delete(entry.getId());
						messageId = entry.getCount();
					}

					if (update != null) {
						update.addUser(entry.getUrl());
						update.addOutMessage(messageId);
					}

					continue;
				}

				retryEntries.add(entry);

			} catch (Exception e) {
				ApiLogger.logError(e);
			}
		}

		getQueue().enqueueAll(retryEntries);
		passed.addAll(retryEntries);
		return passed;
	}

	/**
	 * Server events go to the host first, and only then does the broadcaster send its state, and
	 * only when the array has entries.
	 */
	private void applyServerEvents(JSONArray result) {
		if (result == null || result.length() == 0)
			return;

		getSession().handleArray(result);
		getStore().sendOtfState();
	}
}
