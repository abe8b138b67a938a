package com.zenvitor.language.android.entities.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.ProgramAccess;

import java.util.ArrayList;
import java.util.Collection;

public class ProfileBroadcaster {
    private ProfileContext context;

    ProfileBroadcaster(ProfileContext context) {
        this.context = context;
    }

    /**
     * Any number other than 1 is ignored.
     */
    public void onAction(int number) {
        // Action 1 refreshes the cached account and announces the update
        if (number == 1) {
            broadcastAccountUpdated();
        }
    }

    public ProfileContext getContext() {
        return context;
    }

    /**
     * The user's own profile is reloaded into the cache before the broadcast, so receivers read
     * fresh data. Any exception is logged, and in that case no broadcast is sent.
     */
    private void broadcastAccountUpdated() {
        try {
            ArrayList<String> ids = new ArrayList<>(1);
            ProfileContext ac = getContext();
            ids.add(ac.getUserId());
            // The returned value is not used; the call is made only for its effect on the cache.
            ac.getDataSource().getUserProfileCache().getProfiles((Collection<String>) ids);
            Bundle data = new Bundle();
            data.putString("UserId", ac.getUserId());
            this.sendBroadcast("ActionAccountUpdated", data);
        } catch (Exception ex) {
            AppLogger.logThrowable(ex);
        }
    }

    private void sendBroadcast(String action, Bundle extras) {
        Intent intent = new Intent(action);
        intent.putExtras(extras);
        LocalBroadcastManager.getInstance(ProgramAccess.getProgramController()).sendBroadcast(intent);
    }

}
