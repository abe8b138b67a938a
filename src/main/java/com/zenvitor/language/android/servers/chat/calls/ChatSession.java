/*
 * Tracks one call signalling session inside a chat room and exchanges call status packets with the
 * other side as chat messages. A call started in createMessage becomes the current session, is
 * handed to the listener one second later and gets a 31-second expiry. A session offered in a
 * batch is picked up in onUpdates only after timing, blocking, rank and permission checks and a
 * successful tryRing. Status packets of types 0 to 4 are built by MessageFactory2 and sent through
 * createChat, while onUpdates reads packets coming back and reports progress or the end to the
 * Callback. Actions asked for while the session has no messages yet are parked in pendingMap by
 * title and replayed when onNewSessions sees that key.
 */
package com.zenvitor.language.android.servers.chat.calls;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.zenvitor.android.common.help_classes.AppInfo;
import com.zenvitor.chat.conversation.ChatChanges;
import com.zenvitor.chat.conversation.ChatEntry;
import com.zenvitor.chat.conversation.ChatRoom;
import com.zenvitor.chat.conversation.MessageFactory2;
import com.zenvitor.chat.data.json.CallParams;
import com.zenvitor.chat.data.json.DeviceParams;
import com.zenvitor.chat.data.json.PhraseBookItem;
import com.zenvitor.chat.data.json.Kind;
import com.zenvitor.chat.message.ChatMessage;
import com.zenvitor.chat.message.ChatMessage2;
import com.zenvitor.chat.util.DateUtils2;
import com.zenvitor.language.android.agora.CallStateListener.CallState;
import com.zenvitor.language.android.entities.profile.HasCount;
import com.zenvitor.language.android.entities.profile.ProfileDetails;
import com.zenvitor.language.android.entities.profile.ProfileHelper;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.messages.MediaInfo;
import com.zenvitor.language.android.loaders.ChatSessionLoader;
import com.zenvitor.language.android.servers.chat.ChatMessageItem;
import com.zenvitor.language.android.servers.chat.ChatSessionBase;
import com.zenvitor.language.android.servers.chat.ConversationItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;

class ChatSession extends ChatSessionBase {

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Handler delayHandler = new Handler(Looper.getMainLooper());
	/**
	 * Fires when no progress arrived in time. The call id is read before setState because setState
	 * ends in resetState, which clears it, and the retry callback still needs the old id.
	 */
	private final Runnable expiryTask = new Runnable() {
		@Override
		public void run() {
			if (session != null) {
				cancelExpiry();
				String guid = getCallId();
				setState(1);
				listener.onRetry(getChatId(), guid, 2, 1);
			}
		}
	};
	/**
	 * Runs one second after createMessage: stamps the session's owner message with the current
	 * time, hands it to the listener and dispatches it as a conversation change. It checks session
	 * first because resetState may already have cleared it.
	 */
	private final Runnable delayedSendTask = new Runnable() {
		@Override
		public void run() {
			if (session != null) {
				cancelDelayedSend();
				ChatMessage gcm = session.getOwner();
				gcm.setDate(DateUtils2.now());
				if (listener != null)
					listener.onSessionStarted(gcm);
				ChatChanges changes = new ChatChanges().addConversation(gcm);
				getProfileSession().getChatModule().getServices().getEventDispatcher().handleBatch(changes);

			}
		}
	};
	/**
	 * Actions parked by session title for sessions that had no messages yet. Entries are removed
	 * as onNewSessions replays them, so each is sent at most once.
	 */
	private final Map<String, PendingAction> pendingMap;

	private volatile ConversationItem session;
	private volatile String callId;
	/**
	 * Missed-call count given to createMessage. Status packets report it plus one, so 2 becomes 3;
	 * after resetState it is 0, giving 1.
	 */
	private volatile int sequence;
	private final Callback listener;
	private boolean suspended;

