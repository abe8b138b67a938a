package com.zenvitor.language.android.servers.session.connection;

import com.zenvitor.language.android.data_access_layer.data.models.UserData;
import com.zenvitor.language.android.data_access_layer.data.repository.DataStore;
import com.zenvitor.language.android.entities.profile.ProfileInfo;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;

import org.json.JSONObject;

/**
 * Keeps the profile an opened session returned as the stored user row: its user id, the user
 * signed in before and the profile's extras as JSON text.
 */
class ProfileStorage {

    /**
     * A session without profile data leaves the stored user as it was. The write runs on the
     * store's disk thread.
     */
    static void fetchProfile(ProfileInfo profile, DataStore store) {
        if (profile == null || store == null)
            return;
        UserData user = new UserData(profile.getUserId(), AppConfig.getInstance().getLastUserId(), System.currentTimeMillis());
        JSONObject extras = profile.getExtras();
        user.data = extras != null ? extras.toString() : null;
        store.saveUser(user, null);
    }
}
