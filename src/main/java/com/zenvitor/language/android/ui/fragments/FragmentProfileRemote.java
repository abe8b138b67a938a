/*
 * Base fragment for actions on another user's profile: it fetches the profile off the main thread
 * and opens it, checks suspension and verification before a report, and shows a limited long-press
 * hint. requestProfile runs the lookup on the shared background pool and wraps it in the
 * showLoading and hideLoading hooks, which are empty here and overridden by subclasses such as
 * FragmentProxyUsers. The report-restriction alert and the hint share the single dialog field:
 * while either is open, canReport refuses and the hint is not shown, and each dialog's dismiss
 * listener clears the field. A report passes through canReport, then reportWithVerification, then
 * showReportDialog, in that order.
 */
package com.zenvitor.language.android.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenvitor.android.common.servers.request.ServerFlags;
import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.android.common.ui.dialogs.DialogHolder;
import com.zenvitor.android.common.ui.dialogs.DialogView;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.FlagSet;
import com.zenvitor.language.android.entities.profile.HasCounter;
import com.zenvitor.language.android.entities.profile.ProfileDetails;
import com.zenvitor.language.android.entities.profile.ProfileHelper;
import com.zenvitor.language.android.entities.profile.ProfileInfo;
import com.zenvitor.language.android.entities.profile.ProfileUpdate;
import com.zenvitor.language.android.entities.profile.SessionManager;
import com.zenvitor.language.android.help_classes.FeatureFlags;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.endpoints.AppPreferences;
import com.zenvitor.language.android.servers.BackgroundExecutors;
import com.zenvitor.language.android.servers.central.ProfileCallback;
import com.zenvitor.language.android.ui.activities.ActivityProfileDetails;
import com.zenvitor.language.android.ui.activities.ActivitySettings;
import com.zenvitor.language.android.ui.dialogs.StartReportDialog;

public class FragmentProfileRemote extends HPFragment {
    /**
     * The one alert or hint dialog this fragment has open, or null; it is checked before another
     * is shown so two never stack, and each dialog's dismiss listener sets it back to null.
     */
    private DialogHolder dialog;

    protected void loadProfile(String userId) {
        requestProfile(userId, new ProfileCallback() {
            @Override
            public void onProfileReceived(ProfileDetails profile) {
                // A null result or a profile that ProfileHelper reports as hidden only shows the
                // deleted-or-banned toast, and no screen opens.
                if(profile == null || ProfileHelper.isHidden(profile)) {
                    Toast.makeText(ProgramAccess.getAppContext(), ProgramAccess.getStringById(R.string.user_was_deleted_or_banned), Toast.LENGTH_SHORT).show();
                    return;
                }
                openProfile(profile);
            }
        });
    }

    /**
     * Returns without loading, and without ever calling the callback, when the program controller
     * reports itself blocked or the id is empty; otherwise the callback runs on the main thread
     * with the cached profile, which may be null.
     */
    protected void requestProfile(String userId, ProfileCallback callback) {
        if (ProgramAccess.getProgramController().isBlocked(true))
            return;

        if (!TextUtils.isEmpty(userId)) {
            showLoading();
            // The lookup runs on BackgroundExecutors.pool rather than AsyncTask's default serial
            // executor, and the result comes back in onPostExecute on the main thread, where
            // hideLoading pairs with the showLoading above before the callback fires.
            new AsyncTask<String, Integer, ProfileDetails>() {
                @Override
                protected ProfileDetails doInBackground(String... parameters) {
                    return loadInBackground(parameters);
                }

                @Override
                protected void onPostExecute(ProfileDetails profile) {
                    onProfileLoaded(profile);
                }

                protected ProfileDetails loadInBackground(String... parameters) {
                    // parameters[0] is the userId passed to executeOnExecutor; the profile comes
                    // from the session's profile cache.
                    return getProfileSession().getDataAccess().getProfileCache().getProfileByName(parameters[0]);
                }

                protected void onProfileLoaded(ProfileDetails profileModel) {
                    super.onPostExecute(profileModel);
                    hideLoading();
                    if (callback != null) {
                        callback.onProfileReceived(profileModel);
                    }
                }
            }.executeOnExecutor(BackgroundExecutors.pool, userId);
        }
    }

