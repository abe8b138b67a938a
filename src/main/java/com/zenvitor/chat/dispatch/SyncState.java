package com.zenvitor.chat.dispatch;

/**
 * Whether a chat engine is polling the server.
 */
public enum SyncState {
	STOPPED,
	POLLING
}
