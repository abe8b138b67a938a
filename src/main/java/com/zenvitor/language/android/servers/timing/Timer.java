package com.zenvitor.language.android.servers.timing;

import com.zenvitor.language.android.core.ServiceBase;
import com.zenvitor.language.android.entities.profile.ProfileSession;

public abstract class Timer extends ServiceBase {

    /**
     * Shared timer with no profile whose start and stop do nothing, for callers that need a Timer
     * but measure nothing.
     */
    public static final Timer noOp = new Timer(null) {
        @Override
        public void start() {
        }

        @Override
        public void stop() {
        }
    };

    public Timer(ProfileSession profile) {
        super(profile);
    }

    public abstract void start();

    public abstract void stop();
}
