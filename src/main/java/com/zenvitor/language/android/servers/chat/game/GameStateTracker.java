package com.zenvitor.language.android.servers.chat.game;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenvitor.chat.message.ChatMessage;
import com.zenvitor.language.android.servers.chat.ongoing.EventHandler;
import com.zenvitor.language.android.servers.chat.ongoing.MessageListener;

// what 0: the game changed, what 1: a game message was created
/**
 * The game chat's EventHandler for the screen: moves its calls to the main thread and hands them
 * to the listener, as LessonHandler does for lessons.
 */
public class GameStateTracker extends Handler implements EventHandler {
	/**
	 * With no listener set, both message kinds are dropped silently.
	 */
	private MessageListener listener;

	public GameStateTracker() {
		super(Looper.getMainLooper());
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case 0:
				if (listener != null)
					listener.onGameUpdated();
				break;
			case 1:
				if (listener != null)
					listener.onMessageReceived(msg.arg1, (ChatMessage) msg.obj);
				break;
		}
	}

	public void setListener(MessageListener listener) {
		this.listener = listener;
	}

	@Override
	public void requestUpdate() {
		sendEmptyMessage(0);
	}

	@Override
	public void sendEvent(ChatMessage message) {
		sendMessage(obtainMessage(1, message));
	}
}
