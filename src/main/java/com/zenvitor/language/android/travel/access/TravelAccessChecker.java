/*
 * Decides whether the travel guide screen should open on its own and whether the user may open it
 * by hand, and sends or clears the user's travel profile. canAccess runs an ordered chain of
 * checks and, if all pass, starts ActivityTravelGuide. The static pending flag and attemptDate are
 * shared by all callers and hold off further launches; expireStaleState lifts the hold three hours
 * after a recorded attempt. Counters kept in UserSettings (stage, launch count, saved preferences
 * JSON) skip launches in stages, and recordAttempt moves to the next stage. The two submit methods
 * run requests on BackgroundExecutors.pool and, on success, set or clear bits 0x80 and 0x40 in the
 * profile's server flags and reset the counters.
 */
package com.zenvitor.language.android.travel.access;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.zenvitor.android.common.ui.dialogs.DialogCounter;
import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileInfo;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.ProfileUpdate;
import com.zenvitor.language.android.entities.profile.SessionManager;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.FeatureFlags;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.UserSettings;
import com.zenvitor.language.android.help_classes.VersionInfoHandler;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.servers.BackgroundExecutors;
import com.zenvitor.language.android.travel.ActivityTravelGuide;
import com.zenvitor.language.android.travel.TravelPreferences;
import com.zenvitor.language.android.travel.api.ClearTravelProfileRequest;
import com.zenvitor.language.android.travel.api.CommitTravelProfileRequest;
import com.zenvitor.language.android.travel.api.ResultResponse;
import com.zenvitor.language.android.travel.api.StatusResponse;
import com.zenvitor.language.android.travel.tasks.CityRequestTask;
import com.zenvitor.language.android.travel.tasks.GuideRequestTask;

import java.util.Calendar;
import java.util.Date;

public class TravelAccessChecker implements VersionInfoHandler.VersionInfoListener {
    /**
     * Shared instance; submitInformation's result handler clears counters through it.
     */
    public static final TravelAccessChecker instance = new TravelAccessChecker();
    /**
     * While true, canAccess returns false. It stays true until reset or setPending is called, or
     * until expireStaleState lifts it because attemptDate has expired.
     */
    private static boolean pending = false;
    /**
     * When set together with pending, marks the start of a three-hour hold. If pending is set with
     * no date, there is no time limit.
     */
    private static Date attemptDate = null;

    public interface ResultCallback {
        public void onResult(boolean result);
    }

    /**
     * Clears pending but keeps attemptDate. The next expireStaleState call drops that date anyway,
     * because pending is then false.
     */
    public void reset() {
        setPending(false);
    }

    /**
     * Always sets pending to false; the argument only decides whether attemptDate is also cleared.
     */
    public void setPending(boolean clearAttemptDate) {
        pending = false;
        if (clearAttemptDate) {
            attemptDate = null;
        }
    }

    /**
     * Ends a timed hold. If pending is false, any leftover date is dropped. If pending is true,
     * the hold stays while the attempt is between 0 and 3 hours old; otherwise both fields are
     * reset. A pending flag with no date is left as it is.
     */
    private void expireStaleState() {
        if (!pending) {
            if (attemptDate != null) {
                attemptDate = null;
            }
            return;
        }
        // 3 h × 60 min × 60 s × 1000 ms.
        final int threeHours = 10800000;
        if (attemptDate != null) {
            Calendar calendarCur = Calendar.getInstance();
            Calendar calendarAttempt = Calendar.getInstance();
            calendarAttempt.setTime(attemptDate);
            // Example: an attempt 2 h ago gives ta = 7,200,000, so the hold stays; 4 h ago gives
            // 14,400,000, so it is released. A negative ta (attempt time in the future) also
            // releases it.
            long ta = calendarCur.getTimeInMillis() - calendarAttempt.getTimeInMillis();
            if (ta > 0 && ta < threeHours) {
                return;
            }
            attemptDate = null;
            pending = false;
        }
    }

