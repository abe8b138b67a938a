/*
 * Builds and reads the launch intent for ActivityVoipClosing, carrying a text and the other user
 * as extras. The user is stored in string form and parsed back by getUser.
 */
package com.zenvitor.language.android.intents;

import android.content.Context;
import android.content.Intent;

import com.zenvitor.android.common.intents.IntentLauncher;
import com.zenvitor.language.android.agora.ActivityVoipClosing;
import com.zenvitor.language.android.entities.profile.ProfileDetails;
import com.zenvitor.language.android.entities.profile.ProfileFactory;
import com.zenvitor.language.android.help_classes.AppLogger;

public class VoipClosingIntent extends IntentLauncher {

    public VoipClosingIntent(Context context) {
		super(context);
	}

    public VoipClosingIntent(Intent intent) {
        super(intent);
    }

	@Override
	protected Class getActivityClass() {
		return ActivityVoipClosing.class;
	}

	@Override
	public String getAction() { return null; }

    public void setText(String value) {
        getLaunchIntent().putExtra("text", value);
    }
    public String getText() {
        return getLaunchIntent().getStringExtra("text");
    }

    public void setUser(ProfileDetails value) {
        // A null user is skipped, keeping any earlier User extra.
        if (value != null)
            getLaunchIntent().putExtra("User", value.toString());
    }
    public ProfileDetails getUser() {
        try {
            // With no extras or an unparsable profile the exception is logged and null is
            // returned.
            return ProfileFactory.parseProfile(getLaunchIntent().getExtras().getString("User"));
        } catch (Exception ex) {
            AppLogger.logThrowable(ex);
            return null;
        }
    }

}
