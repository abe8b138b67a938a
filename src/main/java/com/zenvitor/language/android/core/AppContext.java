package com.zenvitor.language.android.core;

import com.zenvitor.language.android.help_classes.endpoints.ApiEndpoints;
import com.zenvitor.language.android.help_classes.endpoints.EndpointConfig;
import com.zenvitor.language.android.help_classes.endpoints.ServerEndpoints;
import com.zenvitor.language.android.help_classes.endpoints.VocabApi;

/**
 * Full context for a signed-in profile. OfflineFacade implements only the ContextBase part.
 */
public interface AppContext extends ContextBase {
    int getScore();

    int getLevel();

    String getUserName();

    String getUserEmail();

    String getUserPhone();

    @Override
    ApiEndpoints getApiEndpoints();


    ServerEndpoints getServerEndpoints();

    VocabApi getVocabApi();

    EndpointConfig getEndpointConfig();

    String getTranslator();

    /**
     * The signed-in user's id, sent in the UserId header.
     */
    String getUserId();

    /**
     * The token of the last login, sent in the Authorization header.
     */
    String getAuthToken();

    default String getAuthorization() {
        return getAuthToken();
    }

    /**
     * The id of the center whose endpoints the profile uses, sent in the EndpointID header.
     */
    default int getEndpointId() {
        return getEndpointConfig().getStorageEndpointNumber();
    }
}