    private void openProfile(ProfileDetails profile) {
        if (profile == null)
            return;
        // The details screen is started from whichever activity the program controller reports as
        // current, not from this fragment's own activity, and nothing opens if there is none.
        Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
        if (activity != null) {
            activity.startActivity(ActivityProfileDetails.createIntent(activity, profile));
        }
    }

    /**
     * Returns false, without a new alert, while any dialog is already open. Otherwise the current
     * user's suspension flags decide: flagReportRestrict refuses outright, and flagReportVerify
     * refuses only when the verification check fails. With both bits set the restrict branch wins
     * because it is tested first. A refusal shows an alert with the matching message when the
     * fragment has an activity.
     */
    private boolean canReport() {
        if (dialog != null) {
            return false;
        }

        String reportDeniedMessage = "";
        boolean canReport = true;

        ProfileDetails profile = getProfileState();
        if (profile != null) {
            int afset = profile.getSuspensionFlags();
            final int flagReportRestrict = 256;
            final int flagReportVerify = 512;
            if (FlagSet.containsFlags(afset, flagReportRestrict)) {
                reportDeniedMessage = ProgramAccess.getStringById(R.string.action_restricted_report_user);
                canReport = false;
            } else if (FlagSet.containsFlags(afset, flagReportVerify)){
                // FeatureFlags.hasFlag64 picks the verification check: hasNonZeroFlags when it is
                // set, meetsScoreThreshold otherwise, each with its own message;
                // reportWithVerification makes the same choice.
                if(FeatureFlags.hasFlag64()) {
                    if (!ProfileHelper.hasNonZeroFlags((HasCounter) profile)) {
                        reportDeniedMessage = ProgramAccess.getStringById(R.string.action_restricted_verify_report_user);
                        canReport = false;
                    }
                } else {
                    if(!ProfileHelper.meetsScoreThreshold((HasCounter) profile)) {
                        reportDeniedMessage = ProgramAccess.getStringById(R.string.action_restricted_ts_verify_report_user);
                        canReport = false;
                    }
                }
            }
        }

        if (!canReport) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                dialog = DialogHelper.showAlert(activity, ProgramAccess.getStringById(R.string.action_restricted),
                        reportDeniedMessage, ProgramAccess.getStringById(R.string.ok), null, null, null, null, null);
                // Clearing the field on dismiss lets the next canReport call show an alert again.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        FragmentProfileRemote.this.dialog = null;
                    }
                });
            }
        }
        return canReport;
    }

    protected void reportUser(final String userId, final int reportReason, final String message) {
        if (!canReport()) {
            return;
        }
        // Report type 1 is passed, so the post/comment variants of the messages and
        // StartReportDialog.createPostReportDialog are used.
        reportWithVerification(userId, reportReason, message, 1);
    }


    /**
     * reportType 0 means a user report and any other value a post report, and it selects both the
     * verification message and the report dialog. When the current user fails the check that
     * FeatureFlags.hasFlag64 selects, an alert explains why and offers a button to account
     * management settings; only when hasFlag64 is set does it also offer a Next button that goes
     * on to the report dialog anyway.
     */
    private void reportWithVerification(final String userId, final int reportReason, final String message, final int reportType) {
        ProfileInfo profile = getProfileState();
        if (profile == null) {
            return;
        }

        String verificationMessage = null;
        boolean needNavigateToVerify = true;
        if (FeatureFlags.hasFlag64()) {
            needNavigateToVerify = true;
            if (!ProfileHelper.hasNonZeroFlags((HasCounter) profile)) {
                if (reportType == 0) {
                    verificationMessage = ProgramAccess.getStringById(R.string.not_verified_report);
                } else {
                    verificationMessage = ProgramAccess.getStringById(R.string.not_verified_report_post_comment);
                }
            }
        } else {
            needNavigateToVerify = false;
            if (!ProfileHelper.meetsScoreThreshold((HasCounter) profile)) {
                if (reportType == 0) {
                    verificationMessage = ProgramAccess.getStringById(R.string.not_verified_ts_report);
                } else {
                    verificationMessage = ProgramAccess.getStringById(R.string.not_verified_ts_report_post_comment);
                }
            }
        }

        // A non-empty message means the check failed. The method returns after the alert, or
        // without one when there is no activity, so in that case the report dialog opens only
        // through the Next button.
        if (!TextUtils.isEmpty(verificationMessage)) {
            final Activity activity = getActivity();
            if (activity != null) {
                final String text;
                DialogInterface.OnClickListener next;
                if (!needNavigateToVerify) {
                    text = null;
                    next = null;
                } else {
                    text = ProgramAccess.getStringById(R.string.next);
                    next = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showReportDialog(userId, reportReason, message, reportType);
                        }
                    };
                }

                final String verificationTitle = ProgramAccess.getStringById(R.string.account_management);
                DialogInterface.OnClickListener verification = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(ActivitySettings.getAccountManagementIntent((Context) activity));
                    }
                };
                DialogHelper.showAlert(activity, null, verificationMessage, text, next, null, null, verificationTitle, verification);
            }
            return;
        }
        showReportDialog(userId, reportReason, message, reportType);
    }

    /**
     * Shown through the fragment manager under the tag StartReportDialog; getReportSource supplies
     * the source value, and the post variant also gets the message plus an empty string as its
     * last argument.
     */
    private void showReportDialog(String userId, int reportReason, String message, int reportType) {
        (reportType == 0
                ? StartReportDialog.createUserReportDialog(getProfileSession(), getReportSource(), userId, reportReason)
                : StartReportDialog.createPostReportDialog(getProfileSession(), getReportSource(), userId, reportReason, reportType, message, ""))
                .show(getFragmentManager(), "StartReportDialog");
    }

    // Shows the long-press hint at most twice, then marks it as shown in the profile.
    protected boolean loadProfileData(boolean force) {
        // Returns false at once when the profile's server flags already carry FLAG_HINT_SHOWN. The
        // count of showings lives in AppPreferences: at count 0 the hint shows, the count becomes
        // 1, and closing it changes nothing else; at count 1 it shows again, the count becomes 2,
        // and closing it sets the flag.
        int flags = getProfileState().getServerFlags();
        if((flags & ServerFlags.FLAG_HINT_SHOWN) != 0) {
            return false;
        }

        final AppPreferences appPrefs = this.getProfileSession().getPreferences();
        final int smilesShowCount = appPrefs.getTtMomentSmilesCount();
        // When force is set, or once the count has reached 2, the else branch sets FLAG_HINT_SHOWN
        // on the legacy profile, saves the session at once, and the method returns false.
        if(!force && smilesShowCount < 2) {
            final FragmentActivity activity = this.getActivity();
            // Still returns true below when no hint appears because there is no activity or
            // another dialog is open; the count goes up only when the hint is actually shown.
            if(activity != null && dialog == null) {
                appPrefs.setTtMomentSmilesCount(smilesShowCount + 1);

                ImageView img = new ImageView(ProgramAccess.getAppContext());
                img.setImageResource(R.drawable.hint_react_image);
                img.setScaleType(ImageView.ScaleType.FIT_CENTER);

                DialogView dlg = new DialogView(ProgramAccess.getAppContext());
                dlg.setContent(img);
                dlg.addButton(2, ProgramAccess.getStringById(R.string.ok), null);
                dlg.setTitle(getString(R.string.hint_long_press_for_more));
                dlg.setColorScheme(DialogView.ColorScheme.Light);
                dialog = DialogHelper.showDialogView((Context) activity, dlg);
                // A touch outside the hint does not close it.
                dialog.setCanceledOnTouchOutside(false);

                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        FragmentProfileRemote.this.dialog = null;

                        // The count is read again at dismissal, so the flag is saved only when the
                        // showing that brought the count to 2 is closed.
                        if (appPrefs.getTtMomentSmilesCount() >= 2) {
                            ProfileUpdate profile = getLegacyProfile();
                            profile.setServerFlags(profile.getServerFlags() | ServerFlags.FLAG_HINT_SHOWN);
                            SessionManager.saveSession(profile);
                        }
                    }
                });
            }
            return true;
        } else {
            ProfileUpdate profile = getLegacyProfile();
            profile.setServerFlags(profile.getServerFlags() | ServerFlags.FLAG_HINT_SHOWN);
            SessionManager.saveSession(profile);
        }

        return false;
    }

    /**
     * Source value passed to both report dialogs; subclasses may override it.
     */
    protected String getReportSource() {
        return "FM";
    }

    /**
     * Hooks around the background profile lookup; they are empty here, and FragmentProxyUsers
     * overrides them to show a progress animation.
     */
    protected void showLoading() {
    }

    protected void hideLoading() {
    }
}
