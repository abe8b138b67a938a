package com.zenvitor.language.android.analytics;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.loaders.messages.ChatStateReceiver;
import com.zenvitor.language.android.servers.chat.ChatBaseHost;
import com.zenvitor.language.android.servers.chat.callbacks.ResultCallback2;

// receives chat state events and notifies the listener on timeout
public class ChatStateTracker implements ResultCallback2 {
    /**
     * 2 * 60 * 1000 = 120000 ms.
     */
    private final int timeoutMillis = 2 * 60 * 1000; // 2 minutes timeout
    private ChatBaseHost session;
    private Listener listener;
    private ChatState state = ChatState.NONE;
    private enum ChatState { NONE, WAITING }
    private Handler handler = new Handler();
    /**
     * Acts only while WAITING; in any other state the timeout is ignored.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (state == ChatState.WAITING) {
                reset();
            }
        }
    };
    private final ChatStateReceiver receiver = new ChatStateReceiver(this);

    /**
     * Uses the app-wide local broadcast manager, so register and unregister calls must come in
     * pairs.
     */
    public void setReceiverRegistered(boolean register) {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(ProgramAccess.getContext());
        if (register) {
            broadcastManager.registerReceiver(receiver, receiver.getFilter());
        } else {
            broadcastManager.unregisterReceiver(receiver);
        }
    }

    public void handleChatState(Bundle bundle) {
    }

    @Override
    public void onChatEventReady(String chatId, Bundle data) {
        handleChatState(data);
    }

    /**
     * The listener is told first. Then state returns to NONE, so a later run of the timeout task
     * does nothing, and the session is cleared and dropped.
     */
    private void reset() {
        if (listener != null) {
            listener.onTimeout();
        }
        state = ChatState.NONE;
        if (session != null) {
            session.clearAll();
            session = null;
        }
    }

    @Override
    public void onChatRefresh(Bundle data){}

    @Override
    public void onChatMessage(String chatId, Bundle data) {
    }

    @Override
    public void onChatStateChanged(Bundle data) {
    }

    public interface Listener {
        public void onTimeout();
    }
}
