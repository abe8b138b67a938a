/*
 * Holds one user's session and owns every per-profile service: storage, web, chat, sync, caches
 * and trackers. These are exposed through the ProfileSession interface. The constructor builds
 * only the main handler and the conversation preferences. loadProfile (stored profile) or
 * saveProfile (fresh account info) then runs initServices to build the storage-side services and
 * looks the profile up. Only when a profile is found does it run initSessionServices for the
 * network and chat objects. applyEndpointConfig swaps endpoints at runtime and resets only the
 * clients whose URLs changed. stopServices halts polling, and releaseResources tears down, closes
 * the stores and marks the session disabled. Until the matching init phase has run, the getters
 * return null.
 */
package com.zenvitor.language.android.entities.profile;

import static com.zenvitor.language.android.help_classes.AppLogger.logThrowable;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.chat.dispatch.ChatModule;
import com.zenvitor.chat.conversation.IntValue;
import com.zenvitor.language.android.ProgramController;
import com.zenvitor.language.android.core.AppContext;
import com.zenvitor.language.android.core.ChatFacade;
import com.zenvitor.language.android.core.ChatSource;
import com.zenvitor.language.android.core.LocalStore;
import com.zenvitor.language.android.core.TaskScheduler;
import com.zenvitor.language.android.core.LongCounter;
import com.zenvitor.language.android.core.MainHandler;
import com.zenvitor.language.android.core.ProfileFacade;
import com.zenvitor.language.android.core.TaskServices;
import com.zenvitor.language.android.core.WebFacade;
import com.zenvitor.language.android.core.WebProvider;
import com.zenvitor.language.android.data_access_layer.data.callbacks.ItemCallback;
import com.zenvitor.language.android.data_access_layer.data.models.UserData;
import com.zenvitor.language.android.data_access_layer.databases.DatabaseProvider;
import com.zenvitor.language.android.entities.chat.bridge.ChatBridge;
import com.zenvitor.language.android.entities.profile.cache.ProfileStore;
import com.zenvitor.language.android.entities.relations.RelationSyncManager;
import com.zenvitor.language.android.entities.translations.TranslationCache;
import com.zenvitor.language.android.help_classes.AvatarController;
import com.zenvitor.language.android.help_classes.ChatSyncTracker;
import com.zenvitor.language.android.help_classes.LanguageHelper;
import com.zenvitor.language.android.help_classes.MomentCache;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.StoragePaths;
import com.zenvitor.language.android.help_classes.files.DeleteFilesTask;
import com.zenvitor.language.android.help_classes.backoff.RetryPolicy;
import com.zenvitor.language.android.help_classes.cache.DataScope;
import com.zenvitor.language.android.help_classes.cache.DataScopeLookup;
import com.zenvitor.language.android.help_classes.cache.ResultGate;
import com.zenvitor.language.android.help_classes.cache.DataRepository;
import com.zenvitor.language.android.help_classes.cache.ProfileUrlBuilder;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.help_classes.endpoints.AppPreferences;
import com.zenvitor.language.android.help_classes.endpoints.ConversationPreferences;
import com.zenvitor.language.android.help_classes.endpoints.ConversationPreferences;
import com.zenvitor.language.android.help_classes.endpoints.EndpointConfig;
import com.zenvitor.language.android.help_classes.endpoints.EndpointSet;
import com.zenvitor.language.android.moments.MomentChatConnection;
import com.zenvitor.language.android.payload.PayloadManager;
import com.zenvitor.language.android.presence.LastSeenTracker;
import com.zenvitor.language.android.servers.ServerHub;
import com.zenvitor.language.android.servers.ServerRegistry;
import com.zenvitor.language.android.servers.central.ProductSearcher;
import com.zenvitor.language.android.servers.central.clients.CentralEventsClient;
import com.zenvitor.language.android.servers.central.cache.MediaServerCache;
import com.zenvitor.language.android.servers.central.cache.UploadQueue;
import com.zenvitor.language.android.servers.chat.lesson.favorites.PhraseCache;
import com.zenvitor.language.android.servers.chat.a.MessageStore;
import com.zenvitor.language.android.servers.session.PushTokenManager;
import com.zenvitor.language.android.servers.session.connection.SessionManager;
import com.zenvitor.language.android.servers.session.connection.SessionTaskBase;
import com.zenvitor.language.android.servers.web.ProfileRequests;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import vc908.stickerfactory.StickersManager;