	ChatSession(ChatRoom chatInfo, Callback listener, ProfileSession pc) throws Exception {
		super(pc);
		this.listener = listener;
		this.pendingMap = new HashMap<String, PendingAction>();
		this.setCallback(chatInfo);
		new ChatSessionLoader(getProfileSession(), 0).addMessages(this, getChatInfo().getId());
		if (getPendingCount() < 1)
			throw new InstantiationException(String.format("Users count cannot be %s", getPendingCount()));
	}

	private void startSession(ChatMessage gcm) {
		// A session started this way has sequence 0, so its status packets report one missed call.
		setSession(gcm, 0);
	}

	private void setSession(ChatMessage gcm, int sequence) {
		session = new ConversationItem(gcm);
		// The call id is the guid of the message's attachment. It stays paired with session until
		// clearSession nulls both.
		callId = gcm.getAttachment(false).getGuid();
		this.sequence = sequence;
	}

	private void clearSession() {
		callId = null;
		session = null;
		sequence = 0;
	}

	String getCallId() {
		return callId;
	}

	boolean hasSession() {
		return session != null;
	}

	/**
	 * Both timers are cancelled before the session is cleared, so neither task can fire later
	 * against a newer session.
	 */
	private void resetState() {
		cancelDelayedSend();
		cancelExpiry();

		clearSession();
	}

	private void scheduleExpiry(long delayMillis) {
		// Only one expiry is pending at a time, so rescheduling replaces the earlier deadline. For
		// example, 31 s from createMessage becomes 60 s once ringing is reported.
		cancelExpiry();
		mainHandler.postDelayed(expiryTask, delayMillis);
	}

	private void cancelExpiry() {
		mainHandler.removeCallbacks(expiryTask);
	}

	private void scheduleDelayedSend() {
		suspended = true;
		cancelDelayedSend();
		delayHandler.postDelayed(delayedSendTask, 1000);
	}

	private void cancelDelayedSend() {
		suspended = false;
		delayHandler.removeCallbacks(delayedSendTask);
	}

	/**
	 * Builds a call info message, makes it the current session with missed as its sequence, and
	 * starts both timers. The media info carries a prefixed random UUID as subtitle, the device id
	 * as title, the duration argument as width, and the profile's age as duration when a profile
	 * is loaded.
	 */
	public synchronized ChatMessage createMessage(String file, int duration, int missed, int rotation) {
		MediaInfo mi = new MediaInfo(file, Kind.CALL);
		mi.setSubtitle(String.format("%s_%s", CallIds.prefix(), UUID.randomUUID().toString()));
		mi.setTitle(AppInfo.DeviceInfo.getDeviceId());
		mi.setWidth(duration);
		mi.setRotation(rotation);
		mi.setHeight(1);
		ProfileDetails pd = getProfileSession().getCurrentProfile();
		if (pd != null)
			mi.setDuration(pd.getAge());
		ChatEntry chatEntry = MessageFactory2.createInfoMessage(mi);
		ChatMessage gcm = (ChatMessage) resolveMessage(chatEntry);
		setSession(gcm, missed);

		scheduleDelayedSend();
		// If no reply moves the call along within 31 s, expiryTask ends it with reason 1 and asks
		// the listener to retry.
		scheduleExpiry(31000L);

		return gcm;
	}

	/**
	 * Sends the type 0 packet for the current session, recording it in the session first. Sessions
	 * without messages are skipped.
	 */
	public synchronized void sendPendingMessage() {
		if (session == null || session.getSize() <= 0)
			return;

		ChatMessage2 chatMsg = MessageFactory2.createStatusPacket(session.getOwner(), 0, session.getDetail(false).getGuid());
		session.addMessage(chatMsg);
		createChat(chatMsg);
	}

