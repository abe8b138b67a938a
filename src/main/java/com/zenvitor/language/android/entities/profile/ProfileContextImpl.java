/*
 * A per-user ProfileContext. The constructor builds the user's folders, the stores over them, a
 * repository over the stores, a service locator, a web holder and the user's preferences. The
 * endpoint config, task services and broadcaster are each created on first request and reused
 * afterwards. getProfileInfo looks the profile up through the repository on every call.
 */
package com.zenvitor.language.android.entities.profile;

import com.zenvitor.language.android.core.AppContext;
import com.zenvitor.language.android.core.LocalStore;
import com.zenvitor.language.android.core.ServiceLocator;
import com.zenvitor.language.android.core.TaskServices;
import com.zenvitor.language.android.core.WebHolder;
import com.zenvitor.language.android.core.WebProvider;
import com.zenvitor.language.android.data_access_layer.databases.DatabaseProvider;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.endpoints.AppPreferences;
import com.zenvitor.language.android.help_classes.endpoints.EndpointConfig;
import com.zenvitor.language.android.help_classes.endpoints.EndpointSet;

public class ProfileContextImpl implements ProfileContext {

    private EndpointConfig endpointConfig;
    private TaskServices taskServices;
    private ProfileBroadcaster broadcaster;
    private final ProfilePaths paths;
    private ProfileStores stores;
    private ProfileRepository repository;
    private String userId;
    private ServiceLocator serviceLocator;
    private WebHolder webHolder;
    private AppPreferences preferences;

    /**
     * Built in dependency order: the stores need the paths, and the repository needs the stores.
     */
    ProfileContextImpl(String userId) {
        // With index 4, buildFolderName gives the prefixed user name followed by "_4", because any
        // index above 0 adds the suffix.
        this.paths = new ProfilePaths(userId, 4);
        this.stores = new ProfileStores(this.paths);
        this.repository = new ProfileRepository(this, this.stores);
        this.userId = userId;
        this.serviceLocator = new ServiceLocator(this);
        this.webHolder = new WebHolder(this);
        this.preferences = ProfileHelper2.createSessionKey(userId);
    }

    @Override
    public DatabaseProvider getDatabaseProvider() {
        return stores;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public ProfileInfo getProfileInfo() {
        // Not cached: each call looks the user up again through the repository's data access.
        return repository.getDataAccess().findUserProfile(getUserId());
    }

    @Override
    public WebProvider getWebProvider() {
        return webHolder;
    }

    @Override
    public ProfileDataSource getDataSource() {
        return repository;
    }

    @Override
    public LocalStore getLocalStore() {
        return this.serviceLocator;
    }

    @Override
    public EndpointConfig getEndpointConfig() {
        // A parse failure is logged and null is returned; the field stays null, so the next call
        // tries to parse again.
        if (this.endpointConfig == null) {
            try {
                this.endpointConfig = EndpointConfig.parse(preferences.getEnvironment());
            } catch (Exception ex) {
                AppLogger.logThrowable(ex);
            }
        }

        return this.endpointConfig;
    }

    @Override
    public TaskServices getTaskServices() {
        // Created once, with the same paths instance the stores use.
        if (this.taskServices == null) {
            this.taskServices = new TaskServices(this, this.paths);
        }

        return this.taskServices;
    }

    @Override
    public ProfileBroadcaster getBroadcaster() {
        if (this.broadcaster == null) {
            this.broadcaster = new ProfileBroadcaster(this);
        }

        return this.broadcaster;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public AppContext getAppContext() {
        return null;
    }

    @Override
    public EndpointSet getEndpointSet() {
        return null;
    }

    /**
     * This user's preferences, bound to this context so they read its profile.
     */
    @Override
    public IAccountSettings getSettings() {
        // Binds the preferences to this context on every call and returns whatever setAccount
        // gives.
        return preferences.setAccount(this);
    }

}