public class ProfileSession2 implements ProfileSession {

    private final String userId;
    private final AppPreferences preferences;
    private MainHandler mainHandler;

    /**
     * The interface-typed getters delegate to the concrete ones, so they return null until
     * initServices has assigned the backing fields.
     */
    @Override
    public DatabaseProvider getDatabaseProvider() {
        return getDataStore();
    }

    @Override
    public WebProvider getWebProvider() {
        return getWebFacade();
    }

    @Override
    public AppContext getAppContext() {
        return getProfileFacade();
    }

    @Override
    public ProfileDataSource getDataSource() {
        return getDataAccess();
    }

    @Override
    public LocalStore getLocalStore() {
        return getChatSource();
    }

    /**
     * Only the handler and conversation preferences exist after construction; conversationPrefs is
     * named with the prefixed user id, e.g. "xy_42", matching the name scheme used by
     * ProfileHelper2.createSessionKey.
     */
    ProfileSession2(String userId, AppPreferences preferences) {
        this.userId = userId;
        // Bound so the preferences, as this account's settings, read this session's profile.
        this.preferences = preferences.setAccount(this);
        mainHandler = new MainHandler();
        conversationPrefs = new ConversationPreferences(ProfileHelper2.buildPrefixedName(userId));
    }

    @Override
    public String getUserId() {
        return userId;
    }

    /**
     * Set only by loadProfile and saveProfile, and left null when either fails or finds nothing,
     * which isOnline and getProfileInfo then observe.
     */
    private UserProfile currentProfile;
    private ProfilePaths profilePaths;
    private WebFacade webFacade;
    /**
     * Atomic so that a config swapped by applyEndpointConfig on one thread is seen by
     * getEndpointConfig on another.
     */
    private AtomicReference<EndpointConfig> endpointConfig = new AtomicReference<>();
    private ProfileDataAccess2 dataAccess;
    private RetryPolicy retryPolicy;
    private SessionTaskBase sessionTask;
    private ProfileFacade profileFacade;
    private TaskServices taskServices;
    private ProfileStores profileStores;
    private PhraseCache phraseCache;
    private RelationSyncManager relationSync;
    private PayloadManager payloadManager;
    private ProfileSync profileListeners;
    private ChatBridge chatBridge;
    private ProfileRequests profileRequests;
    private MediaServerCache mediaCache;
    private ChatSource chatSource;
    private MessageStore messageStore;
    /**
     * Flipped to true only as the last step of releaseResources; isEnabled reports its negation.
     */
    private AtomicBoolean released = new AtomicBoolean(false);
    private LastSeenTracker lastSeen;
    private ProductSearcher productSearcher;
    private TranslationCache translationCache;
    private AvatarController avatarController;
    private MomentChatConnection momentChat;
    private DeleteFilesTask deleteFiles;
    private ProfileUrlBuilder urlBuilder;
    private MomentCache momentCache;
    private LongCounter longCounter;
    private ProfileStore profileStore;
    private CentralEventsClient centralEvents;
    private UploadQueue uploadQueue;
    private ChatSyncTracker chatSyncTracker;

    public UserProfile getCurrentProfile() {
        return currentProfile;
    }

    /**
     * Returns the same object as getCurrentProfile, typed as ProfileInfo for the interface.
     */
    @Override
    public ProfileInfo getProfileInfo(){
        return currentProfile;
    }

    /**
     * initServices must run first because findUserProfile goes through the data access it creates.
     * Null is returned when init fails, when no profile is stored for this user id, or on any
     * logged exception, and session services start only when a profile exists.
     */
    public UserProfile loadProfile() {
        try {
            if (!initServices())
                return null;
            this.currentProfile = getDataAccess().getDataAccess().findUserProfile(getUserId());
            if (this.currentProfile != null) {
                initSessionServices();
            }
            return this.currentProfile;
        }catch (Exception e){
            logThrowable(e);
            return null;
        }
    }

