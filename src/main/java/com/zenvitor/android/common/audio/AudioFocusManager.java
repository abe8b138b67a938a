/*
 * Asks the system AudioManager for music-stream audio focus and turns its focus-change callbacks
 * into FocusState values for registered listeners. The last known state is kept in focusState. A
 * successful requestFocus sets it to Gain without notifying anyone, and abandonFocus clears it to
 * null. System callbacks reach listeners only when the new state differs from the stored one.
 * Adding, removing and notifying listeners are synchronized on the manager instance.
 */
package com.zenvitor.android.common.audio;

import android.content.Context;
import android.media.AudioManager;

import com.zenvitor.android.common.logging.AppLog;

import java.util.ArrayList;
import java.util.List;

public class AudioFocusManager implements AudioManager.OnAudioFocusChangeListener {

	public enum FocusState {
		Gain, Loss, LossTransient, LossTransientCanDuck;
	}

	public interface FocusListener {
		void onFocusChanged(FocusState newState);
	}

	/**
	 * Stays null when the system service lookup fails; requestFocus then reports success without
	 * asking the system.
	 */
	private volatile AudioManager audioManager;
	private final List<FocusListener> listeners = new ArrayList<FocusListener>();
	private FocusState focusState;

	public AudioFocusManager(Context context) {
		try {
			audioManager = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
		} catch (Exception e) {
			AppLog.logError(e);
		}
	}

	public FocusState getFocusState() {
		return focusState;
	}

	public boolean requestFocus() {
		if (audioManager != null) {
			// requestAudioFocus returns 0 when the request fails, so any nonzero result counts as
			// granted.
			boolean success = audioManager.requestAudioFocus(this,
					AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN) != 0;
			if (success)
				focusState = FocusState.Gain;
			return success;
		}
		// With no AudioManager there is nothing to ask, so callers are told to go ahead.
		return true;
	}

	public void abandonFocus() {
		if (audioManager != null)
			audioManager.abandonAudioFocus(this);
		// Clearing to null means the next Gain callback differs from the stored state and so
		// reaches listeners.
		focusState = null;
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		// Focus codes other than these four are ignored and leave the state unchanged.
		switch (focusChange) {
		case AudioManager.AUDIOFOCUS_GAIN:
			applyFocusState(FocusState.Gain);
			break;
		case AudioManager.AUDIOFOCUS_LOSS:
			applyFocusState(FocusState.Loss);
			break;
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			applyFocusState(FocusState.LossTransient);
			break;
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			applyFocusState(FocusState.LossTransientCanDuck);
			break;
		}
	}

	public synchronized void addListener(FocusListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public synchronized void removeListener(FocusListener listener) {
		listeners.remove(listener);
	}

	/**
	 * A repeated state is dropped. The list is walked backwards so null entries can be removed
	 * without skipping any. For example, with [a, null, b], b is notified at index 2, the null at
	 * index 1 is removed, and a is notified at index 0.
	 */
	private synchronized void applyFocusState(FocusState focusState) {
		if (this.focusState != focusState) {
			this.focusState = focusState;
			for (int i = listeners.size() - 1; i >= 0; --i) {
				FocusListener listener = listeners.get(i);
				if (listener == null)
					listeners.remove(i);
				else
					listener.onFocusChanged(focusState);
			}
		}
	}
}
