/*
 * Per-profile holder of web helpers, all built from one profile session.
 */
package com.zenvitor.language.android.core;

import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.servers.web.notify.GooglePlaceSearch;
import com.zenvitor.language.android.servers.web.notify.ProductInstallManager;
import com.zenvitor.language.android.servers.web.notify.SyncManager;

/**
 * Adds three web helpers beside the inherited ChatNotifier. All four are created once per profile
 * and never replaced.
 */
public class WebFacade extends WebHolder {
    private final SyncManager fileWeb;
    private final ProductInstallManager pronWeb;
    private final GooglePlaceSearch authWeb;

    public WebFacade(ProfileSession profile) {
        // The superclass constructor creates the notifier first; the three helpers are then built
        // from the same session and, being final, are never reassigned.
        super(profile);
        fileWeb = new SyncManager(profile);
        pronWeb = new ProductInstallManager(profile);
        authWeb = new GooglePlaceSearch(profile);
    }

    /**
     * Each getter returns the instance built in the constructor, so it is never null.
     */
    public SyncManager getFileWeb() {
        return fileWeb;
    }

    public ProductInstallManager getPronWeb() {
        return pronWeb;
    }

    public GooglePlaceSearch getAuthWeb() {
        return authWeb;
    }
}
