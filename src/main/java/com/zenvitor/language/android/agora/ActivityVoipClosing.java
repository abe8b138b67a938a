/*
 * Shows a short end-of-call screen with the peer's name, avatar and a message taken from the
 * launching intent, then closes itself. Once the views are filled, a two-second delayed task is
 * posted on the activity's Handler. That task, the back key and any setup failure all go through
 * reload(), which cancels the pending task before finishing. Whichever path comes first closes the
 * screen, and the others then do nothing.
 */
package com.zenvitor.language.android.agora;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.names.ProfileNameResolver;
import com.zenvitor.language.android.entities.profile.HasProfileType;
import com.zenvitor.language.android.entities.profile.ProfileDetails;
import com.zenvitor.language.android.entities.profile.ProfileHelper;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.ImageLoaderHelper;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.intents.VoipClosingIntent;
import com.zenvitor.language.android.ui.activities.HPActivityBase;

public class ActivityVoipClosing extends HPActivityBase {
    /**
     * Created with the activity, so it posts to the thread that constructed it, which is the main
     * thread for an activity; autoCloseTask runs there.
     */
    private Handler handler = new Handler();
    private Runnable autoCloseTask = new Runnable() {
        @Override
        public void run() {
            reload();
        }
    };

    private ProfileDetails profile;
    private ImageView avatarView;

    @Override
    protected void onSessionReady(Bundle savedInstanceState, final ProfileSession session) {
        // If the activity is already finishing when the session arrives, no layout is set and no
        // close timer is posted.
        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.activity_voip_closing);

        try {
            VoipClosingIntent callIntent = new VoipClosingIntent(getIntent());
            profile = callIntent.getUser();
            String text = callIntent.getText();

            TextView nameText = (TextView) findViewById(R.id.txtName);
            TextView infoText = (TextView) findViewById(R.id.txtInfo);
            avatarView = (ImageView)findViewById(R.id.imgAva);

            assert nameText != null;
            nameText.setText(ProfileNameResolver.resolveDisplayName(profile, getProfileSession()));
            assert infoText != null;
            infoText.setText(text);
            // Flag 128 together with getStLong() being false shows the bundled banned-avatar
            // drawable; otherwise the avatar URL is resolved through the session's data scope
            // lookup and loaded.
            if (ProfileHelper.hasFlagsAs((HasProfileType) profile, 128)
                    && !AppConfig.getInstance().getLocalSettings().getStLong())
                ImageLoaderHelper.setResourceImage(avatarView, R.drawable.ic_user_avatar_banned);
            else {
                ImageLoaderHelper.displayUrl(getProfileSession().getDataScopeLookup().getUrl(profile.getAvatarUrl()), avatarView);
            }
            getProfile12();
        } catch (Exception e) {
            // Any failure while reading the intent or filling the views is logged and closes the
            // screen at once, so a half-filled screen is not left open.
            AppLogger.logThrowable(e);
            reload();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed by returning true and routed through reload(), so the pending
            // auto-close is cancelled rather than firing after finish.
            reload();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void reload() {
        // Removing the callback first means the delayed task cannot run reload() again after a
        // manual close.
        onSettings();

        // The guard stops finish() from being called a second time when reload() runs while the
        // activity is already finishing.
        if (!isFinishing())
            finish();
    }

    // closes the screen automatically after two seconds
    private void getProfile12() {
        handler.postDelayed(autoCloseTask, 2000);
    }

    private void onSettings() {
        handler.removeCallbacks(autoCloseTask);
    }
}
