/*
 * An Android Handler that delivers chat messages to one listener on its looper thread: dispatch
 * wraps a message with what code 1, and handleMessage unwraps it. No constructor is declared, so
 * it binds to the looper of the thread that creates it. Messages that arrive while no listener is
 * set are dropped.
 */
package com.zenvitor.language.android.servers.chat.calls;

import android.os.Handler;
import android.os.Message;

import com.zenvitor.chat.message.ChatMessage;

public class CallMessageHandler extends Handler {
    private CallMessageListener _listener;

    public void setListener(CallMessageListener listener) {
        _listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        // Only code 1, the code dispatch uses, is handled; any other message is ignored.
        if (msg.what == 1 && _listener != null)
            _listener.onMessage((ChatMessage) msg.obj);
    }

    // Posts the message to this handler's thread.
    public void dispatch(ChatMessage message) {
        sendMessage(obtainMessage(1, message));
    }
}
