/*
 * Counts outstanding server events by UUID and notifies one Listener when they are done.
 * createTask registers each new ServerEventBase. When an event reports a file it removes itself,
 * and once none remain the listener's onStart fires and the listener is dropped, so it fires only
 * once. onTick instead clears every entry and calls onFinish.
 */
package com.zenvitor.language.android.moments;

import com.zenvitor.language.android.help_classes.files.PendingFile;
import com.zenvitor.language.android.servers.ServerEventBase;
import com.zenvitor.moment.contract.Listener;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class TaskRegistry {
    private Listener listener;
    /**
     * Entries hold events weakly, but a collected event's key stays in the map and still counts in
     * hasPending.
     */
    private ConcurrentMap<String, WeakReference<ServerEventBase>> pending =
            new ConcurrentHashMap<String, WeakReference<ServerEventBase>>();

    TaskRegistry() {
    }

    public void setCallback(Listener callback) {
        this.listener = callback;
    }

    public ServerEventBase createTask() {
        ServerEventBase event = new ServerEventBase() {
            @Override
            public void onEvent(PendingFile file) {
                super.onEvent(file);
                String id = getUuid();
                unregister(id);
                if (!hasPending() && listener != null) {
                    listener.onStart();
                    listener = null;
                }
            }

            @Override
            public void onTick() {
                if (listener != null) {
                    // The listener is kept here, so later ticks call onFinish again.
                    pending.clear();
                    listener.onFinish();
                }
            }
        };
        register(event);
        return event;
    }

    private void register(ServerEventBase task) {
        WeakReference<ServerEventBase> ref = new WeakReference<ServerEventBase>(task);
        pending.put(task.getUuid(), ref);
    }

    private void unregister(String ticket) {
        pending.remove(ticket);
    }

    public synchronized boolean hasPending() {
        return !pending.isEmpty();
    }
}
