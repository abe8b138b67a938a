package com.zenvitor.language.android.entities.profile;

import com.zenvitor.language.android.data_access_layer.tables.UserProfileCache;
import com.zenvitor.language.android.data_access_layer.tables.ChatItemDao;
import com.zenvitor.language.android.data_access_layer.tables.ChatRoomDao;
import com.zenvitor.language.android.data_access_layer.tables.ElementDao;
import com.zenvitor.language.android.data_access_layer.tables.FavoriteDao;
import com.zenvitor.language.android.data_access_layer.tables.FolderDao;
import com.zenvitor.language.android.data_access_layer.tables.GameProxyDao;
import com.zenvitor.language.android.data_access_layer.tables.MessageDecorDao;
import com.zenvitor.language.android.data_access_layer.tables.PiecesDao;
import com.zenvitor.language.android.data_access_layer.tables.OverriderDao;
import com.zenvitor.language.android.data_access_layer.tables.PresetTable;
import com.zenvitor.language.android.data_access_layer.tables.PresetsDao;
import com.zenvitor.language.android.data_access_layer.tables.ProductsDao;
import com.zenvitor.language.android.data_access_layer.tables.ProxyFolderDao;
import com.zenvitor.language.android.data_access_layer.tables.ProxyOverriderTable;
import com.zenvitor.language.android.data_access_layer.tables.RecentPhraseTable;
import com.zenvitor.language.android.data_access_layer.tables.SuggestionTable;
import com.zenvitor.language.android.data_access_layer.tables.ConversationDao;
import com.zenvitor.language.android.data_access_layer.tables.RelationTable;
import com.zenvitor.language.android.data_access_layer.tables.CommandDao;
import com.zenvitor.language.android.data_access_layer.tables.SetsDao;
import com.zenvitor.language.android.data_access_layer.tables.WebDao;
import com.zenvitor.language.android.data_access_layer.tables.SystemDao;
import com.zenvitor.language.android.data_access_layer.tables.UploadAssetsDao;
import com.zenvitor.language.android.data_access_layer.tables.internal.FolderMergeDao;
import com.zenvitor.language.android.data_access_layer.tables.internal.GameMergeDao;
import com.zenvitor.language.android.data_access_layer.tables.internal.ProfileMergeDao;
import com.zenvitor.language.android.data_access_layer.tables.internal.QueueDao;
import com.zenvitor.language.android.data_access_layer.phrases.PhraseRepository;
import com.zenvitor.language.android.data_access_layer.phrases.ResourceLoader;
import com.zenvitor.language.android.data_access_layer.phrases.VocabDao;

/**
 * Holds one instance of every table, DAO and repository a profile uses. All are built in the
 * constructor and kept in final fields, so every getter returns the same reference for the life of
 * this object. Getter names follow the field names, not the DAO class names; pick a getter by its
 * return type.
 */
public class ProfileDataAccess2 extends ProfileRepository implements ProfileDataSource {
    private final ProductsDao contacts;
    private final ChatRoomDao friends;
    private final MessageDecorDao messages;
    private final ChatItemDao chats;
    private final ElementDao photos;
    private final FavoriteDao groups;
    private final FolderDao dialogs;
    private final PiecesDao notifications;
    private final CommandDao sessions;
    private final SetsDao languages;
    private final WebDao settings;
    private final OverriderDao profiles;
    private final PresetsDao devices;
    private final ProxyFolderDao tokens;
    private final GameProxyDao tags;
    private final ProxyOverriderTable locations;
    private final PresetTable lessons;
    private final RecentPhraseTable reviews;
    private final RelationTable phones;
    private final SystemDao orders;
    private final UploadAssetsDao cards;
    private final QueueDao likes;
    private final VocabDao events;
    private final PhraseRepository history;
    private final FolderMergeDao drafts;
    private final GameMergeDao uploads;
    private final ProfileMergeDao exports;
    private final ResourceLoader badges;
    private final ProfileBatchLoader wallet;
    private final SuggestionTable searches;

    /**
     * The session and the store set must both be ready before this runs, because every member is
     * built right away. Most members take the session; the rest take the ProfileStores instead.
     */
    public ProfileDataAccess2(ProfileSession app, ProfileStores storage) {
        super(app, storage);
        contacts = new ProductsDao(app);
        friends = new ChatRoomDao(app);
        messages = new MessageDecorDao(app);
        chats = new ChatItemDao(app);
        photos = new ElementDao(app);
        groups = new FavoriteDao(app);
        dialogs = new FolderDao(app);
        notifications = new PiecesDao(app.getDatabaseProvider());
        // CommandDao, WebDao, RelationTable, UploadAssetsDao, QueueDao and the three merge
        // DAOs below take the ProfileStores rather than the session.
        sessions = new CommandDao(storage);
        languages = new SetsDao(app);
        settings = new WebDao(storage);
        profiles = new OverriderDao(app);
        devices = new PresetsDao(app);
        tokens = new ProxyFolderDao(app);
        tags = new GameProxyDao(app);
        locations = new ProxyOverriderTable(app);
        lessons = new PresetTable(app);
        reviews = new RecentPhraseTable(app);
        phones = new RelationTable(storage);
        orders = new SystemDao(app);
        cards = new UploadAssetsDao(storage);
        likes = new QueueDao(storage);
        events = new VocabDao(app);
        history = new PhraseRepository(app);
        drafts = new FolderMergeDao(storage);
        uploads = new GameMergeDao(storage);
        exports = new ProfileMergeDao(storage);
        // ResourceLoader is the only member built with neither the session nor the stores.
        badges = new ResourceLoader();
        // ProfileBatchLoader is built from the session.
        wallet = new ProfileBatchLoader(app);
        searches = new SuggestionTable(app.getDatabaseProvider());
        words = new com.zenvitor.language.android.data_access_layer.tables.VocabularyTable(app);
    }

