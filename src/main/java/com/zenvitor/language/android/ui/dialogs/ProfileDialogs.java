/*
 * Builds the complete-profile and restricted-action bottom sheets. It also logs the user's answer
 * to the complete-profile prompt as an analytics event. The two log methods share logAction, which
 * turns a numeric feature code into a source name.
 */
package com.zenvitor.language.android.ui.dialogs;

import android.content.Context;
import android.view.View;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.analytics2.Analytics;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.wallet.AlertBottomSheet;

import java.util.HashMap;
import java.util.Map;

public class ProfileDialogs extends DialogViewFactory {

    public ProfileDialogs() {
    }

    /**
     * OK runs listener and Cancel runs negListener; a null listener removes that button.
     */
    public View createCompleteProfileView(Context context, View.OnClickListener listener, View.OnClickListener negListener) {
        return createDialogView(context, ProgramAccess.getStringById(R.string.complete_profile),
                ProgramAccess.getStringById(R.string.you_must_complete_your_profile_before_access_feature),
                listener, negListener);
    }

    public static void logCompleteProfileAction(int feature) {
        logAction(feature, "Complete Profile");
    }

    public static void logDoLaterAction(int feature) {
        logAction(feature, "Do Later");
    }

    /**
     * Sends the "Call Full Profile Fill" event with the action label and the feature's source
     * name. For example, logDoLaterAction(2) gives Action "Do Later" and Source "Play".
     */
    private static void logAction(int feature, String action) {
        Map<String, String> item = new HashMap<>();
        item.put("Action", action);
        item.put("Source", getActionSource(feature));
        Analytics.logEventWithParams("Call Full Profile Fill", item);
    }

    /**
     * Only codes 1 to 5 have names; any other code gives an empty Source.
     */
    private static String getActionSource(int feature) {
        switch (feature) {
            case 1:
                return "Chat";
            case 2:
                return "Play";
            case 3:
                return "Settings";
            case 4:
                return "Report User";
            case 5:
                return "Audio Pack";
        }
        return "";
    }

    /**
     * Built on the builder directly rather than through the shared helpers. Cancel and an
     * "increase" positive button are set whether or not their listeners are null.
     */
    public View createRestrictedActionView(Context ctx, View.OnClickListener positiveListener, View.OnClickListener negativeListener) {
        return new AlertBottomSheet.Builder(ctx)
                .setTitle(R.string.action_restricted)
                .setMessage(R.string.action_restricted_ts_verify_use_this_feature)
                .setNegativeText(R.string.cancel)
                .setNegativeListener(negativeListener)
                .setPositiveText(R.string.increase)
                .setPositiveListener(positiveListener)
                .create();
    }
}
