package com.zenvitor.language.android.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.intents.ResetContentIntent;

/**
 * Tells the user that the local content was removed after a server reset, then restarts the app
 * from the splash screen in a fresh task, however the message is closed.
 */
public class ActivityResetContent extends ActivityAppCompatBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        String message = new ResetContentIntent(getIntent()).getMessage();
        DialogHelper.showAlert(this, null, message, ProgramAccess.getStringById(R.string.ok),
                null, null, null, null, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        restart();
                    }
                });
    }

    private void restart() {
        Intent intent = new Intent(this, ActivitySplash.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
