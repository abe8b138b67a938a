/*
 * Shows at most one community-guidelines alert at a time, chosen by a violation or event type. It
 * records in a bit mask kept in user settings which alerts were already shown. showIfNeeded and
 * tryShow consult and update that mask, while shouldBlock shows the alert without touching it. All
 * three go through showDialog, which builds the alert only when shouldShowWarning allows it.
 * Static state is shared by every caller: the open dialog, whether its guidelines button was
 * pressed, and per-type show counters that last for the process.
 */
package com.zenvitor.language.android.help_classes;

import android.app.Activity;
import android.content.DialogInterface;

import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.android.common.ui.dialogs.DialogHolder;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.HasCounter;
import com.zenvitor.language.android.entities.profile.ProfileContext;
import com.zenvitor.language.android.entities.profile.ProfileHelper;
import com.zenvitor.language.android.entities.profile.ProfileInfo;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.urls.UrlBuilder;

import java.util.HashMap;
import java.util.Map;

public class CommunityGuidelinesDialog {
    public interface DismissCallback {
        void onDismissed();
    }

    /**
     * Set by the guidelines button's listener and read by the dismiss listener, so the callback
     * fires only when the alert closes without that button; showDialog resets it before each new
     * alert.
     */
    private static boolean guidelinesAccepted;
    /**
     * The alert now on screen, or null; showDialog refuses to open another while it is set, and
     * the dismiss listener clears it.
     */
    private static DialogHolder dialog;
    /**
     * Calls of shouldShowWarning per type. Every type it is called with must be seeded here,
     * because get on a missing key returns null and the increment would throw a
     * NullPointerException when unboxing.
     */
    private static Map<Integer, Integer> showCounts = new HashMap<>();

    static {
        showCounts.put(1, 0);
        showCounts.put(2, 0);
        showCounts.put(-1, 0);
        showCounts.put(-3, 0);
    }

    /**
     * Returns false when an alert was shown, and true when none was, either because every bit of
     * id is already in the mask or because showDialog declined. Example: mask 1 and id 2 give 1 &
     * 2 = 0, so the alert is shown and the mask becomes 3; a later call with id 2 returns true
     * without showing.
     */
    public static boolean showIfNeeded(ProfileSession session, boolean force, int id, String TextCommunity, Activity owner, DismissCallback callback) {
        UserSettings userSettings = AppConfig.getInstance().getUserSettings();
        // each id is a bit in the stored mask of already shown guidelines
        if (force || (userSettings.getCommunityGuidelines() & id) != id) {
            if (showDialog(session, id, TextCommunity, owner, callback)) {
                // The bit is recorded only after the alert was actually created, so a declined
                // attempt is tried again next time.
                userSettings.setCommunityGuidelines(userSettings.getCommunityGuidelines() | id);
                return false;
            }
        }
        return true;
    }

    public static boolean tryShow(ProfileSession session, int id, String TextCommunity, Activity owner, DismissCallback callback) {
        return showIfNeeded(session, false, id, TextCommunity, owner, callback);
    }

    /**
     * Skips the mask check and leaves the mask alone, so it can show the same alert again; true
     * means nothing was shown.
     */
    public static boolean shouldBlock(ProfileSession session, int id, String TextCommunity, Activity owner, DismissCallback callback) {
        return !showDialog(session, id, TextCommunity, owner, callback);
    }

    private static boolean showDialog(final ProfileSession session, int violationType, String TextCommunity, Activity owner, final DismissCallback callback) {
        // No alert is built without an owner activity or while another is open; either case
        // returns false.
        if (owner != null && dialog == null) {
            guidelinesAccepted = false;
            switch (violationType) {
                // -2 is handled exactly like 1 and uses the counter for 1.
                case -2:
                case 1: {
                    // When the warning is suppressed, dialog stays null and the method ends by
                    // returning false.
                    if (shouldShowWarning(session, 1))
                        dialog = DialogHelper.showAlert(owner, null, ProgramAccess.getStringById(R.string.first_profile_pictures), ProgramAccess.getStringById(R.string.read_community_guidelines), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The listener passed with the read_community_guidelines label
                                // marks the alert as accepted before opening the guidelines, which
                                // keeps the dismiss callback from firing.
                                guidelinesAccepted = true;
                                checkGuidelines(session);
                            }
                        }, null, null, ProgramAccess.getStringById(R.string.ok), null);
                }
                break;
                case 2:
                    if (shouldShowWarning(session, 2))
                        dialog = DialogHelper.showAlert(owner, null, ProgramAccess.getStringById(R.string.first_message_picture), ProgramAccess.getStringById(R.string.read_community_guidelines), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                guidelinesAccepted = true;
                                checkGuidelines(session);
                            }
                        }, null, null, ProgramAccess.getStringById(R.string.ok), null);
                    break;
                case -1:
                    if (shouldShowWarning(session, -1))
                        dialog = DialogHelper.showAlert(owner, ProgramAccess.getStringById(R.string.happy_chatting), String.format(ProgramAccess.getStringById(R.string.first_chat_community), TextCommunity), ProgramAccess.getStringById(R.string.read_community_guidelines), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                guidelinesAccepted = true;
                                checkGuidelines(session);
                            }
                        }, null, null, ProgramAccess.getStringById(R.string.ok), null);
                    break;
                case -3:
                    if (shouldShowWarning(session, -1))
                        dialog = DialogHelper.showAlert(owner, null, ProgramAccess.getStringById(R.string.about_account_currently_under_review), ProgramAccess.getStringById(R.string.read_community_guidelines), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                guidelinesAccepted = true;
                                checkGuidelines(session);
                            }
                        }, null, null, ProgramAccess.getStringById(R.string.ok), null);
                    break;
                // Any other type builds no alert and returns false.
                default:
                    break;
            }

            if (dialog != null) {
                // Touches outside the alert do not close it.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Cleared before the callback runs, so the callback may open the next
                        // alert right away.
                        CommunityGuidelinesDialog.dialog = null;
                        if (!guidelinesAccepted)
                            if (callback != null)
                                callback.onDismissed();
                    }
                });
                return true;
            }
        }

        return false;
    }

    /**
     * Counts every call, whether or not an alert follows. The first two calls per type always
     * return true; from the third on, only the profile check decides, which FeatureFlags.hasFlag64
     * switches between having no non-zero flags and meeting the score threshold. A session without
     * a profile then gets false.
     */
    private static boolean shouldShowWarning(ProfileSession session, int violationType) {
        ProfileInfo pi = session.getProfile();
        showCounts.put(violationType, showCounts.get(violationType) + 1);
        boolean bWarned = pi != null && (FeatureFlags.hasFlag64() ? !ProfileHelper.hasNonZeroFlags((HasCounter) pi) : ProfileHelper.meetsScoreThreshold((HasCounter) pi));
        return bWarned || showCounts.get(violationType) <= 2;
    }

    public static boolean checkGuidelines(ProfileSession session) {
        // Builds the guidelines address for the session's resolved language with UrlBuilder and
        // passes it to AppInfo.ShareHelper.shareText, whose result is returned; session must also
        // be a ProfileContext or the cast throws.
        String sUrl = UrlBuilder.buildUrl(LanguageHelper.resolveLanguage((ProfileContext) session), "http://chatlearn.example/community-guidelines/");
        return AppInfo.ShareHelper.shareText(sUrl);
    }
}
