package com.zenvitor.language.android.entities.profile;

import com.zenvitor.android.common.content.text.ContentItem;
import com.zenvitor.language.android.analytics2.Analytics;
import com.zenvitor.language.android.chat.notify.ChatNotifier;
import com.zenvitor.language.android.help_classes.ProgramAccess;

import java.util.HashMap;
import java.util.Map;

/**
 * The notification services of one profile: the center that posts its chat notifications, the
 * cancel of a dismissed one, and the product tracking.
 */
public class ProfileServices {
    private final ProfileContext profile;

    ProfileServices(ProfileContext profile) {
        this.profile = profile;
    }

    /**
     * Posts this profile's chat notifications (a new one each call; it holds no state of its own).
     */
    public ChatNotifier getNotificationCenter() {
        return new ChatNotifier(ProgramAccess.getContext(), profile);
    }

    public ProfileServices getNotificationManager() {
        return this;
    }

    /**
     * A chat notification was dismissed: its entries up to id, of the channel type tag (1, 7 or
     * 10, see BaseChatNotification.getDefaultSoundUri), are marked as shown.
     */
    public void cancel(int tag, int id) {
        profile.getWebProvider().getWeb().onCounterChanged(tag, id);
    }

    public ProfileServices getProductTracker() {
        return this;
    }

    /**
     * Reports a product the user chose to install.
     */
    public void track(ContentItem content) {
        Map<String, String> params = new HashMap<>();
        params.put("Product", content.getTitle());
        Analytics.logEventWithParams("ProductInstall", params);
    }
}