    /**
     * Unlike loadProfile, the profile here comes from the supplied info through
     * getUserProfileForAccount rather than from a lookup by this session's own user id.
     */
    UserProfile saveProfile(ProfileInfo info) {
        try {
            if (!initServices())
                return null;
            // Must run before save. At this point findUserProfile still returns the previously stored
            // profile, so a different account can be detected and its cache dropped.
            clearStaleProfile(info, getDataAccess().getDataAccess().findUserProfile(info.getUserId()));
            this.currentProfile = getDataAccess().getDataAccess().getUserProfileForAccount(info);

            if (this.currentProfile != null) {
                initSessionServices();
                // Trimming runs only once a profile was resolved, so a failed save leaves the
                // cache untouched.
                StoragePaths.trimCache(this, true);
            }
            return this.currentProfile;
        }catch (Exception e){
            logThrowable(e);
            return null;
        }
    }

    /**
     * Constructors receive this, so a service built here can reach, through the getters, only the
     * services assigned before it. For that reason the paths precede the stores, and the stores
     * precede the data access. An exception stops the remaining assignments, is logged and yields
     * false, and fields assigned before it keep their values.
     */
    private boolean initServices() {
        try {
            // The environment string comes from preferences. applyEndpointConfig writes it back with
            // toString, so the two forms must round-trip.
            endpointConfig.set(EndpointConfig.parse(preferences.getEnvironment()));
            mediaCache = new MediaServerCache();
            profilePaths = new ProfilePaths(userId, 4);
            profileStores = new ProfileStores(getProfilePaths());
            dataAccess = new ProfileDataAccess2(this, profileStores);
            phraseCache = new PhraseCache(this);
            relationSync = new RelationSyncManager(this);
            lastSeen = new LastSeenTracker(this);
            // The last-seen expiry is the link settings' online period (minutes, 5 by default).
            lastSeen.setExpiryMinutes(ServerRegistry.getProvider().getBeSettings().getOnlinePeriod());
            payloadManager = new PayloadManager(this);
            profileFacade = new ProfileFacade(this);
            webFacade = new WebFacade(this);
            taskServices = new TaskServices(this, profilePaths);
            chatSource = new ChatSource(this);
            productSearcher = new ProductSearcher(this);
            translationCache = new TranslationCache(this);
            avatarController = new AvatarController(this);
            momentCache = new MomentCache();
            profileStore = new ProfileStore(this);
            longCounter = new LongCounter();
            return true;
        }catch (Exception e){
            logThrowable(e);
            return false;
        }
    }

    /**
     * The previous config is read before the new one is persisted and set, so the URL comparisons
     * below see old against new. For example, the same travel URL with a files URL changed from B
     * to C resets only the chat module. Each comparison has its own try, so a null previous config
     * or a failed reset is logged without blocking the other check or the true result. False comes
     * only when persisting or setting throws, e.g. a null session failing on toString.
     */
    @Override
    public boolean applyEndpointConfig(EndpointConfig session) {
        try{
            EndpointConfig prevSession = endpointConfig.get();
            getPreferences().setEnvironment(session.toString());
            endpointConfig.set(session);

            try {
                if (!prevSession.getEndpointSet().getTravelUrl().equals(session.getEndpointSet().getTravelUrl()))
                    getSessionTask().reset();
            }catch (Exception e){
                logThrowable(e);
            }

            try {
                if (!prevSession.getMirror().getFilesUrl().equals(session.getMirror().getFilesUrl()))
                    getChatModule().reset();
            }catch (Exception e){
                logThrowable(e);
            }

        } catch (Exception e) {
            logThrowable(e);
            return false;
        }
        return true;
    }

    private ProfileHub profileHub;
    private ProfileBroadcaster broadcaster;
    private ConversationPreferences conversationPrefs;

