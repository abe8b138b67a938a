/*
 * Builds and reads the launch intent for ActivityRinging, carrying call details as extras. The
 * user profile is stored as its string form and parsed back on read; getUser returns null instead
 * of throwing when that fails.
 */
package com.zenvitor.language.android.intents;

import android.content.Context;
import android.content.Intent;

import com.zenvitor.android.common.intents.IntentLauncher;
import com.zenvitor.language.android.agora.ActivityRinging;
import com.zenvitor.language.android.entities.profile.ProfileDetails;
import com.zenvitor.language.android.entities.profile.ProfileFactory;
import com.zenvitor.language.android.help_classes.AppLogger;

public class RingingIntent extends IntentLauncher {

    public RingingIntent(Context context) {
        super(context);
    }

    public RingingIntent(Intent intent) {
        super(intent);
    }

    @Override
    protected Class getActivityClass() {
        return ActivityRinging.class;
    }

    @Override
    public String getAction() {
        return null;
    }

    public void setTalkType(int value) {
        getLaunchIntent().putExtra("talkType", value);
    }
    public int getTalkType() {
        // Defaults to 2 when unset, while TalkingIntent defaults talkType to 0.
        return getLaunchIntent().getIntExtra("talkType", 2);
    }


    public void setGuid(String value) {
        getLaunchIntent().putExtra("guid", value);
    }
    public String getGuid() {
        return getLaunchIntent().getStringExtra("guid");
    }

    public void setChatId(int value) {
        getLaunchIntent().putExtra("chatId", value);
    }
    public int getChatId() {
        // Absent chat id reads as 0.
        return getLaunchIntent().getIntExtra("chatId", 0);
    }

    public void setIncoming(boolean value) {
        getLaunchIntent().putExtra("isIncoming", value);
    }
    public boolean isIncoming() {
        return getLaunchIntent().getBooleanExtra("isIncoming", false);
    }

    public void setUser(ProfileDetails value) {
        // A null user is skipped, so any User already on the intent stays.
        if (value != null)
            getLaunchIntent().putExtra("User", value.toString());
    }
    public ProfileDetails getUser() {
        try {
            // A missing extras bundle or a parse failure lands in the catch; the exception is
            // logged and the caller gets null.
            return ProfileFactory.parseProfile(getLaunchIntent().getExtras().getString("User"));
        } catch (Exception ex) {
            AppLogger.logThrowable(ex);
            return null;
        }
    }

    public void setLimit(int limit) {
        getLaunchIntent().putExtra("limit", limit);
    }

    public Integer getLimit() {
        // Boxed from an int read, so it is never null; an absent limit gives 0.
        return getLaunchIntent().getIntExtra("limit", 0);
    }
}