	public synchronized void sendCallState(int type) {
		if (session == null || session.getSize() <= 0)
			return;

		cancelExpiry();

		ChatMessage2 chatMsg = MessageFactory2.createStatusPacket(session.getOwner(), 1, session.getDetail(false).getGuid());
		// A JSONException is only logged; the type 1 packet is still recorded and sent, without
		// call parameters.
		try {
			CallParams callParams = new CallParams().setCallType(type).setDevId(AppInfo.DeviceInfo.getDeviceId());
			ProfileDetails pd = getProfileSession().getCurrentProfile();
			if (pd != null)
				callParams.setCallerId(pd.getUserId());
			chatMsg.getAttachment(false).setCallParams(callParams);
		} catch (JSONException ex) {
			AppLogger.logThrowable(ex);
		}
		session.addMessage(chatMsg);
		createChat(chatMsg);
	}

	/**
	 * Ends the session with an error. It is sent now as a reason-3 packet when the session has
	 * messages; otherwise it is parked under the session title as action type 3. The state is
	 * reset either way.
	 */
	public synchronized void sendMessage(int errCode, String errMsg) {
		if (session == null)
			return;

		if (!suspended) {
			if (session.getSize() > 0) {
				sendErrorFor(session, errCode, errMsg);
			} else
				pendingMap.put(session.getTitle(), new PendingAction(3, errCode, errMsg));
		}

		resetState();
	}

	/**
	 * Works like sendMessage but for a plain reason. A parked reason of 3 is later replayed as an
	 * error with code 0 and no text, because onNewSessions treats type 3 as an error.
	 */
	public synchronized void setState(int reason) {
		if (session == null)
			return;

		if (!suspended) {
			if (session.getSize() > 0) {
				sendStatusFor(session, reason);
			} else {
				pendingMap.put(session.getTitle(), new PendingAction(reason));
			}
		}

		resetState();
	}

	/**
	 * Builds a type 2 packet for any item, not only the current session. Missed calls come from
	 * this object's sequence, and the caller id from the owner message's url.
	 */
	private void sendStatusFor(ConversationItem item, int reason) {
		ChatMessage gcm = item.getOwner();
		ChatMessage2 chatMsg = MessageFactory2.createStatusPacket(item.getOwner(), 2, item.getDetail(false).getGuid());
		try {
			PhraseBookItem gvPacket = chatMsg.getAttachment(false);
			gvPacket.setReason(reason);
			CallParams callParams = new CallParams();
			callParams.setMissedCalls(sequence + 1);
			callParams.setCallerId(gcm.getUrl());
			gvPacket.setCallParams(callParams);
		} catch (JSONException ex) {
			AppLogger.logThrowable(ex);
		}
		createChat(chatMsg);
	}

	/**
	 * Same as sendStatusFor with the reason fixed at 3, adding the error code and message to the
	 * call parameters.
	 */
	private void sendErrorFor(ConversationItem item, int errCode, String errMsg) {
		ChatMessage gcm = item.getOwner();
		ChatMessage2 chatMsg = MessageFactory2.createStatusPacket(item.getOwner(), 2, item.getDetail(false).getGuid());
		try {
			PhraseBookItem gvPacket = chatMsg.getAttachment(false);
			gvPacket.setReason(3);
			CallParams callParams = new CallParams();
			callParams.setMissedCalls(sequence + 1);
			callParams.setCallerId(gcm.getUrl());
			callParams.setErrCode(errCode);
			callParams.setErrMsg(errMsg);
			gvPacket.setCallParams(callParams);
		} catch (JSONException ex) {
			AppLogger.logThrowable(ex);
		}
		createChat(chatMsg);
	}

	/**
	 * Sends a bare type 3 packet for the given item without touching the current session or the
	 * timers.
	 */
	public synchronized void sendHangup(ConversationItem item) {
		if (item == null || item.getSize() <= 0)
			return;

		ChatMessage2 chatMsg = MessageFactory2.createStatusPacket(item.getOwner(), 3, item.getDetail(false).getGuid());
		createChat(chatMsg);
	}

