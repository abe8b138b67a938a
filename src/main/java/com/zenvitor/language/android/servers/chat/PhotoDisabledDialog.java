/*
 * Shows an alert that photos are disabled, unless the profile preference says to hide it. Its
 * second button stores that preference. The flag is read once when the object is built, so
 * choosing the second button affects dialogs created later, not further show calls on this same
 * instance.
 */
package com.zenvitor.language.android.servers.chat;

import android.app.Activity;
import android.content.DialogInterface;

import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.android.common.ui.dialogs.DialogHolder;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.ProgramAccess;

public class PhotoDisabledDialog {
    private ProfileSession profile;
    private DialogHolder dialog;
    private final boolean photosDisabled;

    public PhotoDisabledDialog(ProfileSession profile){
        this.profile = profile;
        // Read once here and never refreshed, as described above.
        photosDisabled = this.profile.getPreferences().isPhotosRequestHidden();
    }

    public void show(Activity activity) {
        if(photosDisabled)
            return;
        // While a dialog exists, further show calls do nothing, so two copies never stack. The
        // dismiss listener clears the field so a later show can build a new one.
        if(dialog == null) {
            dialog = DialogHelper.showAlert(
                    activity,
                    null,
                    ProgramAccess.getStringById(R.string.disabled_photos_notification_message),
                    ProgramAccess.getStringById(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    },
                    null,
                    null,
                    ProgramAccess.getStringById(R.string.disabled_photos_notification_btn),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Persists the opt-out, so later instances return early from show.
                            profile.getPreferences().setPhotosRequestHidden(true);
                        }
                    }
            );
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    dialog = null;
                }
            });
            dialog.show();
        }
    }
}
