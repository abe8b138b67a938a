/*
 * Answers the AppContext queries for one profile session: user fields come from the session's
 * profile info, with 0 or an empty string when it is missing, tokens from the session and its
 * preferences, and endpoints from the session's endpoint config. API endpoints, the connection
 * flag and the device token come from process-wide singletons instead of the session.
 */
package com.zenvitor.language.android.core;

import com.zenvitor.language.android.entities.profile.PhoneInfo;

import com.zenvitor.language.android.entities.profile.ProfileInfo;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.endpoints.ApiEndpoints;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.help_classes.endpoints.EndpointConfig;
import com.zenvitor.language.android.help_classes.endpoints.ServerEndpoints;
import com.zenvitor.language.android.help_classes.endpoints.VocabApi;
import com.zenvitor.language.android.servers.ServerRegistry;
import com.zenvitor.language.android.servers.session.PushTokenManager;

/**
 * AppContext backed by a session. The session must be non-null.
 */
public class ProfileFacade implements AppContext {
    private final ProfileSession session;

    public ProfileFacade(ProfileSession profile) {
        session = profile;
    }

    @Override
    public boolean isAuthorized() {
        // A session counts as authorized once it holds a sign-in authorization.
        return !android.text.TextUtils.isEmpty(session.getAuthToken());
    }

    @Override
    public ApiEndpoints getApiEndpoints() {
        // Ignores the session, so every profile and OfflineFacade draw on the same source.
        return ServerRegistry.getProfileSettings();
    }

    @Override
    public ServerEndpoints getServerEndpoints() {
        // Center endpoints come from the session's endpoint config, as do the storage configs
        // below.
        return getEndpointConfig().getCenterInfo();
    }

    @Override
    public EndpointConfig getEndpointConfig() {
        return session.getEndpointConfig();
    }

    public boolean isProfileComplete() {
        ProfileInfo profile = session.getProfileInfo();
        // False when the session has no profile info yet.
        return profile != null && profile.isComplete();
    }

    /**
     * VocabApi
     * */
    public VocabApi getVocabApi(boolean complete) {
        // The flag chooses which storage config the endpoint config returns; the no-argument form
        // passes whether the profile is complete.
        return getEndpointConfig().getStorageConfig(complete);
    }

    @Override
    public VocabApi getVocabApi() {
        return getVocabApi(isProfileComplete());
    }

    @Override
    public int getScore() {
        ProfileInfo profile = session.getProfileInfo();
        return  profile != null ? profile.getScore() : 0;
    }

    @Override
    public int getLevel() {
        ProfileInfo profile = session.getProfileInfo();
        return  profile != null ? profile.getLevel() : 0;
    }

    @Override
    public String getUserName() {
        ProfileInfo profile = session.getProfileInfo();
        return profile != null ? profile.getFirstName() : "";
    }

    @Override
    public String getUserEmail() {
        ProfileInfo profile = session.getProfileInfo();
        return profile != null ? profile.getEmail() : "";
    }

    @Override
    public String getUserPhone() {
        ProfileInfo profile = session.getProfileInfo();
        // Two null checks: missing profile info or missing phone info both give an empty string.
        PhoneInfo phone = profile != null ? profile.getPhoneInfo() : null;
        return phone != null ? phone.getNumber() : "";
    }

    @Override
    public String getTranslator() {
        // The language texts are translated into: the one the user's texts are shown in.
        return session.getLanguage();
    }

    @Override
    public String getUserId() {
        return session.getUserId();
    }

    @Override
    public String getAuthToken() {
        return session.getAuthToken();
    }

    @Override
    public String getSessionToken() {
        // Read from the session token stored in the session preferences, not from the session
        // object itself.
        return session.getPreferences().getSessionToken().getToken();
    }

    @Override
    public Integer getConnectionInfo() {
        // Boxed 1 when the advanced connection local setting is on, else 0; never null.
        return AppConfig.getInstance().getLocalSettings().isAdvancedConnection() ? 1 : 0;
    }

    @Override
    public String getDeviceToken() {
        // The same push token for every profile, taken from the PushTokenManager singleton.
        return PushTokenManager.getInstance().getToken();
    }

    @Override
    public String getClientToken() {
        // Taken from the API settings kept in the session preferences.
        return session.getPreferences().getApiSettings().getToken();
    }
}
