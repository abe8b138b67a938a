/*
 * Tracks product installs and uninstalls, stores them through a QueueDao, and runs each one on the
 * background fixed executor as an InstallationTask or an InstallationCleanup, chosen by its
 * progress code. The constructor loads pending rows in the background, and every synchronized
 * public method that reads the map first blocks in awaitLoad until that load finishes. Starting
 * any work also starts a scheduled poll that saves item state, drops finished items with a
 * broadcast, and hands the rest to the InstallationQueue run on the main thread. The poll stops
 * itself once every item is paused or gone.
 */
package com.zenvitor.language.android.servers.web.notify;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.zenvitor.android.common.content.text.ContentItem;
import com.zenvitor.android.common.exceptions.DBaseException;
import com.zenvitor.android.common.help_classes.AppUtils;
import com.zenvitor.android.common.installation.FileRequest;
import com.zenvitor.android.common.installation.FileRequestParams;
import com.zenvitor.android.common.installation.InstallInfo;
import com.zenvitor.language.android.data_access_layer.tables.internal.QueueDao;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.installation.FileRequestRemote;
import com.zenvitor.language.android.installation.InstallationCleanup;
import com.zenvitor.language.android.installation.InstallationItem;
import com.zenvitor.language.android.installation.InstallationQueue;
import com.zenvitor.language.android.installation.InstallationRemover;
import com.zenvitor.language.android.installation.InstallationTask;
import com.zenvitor.language.android.installation.LocalFileRequest;
import com.zenvitor.language.android.servers.BackgroundExecutors;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Coordinates product installation: persists the installations,
 * runs their tasks and broadcasts progress to the main-thread notifier.
 */
public class ProductInstallManager {

    /**
     * Filled through startTask and emptied by pollProgress.
     */
    private final Map<String, InstallationItem> installations = new HashMap<>();
    private ProfileSession profile;
    private QueueDao installationDao;
    /**
     * A single thread runs the progress poll, so two polls never overlap.
     */
    private ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    /**
     * Non-null while a poll is scheduled; scheduleUpdates checks it so it never schedules a second
     * poll.
     */
    private ScheduledFuture<?> refreshTask;
    private InstallationQueue notifier;
    /**
     * Bound to the main looper, so the notifier runs on the UI thread.
     */
    private Handler handler;
    /**
     * Set to null once the load returns true, which loadInstallations always does, so later calls
     * skip the wait.
     */
    private Future<Boolean> loadFuture;

    public ProductInstallManager(ProfileSession profile) {
        notifier = new InstallationQueue();
        handler = new Handler(Looper.getMainLooper());
        this.profile = profile;
        this.installationDao = profile.getDatabase().getQueueDao();

        // Persisted installations load off the calling thread; the public methods that use the map
        // wait for this first (awaitLoad).
        loadFuture = BackgroundExecutors.getFixedExecutor().submit(new Callable<Boolean>() {
            public Boolean loadAll() {
                return loadInstallations();
            }

            @Override
            public Boolean call() throws Exception {
                return loadAll();
            }
        });
    }

    private ProfileSession getProfile() {
        return profile;
    }

    /**
     * Blocks the caller until the background load is done. If get throws, the future is kept, and
     * the next call waits on it again and gets the same exception.
     */
    private void awaitLoad() {
        if (loadFuture != null) {
            try {
                if (loadFuture.get()) {
                    loadFuture = null;
                }
            } catch (Exception err) {
                AppLogger.logThrowable(err);
            }
        }
    }

