package com.zenvitor.language.android.core;

import com.zenvitor.language.android.entities.profile.ProfileInfo;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.endpoints.ApiEndpoints;
import com.zenvitor.language.android.help_classes.endpoints.EndpointConfig;
import com.zenvitor.language.android.help_classes.endpoints.ServerEndpoints;
import com.zenvitor.language.android.help_classes.endpoints.ServiceApis;
import com.zenvitor.language.android.help_classes.endpoints.VocabApi;
import com.zenvitor.language.android.servers.ServerRegistry;

/**
 * AppContext backed by a session. The profile must be non-null because the constructor reads its
 * translator source at once.
 */
public class ProfileFacade implements AppContext {
    private final ProfileSession session;
    private final TranslatorHolder translatorHolder;

    public ProfileFacade(ProfileSession profile) {
        session = profile;
        translatorHolder = new ServiceApis(profile.getTranslatorSource());
    }

    @Override
    public boolean isAuthorized() {
        return session.isAuthorized();
    }

    @Override
    public ApiEndpoints getApiEndpoints() {
        // API endpoints come from the shared registry, not the session, so they are the same ones
        // OfflineFacade returns.
        return ServerRegistry.getProfileSettings();
    }

    @Override
    public TranslatorModel getTranslatorModel() {
        return translatorHolder.getTranslator();
    }

    @Override
    public ServerEndpoints getServerEndpoints() {
        return getEndpointConfig().getCenterInfo();
    }

    @Override
    public EndpointConfig getEndpointConfig() {
        return session.getEndpointConfig();
    }

    public boolean isProfileComplete() {
        return session.getProfileInfo().isComplete();
    }

    /**
     * VocabApi
     * */
    public VocabApi getVocabApi(boolean complete) {
        return getEndpointConfig().getStorageConfig(complete);
    }

    @Override
    public VocabApi getVocabApi() {
        // The storage config depends on profile completeness at call time, so the result can
        // change once the profile is completed.
        return getVocabApi(isProfileComplete());
    }

    @Override
    public int getScore() {
        // Score and level read 0 when the profile info is missing.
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
        return session.getPersonalInfo().getName().getValue();
    }

    @Override
    public String getUserEmail() {
        return session.getPersonalInfo().getEmail().getValue();
    }

    @Override
    public String getUserPhone() {
        return session.getAccount().getPhone();
    }

    @Override
    public String getTranslator() {
        return session.getTranslatorName();
    }

    @Override
    public String getUserId() {
        return session.getUserId();
    }

    @Override
    public String getAuthToken() {
        return session.getAuthToken();
    }
}
