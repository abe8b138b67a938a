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

    com.zenvitor.language.android.servers.central.clients.CentralEventsClient getCentralEvents();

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

    // Other names the callers use for the signed-in user's profile.
    default UserProfile getUser() {
        return getCurrentProfile();
    }

    default UserProfile getProfile() {
        return getCurrentProfile();
    }

    default UserProfile getProfileDetails() {
        return getCurrentProfile();
    }

    default UserProfile getDetails() {
        return getCurrentProfile();
    }

    default UserProfile getInfo() {
        return getCurrentProfile();
    }

    default UserProfile getBasics() {
        return getCurrentProfile();
    }

    default UserProfile getAccount() {
        return getCurrentProfile();
    }

    default UserProfile getPersonalInfo() {
        return getCurrentProfile();
    }

    /**
     * True when the signed-in user holds an administrator role.
     */
    default boolean isAdmin() {
        UserProfile profile = getCurrentProfile();
        return profile != null && profile.getAdmin() != 0;
    }

    // Other names the callers use for the user id.
    default String getUserKey() {
        return getUserId();
    }

    default String getCurrentUserId() {
        return getUserId();
    }

    default String getKey() {
        return getUserId();
    }

    default String getAccountId() {
        return getUserId();
    }

    /**
     * The signed-in user's login name.
     */
    default String getUserName() {
        return getLogin();
    }

    default String getToken() {
        return getAuthToken();
    }

    // Other names the callers use for the shared catalog of languages and countries.
    default DataRepository getLanguages() {
        return getDataRepository();
    }

    default DataRepository getDictionary() {
        return getDataRepository();
    }

    default DataRepository getLanguageCatalog() {
        return getDataRepository();
    }

    default DataRepository getCountries() {
        return getDataRepository();
    }

    default DataRepository getCountryDirectory() {
        return getDataRepository();
    }

    default DataRepository getCountryCatalog() {
        return getDataRepository();
    }

    default DataRepository getLanguageData() {
        return getDataRepository();
    }

    default DataRepository getLanguageStore() {
        return getDataRepository();
    }

    // Other names the callers use for the profile's DAOs.
    default ProfileDataAccess2 getRepositories() {
        return getDataAccess();
    }

    default ProfileDataAccess2 getDatabase() {
        return getDataAccess();
    }

    default ProfileDataAccess2 getDaos() {
        return getDataAccess();
    }

    /**
     * The user's folders. The DAOs are under getDataAccess.
     */
    default ProfilePaths getStorage() {
        return getProfilePaths();
    }

    /**
     * The limits the settings screens check (the minimum date of a pending email), kept in the
     * preferences.
     */
    default AppPreferences getPolicy() {
        return getPreferences();
    }

    /**
     * The user's own settings, kept in the preferences.
     */
    default AppPreferences getSettings() {
        return getPreferences();
    }

    /**
     * Holds the phone attach controller.
     */
    default ProfileHub getPhoneModule() {
        return getProfileHub();
    }

    default AppContext getContextBase() {
        return getAppContext();
    }

    default DatabaseProvider getDatabaseContext() {
        return getDatabaseProvider();
    }

    default ProfileDataAccess2 getUserData() {
        return getDataAccess();
    }

    default com.zenvitor.language.android.ProgramController getProgramController() {
        return com.zenvitor.language.android.help_classes.ProgramAccess.getProgramController();
    }

    // Named values (see KeyValueStore).
    default void putValue(String name, String value) {
        put(name, value);
    }

    default String getValue(String name) {
        return get(name);
    }

    /**
     * Cached profiles of other users (dynamic data).
     */
    com.zenvitor.language.android.entities.profile.cache.ProfileStore getProfileStore();

    default ProductSearcher getProductManager() {
        return getProductSearcher();
    }

    default DataRepository getLanguageList() {
        return getDataRepository();
    }

    // The context the session's requests authorize with.
    default AppContext getConfig() {
        return getAppContext();
    }

    default AppContext getCredentials() {
        return getAppContext();
    }

    default ProfileDataAccess2 getManagers() {
        return getDataAccess();
    }

    default ProfileDataAccess2 getProfileManager() {
        return getDataAccess();
    }

    // The session itself holds the chat module and the message store.
    default ProfileSession getChatServices() {
        return this;
    }

    default ProfileSession getMessaging() {
        return this;
    }

    default ProfilePaths getMedia() {
        return getProfilePaths();
    }

    default ProfilePaths getFolders() {
        return getProfilePaths();
    }

    default DataRepository getReferenceData() {
        return getDataRepository();
    }

    default DataRepository getCountryList() {
        return getDataRepository();
    }

    default KeyValueStore getKeyValueStore() {
        return this;
    }

    /**
     * The signed-in user's profile, read for its role flags.
     */
    default ProfileInfo getFlags() {
        return getProfileInfo();
    }

    default String getLogin() {
        UserProfile profile = getCurrentProfile();
        return profile == null ? null : profile.getLogin();
    }

    // The cached search filters (find pals, moments feeds).
    default MomentCache getFilterCache() {
        return getMomentCache();
    }

    default MomentCache getFilters() {
        return getMomentCache();
    }

    default MomentCache getSearchHolder() {
        return getMomentCache();
    }

    default MomentCache getFilterStorage() {
        return getMomentCache();
    }

    default UserProfile getAccountInfo() {
        return getCurrentProfile();
    }

    /**
     * The server endpoints of this session (base URL and the like).
     */
    default EndpointConfig getServer() {
        return getEndpointConfig();
    }

    default AppContext getAuth() {
        return getAppContext();
    }

    default AppContext getServerContext() {
        return getAppContext();
    }

    /**
     * Prefix for this user's temporary files: a new unique name each call.
     */
    default String getPrefix() {
        return getBaseFileName();
    }

    /**
     * Entries of the files cached from the server for this user.
     */
    com.zenvitor.language.android.core.CacheFactory getFileCache();

    /**
     * URLs of the files on the server, for this profile's cache setting.
     */
    default com.zenvitor.language.android.help_classes.endpoints.FileUrls getServerConfig() {
        ProfileInfo info = getProfileInfo();
        return getEndpointConfig().getFileUrls(info != null && info.isCacheEnabled());
    }

    // The phrasebook server client (phrasebooks, categories, phrases).
    default com.zenvitor.language.android.data_access_layer.phrases.PhraseRepository getPhraseService() {
        return getDataAccess().getPhraseRepository();
    }

    default com.zenvitor.language.android.data_access_layer.phrases.PhraseRepository getPhrasebookServer() {
        return getDataAccess().getPhraseRepository();
    }

    default com.zenvitor.language.android.data_access_layer.phrases.PhraseRepository getSearchService() {
        return getDataAccess().getPhraseRepository();
    }

    default DataRepository getWebService() {
        return getDataRepository();
    }

    // What the chat library asks of its host (see ChatBridge).
    default RetryPolicy getRequestCounter() {
        return getRetryPolicy();
    }

    default MomentChatConnection getIndexSetter() {
        return getMomentChatConnection();
    }

    /**
     * The signed-in user as a chat member.
     */
    default ProfileInfo getMemberRecord() {
        return getProfileInfo();
    }

    // The vocabulary lookups of the chat's translation panel.
    default ProfileRequests getVocabulary() {
        return getProfileRequests();
    }

    default ProfileRequests getVocabs() {
        return getProfileRequests();
    }

    // What resolves avatar paths to this profile's file URLs.
    default com.zenvitor.language.android.help_classes.cache.ProfileUrlBuilder getAvatarResolver() {
        return getImageCache();
    }

    default com.zenvitor.language.android.help_classes.cache.ProfileUrlBuilder getImageService() {
        return getImageCache();
    }

    default com.zenvitor.language.android.help_classes.cache.ProfileUrlBuilder getFlagStore() {
        return getImageCache();
    }

    /**
     * Refreshed when chat data was sent, so the next sync runs.
     */
    default ChatSyncTracker getRefreshQueue() {
        return getChatSyncTracker();
    }

    /**
     * Told of the read receipts the chat receives (ChatBridge's message sender).
     */
    default ProfileBroadcaster getMessageDisplay() {
        return getBroadcaster();
    }

    // The cached profiles of other users hold the chat exceptions, the chat members and the
    // contacts.
    default com.zenvitor.language.android.entities.profile.cache.ProfileStore getChatOptions() {
        return getProfileStore();
    }

    default com.zenvitor.language.android.entities.profile.cache.ProfileStore getMemberCache() {
        return getProfileStore();
    }

    default com.zenvitor.language.android.entities.profile.cache.ProfileStore getContacts() {
        return getProfileStore();
    }

    // The session itself holds the chat services and the messenger connection.
    default ProfileSession getChatService() {
        return this;
    }

    default ProfileSession getMessenger() {
        return this;
    }

    default ProfileSession getConnectionManager() {
        return this;
    }

    /**
     * The state of the messenger connection (1 connected, 2 failed).
     */
    default ConnectionStatus getConnection() {
        return ConnectionStatus.getInstance();
    }

    /**
     * Remembers the input the user picked last in the smiles panel (1 smileys, 2 stickers), so the
     * panel opens on it next time.
     */
    default void trackInput(int tab) {
        getPreferences().setStickerTab(tab);
    }

    /**
     * The user's folders; the voice recording panel records into the chat media folder.
     */
    default ProfilePaths getUiState() {
        return getProfilePaths();
    }
    /**
     * The session holds its modules itself (see getVocabModule).
     */
    default ProfileSession getModules() {
        return this;
    }

    /**
     * Told when vocabulary groups were stored; it announces them to the app.
     */
    default ProfileBroadcaster getVocabModule() {
        return getBroadcaster();
    }

    // What turns icon and flag paths into this profile's file URLs, localized by language.
    default com.zenvitor.language.android.help_classes.cache.ProfileUrlBuilder getLocalization() {
        return getImageCache();
    }

    default com.zenvitor.language.android.help_classes.cache.ProfileUrlBuilder getLocalizer() {
        return getImageCache();
    }

    default com.zenvitor.language.android.help_classes.cache.ProfileUrlBuilder getResourceManager() {
        return getImageCache();
    }

    /**
     * Formats user names for display (smile tags as their codes).
     */
    default com.zenvitor.language.android.help_classes.smiles.SmileNameFormatter getNameFormatter() {
        return com.zenvitor.language.android.help_classes.smiles.SmileNameFormatter.INSTANCE;
    }

    /**
     * Converters of the smile tags in a text (spoken or shown texts).
     */
    default com.zenvitor.language.android.help_classes.smiles.SmileTextTools getTextTools() {
        return com.zenvitor.language.android.help_classes.smiles.SmileTextTools.INSTANCE;
    }

    /**
     * Builds the download entries of translated speech.
     */
    default com.zenvitor.language.android.core.CacheFactory getSpeechUrlBuilder() {
        return getFileCache();
    }

    /**
     * The signed-in user's profile, whose version the sync compares with the server's
     * (SyncManager.isOutdated).
     */
    default UserProfile getSyncState() {
        return getCurrentProfile();
    }
    /**
     * The request counters of this session; the web session poll consumes the active count.
     */
    default RetryPolicy getApiStatus() {
        return getRetryPolicy();
    }

    /**
     * The open/poll state of the session connection (0 started, 1 result, 2 retries exhausted).
     */
    default com.zenvitor.language.android.servers.session.connection.RetryPolicy getSessionState() {
        return getSessionTask().getRetryPolicy();
    }

    /**
     * The server's command packets (dialogs) of this session.
     */
    default com.zenvitor.language.android.servers.web.notify.SyncManager getDialogStore() {
        return getWebFacade().getFileWeb();
    }

    /**
     * The reference lists loaded from the server (languages, countries, interests).
     */
    default DataRepository getServerData() {
        return getDataRepository();
    }

    /**
     * The DAOs whose profile cache holds the account (and its wallet state).
     */
    default ProfileDataAccess2 getWalletStore() {
        return getDataAccess();
    }

    /**
     * The session itself, for its server endpoints (getServer).
     */
    default ProfileSession getContext() {
        return this;
    }

    /**
     * The context whose client token the chat requests send as "ct".
     */
    default AppContext getContentSettings() {
        return getAppContext();
    }
    /** The account whose first level entry picks the wallet's activation type (FinancialAccountClient.activate). */
    default ProfileInfo q() {
        return getProfileInfo();
    }
    /**
     * The chat messages store; its cache is what "clear caches" empties.
     */
    default com.zenvitor.language.android.data_access_layer.tables.ChatItemDao getChatStorage() {
        return getDataAccess().getChatItemDao();
    }

    /**
     * The message parts store; its cache is what "clear caches" empties.
     */
    default com.zenvitor.language.android.data_access_layer.tables.MessageDecorDao getMessageManager() {
        return getDataAccess().getMessages();
    }

    default MomentChatConnection getMomentService() {
        return getMomentChatConnection();
    }

    /**
     * A batch change of the chat list begins (archive all): the chat sync runs again, as when
     * chat data was sent.
     */
    default void beginTransaction() {
        getChatSyncTracker().refresh();
    }
}