    public synchronized boolean install(ContentItem content, boolean notify) {
        awaitLoad();
        // An existing entry is only ever resumed here, never installed a second time.
        InstallationItem item = installations.get(content.getTitle());
        boolean ret = false;
        if (item == null) {
            try {
                // Progress code 6 sends the item into the install branch of startTask. If the item
                // can't be built, the method returns false with nothing stored.
                item = new InstallationItem(profile, content, 6, profile.getStorage().getRootPath());
            } catch (Exception err) {
                return false;
            }
            try {
                // The row is inserted before startTask; if insertOne throws, nothing is started or
                // broadcast and the method returns false.
                installationDao.insertOne(item);
                startTask(item);
                broadcastProgress(content);
                // notify only decides whether the product tracker is told; the broadcast is sent
                // either way.
                if (notify) {
                    getProfile().getServices().getProductTracker().track(content);
                }
                scheduleUpdates();
                ret = true;
            } catch (DBaseException err) {
                AppLogger.logException("INSTALLATION PRODUCT", err);
            }
        } else {
            // 3 marks a paused installation
            if (item.getProgress() == 3) {
                try {
                    // Resuming resets the code to 6, the same as a fresh install, so startTask
                    // submits an InstallationTask again. An existing item in any other state makes
                    // install return false.
                    item.setProgress(6);
                    installationDao.updateOne(item);
                    ret = true;
                    startTask(item);
                    broadcastProgress(content);
                    scheduleUpdates();
                } catch (Exception err) {
                    ret = false;
                    AppLogger.logException("INSTALLATION PRODUCT", err);
                }
            }
        }
        return ret;
    }

    public synchronized void pauseAll() {
        awaitLoad();
        for (InstallationItem item : installations.values()) {
            pauseInstallation(item);
        }
    }

    public synchronized boolean pause(ContentItem content) {
        awaitLoad();
        return pauseInstallation(installations.get(content.getTitle()));
    }

    /**
     * Marks the item paused (3) and saves it before cancelling the task with an interrupt. A null
     * item, or one without a future, is left unchanged and gives false.
     */
    public boolean pauseInstallation(InstallationItem item) {
        boolean ret = false;
        if (item != null) {
            Future<?> future = item.getFuture();
            if (future != null) {
                try {
                    item.setProgress(3);
                    installationDao.updateOne(item);
                    ret = true;
                    future.cancel(true);
                } catch (Exception err) {
                    ret = false;
                    AppLogger.logException("PAUSE PRODUCT", err);
                }
            }
        }
        return ret;
    }

    /**
     * An unknown title is removed from storage right away and then gets a cleanup item (code 5). A
     * paused item switches to cleanup. Any other known item returns false.
     */
    public synchronized boolean uninstall(ContentItem content) {
        awaitLoad();
        InstallationItem item = installations.get(content.getTitle());
        if (item == null) {
            InstallationRemover installationRemover = new InstallationRemover(content);
            if (!(installationRemover.remove(profile)))
                return false;
            try {
                item = new InstallationItem(profile, content, 5, profile.getStorage().getRootPath());
            } catch (Exception e) {
                AppLogger.logThrowable(e);
                return false;
            }

            // The content timestamp, cut down to an int, is stored as the item's offset.
            int progress = (int) content.getTimestamp();
            assert item != null;
            item.setStatus(-1);
            item.setOffset(progress);
            try {
                installationDao.insertOne(item);
                startTask(item);
                broadcastProgress(content);
                scheduleUpdates();
            } catch (DBaseException e) {
                AppLogger.logException("UNINSTALLING PRODUCT", e);
                return false;
            }
        } else if (item.getProgress() == 3) {
            try {
                item.setProgress(5);
                item.setStatus(-1);

                installationDao.updateOne(item);
                startTask(item);
                broadcastProgress(content);
                scheduleUpdates();
            } catch (Exception e) {
                AppLogger.logException("UNINSTALLING PRODUCT", e);
                return false;
            }

        } else {
            return false;
        }
        return true;
    }

    /**
     * Uses the local file when LocalFileRequest finds it present; otherwise returns a
     * FileRequestRemote for this profile.
     */
    public FileRequest createDownloader(FileRequestParams settings) {
        LocalFileRequest installer = new LocalFileRequest(settings);
        if (!installer.isFilePresent()) {
            return new FileRequestRemote(settings, getProfile());
        }
        return installer;
    }

    private void cancelScheduled() {
        if (refreshTask != null) {
            // Passing false lets a poll that is already running finish.
            refreshTask.cancel(false);
            refreshTask = null;
        }
    }

