/*
 * Relays lesson events onto the Looper of the thread that created the handler. postFinish and
 * postMessage queue them, and handleMessage forwards them to the listener, or drops them when none
 * is set.
 */
package com.zenvitor.language.android.servers.chat.lesson;

import android.os.Handler;
import android.os.Message;

import com.zenvitor.chat.message.ChatMessage;

// what 0: lesson finished, what 1: dispatch a message
public class LessonHandler extends Handler {
	private LessonMessageListener listener;

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case 0:
				if (listener != null)
					listener.onLessonDone();
				break;
			case 1:
				if (listener != null)
					listener.onLessonMessage(msg.arg1, (ChatMessage) msg.obj);
				break;
		}
	}

	public void setListener(LessonMessageListener listener) {
		this.listener = listener;
	}

	public void postFinish() {
		sendEmptyMessage(0);
	}

	public void postMessage(ChatMessage msg) {
		sendMessage(obtainMessage(1, msg));
	}
}