    /**
     * Steps run in order inside one try, so an exception stops every later step. It is logged and
     * swallowed, and loadProfile or saveProfile still return the profile, leaving later fields
     * such as centralEvents, momentChat and deleteFiles null.
     */
    private void initSessionServices(){
        try {
            // ProfileSync reads the user id of the profile just found or saved.
            profileListeners = new ProfileSync(this);
            messageStore = new MessageStore(this);
            uploadQueue = new UploadQueue(this);
            chatSyncTracker = new ChatSyncTracker(this);
            // Listens to the session service's state from its first broadcast on.
            ConnectionStatus.getInstance();
            sessionTask = new SessionManager(this);
            chatBridge = new ChatBridge(this);
            profileRequests = new ProfileRequests(this);
            retryPolicy = new RetryPolicy(this);
            // Started only after the session objects above exist, since the stored command packets
            // it runs again may reach them.
            getWebFacade().getFileWeb().refresh();

            // Marks the application-wide program controller active before the user record and HTTP
            // cache are set up through it.
            ProgramController controller = ProgramAccess.getProgramController();
            controller.setActive(true);

            urlBuilder = new ProfileUrlBuilder(this);

            // Only when a last user id is configured, a UserData pairing this user id, that id and
            // the current time is saved through the program-level data access; the empty callback
            // means the outcome is not observed.
            String lastUserId = AppConfig.getInstance().getLastUserId();
            if (!StringUtils.isEmpty((CharSequence) lastUserId)) {
                UserData userData = new UserData(getUserId(), lastUserId, System.currentTimeMillis());
                ProgramAccess.getProgramController().getDataAccess().saveUser(userData, new ItemCallback(){});
            }

            // Installs the program's HTTP cache at this profile's cache file, so cached responses
            // are kept per profile.
            com.zenvitor.language.android.servers.CacheInstaller.installHttpCache(controller, profilePaths.getCacheFile());
            // Loads every catalog list (languages, countries, interests, currencies) through this
            // profile's builder, the scope getDataScopeLookup returns; nobody waits for the result.
            getDataRepository().loadAll(ResultGate.NONE, urlBuilder);
            getWebFacade().getWeb().ensureLoaded();
            // The returned token is discarded here.
            PushTokenManager.getInstance().getToken();
            // The sticker library receives this profile's resolved language and user id.
            StickersManager.setUserLocalization(LanguageHelper.resolveLanguage((ProfileContext) this));
            StickersManager.setUserID(userId);
            StoragePaths.trimCache(this, true);
            centralEvents = new CentralEventsClient(this);
            momentChat = new MomentChatConnection(this);
            deleteFiles = new DeleteFilesTask(this);
        }catch (Exception e){
            logThrowable(e);
        }
    }

    // A different account was stored before: drop its cached data
    private void clearStaleProfile(ProfileInfo info, UserProfile oldProfile) {
        // A null user id propagates out as NullPointerException and makes saveProfile return
        // null. Only the cleanup inside the try is logged and skipped.
        if (oldProfile != null && !isSameProfile(info, oldProfile)) {
            try {
                // Stores are closed before the cache file and directory are removed; deleteQuietly
                // does not throw on failure, so a directory it cannot remove stays in place
                // silently.
                profileStores.clearItems();
                profilePaths.getCacheFile().delete();
                org.apache.commons.io.FileUtils.deleteQuietly(profilePaths.getCacheDir());
            }catch (Exception e){
                logThrowable(e);
            }
        }
    }

    private static boolean isSameProfile(ProfileDetails profile1, ProfileDetails profile2) {
        // Two profiles count as the same account when their user ids (the public-base "userId",
        // i.e. the login) are equal.
        return profile1.getUserId().equals(profile2.getUserId());
    }

    @Override
    public EndpointConfig getEndpointConfig() {
        return endpointConfig.get();
    }

    /**
     * The endpoint config itself serves as the endpoint set, so this always matches
     * getEndpointConfig.
     */
    @Override
    public EndpointSet getEndpointSet() {
        return getEndpointConfig();
    }

