package com.zenvitor.language.android.analytics;

import android.os.Handler;

import com.zenvitor.language.android.core.ServiceBase;
import com.zenvitor.language.android.entities.profile.ProfileSession;

/**
 * Tracks profile state with a 3-minute wait timeout and a 1-minute check delay.
 */
public class ProfileStateMonitor extends ServiceBase {
    private ProfileListener listener;
    /**
     * 3 * 60 * 1000 = 180000 ms.
     */
    private final int waitTimeout = 3 * 60 * 1000; // 3 minutes
    /**
     * 1 * 60 * 1000 = 60000 ms.
     */
    private final int checkDelay = 1 * 60 * 1000; // 1 minute
    private ProfileState state = ProfileState.NONE;
    private enum ProfileState { NONE, WAITING, CHECK_PROFILES }
    private Handler handler = new Handler();
    private Handler checkHandler = new Handler();
    /**
     * Acts only in WAITING. State goes back to NONE before the listener is told, so a repeated run
     * does nothing.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (state == ProfileState.WAITING) {
                state = ProfileState.NONE;
                if (listener != null) {
                    listener.onTimeout();
                }
            }
        }
    };

    private Runnable checkTask = new Runnable() {
        @Override
        public void run() {
            if(state == ProfileState.WAITING) {
            }
        }
    };

    public ProfileStateMonitor(ProfileSession session) {
        super(session);
    }

    public interface ProfileListener {
        public void onTimeout();
    }
}
