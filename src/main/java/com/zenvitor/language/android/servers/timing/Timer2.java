package com.zenvitor.language.android.servers.timing;

import com.zenvitor.language.android.core.ServiceBase;
import com.zenvitor.language.android.entities.profile.ProfileSession;

public abstract class Timer2 extends ServiceBase {

    /**
     * Shared timer with no profile whose start and stop do nothing, for callers that need a Timer
     * but measure nothing.
     */
    public static final Timer2 noOp = new Timer2(null) {
        @Override
        public void start() {
        }

        @Override
        public void stop() {
        }
    };

    public Timer2(ProfileSession profile) {
        super(profile);
    }

    public abstract void start();

    public abstract void stop();
}