    /**
     * Each call yields a new random name through ProfileHelper2.formatFileName, so two calls with
     * the same extension never return the same value.
     */
    public String formatFileName(String extension) {
        return ProfileHelper2.formatFileName(getUserId(), extension);
    }

    @Override
    public ProfileSync getProfileListeners() {
        return profileListeners;
    }

    /**
     * A null extension gives a name with no dot or extension, e.g. "u42_<uuid>".
     */
    @Override
    public String getBaseFileName() {
        return formatFileName(null);
    }

    @Override
    public AppPreferences getPreferences() {
        return preferences;
    }

    @Override
    public ProfileDataAccess2 getDataAccess() {
        return dataAccess;
    }

    @Override
    public RelationSyncManager getRelationSync() {
        return relationSync;
    }

    @Override
    public PayloadManager getPayloadManager() {
        return payloadManager;
    }

    public ProfileStores getDataStore() {
        return profileStores;
    }

    /**
     * True only when a profile has been loaded or saved and its count is positive.
     */
    @Override
    public boolean isOnline() {
        return ProfileHelper2.isActive(this);
    }

    @Override
    public ProfileRequests getProfileRequests() {
        return profileRequests;
    }

    @Override
    public RetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    /**
     * Goes through chatBridge, so this needs initSessionServices to have created the bridge.
     */
    @Override
    public ChatModule getChatModule() {
        return chatBridge.getModule();
    }

    @Override
    public SessionTaskBase getSessionTask() {
        return sessionTask;
    }

    @Override
    public WebFacade getWebFacade() {
        return webFacade;
    }

    public ProfileFacade getProfileFacade() {
        return profileFacade;
    }

    public ChatSource getChatSource() {
        return chatSource;
    }

    @Override
    public UploadQueue getUploadQueue() {
        return uploadQueue;
    }

    @Override
    public ChatSyncTracker getChatSyncTracker() {
        return chatSyncTracker;
    }

    /**
     * The token stored with the last login in this profile's preferences.
     */
    @Override
    public String getAuthToken() {
        return getPreferences().getAuthInfo().getText();
    }

    @Override
    public TaskServices getTaskServices() {
        return taskServices;
    }

    @Override
    public ProductSearcher getProductSearcher() {
        return productSearcher;
    }

    @Override
    public TranslationCache getTranslationCache() {
        return translationCache;
    }

    @Override
    public AvatarController getAvatarController() {
        return avatarController;
    }

    @Override
    public PhraseCache getPhraseCache() {
        return phraseCache;
    }

    /**
     * Reading has a side effect: the send limiter's value is taken first, then the session task is
     * refreshed, so the caller gets the value from before the refresh.
     */
    @Override
    public long getStartTime() {
        long send = getRetryPolicy().getSendLimiter().get();
        getSessionTask().refresh();
        return send;
    }

    /**
     * Zero or negative limits are ignored, e.g. setStartTime(0) leaves the send limiter unchanged.
     */
    @Override
    public void setStartTime(long limit) {
        if (limit > 0)
            getRetryPolicy().getSendLimiter().set(limit);
    }

    /**
     * Like getStartTime, the receive limiter is read before the chat module opens a chat with
     * IntValue.ZERO, and that read value is returned.
     */
    @Override
    public long getLastTime() {
        long receive = getRetryPolicy().getReceiveLimiter().get();
        getChatModule().openChat(IntValue.ZERO);
        return receive;
    }

    /**
     * Non-positive limits leave the receive limiter unchanged.
     */
    @Override
    public void setLastTime(long limit) {
        if (limit > 0)
            getRetryPolicy().getReceiveLimiter().set(limit);
    }

    /**
     * Both calls share one try, so if stopping chat polling throws, the session task is not
     * stopped.
     */
    void stopServices(){
        try {
            getChatModule().stopPolling();
            getSessionTask().stop();
        }catch (Exception e){
            logThrowable(e);
        }
    }

    @Override
    public boolean isEnabled() {
        return !released.get();
    }

    @Override
    public MessageStore getMessageStore() {
        return messageStore;
    }

    @Override
    public ChatBridge getChatBridge() {
        return chatBridge;
    }