    /**
     * Returns true only when this call actually started the guide. Each early false return follows
     * a cheap check in a fixed order: hold, block, version listener, open dialogs, flag, profile
     * bits, access level, saved preferences, staged skipping, recent update.
     */
    public boolean canAccess(ProfileSession profileSession) {
        expireStaleState();
        if (pending || ProgramAccess.getProgramController().isBlocked(false)) {
            return false;
        }

        // Each call registers this object as a version listener; a false result from that
        // registration denies access.
        if (!VersionInfoHandler.INSTANCE.addListener(this)) {
            return false;
        }

        if (DialogCounter.instance.getCount() != 0) {
            return false;
        }

        // Starts a three-hour hold rather than an open-ended one.
        if (FeatureFlags.hasFlag32()) {
            attemptDate = Calendar.getInstance().getTime();
            pending = true;
            return false;
        }

        ProfileInfo profileInfo = profileSession.getProfileInfo();
        if (profileInfo == null)
            return false;

        // 0x40: travel profile requested, 0x80: travel profile provided
        if ((profileInfo.getServerFlags() & (0x40 | 0x80)) != 0) {
            // Either bit 0x40 or 0x80 holds pending with no attemptDate, so expireStaleState never
            // lifts this hold by itself.
            pending = true;
            return false;
        }

        // Only access level exactly 1 can lead to a launch.
        if (profileInfo.getTravelAccessLevel() != 1) {
            return false;
        }

        final UserSettings userSettings = AppConfig.getInstance().getUserSettings();
        final String tpData = userSettings.getTpData();
        // Preferences saved by an earlier failed submit: incomplete ones are wiped along with the
        // stage counters and the checks continue. Complete ones are resent quietly instead of
        // opening the guide.
        if (!TextUtils.isEmpty(tpData)) {
            TravelPreferences travelPreferences = TravelPreferences.fromJson(profileSession, tpData);
            if (!travelPreferences.isComplete()) {
                clearAttemptCounters();
            } else {
                try {
                    ProfileUpdate profileUpdate = SessionManager.createSession(profileInfo);
                    // No callback, and bPersistOnFailure is false, so a failure leaves tpData as
                    // it was and the next unheld call resends it. A success clears tpData and sets
                    // bit 0x80.
                    submitInformation(profileSession, null, profileUpdate, travelPreferences, false);
                } catch (Exception ex) {
                    AppLogger.logThrowable(ex);
                }
                // Reached even if the submit threw, so the hold is set either way; it has no date.
                pending = true;
                return false;
            }
        }

        // A skipped launch still counts as an attempt and starts a three-hour hold.
        if (tryConsumeAttempt()) {
            attemptDate = Calendar.getInstance().getTime();
            pending = true;
            return false;
        }

        if (isRecentlyUpdated(profileSession)) {
            return false;
        }

        // pending is set only when an activity was found and the guide was actually started.
        boolean started = startTravelGuide();
        if (started) {
            pending = true;
        }
        return started;
    }

    /**
     * Returns true when the user may open the guide by hand. Otherwise it shows an explanatory
     * alert, except in the silent cases of a missing activity or profile, or a blocked controller.
     * Unlike canAccess, it ignores pending, the stage counters and bit 0x40.
     */
    public boolean showAccessDenied(ProfileSession profileSession, Activity activity) {
        ProfileInfo profileInfo = profileSession.getProfileInfo();
        if (activity == null || profileInfo == null) {
            return false;
        }
        if (ProgramAccess.getProgramController().isBlocked(false)) {
            return false;
        }
        if (!VersionInfoHandler.INSTANCE.addListener(this)) {
            DialogHelper.showAlert(activity, null, ProgramAccess.getString(R.string.sorry_cant_access_content_at_the_moment), ProgramAccess.getString(R.string.ok), null, null, null, null, null);
            return false;
        }
        if (DialogCounter.instance.getCount() != 0) {
            DialogHelper.showAlert(activity, null, ProgramAccess.getString(R.string.sorry_cant_access_content_at_the_moment), ProgramAccess.getString(R.string.ok), null, null, null, null, null);
            return false;
        }
        if (FeatureFlags.hasFlag32() || profileInfo.getTravelAccessLevel() != 1) {
            DialogHelper.showAlert(activity, null, ProgramAccess.getString(R.string.sorry_cant_access_content_at_the_moment), ProgramAccess.getString(R.string.ok), null, null, null, null, null);
            return false;
        }

        // Only bit 0x80 produces the "already provided" message; bit 0x40 alone still allows
        // entry.
        if ((profileInfo.getServerFlags() & 0x80) == 0x80) {
            DialogHelper.showAlert(activity, null, ProgramAccess.getString(R.string.already_provided_information), ProgramAccess.getString(R.string.ok), null, null, null, null, null);
            return false;
        }
        return true;
    }

