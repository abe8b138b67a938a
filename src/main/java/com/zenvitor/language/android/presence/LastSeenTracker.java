/*
 * Tracks when users were last online and turns that into display text for listeners. A request
 * queues a pending update: a known code gets the online label at once, while any other key goes to
 * a pool thread that cancels the current repeating refresh and schedules a one-shot or fixed-delay
 * task. Each task answers from the cache while the entry was accessed within the refresh interval;
 * otherwise it fetches the status from the server, caches it and delivers text. Text goes straight
 * to listeners on the main thread or is posted to the main handler; an interval change makes a
 * repeating task reschedule itself.
 */
package com.zenvitor.language.android.presence;

import android.os.Looper;
import android.util.SparseArray;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.chat.conversation.CodeSets;
import com.zenvitor.chat.util.DateUtils2;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.core.Task;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.UserProfile;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.status.StatusFormatter;
import com.zenvitor.language.android.rest.request.ChunkRequest;
import com.zenvitor.language.android.rest.response.UsersResponse;
import com.zenvitor.language.android.servers.BackgroundExecutors;
import com.zenvitor.language.android.servers.central.OnlineStatus;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class LastSeenTracker extends StatusListener {

    private static final ScheduledExecutorService scheduler = BackgroundExecutors.getScheduledExecutor();
    /**
     * Key 3 holds the localized online text and 0 holds empty text; getLabel returns empty for any
     * other key.
     */
    private static SparseArray<String> statusLabels = new SparseArray<>();
    /**
     * Static, so setExpiryMinutes on any tracker changes the window for all trackers and for every
     * CacheEntry.
     */
    private static long expiryMillis = 1000 * 60 * 5;

    static {
        statusLabels.put(3, ProgramAccess.getContext().getString(R.string.online));
        statusLabels.put(0, "");
    }

    private ProfileSession session;
    private ScheduledFuture refreshTask;
    /**
     * Per key: last-seen timestamp in epoch milliseconds, last access time in System.nanoTime
     * units, and cached status text.
     */
    private final ConcurrentHashMap<String, CacheEntry> cache;
    private volatile long initialDelay;
    private volatile long refreshIntervalMillis = 1000 * 60;
    private PendingUpdate pendingUpdate;
    private volatile boolean refreshNeeded;
    private boolean forceRefresh;
    /**
     * Listeners keyed by uuid and held weakly, so registering does not keep a listener alive;
     * onStatusChanged prunes cleared ones.
     */
    private final Map<String, WeakReference<StatusListener>> listeners = new HashMap<>();
    private SimpleDateFormat dateFormat = DateUtils2.createDefaultFormat();

    public LastSeenTracker(ProfileSession session) {
        this.session = session;
        cache = new ConcurrentHashMap<>();
    }

    private synchronized void flushPendingUpdate() {
        if (pendingUpdate == null)
            return;

        refreshNeeded = false;
        dispatchUpdate(pendingUpdate);
    }

    /**
     * A true force makes the resulting pool task schedule one immediate fetch instead of a
     * repeating refresh.
     */
    private synchronized void requestUpdate(String key, StatusListener listener,
                                            boolean force) {
        forceRefresh = force;
        queueUpdate(key, listener);
    }

    private synchronized void queueUpdate(String key, StatusListener listener) {
        pendingUpdate = new PendingUpdate(key, listener);
        dispatchUpdate(pendingUpdate);
    }

    /**
     * Known codes are answered right away with the online label, broadcast through this tracker's
     * own onStatusChanged to every registered listener rather than to the update's listener. Other
     * keys are rescheduled on a pool thread that holds the scheduler lock and then this tracker's
     * lock, so cancelling the old task and starting the new one happen with no other synchronized
     * tracker method running in between.
     */
    private synchronized void dispatchUpdate(final PendingUpdate update) {
        if (isCacheable(update.getKey())) {
            onStatusChanged(update.getKey(), getOnlineLabel());
            return;
        }

        BackgroundExecutors.pool.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (scheduler) {
                    synchronized (LastSeenTracker.this) {
                        cancelRefresh();

                        if (forceRefresh) {
                            forceRefresh = false;
                            scheduleImmediate(update);
                        } else {
                            scheduleRepeating(update);
                        }
                    }
                }
            }
        });
    }

    private void scheduleImmediate(PendingUpdate update) {
        scheduler.schedule(
                createUpdateTask(update.getKey(), update.getListener(), true),
                0, TimeUnit.MILLISECONDS);
    }

    /**
     * Example: after setRefreshInterval(40000) the first run comes 40 seconds later and then 40
     * seconds after each run ends; a scheduling failure is logged and leaves refreshTask null, as
     * cancelRefresh just cleared it.
     */
    private void scheduleRepeating(PendingUpdate update) {
        try {
            refreshTask = scheduler.scheduleWithFixedDelay(
                    createUpdateTask(update.getKey(), update.getListener(), false),
                    initialDelay, refreshIntervalMillis, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            AppLogger.logThrowable(e);
        }
    }

    private synchronized Runnable createUpdateTask(final String key,
                                                   final StatusListener listener, final boolean singleTask) {
        return new Runnable() {
            @Override
            public void run() {
                // check the cache and manage refresh period
                CacheEntry entry = getCacheEntry(key);
                // A cache hit means the entry was accessed within the refresh interval:
                // updateCache then shortens the interval to the time left and returns false, and
                // the cached timestamp is formatted and delivered without a server call. Empty
                // text is not delivered, and this path returns before the refreshNeeded check.
                if (entry != null) {
                    final Date seen = new Date(entry.getTimestamp());
                    if (!updateCache(key, seen.getTime(), false, entry.getValue())) {
                        final String formatted = formatElapsed(seen.getTime());
                        if (!StringUtils.isEmpty(formatted))
                            if (isMainThread())
                                listener.onStatusChanged(key, formatted);
                            else
                                notifyLater(key,
                                        formatted,
                                        1,
                                        listener);
                        return;
                    }
                }

                // nothing fresh in the cache - fetch the status
                final OnlineStatus status = fetchStatus(key);
                if (status == null)
                    return;
                // forceAccess touches the entry, so runs within the next interval use the cache;
                // an unparseable lastSeen gives 0, which keeps an existing entry's timestamp.
                updateCache(key, parseTime(status.getLastSeen()), true, status.toString());
                // An active user is shown as seen now; otherwise the elapsed time since the
                // just-cached timestamp is shown.
                queryStatus(status.isActive(), key, listener);

                if (!singleTask && refreshNeeded)
                    flushPendingUpdate();

            }

        };
    }

    /**
     * Only main-thread calls register the listener; the update is queued from any thread.
     */
    public synchronized void addListener(String key, StatusListener listener) {
        if (isMainThread()) {
            listeners.put(listener.getUuid(), new WeakReference<>(listener));
        }

        queueUpdate(key, listener);
    }

    /**
     * Resets the delay and cancels the single repeating task, which serves whatever key was queued
     * last, not only this listener's.
     */
    public synchronized void removeListener(StatusListener listener) {
        if (isMainThread()) {
            listeners.remove(listener.getUuid());
        }

        initialDelay = 0;
        cancelRefresh();
    }

    private void notifyLater(final String key, final String status,
                             final int type, final StatusListener listener) {
        final ProfileSession session = getSession();

        session.getMainHandler().postTask(new NotifyTask(session, key, status, listener));
    }

    /**
     * Uses this tracker as the listener, so the text fans out to all registered listeners; a
     * temporalType of 3 takes the same path as a forced query.
     */
    public synchronized void refreshStatus(String key, int temporalType) {
        queryStatusInternal(false, key, temporalType, this);
    }

    private synchronized void queryStatus(boolean force, String key,
                                          StatusListener listener) {
        queryStatusInternal(force, key, 0, listener);
    }

    /**
     * Unforced path for other keys: deliver the elapsed time since the cached timestamp, or
     * nothing when uncached. Forced, known-code or type-3 path: deliver the text for now, set the
     * refresh interval to the expiry window, and mark a cached entry accessed and seen now.
     */
    private synchronized void queryStatusInternal(boolean force, String key,
                                                  int temporalType, StatusListener listener) {
        CacheEntry entry = getCacheEntry(key);

        if (!isCacheable(key) && !force && temporalType != 3) {
            if (entry != null) {
                try {
                    final Date seen = new Date(entry.getTimestamp());
                    deliverStatus(key, formatElapsed(seen.getTime()), listener);
                } catch (Exception e) {
                    AppLogger.logThrowable(e);
                }
            }

            return;
        }

        deliverStatus(key, StatusFormatter.create().format(true, new Date()),
                listener);

        setRefreshInterval(expiryMillis);

        if (entry == null)
            return;

        entry.touch();
        entry.setTimestamp(System.currentTimeMillis());
    }

    private void deliverStatus(String key, String status, StatusListener listener) {
        if (isMainThread())
            listener.onStatusChanged(key, status);
        else
            notifyLater(key, status, 1, listener);
    }

    private synchronized void cancelRefresh() {
        if (refreshTask != null) {
            refreshTask.cancel(false);
            refreshTask = null;
        }

        initialDelay = 0;
    }

    /**
     * Creates or updates the entry, then decides: accessed within the interval gives false and
     * cuts the interval to the time left; otherwise the interval goes back to one minute and true
     * tells the caller to fetch.
     */
    private boolean updateCache(String key, long seen, boolean forceAccess,
                                String value) {
        CacheEntry entry = CacheEntry.getOrCreate(key, seen, cache, value);
        if (forceAccess)
            entry.touch();

        if (entry.isStaleWithin(System.nanoTime(), refreshIntervalMillis)) {
            scheduleRefreshFor(entry);
            return false;
        }

        setRefreshInterval(TimeUnit.MINUTES.toMillis(1));
        return true;
    }

    /**
     * Returns the online status of the first non-null user in a successful response with a blank
     * error; null for a failed, empty or throwing request.
     */
    private OnlineStatus fetchOnlineStatus(List<String> keys) {
        try {
            ChunkRequest request = new ChunkRequest(getSession().getRequestContext())
                    .setUsers(keys)
                    .enableDynamicInfo();

            UsersResponse response = (UsersResponse) request.execute();
            if (response == null || !response.isSuccessful() || !response.getError().isBlank())
                return null;

            List<UserProfile> states = response.getUsers();
            if (states == null || states.size() <= 0)
                return null;

            for (UserProfile state : states) {
                if (state == null)
                    continue;

                return state.getOnlineStatus();
            }
        } catch (Exception e) {
            AppLogger.logThrowable(e);
        }

        return null;
    }

    private OnlineStatus fetchStatus(String key) {
        List<String> users = new ArrayList<>();
        users.add(key);

        return fetchOnlineStatus(users);
    }

    private ProfileSession getSession() {
        return session;
    }

    private boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * Non-empty keys in CodeSets get the online label instead of being fetched.
     */
    private synchronized boolean isCacheable(String key) {
        return !StringUtils.isEmpty(key) && CodeSets.isKnownCode(key);
    }

    private String getOnlineLabel() {
        return getLabel(3);
    }

    /**
     * Zero is ignored and keeps the current window; example: 10 sets 600000 ms.
     */
    public synchronized void setExpiryMinutes(int minutes) {
        if (minutes != 0)
            expiryMillis = minutes * 60000L;
    }

    private CacheEntry getCacheEntry(String key) {
        return !StringUtils.isEmpty(key) ? cache.get(key) : null;
    }

    /**
     * Example: interval 60000 ms and last access 20 s ago leaves 40000 ms as the new interval.
     */
    private void scheduleRefreshFor(CacheEntry entry) {
        setRefreshInterval(entry.computeDelay(System.nanoTime(),
                refreshIntervalMillis));
    }

    private void setRefreshInterval(long interval) {
        if (interval != refreshIntervalMillis) {
            initialDelay = refreshIntervalMillis = interval;
            refreshNeeded = true;
        }
    }

    public String formatStatus(OnlineStatus status) {
        String formatted = "";
        try {
            final String seen = status.getLastSeen();

            if (!StringUtils.isEmpty(seen)) {
                Date date = dateFormat.parse(seen);
                formatted = formatElapsedTime(status.getActivityStatus() > 0, date.getTime());
            }
        } catch (Exception e) {
            AppLogger.logThrowable(e);
        }

        return formatted;
    }

    public String formatLastSeen(String lastOnline) {
        try {
            if (!StringUtils.isEmpty(lastOnline)) {
                Date date = dateFormat.parse(lastOnline);
                return formatElapsedTime(false, date.getTime());
            }
        } catch (Exception e) {
            AppLogger.logThrowable(e);
        }
        return "";
    }

    private String formatElapsed(long timeMillis) {
        return formatElapsedTime(false, timeMillis);
    }

    /**
     * showTime is true for an active user or when last seen within the expiry window. Example:
     * with a 5-minute window, seen 3 minutes ago gives 180000 < 300000, so true; seen 10 minutes
     * ago gives false.
     */
    private String formatElapsedTime(boolean isActive, long timeMillis) {
        final Date date = new Date(timeMillis);
        boolean showTime = false;
        if (isActive)
            showTime = true;
        else {
            final long diff = System.currentTimeMillis() - date.getTime();
            showTime = expiryMillis > diff;
        }

        return StatusFormatter.create().format(showTime, date);
    }

    public void requestStatus(String key, StatusListener listener, boolean cached) {
        requestUpdate(key, listener, cached);
    }

    private String getLabel(int key) {
        String label = statusLabels.get(key);
        return label == null ? "" : label;
    }

    /**
     * Creates a new default format on each call; returns 0 for unparseable text, which getOrCreate
     * treats as keeping the old timestamp.
     */
    private long parseTime(String value) {
        return parseDate(DateUtils2.createDefaultFormat(), value);
    }

    private long parseDate(SimpleDateFormat format, String value) {
        try {
            return format.parse(value).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Cleared weak references are collected first and removed after the loop, since removing from
     * the HashMap during iteration would throw ConcurrentModificationException.
     */
    @Override
    public void onStatusChanged(String key, String value) {
        List<String> cleared = null;
        for (Map.Entry<String, WeakReference<StatusListener>> entry : listeners
                .entrySet()) {
            WeakReference<StatusListener> ref = entry.getValue();
            StatusListener listener = ref.get();
            if (listener != null) {
                listener.onStatusChanged(key, value);
            } else {
                if (cleared == null)
                    cleared = new ArrayList<>();

                cleared.add(entry.getKey());
            }
        }

        if (cleared != null) {
            for (String clearedKey : cleared)
                listeners.remove(clearedKey);
        }
    }

    /**
     * True while the cached last-seen time is within the expiry window. Example: seen 2 minutes
     * ago with the 5-minute default gives true; no entry gives false.
     */
    public boolean isFresh(String key) {
        final CacheEntry entry = getCacheEntry(key);
        return entry != null && entry.isExpiredAt(System.currentTimeMillis());
    }

    /**
     * Empty when uncached; may be null when the entry was created with empty text or updated with
     * null.
     */
    public String getCachedValue(String key) {
        final CacheEntry entry = getCacheEntry(key);
        return entry != null ? entry.getValue() : "";
    }

    private static class NotifyTask extends Task<Void> {

        private final StatusListener listener;
        private final String key;
        private final String value;

        NotifyTask(ProfileSession session, String key, String value, StatusListener listener) {
            super(session);

            this.listener = listener;
            this.key = key;
            this.value = value;
        }

        @Override
        public void onValue(Void r) {
            listener.onStatusChanged(key, value);
        }
    }

    private static class CacheEntry {

        private final String key;
        private long timestamp;
        private long lastAccess;
        private String value;

        private CacheEntry(String key, long timestamp, String value) {
            this.key = key;
            this.timestamp = timestamp;

            lastAccess = System.nanoTime();
            if (!StringUtils.isEmpty(value))
                this.value = value;
        }

        /**
         * A new entry is stored under key; an existing one gets the new timestamp unless ts is 0,
         * and its value is always replaced. Failures are logged and the entry found or created so
         * far is returned.
         */
        static CacheEntry getOrCreate(String key, long ts, ConcurrentHashMap<String,
                CacheEntry> cache, String value) {
            CacheEntry entry = find(cache, key);

            try {
                if (entry == null) {
                    entry = new CacheEntry(key, ts, value);
                    cache.put(key, entry);
                } else {
                    if (ts != 0)
                        entry.setTimestamp(ts);

                    entry.setValue(value);
                }
            } catch (Exception e) {
                AppLogger.logThrowable(e);
            }

            return entry;
        }

        static CacheEntry find(ConcurrentHashMap<String, CacheEntry> cache, String key) {
            if (!StringUtils.isEmpty(key) || cache.containsKey(key))
                return cache.get(key);

            return null;
        }

        String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        void setTimestamp(long ts) {
            timestamp = ts;
        }

        long getTimestamp() {
            return timestamp;
        }

        long touch() {
            return lastAccess = System.nanoTime();
        }

        long getLastAccess() {
            return lastAccess;
        }

        /**
         * Time left in ms until interval has passed since last access, computed in nanoseconds;
         * zero or less gives one minute.
         */
        long computeDelay(long now, long interval) {
            long offset = com.zenvitor.language.android.help_classes.DateUtils2.millisToNanos(interval) - (now - getLastAccess());
            return offset > 0 ? com.zenvitor.language.android.help_classes.DateUtils2.nanosToMillis(offset) : TimeUnit.MINUTES.toMillis(1);
        }

        /**
         * True when now is no later than last access plus the interval, that is, the entry was
         * accessed recently.
         */
        boolean isStaleWithin(long now, long interval) {
            return now <= getLastAccess() + com.zenvitor.language.android.help_classes.DateUtils2.millisToNanos(interval);
        }

        boolean isExpiredAt(long now) {
            return now <= timestamp + expiryMillis;
        }
    }
}
