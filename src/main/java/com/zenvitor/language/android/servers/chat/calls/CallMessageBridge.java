/*
 * Receives chat add and remove notifications and hands each one to a CallMessageRouter as a task
 * on the background queue executor, so router work leaves the caller's thread. Null rooms are
 * dropped before anything is scheduled. getDispatcher exposes the same router for starting calls.
 */
package com.zenvitor.language.android.servers.chat.calls;

import android.content.Context;

import com.zenvitor.chat.callbacks.ChatListener;
import com.zenvitor.chat.conversation.ChatEntry;
import com.zenvitor.chat.conversation.ChatRoom;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.servers.BackgroundExecutors;

import java.util.List;

public class CallMessageBridge implements ChatListener {
    /**
     * volatile so the worker task sees the latest assignment, because the field is read when the
     * task runs, not when it is scheduled.
     */
    public volatile CallMessageRouter router;

    public CallMessageBridge(Context context, ProfileSession profile) {
        router = new CallMessageRouter(context, profile);
    }

    @Override
    public void onAdded(final ChatRoom chatRoom, final List<ChatEntry> messages) {
        if (chatRoom == null)
            return;
        // Only the room and list references are captured, so the list must not be changed before
        // the task runs.
        BackgroundExecutors.getQueueExecutor().execute(new Runnable() {
            @Override
            public void run() {
                router.sendMessages(chatRoom, messages);
            }
        });
    }

    @Override
    public void onRemoved(final ChatRoom chatRoom, final List<ChatEntry> messages) {
        if (chatRoom == null)
            return;
        BackgroundExecutors.getQueueExecutor().execute(new Runnable() {
            @Override
            public void run() {
                router.removeMessages(chatRoom, messages);
            }
        });
    }

    public CallDispatcher getDispatcher() {
        return router;
    }
}
