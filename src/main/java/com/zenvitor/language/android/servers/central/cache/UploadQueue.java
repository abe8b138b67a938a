/*
 * Keeps the profile's pending file uploads and hands them to SessionManager, tying each load to a
 * new task from the moment chat connection's TaskRegistry. executeTask re-queues every pending
 * file not yet complete. It then refreshes at once, or, while the registry still has pending
 * tasks, installs a listener that refreshes on start and reports an error on finish. All public
 * methods are synchronized on the queue.
 */
package com.zenvitor.language.android.servers.central.cache;

import com.zenvitor.android.common.audio.ProgressCallback;
import com.zenvitor.language.android.core.ServiceBase;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.SessionManager;
import com.zenvitor.language.android.help_classes.files.PendingFile;
import com.zenvitor.language.android.moments.TaskRegistry;
import com.zenvitor.moment.contract.Listener;
import com.zenvitor.moment.contract.Refreshable;
import com.zenvitor.moment.contract.ResultCallback2;
import com.zenvitor.moment.model.Moment;
import com.zenvitor.moment.tasks.TaskMomentException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class UploadQueue extends ServiceBase {
    /**
     * Files queued so far, kept without duplicates by equals; executeTask skips those already
     * complete.
     */
    private List<PendingFile> tasks;
    /**
     * Holds the listener most recently installed on the task registry.
     */
    private final AtomicReference<Listener> currentTask = new AtomicReference<>();

    public UploadQueue(ProfileSession profile) {
        super(profile);
        tasks  = new ArrayList<>();

    }

    public synchronized void queueTask(PendingFile op) {
        enqueue(op, null);
    }

    private synchronized void enqueue(PendingFile op, ProgressCallback listener) {
        if (!tasks.contains(op))
            tasks.add(op);
        // Each call starts a new load with a fresh registry task, even when the file was already
        // in the list.
        SessionManager.loadUserMedia(op, getMomentsService().createTask(), listener, getProfile());
    }

    public synchronized boolean tryQueueTask(PendingFile op) {
        if (!tasks.contains(op))
            tasks.add(op);
        // Records the file but, unlike queueTask, only checks its media through SessionManager and
        // starts no load.
        return SessionManager.checkMedia(op, getProfile());
    }

    private TaskRegistry getMomentsService() {
        return getProfile().getMomentChatConnection().getTaskRegistry();

    }

    public synchronized void executeTask(Refreshable refresher, ResultCallback2<Moment> callback) {
        if (!tasks.isEmpty()) {
            // Iterates over a snapshot, so changes queueTask makes to tasks do not affect the
            // loop. The lock is reentrant, so calling the synchronized queueTask here does not
            // block.
            List<PendingFile> pending = new ArrayList<>(tasks);
            for (PendingFile task : pending)
                if (!task.isComplete())
                    queueTask(task);
        }

        if (getMomentsService().hasPending())
            startMomentTask(refresher, callback);
        else
            refresher.refresh();
    }

    private void startMomentTask(final Refreshable refresher, final ResultCallback2<Moment> callback) {

        Listener momentListener = new Listener() {
            @Override
            public void onStart() {
                refresher.refresh();
            }

            @Override
            public void onFinish() {
                callback.onError(new TaskMomentException());
            }
        };

        // The listener is stored before being handed to the registry, so currentTask names the one
        // most recently installed.
        currentTask.set(momentListener);
        getMomentsService().setCallback(currentTask.get());
    }

}
