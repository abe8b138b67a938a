package com.zenvitor.android.common.installation;

import com.zenvitor.android.common.text.InstallListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Install state of one content item and the listeners that show it. A state set while the
 * installation runs is held as pending until applyState makes it the current status.
 */
public class Installation implements InstallationState {
	private final List<InstallListener> listeners = new ArrayList<InstallListener>();
	private InstallInfo status;
	private InstallInfo pendingState;
	private int source;
	private int progress;

	public Installation(InstallInfo status) {
		this.status = status;
	}

	/** Adding the same listener twice keeps one. */
	public synchronized void addListener(InstallListener listener) {
		if (listener != null && !listeners.contains(listener))
			listeners.add(listener);
	}

	public synchronized void removeListener(InstallListener listener) {
		listeners.remove(listener);
	}

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public InstallInfo getStatus() {
		return status;
	}

	public int getProgress() {
		return progress;
	}

	@Override
	public void setStatus(int current) {
		this.progress = current;
	}

	@Override
	public void setState(InstallInfo state) {
		this.pendingState = state;
	}

	@Override
	public InstallInfo getPendingState() {
		return pendingState;
	}

	/** Makes state the current status, clears the pending one and tells every listener. */
	@Override
	public void applyState(InstallInfo state) {
		this.status = state;
		this.pendingState = null;
		for (InstallListener listener : copyListeners())
			listener.onInstall(state);
	}

	@Override
	public void updateProgress(int current, int total) {
		this.progress = current;
		for (InstallListener listener : copyListeners())
			listener.onProgress(current, total);
	}

	private synchronized List<InstallListener> copyListeners() {
		return new ArrayList<InstallListener>(listeners);
	}
}
