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
     * The token of the open device session (the userToken of the session start), sent in the
     * SessionToken header.
     */
    String getSessionToken();

    /**
     * The AdvancedConnection header: 1 while the developer setting is on, else 0.
     */
    Integer getConnectionInfo();

    /**
     * This device's push token, sent as SessionToken when the session start carries headers.
     */
    String getDeviceToken();

    /**
     * The chat server token ("ct") of the chat session.
     */
    String getClientToken();

    default String getContentType() {
        return getClientToken();
    }

    /**
     * The id of the center whose endpoints the profile uses, sent in the EndpointID header.
     */
    default int getEndpointId() {
        return getEndpointConfig().getStorageEndpointNumber();
    }
}