	/**
	 * Reports the call's duration and reason in a type 4 packet, then resets the state even when
	 * there was no session to report.
	 */
	public synchronized void sendCallDuration(long duration, int reason) {
		if (session != null && session.getSize() > 0) {
			ChatMessage2 chatMsg = MessageFactory2.createStatusPacket(session.getOwner(), 4, session.getDetail(false).getGuid());
			try {
				// The inner catch logs JSON errors and the outer one any other exception, so the
				// packet is sent regardless.
				try {
					CallParams callParams = new CallParams().setDuration(duration);
					PhraseBookItem gvp = chatMsg.getAttachment(false);
					gvp.setDuration(duration).setReason(reason);
					gvp.setCallParams(callParams);
				} catch (JSONException ex) {
					AppLogger.logThrowable(ex);
				}
			} catch (Exception ex) {
				AppLogger.logThrowable(ex);
			}
			createChat(chatMsg);
		}

		resetState();
	}

	public synchronized void onNewSessions(CallMessageRouter.MessageBatch batch) {
		ConversationItem newSession;
		Map<String, ConversationItem> newSessions = batch.getByKey();
		if (newSessions.size() <= 0)
			return;
		if (session != null) {
			// The current session's own entry is merged into it and removed from the batch map, so
			// it cannot trigger a parked action below.
			newSession = newSessions.remove(session.getTitle());
			if (newSession != null)
				session.copyFrom(newSession);
		}

		if (pendingMap.size() > 0) {
			for (Map.Entry<String, ConversationItem> entry : newSessions.entrySet()) {
				// Removing the entry means a parked action fires once, for the first batch that
				// carries its title.
				PendingAction info = pendingMap.remove(entry.getKey());
				if (info == null)
					continue;

				if (info.type == 3)
					sendErrorFor(entry.getValue(), info.code, info.text);
				else
					sendStatusFor(entry.getValue(), info.type);
			}
		}
	}

	/**
	 * Works in two steps: first the updates for the current session, then the newest qualifying
	 * session in the batch as a call to ring.
	 */
	public synchronized void onUpdates(CallMessageRouter.MessageBatch batch) {
		if (session != null) {
			// Updates are looked up by the current session's message count.
			List<ChatMessage2> updates = batch.getConversations().get(session.getSize());
			if (updates != null) {
				ChatMessage2 statusMessage = null;

				boolean isPhase1 = false, isPhase2 = false, isEnded = false;
				int reason = -1;
				int callType = 0;
				int callStatusType = -1;

				for (ChatMessage2 update : updates) {
					// Only updates whose isSending is true are added to the session and counted.
					if (!update.isSending())
						continue;

					session.addMessage(update);
					PhraseBookItem gv = update.getAttachment(false);
					int type = gv.getType();
					// Type 0 marks phase one, type 1 marks phase two with its call type, and types
					// 2, 3 and 4 mark an end. When there are several end packets, the last one's
					// type, reason and message win.
					switch (type) {
						case 0:
							isPhase1 = true;
							break;
						case 1:
							isPhase2 = true;
							callType = gv.getCallParams().getCallType();
							break;
						case 2:
						case 3:
						case 4:
							callStatusType = type;
							reason = gv.getReason();
							statusMessage = update;
							isEnded = true;
							break;
					}
				}

				// When one batch holds several kinds, an end outranks phase two, which outranks
				// phase one.
				if (isEnded) {
					// The id and the session are saved before resetState clears them, so the
					// listener gets the old values.
					String oldGuid = callId;
					if (statusMessage != null && statusMessage.getAttachment(false).getReason() == 3) {
						ConversationItem oldSession = session;
						resetState();
						listener.onEndedWithSession(getChatId(), oldGuid, callStatusType, reason, oldSession, statusMessage);
					} else {
						resetState();
						listener.onEndedWithReason(getChatId(), oldGuid, callStatusType, reason);
					}
				} else if (isPhase2) {
					// Phase two stops the expiry, while phase one pushes it out to 60 s while
					// ringing.
					cancelExpiry();
					listener.onEnded(getChatId(), callId, callType);
				} else if (isPhase1) {
					scheduleExpiry(60000L);
					listener.onCallState(CallState.Ringing);
				}
			}
		}

		SparseArray<ConversationItem> sessionsById = batch.getById();
		if (sessionsById.size() <= 0)
			return;

		ConversationItem item = null;
		// Scans from the highest key down and keeps the first item whose isDeleted is true; if
		// none is, item ends null and nothing more happens. For example, keys 3, 5 and 9 with only
		// 5 flagged give item 5.
		for (int i = sessionsById.size() - 1; i >= 0; i--) {
			int key = sessionsById.keyAt(i);
			item = sessionsById.get(key);
			if (item.isDeleted())
				break;
			item = null;
		}

		if (item == null)
			return;

		if (isTimedOut(item)) {
			// too old to answer
		} else if (hasBlockedPhrase(item)) {
			// already holds a message of a listed type
		} else if (item.getRank() != 1) {
			// A rank other than 1 is answered at once with a reason-2 status and no ringing.
			sendStatusFor(item, 2);
		} else {
			// else we need to see if we can handle this session
			final PhraseBookItem pbItem = item.getDetail(false);
			if (!canCall()) {
				sendHangup(item);
				return;
			}

			// ask the user interface to ring
			DeviceParams deviceParams = pbItem.getDeviceParams();
			if (!listener.tryRing(getChatId(), pbItem.getGuid(), getProfile(), deviceParams.getCallType(), deviceParams.getLimit()) ) {
				sendHangup(item);
			} else {
				// Once accepted, the item's owner message becomes the current session with
				// sequence 0, the type 0 packet is sent, and expiry follows in 60 s.
				startSession(item.getOwner());

				sendPendingMessage();
				scheduleExpiry(60000L);
			}
		}
	}

