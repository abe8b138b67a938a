package com.zenvitor.language.android.servers.chat.ongoing;

import com.zenvitor.chat.conversation.ChatEntry;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.loaders.messages.MessageBatch;
import com.zenvitor.language.android.servers.BackgroundExecutors;
import com.zenvitor.language.android.servers.chat.ConversationItem;

import java.util.List;
import java.util.Map;

/**
 * Feeds game messages into a StepSession one batch at a time on the shared queue thread, so the
 * session is never changed from two threads at once. After each batch the session is checked
 * again, and the listener hears onFinished once every player's phrase list is ready.
 */
class MessageDispatcher {
    private final StepSession session;

    MessageDispatcher(StepSession session, StepSession.Listener listener) {
        this.session = session;
        session.setListener(listener);
    }

    /**
     * Server items of a loaded batch, added as new steps.
     */
    void enqueueUpdate(final List<ConversationItem> items) {
        post(new Runnable() {
            @Override
            public void run() {
                if (items != null && !items.isEmpty())
                    session.addEntries(items);
            }
        });
    }

    /**
     * Server items keyed by title, merged into the steps already known.
     */
    void enqueueMap(final Map<String, ConversationItem> items) {
        post(new Runnable() {
            @Override
            public void run() {
                session.mergeEntries(items);
            }
        });
    }

    void enqueueResult(final MessageBatch batch) {
        post(new Runnable() {
            @Override
            public void run() {
                session.applyLoadedMessages(batch);
            }
        });
    }

    /**
     * Messages added to the chat.
     */
    void enqueueRemove(final List<ChatEntry> messages) {
        post(new Runnable() {
            @Override
            public void run() {
                if (messages != null && !messages.isEmpty())
                    session.applyMessages(messages);
            }
        });
    }

    /**
     * Messages changed or removed in the chat, applied to the steps with the same title.
     */
    void enqueueDelete(final List<ChatEntry> messages) {
        post(new Runnable() {
            @Override
            public void run() {
                if (messages != null && !messages.isEmpty())
                    session.replaceEntries(messages);
            }
        });
    }

    /**
     * Steps this side has just sent: added at once (under the lock the queued batches hold), so a batch queued before
     * them does not find their step still to send and send it a second time; the check follows on the queue thread.
     */
    void enqueueSync(final List<ConversationItem> items) {
        synchronized (session) {
            if (items != null && !items.isEmpty())
                session.addEntries(items);
        }
        // Nothing more to add: post runs the session's check (onLoaded) after it, on the queue thread.
        post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    private void post(final Runnable work) {
        BackgroundExecutors.getQueueExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (session) {
                        work.run();
                        session.onLoaded();
                    }
                } catch (Exception e) {
                    AppLogger.logThrowable(e);
                }
            }
        });
    }
}
