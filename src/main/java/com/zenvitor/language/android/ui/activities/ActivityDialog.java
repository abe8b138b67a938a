/*
 * Shows one alert with the title and message from a DialogIntent and an OK button, and finishes
 * when the alert is dismissed, so the activity lasts only as long as the alert.
 */
package com.zenvitor.language.android.ui.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.intents.DialogIntent;

public class ActivityDialog extends Activity {
    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);

        DialogIntent i = new DialogIntent(getIntent());
        DialogHelper.showAlert(this, i.getTitle(), i.getMessage(), ProgramAccess.getStringById(R.string.ok), null, null, null, null, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The dismiss listener fires however the alert is closed, so the activity never
                // stays open without it.
                ActivityDialog.this.finish();
            }
        });
    }
}
