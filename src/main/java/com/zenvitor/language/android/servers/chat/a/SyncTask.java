/*
 * Runs upload attempts for one record on MessageStore's executor and relays progress to the entry.
 * run retries startUpload until record.isAtLeast(5) holds, sets status 2 on a complete
 * PendingFile, and otherwise ends with status 3. It then inserts the record and calls
 * store.finishRecord. An interrupt ends it early through cancelRecord, and finishRecord is then
 * skipped.
 */
package com.zenvitor.language.android.servers.chat.a;

import com.zenvitor.android.common.audio.ProgressCallback;
import com.zenvitor.chat.conversation.ChatEntry;
import com.zenvitor.language.android.entities.StudyRecord;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.files.PendingFile;
import com.zenvitor.language.android.servers.central.cache.ChatMediaCache;

import java.util.concurrent.atomic.AtomicInteger;

class SyncTask implements ProgressCallback, Runnable {

    private final MessageStore store;
    private final ChatEntry entry;
    private final StudyRecord record;
    private final ChatMediaCache media;
    /**
     * Both ends start at -10, so a publishProgress before any onProgress calls setRange(-10, -10).
     * AtomicInteger makes each value visible across threads, since run executes on the executor
     * while publishProgress is called from posted runnables.
     */
    private AtomicInteger rangeEnd = new AtomicInteger(-10);
    private AtomicInteger rangeStart = new AtomicInteger(-10);
    private final ProfileSession session;

    //region manages update process
	SyncTask(MessageStore store, ChatEntry entry, StudyRecord record, ChatMediaCache media, ProfileSession session) {
        this.store = store;
        this.record = record;
        this.media = media;
        this.entry = entry;
        this.session = session;
	}
    private ProfileSession getSession() {
        return session;
    }

    @Override
    public void run() {
        // The interrupt check runs at the top of each attempt, so a cancel takes effect only
        // between attempts. The loop does not stop on a completed upload; only isAtLeast(5) ends
        // it.
        do {
            if (Thread.interrupted()) {
                store.cancelRecord(record);
                return;
            }
            try {
                PendingFile pf = media.startUpload(getSession(), 1);
                if (pf != null && pf.isComplete())
                    record.setStatus(2);
            }catch (Exception ex) {
                AppLogger.logThrowable(ex);
            } finally {
                // Runs in finally, so failed attempts are counted too.
                record.incrementAttempts();
            }
        } while (!record.isAtLeast(5));

        // Status 3 is written only when isCompleted is false after the last attempt.
        if (!record.isCompleted())
            record.setStatus(3);
        insertUpload(record, getSession());

        store.finishRecord(record);
    }

    private static void insertUpload(StudyRecord uploadItem, ProfileSession profile) {
        try {
            profile.getDaos().getUploadAssetsDao().insert(uploadItem);
        } catch (Exception ex) {
            AppLogger.logThrowable(ex);
        }
    }

    private int getRangeEnd() {
        return rangeEnd.get();
    }
    private int getRangeStart() {
        return rangeStart.get();
    }
    //endregion

    public void publishProgress() {
        entry.setRange(getRangeStart(), getRangeEnd());
    }

    @Override
    public void onProgress(int progress, int max) {
        rangeStart.set(progress);
        rangeEnd.set(max);
    }

}