	/**
	 * Refused when the room or the profile is missing, when the profile has flag 1 set, or when
	 * the room's policy for the user is 2.
	 */
	private boolean canCall() {
		ChatRoom cr = getChatInfo();
		ProfileDetails details = getProfileSession().getCurrentProfile();
		if (cr == null || details == null)
			return false;
		if (ProfileHelper.hasFlagsAv((HasCount) details, 1))
			return false;
		return cr.getPolicyOf(details.getUserId()) != 2;
	}

	/**
	 * Whether the session's date lies at least 31 seconds away from now.
	 */
	private boolean isTimedOut(ConversationItem item) {
		long time = item.getDate().getTime();
		// Math.abs counts dates in the future too: 30 999 ms either way is fresh, and 31 000 ms is
		// timed out.
		long diff = Math.abs(DateUtils2.nowMillis() - time);
		return diff >= 31000L;
	}

	private boolean hasBlockedPhrase(ConversationItem item) {
		// Only messages of type 128 are checked, by their detail type against
		// CallTypes.BLOCKING.
		List<ChatMessageItem> list = item.getMessagesOfType(128);
		// The first blocking detail type ends the scan; an empty list gives false.
		for (ChatMessageItem cmi : list) {
			if (CallTypes.BLOCKING.contains(cmi.getDetails(false).getType()))
				return true;
		}
		return false;
	}

	/**
	 * A parked action's type is a reason for sendStatusFor, or 3 for sendErrorFor, which also uses
	 * code and text. The one-argument constructor leaves them at 0 and null.
	 */
	private class PendingAction {
		private int type;
		private int code;
		private String text;

		PendingAction(int type) {
			this.type = type;
		}

		PendingAction(int type, int code, String msg) {
			this.type = type;
			this.code = code;
			this.text = msg;
		}
	}

	/**
	 * Receives session events. If tryRing returns false, onUpdates hangs up the offered session.
	 */
	interface Callback {
		void onRetry(int roomId, String callId, int level, int reason);
		void onEnded(int roomId, String callId, int callType);
		void onSessionStarted(ChatMessage msg);
		void onCallState(CallState cs);
		void onEndedWithReason(int roomId, String callId, int type, int reason);
		void onEndedWithSession(int roomId, String callId, int type, int reason, ConversationItem session, ChatMessage2 message);
		boolean tryRing(int rid, String uid, ProfileDetails pd, int callType, int limit);
	}
}
