package com.zenvitor.language.android.analytics;

import com.zenvitor.language.android.entities.profile.ProfileInfo;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.ResultBundle;
import com.zenvitor.language.android.entities.profile.SessionManager;
import com.zenvitor.language.android.help_classes.AppLogger;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs one delayed profile save and reports back through the callback.
 */
public class ProfileDelayScheduler {
    public interface SchedulerCallback {
        void onSuccess();
        void onFailure();
    }

    /**
     * When the profile has no info, nothing is scheduled and neither callback runs. Otherwise,
     * after 5000 ms on a new single-thread executor, it saves a bundle with status -1 and calls
     * onSuccess on that thread. onFailure runs only if scheduling itself throws.
     */
    public void schedule(ProfileSession profile, final SchedulerCallback callback) {
        final ProfileInfo info = profile.getProfileInfo();
        if (info != null) {
            ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
            try {
                scheduler.schedule(new Runnable() {
                    @Override
                    public void run() {
                        ResultBundle bundle = new ResultBundle();
                        bundle.setUser(info.getUserId());
                        bundle.setErrorResponse(-1);
                        SessionManager.saveProfile(bundle);
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }
                }, 5000, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                AppLogger.logThrowable(e);
                if (callback != null) {
                    callback.onFailure();
                }
            } finally {
                scheduler.shutdown();
            }
        }
    }
}
