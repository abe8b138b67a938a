/*
 * Builds and reads the launch intent for ActivityTalking, carrying call settings and the other
 * user as extras. When unset, the camera, mic and speaker flags read true, the incoming flag reads
 * false and the numbers read 0. The user is stored as its string form and parsed back by getUser,
 * which returns null on failure.
 */
package com.zenvitor.language.android.intents;

import android.content.Context;
import android.content.Intent;

import com.zenvitor.android.common.intents.IntentLauncher;
import com.zenvitor.language.android.agora.ActivityTalking;
import com.zenvitor.language.android.entities.profile.ProfileDetails;
import com.zenvitor.language.android.entities.profile.ProfileFactory;
import com.zenvitor.language.android.help_classes.AppLogger;

public class TalkingIntent extends IntentLauncher {

	public TalkingIntent(Context context) {
		super(context);
	}

    public TalkingIntent(Intent intent) {
        super(intent);
    }

    @Override
    protected Class getActivityClass() {
        return ActivityTalking.class;
    }

    @Override
    public String getAction() {
        return null;
    }

    public void setTalkType(int value) {
        getLaunchIntent().putExtra("talkType", value);
    }
    public int getTalkType() {
        // Defaults to 0, while RingingIntent defaults the same key to 2.
        return getLaunchIntent().getIntExtra("talkType", 0);
    }

    public void setFriendTalkType(int value) {
        getLaunchIntent().putExtra("friendTalkType", value);
    }
    public int getFriendTalkType() {
        return getLaunchIntent().getIntExtra("friendTalkType", 0);
    }

    public void setFacingCam(boolean value) {
        getLaunchIntent().putExtra("isFacingCam", value);
    }
    public boolean isFacingCam() {
        // Defaults to true, so the camera choice stays on unless turned off.
        return getLaunchIntent().getBooleanExtra("isFacingCam", true);
    }

    public void setMicEnabled(boolean value) {
        getLaunchIntent().putExtra("isMicEnabled", value);
    }
    public boolean isMicEnabled() {
        return getLaunchIntent().getBooleanExtra("isMicEnabled", true);
    }

    public void setIncomingCall(boolean value) {
        getLaunchIntent().putExtra("isIncomingCall", value);
    }
    public boolean isIncomingCall() {
        return getLaunchIntent().getBooleanExtra("isIncomingCall", false);
    }

    public void setSpeakerOut(boolean value) {
        // The setter and getter share the key "isSpeackerOut"; anything else reading this extra
        // must use that exact spelling.
        getLaunchIntent().putExtra("isSpeackerOut", value);
    }
    public boolean isSpeakerOut() {
        // Defaults to true when never set.
        return getLaunchIntent().getBooleanExtra("isSpeackerOut", true);
    }

    public void setGuid(String value) {
        getLaunchIntent().putExtra("guid", value);
    }
    public String getGuid() {
        return getLaunchIntent().getStringExtra("guid");
    }

    public void setLimit(int limit) {
        getLaunchIntent().putExtra("limit", limit);
    }

    public Integer getLimit() {
        // Boxed from an int read, so never null; an absent limit gives 0.
        return getLaunchIntent().getIntExtra("limit", 0);
    }

    public void setChatId(int value) {
        getLaunchIntent().putExtra("chatId", value);
    }
    public int getChatId() {
        return getLaunchIntent().getIntExtra("chatId", 0);
    }

    public void setUser(ProfileDetails value) {
        // A null user leaves any earlier User extra in place.
        if (value != null)
            getLaunchIntent().putExtra("User", value.toString());
    }
    public ProfileDetails getUser() {
        try {
            // Missing extras or an unparsable profile are logged and give null instead of an
            // exception.
            return ProfileFactory.parseProfile(getLaunchIntent().getExtras().getString("User"));
        } catch (Exception ex) {
            AppLogger.logThrowable(ex);
            return null;
        }
    }

}
