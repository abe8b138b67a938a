/*
 * Hands a listener to the profile's moment chat schedule so it can load the cached PlaceInfo for a
 * link id.
 */
package com.zenvitor.language.android.servers.chat;

import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.moment.contract.PlaceInfo;
import com.zenvitor.moment.contract.ResultCallback2;

public class ChatListeners {

    private static final ChatListeners instance = new ChatListeners();

    private ChatListeners() {
    }

    public static void addListener(ProfileSession profile, String linkId, ResultCallback2<PlaceInfo> listener) {
        // With no profile, nothing is loaded and the listener is never called.
        if (profile == null)
            return;
        profile.getMomentChatConnection().getSchedule().loadCached(
linkId, listener);
    }
}
