package com.zenvitor.language.android.analytics;

import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.zenvitor.android.common.json.model.MessageItem;
import com.zenvitor.language.android.authorize.ReceiverMaintenance;
import com.zenvitor.language.android.help_classes.ProgramAccess;

/**
 * Watches maintenance broadcasts. Tells its listener when maintenance turns active while waiting,
 * or when the 2-minute wait runs out.
 */
class MaintenanceWatcher {
    private MaintenanceListener listener;
    private final ReceiverMaintenance receiver;
    private final int timeoutMillis = 2 * 60 * 1000; // 2 minutes timeout
    private Handler handler = new Handler();
    private MaintenanceState state = MaintenanceState.NONE;
    /**
     * Acts only in WAITING. The listener is told before state resets to NONE.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (state == MaintenanceState.WAITING) {
                if (listener != null) {
                    listener.onTimeout();
                }
                state = MaintenanceState.NONE;
            }
        }
    };

    /**
     * The receiver is registered here at construction, so it gets broadcasts before setListening
     * is ever called.
     */
    MaintenanceWatcher() {
        receiver = new ReceiverMaintenance() {
            @Override
            public void onMaintenanceChanged(MessageItem messageItem) {
                // Broadcasts are ignored unless WAITING. On active maintenance, state returns to
                // NONE first, so only the first such broadcast reaches the listener.
                if (state == MaintenanceState.NONE) {
                    return;
                }
                boolean isActive = isMaintenanceActive(messageItem);
                if (isActive) {
                    state = MaintenanceState.NONE;
                    if (listener != null) {
                        listener.onMaintenance();
                    }
                }
            }
        };
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(ProgramAccess.getContext());
        broadcastManager.registerReceiver(receiver, ReceiverMaintenance.createIntentFilter());
    }

    /**
     * A null message counts as not active.
     */
    private boolean isMaintenanceActive(MessageItem messageItem) {
        return messageItem != null && !messageItem.isAvailable();
    }

    void setListening(boolean register) {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(ProgramAccess.getContext());
        if (register) {
            broadcastManager.registerReceiver(receiver, ReceiverMaintenance.createIntentFilter());
        } else {
            broadcastManager.unregisterReceiver(receiver);
        }
    }

    interface MaintenanceListener {
        void onMaintenance();

        void onTimeout();
    }

    public enum MaintenanceState {
        NONE, WAITING
    }
}
