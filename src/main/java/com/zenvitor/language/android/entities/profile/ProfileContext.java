package com.zenvitor.language.android.entities.profile;

import com.zenvitor.language.android.core.AppContext;
import com.zenvitor.language.android.core.LocalStore;
import com.zenvitor.language.android.core.TaskServices;
import com.zenvitor.language.android.core.WebProvider;
import com.zenvitor.language.android.data_access_layer.databases.DatabaseProvider;
import com.zenvitor.language.android.help_classes.endpoints.EndpointConfig;
import com.zenvitor.language.android.help_classes.endpoints.EndpointSet;

/**
 * Entry point to the services tied to one user's profile: storage, web, endpoints, tasks and
 * broadcasts. Implementations may return null for parts they do not support.
 */
public interface ProfileContext {
    String getUserId();

    DatabaseProvider getDatabaseProvider();

    ProfileDataSource getDataSource();

    WebProvider getWebProvider();

    ProfileInfo getProfileInfo();

    EndpointConfig getEndpointConfig();

    LocalStore getLocalStore();

    TaskServices getTaskServices();

    boolean isEnabled();

    EndpointSet getEndpointSet();

    AppContext getAppContext();

    ProfileBroadcaster getBroadcaster();

    default boolean isInactive() {
        return !isEnabled();
    }

    /** The language the user's texts are shown in (LanguageHelper.resolveLanguage). */
    default String getLanguage() {
        return com.zenvitor.language.android.help_classes.LanguageHelper.resolveLanguage(this);
    }

    /** The notification services of this profile. */
    default ProfileServices getServices() {
        return new ProfileServices(this);
    }

    /** Resolves image paths (avatars, photos) to this profile's file URLs. */
    default com.zenvitor.language.android.help_classes.cache.ProfileUrlBuilder getImageCache() {
        return new com.zenvitor.language.android.help_classes.cache.ProfileUrlBuilder(this);
    }

    /** The profile whose role picks the main screen's first tab (MainActivity.tagForRole). */
    default ProfileInfo getRole() {
        return getProfileInfo();
    }

    /** The account's own settings (user id, profile id, flags), kept with its preferences. */
    IAccountSettings getSettings();

    /** Where a text push stores its request-work value: this user's preferences. */
    default com.zenvitor.language.android.help_classes.endpoints.AppPreferences getWorkState() {
        return ProfileHelper2.createSessionKey(getUserId());
    }
}