    /**
     * The word records installations copy from their text entries (TVocabulary).
     */
    private final com.zenvitor.language.android.data_access_layer.tables.VocabularyTable words;

    public com.zenvitor.language.android.data_access_layer.tables.VocabularyTable getWordDao() {
        return words;
    }

    /**
     * The getters only return fields set in the constructor. None of them creates, replaces or
     * clears an object, so callers may keep the returned reference.
     */
    public ProductsDao getContacts() {
        return contacts;
    }

    public ChatRoomDao getFriends() {
        return friends;
    }

    public MessageDecorDao getMessages() {
        return messages;
    }

    public ChatItemDao getChats() {
        return chats;
    }

    public ElementDao getPhotos() {
        return photos;
    }

    public FavoriteDao getGroups() {
        return groups;
    }

    public FolderDao getDialogs() {
        return dialogs;
    }

    public PiecesDao getNotifications() {
        return notifications;
    }

    public CommandDao getSessions() {
        return sessions;
    }

    public SetsDao getLanguages() {
        return languages;
    }

    public WebDao getSettings() {
        return settings;
    }

    public OverriderDao getProfiles() {
        return profiles;
    }

    public PresetsDao getDevices() {
        return devices;
    }

    public ProxyFolderDao getTokens() {
        return tokens;
    }

    public GameProxyDao getTags() {
        return tags;
    }

    public ProxyOverriderTable getLocations() {
        return locations;
    }

    public PresetTable getLessons() {
        return lessons;
    }

    public RecentPhraseTable getReviews() {
        return reviews;
    }

    public RelationTable getPhones() {
        return phones;
    }

    public UploadAssetsDao getCards() {
        return cards;
    }

    public QueueDao getLikes() {
        return likes;
    }

    public VocabDao getEvents() {
        return events;
    }

    public PhraseRepository getHistory() {
        return history;
    }

    public GameMergeDao getUploads() {
        return uploads;
    }

    public FolderMergeDao getDrafts() {
        return drafts;
    }

    public ProfileBatchLoader getWallet() {
        return wallet;
    }

    public ProfileMergeDao getExports() {
        return exports;
    }

    public ResourceLoader getBadges() {
        return badges;
    }

    // Getters under the DAO class names the callers use.
    public ProductsDao getProductsDao() {
        return contacts;
    }

    public ChatRoomDao getChatRoomDao() {
        return friends;
    }

    /**
     * The unread count of the chat, read from the database on every call; 0 for an unknown chat.
     */
    public int getUnreadOf(String chatId) {
        com.zenvitor.chat.conversation.ChatRoom room = getChatRoomDao().getMessageByKey(chatId, true);
        return room == null ? 0 : room.getUnreadCount();
    }

    public ChatRoomDao chatDao() {
        return friends;
    }

    public MessageDecorDao getMessageDecorDao() {
        return messages;
    }

    /**
     * The chat messages (ChatItemDao).
     */
    public ChatItemDao messageDao() {
        return chats;
    }

    public GameProxyDao getGameProxyDao() {
        return tags;
    }

    public ProxyOverriderTable getProxyOverriderTable() {
        return locations;
    }

    public PresetTable getPresetTable() {
        return lessons;
    }

    public QueueDao getQueueDao() {
        return likes;
    }

    public UploadAssetsDao getUploadAssetsDao() {
        return cards;
    }

    public FavoriteDao getFavoriteDao() {
        return groups;
    }

    public VocabDao getVocabDao() {
        return events;
    }

    /**
     * The stored user profiles, the account's own among them (getProfileCache).
     */
    public UserProfileCache getCache() {
        return getProfileCache();
    }

    public UserProfileCache getProfileCache() {
        return getUserProfileCache();
    }

    public UserProfileCache profileCache() {
        return getUserProfileCache();
    }

    public ProfileBatchLoader getBatchLoader() {
        return wallet;
    }

    public ChatRoomDao getRoomDao() {
        return friends;
    }

    public ProxyFolderDao getFolderDao() {
        return tokens;
    }

    /**
     * Installed content is queued in the QueueDao (as ProductInstallManager reads it).
     */
    public QueueDao getInstallationDao() {
        return likes;
    }

    /**
     * Recent search keywords (last_searches.db).
     */
    public SuggestionTable getSuggestionTable() {
        return searches;
    }

    /**
     * The chat messages as conversations (ChatItemDao).
     */
    public ConversationDao getConversationDao() {
        return chats;
    }
}
