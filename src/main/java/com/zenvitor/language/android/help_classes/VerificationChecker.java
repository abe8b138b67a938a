/*
 * Decides whether a profile may use a restricted feature. Null arguments fail without any alert. A
 * profile below ProfileHelper's score threshold fails after an alert is shown on the given
 * context. The alert offers OK, which just closes it, and an update button that opens the trust
 * and confirmation settings screen.
 */
package com.zenvitor.language.android.help_classes;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.HasCounter;
import com.zenvitor.language.android.entities.profile.ProfileDetails;
import com.zenvitor.language.android.entities.profile.ProfileHelper;
import com.zenvitor.language.android.ui.activities.ActivitySettings;

public class VerificationChecker {
    /**
     * The profile must implement HasCounter, because it is cast without a check. The result is
     * returned at once, before the user answers the dialog.
     */
    public static boolean checkVerified(ProfileDetails profile, final Context activity) {
        if (profile == null || activity == null)
            return false;

        if (!ProfileHelper.meetsScoreThreshold((HasCounter) profile)) {
            DialogHelper.showAlert(activity, ProgramAccess.getString(R.string.action_restricted)
                    , ProgramAccess.getString(R.string.action_restricted_ts_verify_use_this_feature)
                    , ProgramAccess.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }, null, null, ProgramAccess.getString(R.string.update), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = ActivitySettings.getTrustAndConfirmationIntent(activity);
                            activity.startActivity(intent);
                        }
                    });
            return false;
        }
        return true;
    }
}