    private boolean isRecentlyUpdated(ProfileSession profileSession) {
        // Assumes a profile is present; canAccess checks this before calling.
        Date dateUpdated = profileSession.getProfileInfo().getDateUpdated();
        if (dateUpdated == null)
            return false;
        Calendar calendarCur = Calendar.getInstance();
        Calendar calendarDbDate = Calendar.getInstance();
        calendarDbDate.setTime(dateUpdated);
        // An update date in the future does not count as recent.
        if (calendarDbDate.after(calendarCur))
            return false;
        if (AppConfig.getInstance().isTpGuideLessPeriod())
            calendarCur.add(Calendar.MINUTE, -5);
        else
            calendarCur.add(Calendar.HOUR, -24);
        // Example: in the normal mode the cutoff is now minus 24 h, so an update 3 h ago returns
        // true and one 30 h ago returns false. In the short mode the window is 5 minutes.
        return calendarDbDate.after(calendarCur);
    }

	/*@see VersionInfoHandler.VersionInfoListener*/
    @Override
    public void onVersionChanged() {
        ProgramAccess.getProgramController().getCurrentActivity();
    }

    /**
     * Returns true when this launch should be skipped, counting it in UserSettings. Stage 1 never
     * skips. Stage 2 skips while the incremented count is below 4: counts 1, 2 and 3 skip, then 4
     * is not stored, so the count stays at 3 and every later call returns false. Stage 3 likewise
     * skips 7 launches. Any other stage never skips.
     */
    private boolean tryConsumeAttempt() {
        final UserSettings userSettings = AppConfig.getInstance().getUserSettings();
        int step = userSettings.getTpdlStep();
        switch (step) {
            case 1:
                return false;
            case 2:
                int attemptCount = userSettings.getTpdlLaunchCount() + 1;
                if (attemptCount >= 4) {
                    return false;
                }
                userSettings.setTpdlLaunchCount(attemptCount);
                return true;
            case 3:
                attemptCount = userSettings.getTpdlLaunchCount() + 1;
                if (attemptCount >= 8) {
                    return false;
                }
                userSettings.setTpdlLaunchCount(attemptCount);
                return true;
        }
        return false;
    }

    /**
     * Moves to the next stage and restarts its launch count. When the stage passes 3, bit 0x40 is
     * saved on the profile, which makes canAccess hold with no time limit.
     */
    public void recordAttempt(ProfileSession profileSession) {
        final UserSettings userSettings = AppConfig.getInstance().getUserSettings();
        int step = userSettings.getTpdlStep() + 1;
        userSettings.setTpdlStep(step);
        userSettings.setTpdlLaunchCount(0);
        if (step > 3) {
            ProfileUpdate profileUpdate = SessionManager.createSession(profileSession.getProfileInfo());
            profileUpdate.setServerFlags(profileUpdate.getServerFlags() | 0x40);
            SessionManager.saveSession(profileUpdate);
        }
    }

    private void clearAttemptCounters() {
        final UserSettings userSettings = AppConfig.getInstance().getUserSettings();
        // An empty tpData makes canAccess skip its resend branch.
        userSettings.setTpData("");
        userSettings.setTpdlStep(0);
        userSettings.setTpdlLaunchCount(0);
    }

