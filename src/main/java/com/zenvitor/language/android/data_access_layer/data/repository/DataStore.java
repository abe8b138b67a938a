/*
 * Gives callers an asynchronous front over DataStoreProvider. Each public method wraps its
 * provider call in a Runnable and queues it on the single-thread disk executor, so database work
 * runs off the calling thread and in submission order. loadCache and saveUser hand their results
 * back through the main-thread executor, while loadReminders calls its callback directly on the
 * disk thread. The user and action read by loadCache, and the user passed to saveUser, are kept in
 * cachedUser and cachedAction.
 */
package com.zenvitor.language.android.data_access_layer.data.repository;

import com.zenvitor.language.android.data_access_layer.data.AppExecutors;
import com.zenvitor.language.android.data_access_layer.data.callbacks.ItemCallback;
import com.zenvitor.language.android.data_access_layer.data.callbacks.ListCallback;
import com.zenvitor.language.android.data_access_layer.data.models.ActionData;
import com.zenvitor.language.android.data_access_layer.data.models.TLocalReminder;
import com.zenvitor.language.android.data_access_layer.data.models.UserData;

import java.lang.ref.WeakReference;
import java.util.List;

public class DataStore {
    private AppExecutors executors;
    private DataStoreProvider provider;
    private UserData cachedUser;
    private ActionData cachedAction;

    public DataStore(AppExecutors executors, DataStoreProvider provider) {
        this.executors = executors;
        this.provider = provider;
    }

    // Reads the stored user and action on the disk thread, then caches them on the main thread.
    public <T> void loadCache() {
        Runnable loadCacheRunnable = new Runnable() {
            @Override
            public void run() {
                final UserData user = provider.getUser();
                final ActionData action = provider.getAction();
                Runnable cacheRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // A null result leaves any earlier cached value in place, so an empty
                        // table never clears the cache.
                        if (user != null) {
                            cachedUser = user;
                        }
                        if (action != null) {
                            cachedAction = action;
                        }
                    }
                };
                executors.getMainThread().execute(cacheRunnable);
            }
        };

        // The method returns at once; the cache fields change only later, after both the disk read
        // and the main-thread post have run.
        executors.getDiskIO().execute(loadCacheRunnable);
    }

    public void loadReminders(final int state, final long dateTo, final ListCallback callback) {
        Runnable loadRunnable = new Runnable() {
            @Override
            public void run() {
                // With a null callback nothing is read at all. Otherwise onResult runs on the disk
                // thread, not the main thread, so the callback cannot assume it is on the UI
                // thread.
                if (callback != null)
                    callback.onResult(provider.getReminders(dateTo, state));
            }
        };

        executors.getDiskIO().execute(loadRunnable);
    }

    public void saveReminders(final List<TLocalReminder> reminders) {
        Runnable saveRunnable = new Runnable() {
            @Override
            public void run() {
                provider.saveReminders(reminders);
            }
        };

        // The disk executor runs tasks one by one, so a loadReminders queued after this call sees
        // the saved rows.
        executors.getDiskIO().execute(saveRunnable);
    }

    public void saveReminder(final TLocalReminder reminder) {
        Runnable saveRunnable = new Runnable() {
            @Override
            public void run() {
                provider.saveReminder(reminder);
            }
        };

        executors.getDiskIO().execute(saveRunnable);
    }

    public void deleteReminder(final String chatId) {
        Runnable deleteRunnable = new Runnable() {
            @Override
            public void run() {
                provider.deleteReminder(chatId);
            }
        };

        executors.getDiskIO().execute(deleteRunnable);
    }

    public void saveUser(final UserData user, ItemCallback callback) {
        // Only a weak reference is held, so a callback that nothing else references can be
        // collected before the save finishes, and then onResult is skipped.
        final WeakReference<ItemCallback> callbackRef = new WeakReference<>(callback);
        // The timestamp is set on the caller's thread before queuing. It marks when the save was
        // requested and is written into the same object that is later cached and returned.
        user.lastUpdate = System.currentTimeMillis();
        Runnable saveRunnable = new Runnable() {
            @Override
            public void run() {
                provider.saveUsers(user);
                // The cache is set only after saveUsers returns, so a write that throws leaves
                // cachedUser unchanged.
                cachedUser = user;

                executors.getMainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        ItemCallback callback = callbackRef.get();
                        if (callback != null) {
                            callback.onResult(user);
                        }
                    }
                });
            }
        };

        executors.getDiskIO().execute(saveRunnable);
    }
}
