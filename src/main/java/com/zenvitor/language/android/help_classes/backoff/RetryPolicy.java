/*
 * Keeps the per-connection-level timings (timeout, retry delay and poll interval), two limiters
 * that share the timeout, and two counters. The constructor applies the level stored in the
 * profile preferences with both counters at 0. updateLevel saves a different level to the
 * preferences and re-applies it with both counters at 1. Level 1 has its own timings, and every
 * other level value gets the default set.
 */
package com.zenvitor.language.android.help_classes.backoff;

import com.zenvitor.android.common.help_classes.inputPanel;
import com.zenvitor.chat.callbacks.RequestCounter;
import com.zenvitor.language.android.entities.profile.ProfileSession;

import java.util.concurrent.atomic.AtomicInteger;

public class RetryPolicy implements RequestCounter {
    private final ProfileSession account;
    private final inputPanel sendLimiter;
    private final inputPanel receiveLimiter;
    /**
     * getPollFlag returns this same object, so the poll flag and the active count are one value.
     * applyLevel sets it to 0 at construction and to 1 after a level change.
     */
    private final AtomicInteger activeCount = new AtomicInteger(0);
    /**
     * Exposed through getCounter and reset by the same rule as activeCount.
     */
    private final AtomicInteger pendingCount = new AtomicInteger(0);
    private long timeoutMs;
    private long retryDelayMs;
    private long pollIntervalMs;
    private int level;

    public RetryPolicy(ProfileSession account) {
        this.account = account;
        // timeoutMs is still 0 here because no level has been applied yet; applyLevel below passes
        // the real timeout to both limiters.
        this.sendLimiter = new inputPanel(timeoutMs);
        this.receiveLimiter = new inputPanel(timeoutMs);
        applyLevel(account.getPreferences().getConnectionLevel(), false);
    }

    public inputPanel getReceiveLimiter() {
        return receiveLimiter;
    }

    public inputPanel getSendLimiter() {
        return sendLimiter;
    }

    @Override
    public boolean isBusy() {
        return getReceiveLimiter().isExpired();
    }

    @Override
    public AtomicInteger getCounter() {
        return pendingCount;
    }

    public AtomicInteger getActiveCount() {
        return activeCount;
    }

    /**
     * The web session poll's flag: 1 after a level change, consumed by the next poll.
     */
    public AtomicInteger getPollFlag() {
        // Same object as getActiveCount, so writing either one changes both.
        return activeCount;
    }

    public long getRetryDelayMs() {
        return retryDelayMs;
    }

    public long getPollIntervalMs() {
        return pollIntervalMs;
    }


    @Override
    public long getElapsed() {
        return pollIntervalMs;
    }

    public int getLevel() {
        return level;
    }

    /**
     * The same level is a no-op. A new level is saved to the preferences before it is
     * applied.
     */
    public synchronized void updateLevel(int level) {
        // The && short-circuits, so the preferences are written only when the level actually
        // differs. changeNetworkLevel returns true after saving, so a differing level is always
        // applied.
        if (this.level != level && changeNetworkLevel(level))
            applyLevel(level, true);
    }
    
    private void applyLevel(int level, boolean resetCounters) {
        // This must run before the two setTimeout calls, because it is what assigns timeoutMs.
        setLevelTimings(level);
        this.sendLimiter.setTimeout(timeoutMs);
        this.receiveLimiter.setTimeout(timeoutMs);
        if (resetCounters) {
            this.activeCount.set(1);
            this.pendingCount.set(1);
        } else {
            this.activeCount.set(0);
            this.pendingCount.set(0);
        }
    }

    private void setLevelTimings(int level){
        this.level = level;
        // For example, level 1 gives 32000 ms timeout, 16000 ms retry delay and 3000 ms poll
        // interval; level 0 or 2 falls to the default and gives 60000, 8000 and 1000.
        switch (level){
            case 1:
                timeoutMs = 32 * 1000;
                retryDelayMs = 16 * 1000;
                pollIntervalMs = 3 * 1000;
                break;
            default:
                timeoutMs = 60 * 1000;
                retryDelayMs = 8 * 1000;
                pollIntervalMs = 1 * 1000;
                break;
        }
    }

    private boolean changeNetworkLevel(int level) {
        account.getPreferences().setConnectionLevel(level);
        return true;
    }
}
