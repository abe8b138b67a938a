/*
 * Process-wide singleton that owns the shared services and the current central profile. init must
 * run before any static helper, because getInstance returns whatever init last stored and is null
 * before that. The constructor builds each service with this registry as its hub, then builds the
 * URL provider from the profile. The profile lives in an AtomicReference, and every change to it
 * is followed by a new ServerUrlProvider, so getCache matches the current profile.
 */
package com.zenvitor.language.android.servers;

import android.content.Context;

import com.zenvitor.android.common.help_classes.config.ServerConfig;
import com.zenvitor.language.android.core.MainHandler;
import com.zenvitor.language.android.core.TaskScheduler;
import com.zenvitor.language.android.chatitem.CentralPronunciation;
import com.zenvitor.language.android.help_classes.LiveLabels;
import com.zenvitor.language.android.help_classes.cache.DataCache;
import com.zenvitor.language.android.help_classes.cache.DataRepository;
import com.zenvitor.language.android.help_classes.cache.DataScope;
import com.zenvitor.language.android.help_classes.cache.ServerUrlProvider;
import com.zenvitor.language.android.help_classes.endpoints.ApiEndpoints;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.help_classes.endpoints.EndpointConfig;
import com.zenvitor.language.android.tasks.config.ApiRequestDispatcher;
import com.zenvitor.language.android.tasks.config.ResultCallback2;
import com.zenvitor.language.android.servers.notifications.NotificationDispatcher;
import com.zenvitor.language.android.servers.notifications.NotificationListener;
import com.zenvitor.language.android.servers.session.SessionController;

import java.util.concurrent.atomic.AtomicReference;

public class ServerRegistry implements ServerHub {
    private static ServerRegistry instance;

    private NotificationListener notifications;
    private SessionController sessions;
    private RequestExecutor requests;
    private ResultCallback2 translations;
    private DataRepository helper;
    private TaskScheduler storage;
    private DataScope cache;
    private BeProvider provider;
    private Settings2 settings;
    /**
     * Holds the current profile; it is read without locking and created at most once through
     * loadProfile.
     */
    private final AtomicReference<CentralPronunciation> profileRef = new AtomicReference<>();

    private ServerRegistry(Context context) {
        this.notifications = new NotificationDispatcher(context, this);
        this.sessions = new com.zenvitor.language.android.servers.web.notify.SessionController(context, this);
        this.requests = new RequestServer(context, this);
        this.translations = new ApiRequestDispatcher(context, this);
        this.helper = new DataCache(context, this);
        this.storage = new MainHandler();
        this.provider = new BeServer(context, this);
        this.settings = new SettingsServer(context, this);
        // Built last because it needs the profile, which loadProfile creates from the stored
        // central endpoint on the first call.
        this.cache = new ServerUrlProvider(loadProfile());
    }

    public static void init(Context context) {
        // Calling init again replaces every service and the profile reference with new ones.
        instance = new ServerRegistry(context);
    }

    public static ServerRegistry getInstance() {
        return instance;
    }

    @Override
    public NotificationListener getNotifications() {
        return notifications;
    }

    @Override
    public SessionController getSessions() {
        return sessions;
    }

    @Override
    public RequestExecutor getRequests() {
        return requests;
    }

    @Override
    public ResultCallback2 getTranslations() {
        return translations;
    }

    @Override
    public DataRepository getHelper() {
        return helper;
    }

    @Override
    public Settings2 getSettings() {
        return settings;
    }

    @Override
    public TaskScheduler getStorage() {
        return storage;
    }

    public static BeProvider getProvider() {
        return getInstance().provider;
    }

    /**
     * Double-checked creation: the lock on profileRef makes concurrent first callers build one
     * profile from AppConfig's central endpoint. Later calls return the stored profile without
     * locking.
     */
    private CentralPronunciation loadProfile() {
        CentralPronunciation profile = profileRef.get();
        if (profile == null) {
            synchronized (profileRef) {
                profile = profileRef.get();
                if (profile == null) {
                    AppConfig config = AppConfig.getInstance();
                    profile = new CentralPronunciation();
                    profile.updateFrom(new ServerConfig(config.getCentralEndpoint()));
                    profileRef.set(profile);
                }
            }
        }
        return profile;
    }

    /**
     * A valid profile replaces the current one, rebuilds the URL provider and stores its central
     * server address in AppConfig. An invalid one leaves the profile as it is and clears the
     * stored user id.
     */
    public void setProfile(CentralPronunciation profile) {
        if (profile.isValid()) {
            profileRef.set(profile);
            getInstance().cache = new ServerUrlProvider(profile);
            AppConfig.getInstance().setCentralEndpoint(profile.getResult().getCentralServer().getAddress());
        } else {
            AppConfig.getInstance().setUserId("");
        }
    }

    /**
     * Returns the profile's describe text. A null profile gives the schema-version label when
     * isDefaultReturned is true, and null otherwise.
     */
    public static String getProfileToken(boolean isDefaultReturned) {
        CentralPronunciation profile = getInstance().loadProfile();
        if (profile == null && isDefaultReturned)
            return LiveLabels.getLabel(AppConfig.getInstance().getSchemaVersion());
        return profile == null ? null : profile.describe();
    }

    /**
     * Edits the current profile's endpoints in place, then rebuilds the URL provider so that it
     * sees the new config.
     */
    public static void applyProfileEdit(EndpointConfig config) {
        CentralPronunciation profile = getInstance().loadProfile();
        if (profile != null) {
            profile.getResult().applyConfig(config);
            getInstance().cache = new ServerUrlProvider(profile);
        }
    }

    /**
     * isLoggedIn and isPremium test the same profile: hasData for the first and hasExtra for the
     * second.
     */
    public static boolean isLoggedIn() {
        CentralPronunciation profile = getInstance().loadProfile();
        return profile != null && profile.hasData();
    }

    public static boolean isPremium() {
        CentralPronunciation profile = getInstance().loadProfile();
        return profile != null && profile.hasExtra();
    }

    public static DataScope getCache() {
        return getInstance().cache;
    }

    public static ApiEndpoints getProfileSettings() {
        return getInstance().loadProfile().getResult();
    }

}
