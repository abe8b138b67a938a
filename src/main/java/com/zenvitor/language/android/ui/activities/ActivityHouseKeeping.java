package com.zenvitor.language.android.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.update_install_protocol.PatchTask;

import java.lang.ref.WeakReference;

/**
 * Brings an older installation up to the current install protocol before the app starts. The
 * splash sends the launch extras here under "What"; once the patch steps have run, the splash is
 * started again with those extras and "prevHouseKeeping" set.
 */
public class ActivityHouseKeeping extends ActivityAppCompatBase {

    private HouseKeepingTask patchTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only one patch run at a time; onPatchFinished clears the field.
        if (patchTask == null) {
            patchTask = new HouseKeepingTask(this);
            patchTask.execute();
        }
    }

    /**
     * The maintenance check is skipped here: until the patch has run the install protocol is not
     * set, which would otherwise open the maintenance screen.
     */
    @Override
    protected void authorizeUser() {
    }

    private void onPatchFinished(boolean success) {
        patchTask = null;
        if (success) {
            final Intent intent = new Intent(this, ActivitySplash.class);
            final Bundle extras = getIntent().getBundleExtra("What");
            if (extras != null)
                intent.putExtras(extras);
            intent.putExtra("prevHouseKeeping", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            // However the alert is dismissed, the app closes; the next start runs the patch again.
            DialogHelper.showAlert(this, null, ProgramAccess.getStringById(R.string.obsolete_installation_protocol),
                    ProgramAccess.getStringById(R.string.ok), null, null, null, null, null)
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
        }
    }

    /**
     * Holds the activity weakly; the result is dropped if the activity is gone or finishing.
     */
    private static class HouseKeepingTask extends PatchTask {
        private final WeakReference<ActivityHouseKeeping> activityRef;

        HouseKeepingTask(ActivityHouseKeeping activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            final ActivityHouseKeeping activity = activityRef.get();
            if (activity != null && !activity.isFinishing())
                activity.onPatchFinished(Boolean.TRUE.equals(success));
        }
    }
}