    @Override
    public ChatFacade getChatFacade() {
        return chatBridge.getFacade();
    }

    @Override
    public TaskScheduler getMainHandler() {
        return mainHandler;
    }

    @Override
    public android.os.Handler getHandler() {
        return mainHandler;
    }

    /**
     * Created on the first call and reused afterwards; getBroadcaster below follows the same
     * pattern.
     */
    @Override
    public ProfileHub getProfileHub() {
        if (profileHub == null)
            profileHub = new ProfileHub(this);
        return profileHub;
    }

    @Override
    public ProfileBroadcaster getBroadcaster() {
        if (broadcaster == null)
            broadcaster = new ProfileBroadcaster(this);
        return broadcaster;
    }

    @Override
    public LastSeenTracker getLastSeenTracker() {
        return lastSeen;
    }

    @Override
    public MomentChatConnection getMomentChatConnection() {
        return momentChat;
    }

    @Override
    public MomentCache getMomentCache() {
        return momentCache;
    }

    @Override
    public MediaServerCache getMediaCache() {
        return mediaCache;
    }

    @Override
    public DeleteFilesTask getDeleteFilesTask() {
        return deleteFiles;
    }

    @Override
    public CentralEventsClient getCentralEvents() {
        return centralEvents;
    }

    @Override
    public LongCounter getCounter() {
        return longCounter;
    }

    /**
     * Returns the application-wide helper from ServerRegistry, not an object owned by this
     * session, so releaseResources does not touch it.
     */
    @Override
    public DataRepository getDataRepository() {
        return ServerRegistry.getInstance().getHelper();
    }

    @Override
    public ProfilePaths getProfilePaths() {
        return profilePaths;
    }

    /**
     * Each teardown step has its own try, so one failure is logged without skipping the rest. The
     * chat bridge is released before the chat module is reset, and the product searcher is reset
     * before it is unregistered. Closing the stores and setting released sit outside any try, so
     * if clearItems throws, the session stays enabled and the exception reaches the caller.
     */
    void releaseResources() {
        try {
            final ChatBridge chatBridge = getChatBridge();
            if (chatBridge != null)
                chatBridge.release();
        }catch (Exception e){
            logThrowable(e);
        }

        try {
            final ChatModule chatModule = getChatModule();
            if (chatModule != null)
                chatModule.onSessionReset();
        }catch (Exception e){
            logThrowable(e);
        }
        
        try {
            getSessionTask().release();
        }catch (Exception e){
            logThrowable(e);
        }
        
        try {
            PushTokenManager.getInstance().reset();
            // The null check covers an initServices run that failed before webFacade was assigned.
            if (webFacade != null)
                webFacade.getPronWeb().pauseAll();
            getProductSearcher().reset();
        }catch (Exception e){
            logThrowable(e);
        }
        
        try {
            getProductSearcher().unregister();
        }catch (Exception e){
            logThrowable(e);
        }
        
        try {
            getMomentChatConnection().disconnect();
        }catch (Exception e){
            logThrowable(e);
        }

        this.profileStores.clearItems();
        this.released.set(true);
    }

    @Override
    public DataScopeLookup getDataScopeLookup() {
        return urlBuilder;
    }

    /**
     * Values are stored as their toString form, e.g. 5 becomes "5", and get returns that string; a
     * null value fails on toString.
     */
    @Override
    public void put(String key, Object value) {
        getPreferences().putValue(key, value.toString());
    }

    @Override
    public String get(String key) {
        return getPreferences().getValue(key);
    }

    @Override
    public ConversationPreferences getConversationPrefs() {
        return conversationPrefs;
    }

    @Override
    public ProfileStore getProfileStore() {
        return profileStore;
    }

    private com.zenvitor.language.android.core.CacheFactory fileCache;

    /**
     * Built on first use, once the profile paths exist.
     */
    @Override
    public synchronized com.zenvitor.language.android.core.CacheFactory getFileCache() {
        if (fileCache == null && profilePaths != null)
            fileCache = new com.zenvitor.language.android.core.CacheFactory(this, profilePaths);
        return fileCache;
    }
}

