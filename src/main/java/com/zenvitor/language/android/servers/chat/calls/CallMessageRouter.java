/*
 * Connects chat entry lists to the CallManager it creates, and sends that manager's messages on to
 * a CallMessageHandler. sendMessages and removeMessages sort a non-empty list into a MessageBatch
 * and pass it on only when the batch recorded a time; startCall is passed through unchanged.
 * Messages the manager emits come back through onMessage and are posted to the handler when one is
 * set.
 */
package com.zenvitor.language.android.servers.chat.calls;

import android.content.Context;
import android.util.SparseArray;

import com.zenvitor.chat.conversation.ChatEntry;
import com.zenvitor.chat.conversation.ChatRoom;
import com.zenvitor.chat.message.ChatMessage;
import com.zenvitor.chat.message.ChatMessage2;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.servers.chat.ConversationItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CallMessageRouter implements CallDispatcher, CallManager.MessageSink {

	private CallMessageHandler _handler;
	private final Context context;
    /**
     * Built with this router as its sink, so creating a router also registers a new manager on the
     * shared launcher.
     */
    private final CallManager _manager;

	public CallMessageRouter(Context context, ProfileSession profile) {
		this.context = context;

        _manager = new CallManager(context, this, profile);
	}

	@Override
	public void setHandler(CallMessageHandler handler) {
		_handler = handler;
	}

    @Override
    public boolean startCall(int callType, int talkType, int chatId, ChatRoom chatRoom) {
        return _manager.startCall(callType, talkType, chatId, chatRoom);
	}

	/**
	 * Synchronized so that batches from concurrent notifications reach the manager one at a time;
	 * an empty list returns without building a batch.
	 */
	public synchronized void sendMessages(ChatRoom chatRoom, List<ChatEntry> messages) {

		if (messages.size() > 0) {
            MessageBatch results = batchOf(messages);
			// isEmpty checks only minSent and maxReceived, so a batch whose entries all carry time
			// 0 counts as empty and is dropped.
			if (!results.isEmpty())
                _manager.addMessages(chatRoom, results);
		}
	}

	public synchronized void removeMessages(ChatRoom chatRoom, List<ChatEntry> messages) {

		if (messages.size() > 0) {
            MessageBatch results = batchOf(messages);
			if (!results.isEmpty())
                _manager.removeMessages(chatRoom, results);
		}
	}

    // Only synced entries are taken; events and plain messages are kept apart.
    private MessageBatch batchOf(List<ChatEntry> messages) {
        MessageBatch results = new MessageBatch();
		for (int i = 0; i < messages.size(); i++) {
			ChatEntry message = messages.get(i);
			// Unsynced entries are skipped. Read entries are cast to ChatMessage2 and unread ones to
			// ChatMessage, so an entry of the other type throws ClassCastException.
			if (message.isSynced()) {
				if (message.isRead()) {
					results.addIncoming((ChatMessage2) message);
				} else {
					results.addOutgoing(new ConversationItem((ChatMessage) message));
				}
			}
		}
		return results;
    }

	@Override
	public void onMessage(ChatMessage message) {
		if (_handler != null)
			_handler.dispatch(message);
	}

    /**
     * Only the router can create one, through its private constructor. Outgoing items are indexed
     * by getSize and by getTitle, and a later item with the same key replaces the earlier one.
     * Incoming messages are grouped by getSize and all are kept.
     */
    public class MessageBatch {
        /**
         * A value of zero means no time has been recorded yet.
         */
        private long minSent, maxSent, maxReceived, minReceived;
        private final SparseArray<ConversationItem> byId = new SparseArray<>();
        private final SparseArray<List<ChatMessage2>> byConversation = new SparseArray<>();
        private final Map<String, ConversationItem> byKey = new HashMap<>();

        private MessageBatch() {
        }

        private void addOutgoing(ConversationItem item) {
            trackSent(item.getDate().getTime());
            byId.put(item.getSize(), item);
            byKey.put(item.getTitle(), item);
        }

        private void addIncoming(ChatMessage2 message) {
            trackReceived(message.getDate().getTime());
            List<ChatMessage2> list = byConversation.get(message.getSize());
            if (list == null) {
                list = new ArrayList<>();
                byConversation.put(message.getSize(), list);
            }
            list.add(message);
        }

        private void trackSent(long time) {
            // For times 500, 300 and 800, minSent goes 500, 300, 300 and maxSent goes 500, 500,
            // 800.
            minSent = (minSent == 0) ? time : Math.min(minSent, time);
            maxSent = Math.max(maxSent, time);
        }

        private void trackReceived(long time) {
            // For times 500, 300 and 800, maxReceived goes 500, 500, 800.
            maxReceived = (maxReceived == 0) ? time : Math.max(maxReceived, time);
            minReceived = Math.min(minReceived, time);
        }

        /**
         * True only when no outgoing time and no incoming time was recorded.
         */
        private boolean isEmpty() {
            return minSent == 0 && maxReceived == 0;
        }

        public SparseArray<List<ChatMessage2>> getConversations() {
            return byConversation;
        }

        public SparseArray<ConversationItem> getById() {
            return byId;
        }

        public Map<String, ConversationItem> getByKey() {
            return byKey;
        }
    }
}
