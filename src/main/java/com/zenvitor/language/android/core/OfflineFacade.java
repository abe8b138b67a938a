/*
 * Context that never reports authorization and takes its endpoints from ServerRegistry's profile
 * settings, the same source ProfileFacade uses.
 */
package com.zenvitor.language.android.core;

import com.zenvitor.language.android.help_classes.endpoints.ApiEndpoints;
import com.zenvitor.language.android.servers.ServerRegistry;

public class OfflineFacade implements ContextBase {
    @Override
    public boolean isAuthorized() {
        return false;
    }

    @Override
    public ApiEndpoints getApiEndpoints() {
        return ServerRegistry.getProfileSettings();
    }
}
