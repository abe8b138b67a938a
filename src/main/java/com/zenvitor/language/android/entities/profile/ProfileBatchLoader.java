/*
 * Serves profile cache entries at four detail levels. It answers from the cache at once and
 * batches misses into delayed background lookups whose results reach listeners on the session's
 * handler. Requests from the fetch methods and from selection changes go into a concurrent queue.
 * scheduleFlush arms one delayed job that drains a batch, looks every name up at the highest
 * requested level and posts the callbacks. When a selection asks for it, the level-2 proxies found
 * are also persisted as a JSON list, which loadSavedProfiles reads back into the cache at
 * construction.
 */
package com.zenvitor.language.android.entities.profile;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.language.android.cache.CacheItem;
import com.zenvitor.language.android.cache.ProfileKey;
import com.zenvitor.language.android.data_access_layer.tables.CacheStore;
import com.zenvitor.language.android.entities.profile.expiry.CacheEntry;
import com.zenvitor.language.android.entities.profile.expiry.Level;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.servers.BackgroundExecutors;
import com.zenvitor.language.android.core.Task;
import com.zenvitor.moment.data.address.SelectionSink;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ProfileBatchLoader implements SelectionSink {
    public interface OnProfileChangedListener {
        void onProfileChanged(CacheEntry profile);
    }

    /**
     * Stands in for a null listener, so notifyListener can call through without a null check.
     */
    private static final OnProfileChangedListener EMPTY_LISTENER = new OnProfileChangedListener() {
        @Override
        public void onProfileChanged(CacheEntry profile) {

        }
    };
    /**
     * Five minutes in nanoseconds (300,000,000,000) is the lifetime given to placeholder entries
     * built for cache misses.
     */
    private final static long CACHE_TTL_NANOS = TimeUnit.NANOSECONDS.convert(5, TimeUnit.MINUTES);
    final private ProfileSession profileManager;
    /**
     * Serializes loading and saving of the persisted proxy list, since both run on the shared
     * background pool.
     */
    final private Object mutex = new Object();
    private final Queue<PendingProfileRequest> queuedProfiles = new ConcurrentLinkedQueue<>();
    /**
     * The value is 1 while a flush job is scheduled or running and 0 otherwise, which keeps at
     * most one flush scheduled at a time.
     */
    private final AtomicInteger queueScheduled = new AtomicInteger(0);
    /**
     * A single thread runs every flush job, so two flushes never run at once.
     */
    private final ScheduledExecutorService delayedThread = Executors.newSingleThreadScheduledExecutor();
    /**
     * The drain loop checks this limit before each poll, so one batch can hold up to 33 distinct
     * names.
     */
    private static final int PROFILES_BATCH_SIZE = 32;

    public ProfileBatchLoader(final ProfileSession session) {
        profileManager = session;
        // Starts the asynchronous restore of persisted proxies, so fetches made before it finishes
        // can miss them.
        loadSavedProfiles(profileManager);
    }

    private ProfileSession getManager() {
        return profileManager;
    }

    public CacheEntry fetchLevel2(String userName, OnProfileChangedListener listener, ProfileBasics profileBasics) {
        return loadOrEnqueue(userName, Level.LEVEL_2, listener, profileBasics);
    }

    public CacheEntry fetchLevel3(String userName, OnProfileChangedListener listener, ProfileBasics profileBasics) {
        return loadOrEnqueue(userName, Level.LEVEL_3, listener, profileBasics);
    }

    @Override
    public void setSelectedAnimated(Collection<String> selected, boolean notificationsEnabled) {
        enqueueAll(selected, Level.LEVEL_2, 0, notificationsEnabled);
    }

    public CacheEntry fetchLevel1(String userName, OnProfileChangedListener listener, ProfileBasics profileBasics) {
        return loadOrEnqueue(userName, Level.LEVEL_1, listener, profileBasics);
    }

    @Override
    public void setSelected(Collection<String> selected) {
        // Plain selection changes prefetch missing names at level 1 without persisting anything.
        enqueueAll(selected, Level.LEVEL_1, 0, false);
    }

    public CacheEntry fetchLevel4(String userId, OnProfileChangedListener listener) {
        return loadOrEnqueue(userId, Level.LEVEL_4, listener, null);
    }

    public CacheEntry fetchLevel4(String userId, OnProfileChangedListener listener, ProfileBasics profileBasics) {
        return loadOrEnqueue(userId, Level.LEVEL_4, listener, profileBasics);
    }

    public ProfileDetails findProfile(String userName) {
        // An empty name gives null. Otherwise a level-4 cache entry holding ProfileDetails is
        // preferred, with the stored profile as the fallback.
        if (StringUtils.isEmpty(userName))
            return null;
        CacheEntry profileInfo = getCacheStorage().getCacheEntry(userName, Level.LEVEL_4);
        if(profileInfo != null && profileInfo.getValue() instanceof ProfileDetails) {
            return (ProfileDetails) profileInfo.getValue();
        }
        return getCacheStorage().getProfile(userName);
    }

    private CacheEntry loadOrEnqueue(String userName, Level request, OnProfileChangedListener listener, ProfileBasics profileBasics) {
        // On a cache hit the entry is returned and nothing is queued. On a miss the caller gets a
        // new placeholder holding the given basics, or a proxy made from the name, and the name is
        // queued. The placeholder is not stored here, so the real entry arrives through the
        // listener.
        CacheEntry cacheEntry = getCacheStorage().getCacheEntry(userName, request);
        if (cacheEntry == null) {
            cacheEntry = new CacheEntry(CACHE_TTL_NANOS);
            cacheEntry.setValue(profileBasics != null ? profileBasics : UProfileProxy.create(userName));
            enqueue(userName, request, listener);
        }
        return cacheEntry;
    }

    private ProfileDataAccess getCacheStorage() {
        return getManager().getDataAccess().getDataAccess();
    }

    private void enqueue(final String userName, final Level request, final OnProfileChangedListener listener) {
        // Empty names are dropped, so their listener is never called. Each call asks for a flush
        // in 200 ms, which only takes effect when no flush is already scheduled, so requests made
        // close together share one batch.
        if(StringUtils.isEmpty(userName))
            return;
        queuedProfiles.add(new PendingProfileRequest(userName, request, listener != null ? listener : EMPTY_LISTENER));
        scheduleFlush(200);
    }

    private void enqueueAll(final Collection<String> selected, final Level request, final int delayMs, boolean notificationsEnabled) {
        final ProfileDataAccess cacheStorage = getCacheStorage();
        List<PendingProfileRequest> reqList = new ArrayList<>(selected.size());
        for (String userName : selected) {
            if(StringUtils.isEmpty(userName))
                continue;
            // Only names without a cache entry at the requested level are queued, all with the
            // no-op listener.
            CacheEntry cacheEntry = cacheStorage.getCacheEntry(userName, request);
            if (cacheEntry == null)
                reqList.add(new PendingProfileRequest(userName, request, EMPTY_LISTENER));
        }
        if(notificationsEnabled) {
            // A request without a name carries the whole selection so that its proxies get persisted
            PendingProfileRequest pendingProfileRequest = new PendingProfileRequest(null, request, EMPTY_LISTENER);
            pendingProfileRequest.names = selected;
            reqList.add(pendingProfileRequest);
        }
        queuedProfiles.addAll(reqList);
        scheduleFlush(delayMs);
    }

    private void scheduleFlush(int delayMs) {
        // Calls that lose this compare-and-set do nothing. Their queued items are picked up by the
        // pending job or by the re-check in its finally block.
        if (queueScheduled.compareAndSet(0, 1)) {
            delayedThread.schedule(new Runnable() {
                @Override
                public void run() {
                    try {
                        Set<String> serverRequest = new HashSet<>();
                        List<PendingProfileRequest> pendingProfileRequests = new ArrayList<>();
                        Collection<String> selected = null;
                        Level serverRequestType = Level.LEVEL_1;
                        // Draining stops when the set exceeds the batch size or the queue is
                        // empty. Duplicate names collapse in the set, but each request keeps its
                        // own listener and later gets the same result.
                        while (serverRequest.size() <= PROFILES_BATCH_SIZE) {
                            PendingProfileRequest request = queuedProfiles.poll();
                            if (request == null)
                                break;
                            if (request.name != null) {
                                serverRequest.add(request.name);
                                pendingProfileRequests.add(request);
                                // The batch level starts at LEVEL_1 and is replaced whenever
                                // isBelow reports it below a request's level, so one lookup serves
                                // every request. For example, a LEVEL_2 request and a LEVEL_4
                                // request are both looked up at LEVEL_4.
                                if (serverRequestType.isBelow(request.requestType)) {
                                    serverRequestType = request.requestType;
                                }
                            }else if(request.names != null){
                                selected = request.names;
                            }
                        }

                        Map<String, CacheEntry> result = profileManager.getDataAccess().getDataAccess().findCacheEntries(serverRequest, serverRequestType);
                        for (PendingProfileRequest pendingRequest : pendingProfileRequests) {
                            // A name absent from the result map leaves that request's profile
                            // null, and its listener then receives null.
                            pendingRequest.profile = result.get(pendingRequest.name);
                        }
                        ProfileSession session = getManager();
                        saveProfilesToStorage(session, selected, result);
                        // Listeners run on the session's handler, not on the flush thread.
                        session.getHandler().post(new Task<List<PendingProfileRequest>>(profileManager, pendingProfileRequests) {
                            @Override
                            public void onValue(List<PendingProfileRequest> p) {
                                try {
                                    for (PendingProfileRequest profile : p) {
                                        profile.notifyListener();
                                    }
                                } catch (Exception e) {
                                    AppLogger.logThrowable(e);
                                } finally {
                                    // Covers requests queued while the callbacks ran. The
                                    // compare-and-set in scheduleFlush stops this from doubling up
                                    // with the outer re-check.
                                    if (!queuedProfiles.isEmpty()) {
                                        scheduleFlush(0);
                                    }
                                }
                            }
                        });
                    } catch (Exception e) {
                        AppLogger.logThrowable(e);
                    } finally {
                        // The flag is cleared only after the work is posted, so the queue is
                        // checked again here. Items added between the drain and this reset found
                        // the flag still set and scheduled nothing.
                        queueScheduled.set(0);
                        if (!queuedProfiles.isEmpty()) {
                            scheduleFlush(0);
                        }
                    }
                }
            }, delayMs, TimeUnit.MILLISECONDS);
        }
    }

    private void saveProfilesToStorage(final ProfileSession session, final Collection<String> selected, final Map<String, CacheEntry> result) {
        // Nothing is saved without a selection or without lookup results.
        if (selected == null || selected.isEmpty() || result.isEmpty())
            return;
        BackgroundExecutors.pool.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (mutex) {
                    try {
                        List<UProfileProxy> newProfileProxies = new ArrayList<>(selected.size());
                        for (String name : selected) {
                            CacheEntry cacheEntry = result.get(name);
                            // Only selected names whose entry is in the LEVEL_2 state are saved,
                            // and their values are cast to UProfileProxy.
                            if(cacheEntry != null && cacheEntry.getState() == Level.LEVEL_2) {
                                newProfileProxies.add((UProfileProxy) cacheEntry.getValue());
                            }
                        }
                        CacheStore cacheStorage = session.getDataAccess().getCacheItems();
                        CacheItem cacheItem = cacheStorage.getByKey(ProfileKey.PROFILE_PROXIES);
                        // With 10 new proxies and 60 saved ones, the merged list of 70 is cut to
                        // the 10 new plus the first 54 saved. When no item exists yet, the new
                        // list is written as is, without the cap.
                        if (cacheItem != null) {
                            List<UProfileProxy> savedProxies = new Gson().fromJson(cacheItem.getContent(), new TypeToken<List<UProfileProxy>>() {}.getType());
                            if (savedProxies != null) {
                                newProfileProxies.addAll(savedProxies);
                            }
                            // Keep at most 64 stored proxies, the newest first
                            if (newProfileProxies.size() > 64)
                                newProfileProxies = new ArrayList<>(newProfileProxies.subList(0, 64));
                            // The old item is deleted before the merged list is put back under the
                            // same key.
                            cacheStorage.delete(new ProfileKey[]{ProfileKey.PROFILE_PROXIES});
                        }
                        cacheStorage.put(new CacheItem(ProfileKey.PROFILE_PROXIES.getKey(), new Gson().toJson(newProfileProxies)));
                    } catch (Exception e) {
                        AppLogger.logThrowable(e);
                    }
                }
            }
        });
    }

    /**
     * Runs from the constructor and puts the persisted proxies into the in-memory cache. A missing
     * item leaves the cache unchanged, and unparsable content is logged and does the same.
     */
    private void loadSavedProfiles(final ProfileSession session) {
        BackgroundExecutors.pool.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (mutex) {
                    try {
                        CacheItem cacheItem = session.getDataAccess().getCacheItems().getByKey(ProfileKey.PROFILE_PROXIES);
                        if (cacheItem != null) {
                            List<UProfileProxy> savedProxies = new Gson().fromJson(cacheItem.getContent(), new TypeToken<List<UProfileProxy>>() {}.getType());
                            if (savedProxies != null) {
                                session.getDataAccess().getDataAccess().cacheProxies(savedProxies);
                            }
                        }
                    } catch (Exception e) {
                        AppLogger.logThrowable(e);
                    }
                }
            }
        });
    }

    /**
     * One queued lookup: name is set for a single profile, or null with names holding a selection
     * to persist. The flush job fills in profile before notifyListener runs.
     */
    private static class PendingProfileRequest {
        final String name;
        final OnProfileChangedListener listener;
        final Level requestType;
        CacheEntry profile;
        Collection<String> names;

        PendingProfileRequest(String name, Level requestType, OnProfileChangedListener listener) {
            this.name = name;
            this.listener = listener;
            this.requestType = requestType;
        }

        void notifyListener() {
            this.listener.onProfileChanged(profile);
        }
    }
}
