package com.zenvitor.language.android.entities.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.zenvitor.language.android.help_classes.ProgramAccess;

/**
 * The state of the messenger connection, as the session service reports it in its
 * "SessionStateChanged" broadcasts (SessionBroadcaster, RetryPolicy): 0 started, 1 connected
 * (a result came back), 2 failed (retries exhausted). One session service runs at a time, so one
 * instance serves the signed-in profile; it is registered when the first session starts.
 */
public class ConnectionStatus extends BroadcastReceiver {
    private static ConnectionStatus instance;

    private volatile int state = 0;
    /**
     * When the current connect attempt started, or -1 while none is running (as RetryPolicy keeps
     * it).
     */
    private volatile long startedAt = -1;

    private ConnectionStatus() {
    }

    public static synchronized ConnectionStatus getInstance() {
        if (instance == null) {
            instance = new ConnectionStatus();
            LocalBroadcastManager.getInstance(ProgramAccess.getContext())
                    .registerReceiver(instance, new IntentFilter("SessionStateChanged"));
        }
        return instance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int newState = intent.getIntExtra("State", 0);
        startedAt = newState == 0 ? System.currentTimeMillis() : -1;
        state = newState;
    }

    /**
     * 0 connecting (or not started yet), 1 connected, 2 failed.
     */
    public int getState() {
        return state;
    }

    public int getConnectState() {
        return getState();
    }

    /**
     * Milliseconds since the running connect attempt started; -1 when none is running.
     */
    public long getLastSyncTime() {
        long started = startedAt;
        return started < 0 ? -1 : System.currentTimeMillis() - started;
    }
}
