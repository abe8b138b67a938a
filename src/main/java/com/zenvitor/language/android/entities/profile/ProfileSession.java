package com.zenvitor.language.android.entities.profile;

import com.zenvitor.chat.dispatch.ChatModule;
import com.zenvitor.language.android.core.AppContext;
import com.zenvitor.language.android.core.ChatFacade;
import com.zenvitor.language.android.core.LongCounter;
import com.zenvitor.language.android.core.TaskServices;
import com.zenvitor.language.android.core.WebFacade;
import com.zenvitor.language.android.core.WebProvider;
import com.zenvitor.language.android.data_access_layer.databases.DatabaseProvider;
import com.zenvitor.language.android.entities.chat.bridge.ChatBridge;
import com.zenvitor.language.android.entities.translations.TranslationCache;
import com.zenvitor.language.android.entities.relations.RelationSyncManager;
import com.zenvitor.language.android.help_classes.AvatarController;
import com.zenvitor.language.android.help_classes.ChatSyncTracker;
import com.zenvitor.language.android.help_classes.MomentCache;
import com.zenvitor.language.android.help_classes.backoff.RetryPolicy;
import com.zenvitor.language.android.help_classes.cache.DataRepository;
import com.zenvitor.language.android.help_classes.cache.DataScopeLookup;
import com.zenvitor.language.android.help_classes.endpoints.EndpointConfig;
import com.zenvitor.language.android.help_classes.endpoints.AppPreferences;
import com.zenvitor.language.android.help_classes.files.DeleteFilesTask;
import com.zenvitor.language.android.presence.LastSeenTracker;
import com.zenvitor.language.android.moments.MomentChatConnection;
import com.zenvitor.language.android.payload.PayloadManager;
import com.zenvitor.language.android.servers.central.ProductSearcher;
import com.zenvitor.language.android.servers.central.cache.MediaServerCache;
import com.zenvitor.language.android.servers.central.cache.UploadQueue;
import com.zenvitor.language.android.servers.chat.a.MessageStore;
import com.zenvitor.language.android.servers.chat.lesson.favorites.PhraseCache;
import com.zenvitor.language.android.servers.session.connection.SessionTaskBase;
import com.zenvitor.language.android.servers.web.ProfileRequests;
import com.zenvitor.moment.cache.KeyValueStore;

/**
 * Full session for a profile. It adds chat, media, cache, sync and request services to
 * ProfileContext. The default methods below route the context accessors through session getters,
 * so implementers supply only getWebFacade and getProfileDataAccess.
 */
public interface ProfileSession extends ProfileContext, Editable2, KeyValueStore {
    @Override
    default WebProvider getWebProvider() {
        return getWebFacade();
    }

    @Override
    default ProfileDataSource getDataSource() {
        return getDataAccess();
    }

    SessionTaskBase getSessionTask();
    WebFacade getWebFacade();
    ProductSearcher getProductSearcher();

    TranslationCache getTranslationCache();
    AvatarController getAvatarController();

    PhraseCache getPhraseCache();

    long getStartTime();

    long getLastTime();

    MessageStore getMessageStore();

    ChatBridge getChatBridge();

    ChatFacade getChatFacade();

    ProfileHub getProfileHub();

    LastSeenTracker getLastSeenTracker();

    MomentChatConnection getMomentChatConnection();

    MomentCache getMomentCache();

    MediaServerCache getMediaCache();

    DeleteFilesTask getDeleteFilesTask();

    UploadQueue getUploadQueue();

    LongCounter getCounter();

    DataRepository getDataRepository();

    /**
     * Handler of the main thread: work posted here runs on the UI thread.
     */
    android.os.Handler getHandler();

    // Other names the callers use for the session's shared data repository (languages,
    // countries, interests).
    default DataRepository getRepository() {
        return getDataRepository();
    }

    default DataRepository getDataGate() {
        return getDataRepository();
    }

    default DataRepository getLanguageRepository() {
        return getDataRepository();
    }

    default DataRepository getLanguageRegistry() {
        return getDataRepository();
    }

    default DataRepository getLanguageDirectory() {
        return getDataRepository();
    }

    default DataRepository getWebCache() {
        return getDataRepository();
    }

    default DataRepository getWebServer() {
        return getDataRepository();
    }

    default DataRepository getCountryData() {
        return getDataRepository();
    }

    default DataRepository getServerInfo() {
        return getDataRepository();
    }

    default DataRepository getSearchSettings() {
        return getDataRepository();
    }

    /**
     * The context the session's requests are built with.
     */
    default AppContext getRequestContext() {
        return getAppContext();
    }

    default AppContext getApiContext() {
        return getAppContext();
    }

    /**
     * Where the session's callbacks run: the main thread.
     */
    default android.os.Handler getTaskExecutor() {
        return getHandler();
    }

    DataScopeLookup getDataScopeLookup();

    /**
     * Redeclared from ProfileContext with the same signature; the contract is unchanged.
     */
    @Override
    DatabaseProvider getDatabaseProvider();

    /**
     * Pairs with getStartTime, as setLastTime pairs with getLastTime.
     */
    void setStartTime(long time);

    boolean applyEndpointConfig(EndpointConfig config);

    @Override
    String getUserId();

    void setLastTime(long lastTime);

    @Override
    ProfileInfo getProfileInfo();

    UserProfile getCurrentProfile();

    /**
     * Runs tasks on the main thread.
     */
    com.zenvitor.language.android.core.TaskScheduler getMainHandler();

    /**
     * A new unique file name (without extension) for this user's files.
     */
    String getBaseFileName();

    /**
     * Listeners told when a profile value changes (for example a new nickname).
     */
    ProfileSync getProfileListeners();

    com.zenvitor.language.android.help_classes.endpoints.ConversationPreferences getConversationPrefs();

    RelationSyncManager getRelationSync();

    @Override
    AppContext getAppContext();

    @Override
    EndpointConfig getEndpointConfig();

    @Override
    TaskServices getTaskServices();

    ChatSyncTracker getChatSyncTracker();

    String getAuthToken();

    AppPreferences getPreferences();

    ProfileDataAccess2 getDataAccess();

    ProfilePaths getProfilePaths();

    PayloadManager getPayloadManager();

    boolean isOnline();

    ProfileRequests getProfileRequests();

    RetryPolicy getRetryPolicy();

    ChatModule getChatModule();
}
