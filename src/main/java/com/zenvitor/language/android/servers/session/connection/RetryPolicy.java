/*
 * Tracks the retry state of one session connection and reports its changes as broadcasts through
 * the context's SessionBroadcaster. start, onResult and isRetryExhausted send session states 0, 1
 * and 2. The attempts flag lets only the first onResult after a start or an exhaustion check
 * broadcast. The two counters are read through the exhaustion checks and restored by resetAll.
 */
package com.zenvitor.language.android.servers.session.connection;

import com.zenvitor.android.common.json.model.MessageItem;
import com.zenvitor.language.android.help_classes.RetryCounter;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class RetryPolicy {
    /**
     * Built with 6 and 10. retries is restored only by resetAll, while bans is also reset by start
     * and when its own check reports exhaustion.
     */
    private final RetryCounter retries = new RetryCounter(6);
    private final RetryCounter bans = new RetryCounter(10);

    private final SessionContext context;
    private AtomicLong startedAt = new AtomicLong(-1);
    private AtomicInteger attempts = new AtomicInteger(0);


    RetryPolicy(SessionContext context){
        this.context = context;
    }

    private SessionContext getContext() {
        return context;
    }

    public void start() {
        attempts.set(0);
        bans.reset();
        startedAt.set(System.currentTimeMillis());
        SessionBroadcaster broadcaster = getContext().getBroadcaster();
        broadcaster.sendStateChanged(0);
    }

    public void onResult(SessionResult state) {
        startedAt.set(-1);
        // The 0-to-1 swap succeeds once, so a run of poll results after one start sends state 1
        // and the maintenance message a single time.
        if (attempts.compareAndSet(0, 1)) {
            SessionBroadcaster broadcaster = getContext().getBroadcaster();
            broadcaster.sendStateChanged(1);
            broadcaster.sendMaintenance(new MessageItem(-11)
                    .build(false));

            if (state != null && state.getState() != null)
                broadcaster.sendVersionInfo(state.getState());
        }
    }

    boolean isRetryExhausted() {
        attempts.set(0);
        boolean exhausted = !retries.hasAttemptsLeft();

        if (exhausted) {
            startedAt.set(-1);
            getContext().getBroadcaster().sendStateChanged(2);
        }

        return exhausted;
    }

    boolean isSecondaryExhausted() {
        attempts.set(0);
        boolean res = !bans.hasAttemptsLeft();
        if (res)
            bans.reset();
        return res;
    }

    public void resetAll() {
        attempts.set(0);
        bans.reset();
        retries.reset();
        startedAt.set(-1);
    }

    /**
     * After a successful open: every counter starts again (resetAll).
     */
    public void reset() {
        resetAll();
    }
}
