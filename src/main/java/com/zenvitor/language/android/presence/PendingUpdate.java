/*
 * Immutable key and listener pair that the tracker keeps as its last queued update and dispatches
 * again.
 */
package com.zenvitor.language.android.presence;

class PendingUpdate {

    private final String key;
    private final StatusListener listener;

    public PendingUpdate(String key, StatusListener listener) {
        this.key = key;
        this.listener = listener;
    }

    public String getKey() {
        return key;
    }

    public StatusListener getListener() {
        return listener;
    }
}
