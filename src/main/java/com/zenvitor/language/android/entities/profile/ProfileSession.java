package com.zenvitor.language.android.entities.profile;

import com.zenvitor.chat.dispatch.ChatModule;
import com.zenvitor.language.android.core.AppContext;
import com.zenvitor.language.android.core.ChatFacade;
import com.zenvitor.language.android.core.DialogHost;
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
import com.zenvitor.language.android.help_classes.endpoints.EndpointState;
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
        return getProfileDataAccess();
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

    DialogHost getDialogHost();

    ProfileHub getProfileHub();

    LastSeenTracker getLastSeenTracker();

    MomentChatConnection getMomentChatConnection();

    MomentCache getMomentCache();

    MediaServerCache getMediaCache();

    DeleteFilesTask getDeleteFilesTask();

    UploadQueue getUploadQueue();

    LongCounter getCounter();

    DataRepository getDataRepository();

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

    EndpointState getEndpointState();

    @Override
    String getUserId();

    void setLastTime(long lastTime);

    @Override
    ProfileInfo getProfileInfo();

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

    ProfileDataAccess2 getProfileDataAccess();

    ProfilePaths getProfilePaths();

    PayloadManager getPayloadManager();

    boolean isOnline();

    ProfileRequests getProfileRequests();

    RetryPolicy getRetryPolicy();

    ChatModule getChatModule();
}