    /**
     * Sends a clear-profile request through a CityRequestTask. On success it removes both bits
     * 0x40 and 0x80 and resets all counters, so the automatic flow can start over. The callback,
     * if given, receives the success result.
     */
    public void submitProfile(final ProfileSession profileSession, final ResultCallback callback) throws Exception {
        CityRequestTask submitCityTask = new CityRequestTask() {
            @Override
            protected void onPostExecute(Object object) {
                StatusResponse result = (StatusResponse) object;
                super.onPostExecute(result);
                handleResult(result);
            }

            protected void handleResult(StatusResponse result) {
                // Success requires a non-null result with both isSuccessful and isSuccess true.
                boolean hasError = result == null || !result.isSuccessful() || !result.isSuccess();
                if (!hasError) {
                    ProfileUpdate profileUpdate = SessionManager.createSession(profileSession.getProfileInfo());
                    // If no session update can be built, the flags are left unchanged, but the
                    // counters are still cleared.
                    if (profileUpdate != null) {
                        int outputFlags = profileUpdate.getServerFlags();
                        outputFlags &= ~0x40;
                        outputFlags &= ~0x80;
                        profileUpdate.setServerFlags(outputFlags);
                        SessionManager.saveSession(profileUpdate);
                    }

                    clearAttemptCounters();
                }
                if (callback != null) {
                    callback.onResult(!hasError);
                }
            }
        };

        ClearTravelProfileRequest profileRequest = new ClearTravelProfileRequest(profileSession.getAppContext());
        submitCityTask.executeOnExecutor(BackgroundExecutors.pool, profileRequest);
    }

    /**
     * Uses whichever activity the program controller reports as current.
     */
    public boolean startTravelGuide() {
        return openTravelGuide(null);
    }

    public boolean openTravelGuide(Activity activity) {
        if (activity == null) {
            activity = ProgramAccess.getProgramController().getCurrentActivity();
        }
        // Returns false when no activity is available, for example when none is current.
        if (activity == null) {
            return false;
        }
        Intent i = new Intent(activity, ActivityTravelGuide.class);
        activity.startActivity(i);
        return true;
    }


    /**
     * Sends the given preferences through a GuideRequestTask. On success it clears the counters
     * (including saved tpData), sets bit 0x80 on profileUpdate and saves it; profileUpdate must
     * therefore not be null. On failure with bPersistOnFailure, complete preferences are stored as
     * JSON so canAccess resends them later.
     */
    public void submitInformation(final ProfileSession profileSession, final ResultCallback callback, final ProfileUpdate profileUpdate, final TravelPreferences travelPreferences, final boolean bPersistOnFailure) throws Exception {
        GuideRequestTask submitTask = new GuideRequestTask() {
            @Override
            protected void onPostExecute(Object object) {
                ResultResponse result = (ResultResponse) object;
                super.onPostExecute(result);
                handleResult(result);
            }

            protected void handleResult(ResultResponse result) {
                boolean hasError = result == null || !result.isSuccessful() || !result.isSuccess();
                if (hasError) {
                    if (bPersistOnFailure && travelPreferences.isComplete()) {
                        AppConfig.getInstance().getUserSettings().setTpData(TravelPreferences.toJson(travelPreferences));
                    }
                } else {
                    instance.clearAttemptCounters();
                    int outputFlags = profileUpdate.getServerFlags();
                    outputFlags |= 0x80;
                    profileUpdate.setServerFlags(outputFlags);
                    SessionManager.saveSession(profileUpdate);
                }
                if (callback != null) {
                    callback.onResult(!hasError);
                }
            }
        };

        CommitTravelProfileRequest profileRequest = new CommitTravelProfileRequest(profileSession.getAppContext(), travelPreferences);
        submitTask.executeOnExecutor(BackgroundExecutors.pool, profileRequest);
    }
}