    private void scheduleUpdates() {
        if (refreshTask == null) {
            // The first poll runs after 500 ms, then each next one 1000 ms after the previous poll
            // ends.
            refreshTask = scheduler.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    pollProgress();
                }
            }, 500, 1000, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Works on a copy of the values so entries can be removed from the map during the loop.
     */
    private synchronized void pollProgress() {
        List<InstallationItem> all = new ArrayList<>(installations.values());
        List<InstallationItem> updates = new ArrayList<>(all.size());
        if (all.size() > 0) {
            for (InstallationItem item : all) {
                InstallInfo status = item.getInstallationState();
                // A NONE item leaves the map and gets one last broadcast, but it is still saved
                // and reported this round because NONE is not PAUSE.
                if (status == InstallInfo.NONE) {
                    installations.remove(item.getContentId());
                    Intent intent = buildIntent(item.getContent());
                    LocalBroadcastManager.getInstance(AppUtils.getAppContext()).sendBroadcast(intent);
                }
                // Paused items are neither saved nor reported; if every item is paused, updates
                // stays empty and polling stops.
                if (status != InstallInfo.PAUSE) {
                    updates.add(item);
                }
            }
            try {
                installationDao.updateAll(updates);
            } catch (DBaseException e) {
                AppLogger.logThrowable(e);
            }
            // The notifier gets this round's list and runs on the main thread 10 ms later.
            notifier.setTasks(updates);
            postNotifier();
        }
        if (updates.isEmpty()) {
            cancelScheduled();
        }
    }

    private void postNotifier() {
        handler.postDelayed(notifier, 10);
    }

    /**
     * Adds one item to the notifier and runs it on the main thread after 10 ms, without waiting
     * for the next poll.
     */
    public void enqueue(InstallationItem item) {
        notifier.addTask(item);
        handler.postDelayed(notifier, 10);
    }

    private void broadcastProgress(ContentItem content) {
        LocalBroadcastManager.getInstance(AppUtils.getAppContext()).sendBroadcast(buildIntent(content));
    }

    /**
     * Both extras carry the content title. The intent is sent through LocalBroadcastManager, so it
     * stays inside the app.
     */
    private static Intent buildIntent(ContentItem content) {
        Intent intent = new Intent();
        intent.setAction("ProductInstallation");
        intent.putExtra("Id", content.getTitle());
        intent.putExtra("What", content.getTitle());
        return intent;
    }

    /**
     * Runs on the background executor, started from the constructor. It restarts every pending row
     * through startTask, which refills the map, and returns true even when loading fails, so
     * awaitLoad stops waiting either way.
     */
    private boolean loadInstallations() {
        installations.clear();

        try {
            List<InstallationItem> pending = installationDao.loadPending();
            for (InstallationItem item : pending) {
                startTask(item);
            }
            if (pending.size() > 0)
                scheduleUpdates();

        } catch (Exception e) {
            AppLogger.logThrowable(e);
        }
        return true;
    }

    /**
     * The item is put in the map even when no task matches its code. Codes 1 and 6 run installs, 4
     * and 5 run cleanups, and the future is kept on the item so pauseInstallation can cancel it.
     */
    private void startTask(InstallationItem item) {
        installations.put(item.getContentId(), item);
        Runnable task = null;
        switch (item.getProgress()) {
            case 1:
            case 6:
                task = new InstallationTask(item, this, profile);
                break;

            case 4:
            case 5:
                task = new InstallationCleanup(item, profile);
                break;
        }
        if (task != null) {
            Future<?> future = BackgroundExecutors.getFixedExecutor().submit(task);
            item.setFuture(future);
        }
    }

    public synchronized List<ContentItem> getInstallations() {
        awaitLoad();
        List<ContentItem> products = new ArrayList<>();
        for (InstallationItem item : installations.values()) {
            products.add(item.getContent());
        }

        // Sorts newest first by timestamp, with the long difference cast to an int.
        Collections.sort(products, new Comparator<ContentItem>() {
            @Override
            public int compare(ContentItem lhs, ContentItem rhs) {
                return (int) (rhs.getTimestamp() - lhs.getTimestamp());
            }
        });

        return products;
    }
}
