/*
 * Builds and hands out the data-access objects one profile works with. The constructor gives each
 * table, DAO and repository the session, the ProfileStores, the session's database provider or
 * nothing at all. The getters below return those same instances, and many of them are reachable
 * under several names. The user-profile cache is the exception: it is not a field here but is
 * fetched from ProfileRepository through getUserProfileCache. getUnreadOf is the only method that
 * reads data. Every other method just returns an object.
 */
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
 * this object. The fields are named after their classes; several getters have other names, so pick
 * a getter by its return type.
 */
public class ProfileDataAccess2 extends ProfileRepository implements ProfileDataSource {
    private final ProductsDao productsDao;
    private final ChatRoomDao chatRoomDao;
    private final MessageDecorDao messageDecorDao;
    private final ChatItemDao chatItemDao;
    private final ElementDao elementDao;
    private final FavoriteDao favoriteDao;
    private final FolderDao folderDao;
    private final PiecesDao piecesDao;
    private final CommandDao commandDao;
    private final SetsDao setsDao;
    private final WebDao webDao;
    private final OverriderDao overriderDao;
    private final PresetsDao presetsDao;
    private final ProxyFolderDao proxyFolderDao;
    private final GameProxyDao gameProxyDao;
    private final ProxyOverriderTable proxyOverriderTable;
    private final PresetTable presetTable;
    private final RecentPhraseTable recentPhraseTable;
    private final RelationTable relationTable;
    private final SystemDao systemDao;
    private final UploadAssetsDao uploadAssetsDao;
    private final QueueDao queueDao;
    private final VocabDao vocabDao;
    private final PhraseRepository phraseRepository;
    private final FolderMergeDao folderMergeDao;
    private final GameMergeDao gameMergeDao;
    private final ProfileMergeDao profileMergeDao;
    private final ResourceLoader resourceLoader;
    private final ProfileBatchLoader batchLoader;
    private final SuggestionTable suggestionTable;

    /**
     * Java requires super(app, storage) to run first. No DAO built here is handed another DAO, so
     * each one gets its collaborators only from these two arguments or from the session's database
     * provider.
     */
    public ProfileDataAccess2(ProfileSession app, ProfileStores storage) {
        super(app, storage);
        productsDao = new ProductsDao(app);
        chatRoomDao = new ChatRoomDao(app);
        messageDecorDao = new MessageDecorDao(app);
        chatItemDao = new ChatItemDao(app);
        elementDao = new ElementDao(app);
        favoriteDao = new FavoriteDao(app);
        folderDao = new FolderDao(app);
        // PiecesDao, and SuggestionTable further down, receive app.getDatabaseProvider() rather
        // than the session itself.
        piecesDao = new PiecesDao(app.getDatabaseProvider());
        // CommandDao, WebDao, RelationTable, UploadAssetsDao, QueueDao and the three merge
        // DAOs below take the ProfileStores rather than the session.
        commandDao = new CommandDao(storage);
        setsDao = new SetsDao(app);
        webDao = new WebDao(storage);
        overriderDao = new OverriderDao(app);
        presetsDao = new PresetsDao(app);
        proxyFolderDao = new ProxyFolderDao(app);
        gameProxyDao = new GameProxyDao(app);
        proxyOverriderTable = new ProxyOverriderTable(app);
        presetTable = new PresetTable(app);
        recentPhraseTable = new RecentPhraseTable(app);
        relationTable = new RelationTable(storage);
        systemDao = new SystemDao(app);
        uploadAssetsDao = new UploadAssetsDao(storage);
        queueDao = new QueueDao(storage);
        vocabDao = new VocabDao(app);
        phraseRepository = new PhraseRepository(app);
        folderMergeDao = new FolderMergeDao(storage);
        gameMergeDao = new GameMergeDao(storage);
        profileMergeDao = new ProfileMergeDao(storage);
        // ResourceLoader takes no constructor arguments, so it depends on neither the session nor
        // the stores.
        resourceLoader = new ResourceLoader();
        batchLoader = new ProfileBatchLoader(app);
        suggestionTable = new SuggestionTable(app.getDatabaseProvider());
        // words is declared below the constructor, but because it is final it must still be
        // assigned here. VocabularyTable is written with its full package name because it is not
        // imported.
        words = new com.zenvitor.language.android.data_access_layer.tables.VocabularyTable(app);
    }

    /**
     * The word records installations copy from their text entries (TVocabulary).
     */
    private final com.zenvitor.language.android.data_access_layer.tables.VocabularyTable words;

    /**
     * Returns the VocabularyTable, which is a different object from the VocabDao returned by
     * getEvents and getVocabDao.
     */
    public com.zenvitor.language.android.data_access_layer.tables.VocabularyTable getWordDao() {
        return words;
    }

    /**
     * getProductsDao returns the same ProductsDao.
     */
    public ProductsDao getContacts() {
        return productsDao;
    }

    /**
     * One of four getters for the same ChatRoomDao: getFriends, getChatRoomDao, chatDao and
     * getRoomDao.
     */
    public ChatRoomDao getFriends() {
        return chatRoomDao;
    }

    /**
     * getMessageDecorDao returns the same instance.
     */
    public MessageDecorDao getMessages() {
        return messageDecorDao;
    }

    /**
     * messageDao and getConversationDao return this same ChatItemDao. The latter is typed as
     * ConversationDao, which ChatItemDao must therefore implement or extend.
     */
    public ChatItemDao getChatItemDao() {
        return chatItemDao;
    }

    /**
     * ElementDao has no other getter.
     */
    public ElementDao getElementDao() {
        return elementDao;
    }

    /**
     * getFavoriteDao returns the same FavoriteDao.
     */
    public FavoriteDao getGroups() {
        return favoriteDao;
    }

    /**
     * This is the only getter for FolderDao. getFolderDao further down returns the ProxyFolderDao
     * instead.
     */
    public FolderDao getDialogs() {
        return folderDao;
    }

    /**
     * PiecesDao has no other getter.
     */
    public PiecesDao getNotifications() {
        return piecesDao;
    }

    /**
     * CommandDao has no other getter. It is built from the ProfileStores, not from the session.
     */
    public CommandDao getSessions() {
        return commandDao;
    }

    public SetsDao getSetsDao() {
        return setsDao;
    }

    public WebDao getWebDao() {
        return webDao;
    }

    public OverriderDao getOverriderDao() {
        return overriderDao;
    }

    public PresetsDao getPresetsDao() {
        return presetsDao;
    }

    /**
     * getFolderDao returns this same ProxyFolderDao.
     */
    public ProxyFolderDao getProxyFolderDao() {
        return proxyFolderDao;
    }

    /**
     * getGameProxyDao returns the same instance.
     */
    public GameProxyDao getTags() {
        return gameProxyDao;
    }

    /**
     * getProxyOverriderTable returns the same instance.
     */
    public ProxyOverriderTable getLocations() {
        return proxyOverriderTable;
    }

    /**
     * getPresetTable returns the same instance.
     */
    public PresetTable getLessons() {
        return presetTable;
    }

    public RecentPhraseTable getRecentPhraseTable() {
        return recentPhraseTable;
    }

    public RelationTable getRelationTable() {
        return relationTable;
    }

    /**
     * getUploadAssetsDao returns the same instance.
     */
    public UploadAssetsDao getCards() {
        return uploadAssetsDao;
    }

    /**
     * getQueueDao and getInstallationDao return this same QueueDao.
     */
    public QueueDao getLikes() {
        return queueDao;
    }

    /**
     * getVocabDao returns this same VocabDao.
     */
    public VocabDao getEvents() {
        return vocabDao;
    }

    public PhraseRepository getPhraseRepository() {
        return phraseRepository;
    }

    public GameMergeDao getGameMergeDao() {
        return gameMergeDao;
    }

    public FolderMergeDao getFolderMergeDao() {
        return folderMergeDao;
    }

    /**
     * getBatchLoader returns the same ProfileBatchLoader.
     */
    public ProfileBatchLoader getWallet() {
        return batchLoader;
    }

    public ProfileMergeDao getProfileMergeDao() {
        return profileMergeDao;
    }

    public ResourceLoader getResourceLoader() {
        return resourceLoader;
    }

    // Getters under the DAO class names the callers use.
    public ProductsDao getProductsDao() {
        return productsDao;
    }

    public ChatRoomDao getChatRoomDao() {
        return chatRoomDao;
    }

    /**
     * The unread count of the chat, read from the database on every call; 0 for an unknown chat.
     */
    public int getUnreadOf(String chatId) {
        com.zenvitor.chat.conversation.ChatRoom room = getChatRoomDao().getMessageByKey(chatId, true);
        return room == null ? 0 : room.getUnreadCount();
    }

    public ChatRoomDao chatDao() {
        return chatRoomDao;
    }

    public MessageDecorDao getMessageDecorDao() {
        return messageDecorDao;
    }

    /**
     * The chat messages (ChatItemDao).
     */
    public ChatItemDao messageDao() {
        return chatItemDao;
    }

    public GameProxyDao getGameProxyDao() {
        return gameProxyDao;
    }

    public ProxyOverriderTable getProxyOverriderTable() {
        return proxyOverriderTable;
    }

    public PresetTable getPresetTable() {
        return presetTable;
    }

    public QueueDao getQueueDao() {
        return queueDao;
    }

    public UploadAssetsDao getUploadAssetsDao() {
        return uploadAssetsDao;
    }

    public FavoriteDao getFavoriteDao() {
        return favoriteDao;
    }

    public VocabDao getVocabDao() {
        return vocabDao;
    }

    /**
     * The stored user profiles, the account's own among them (getProfileCache).
     */
    public UserProfileCache getCache() {
        return getProfileCache();
    }

    /**
     * This cache is not one of this class's fields. It comes from ProfileRepository's
     * getUserProfileCache, as it does for profileCache() and getCache().
     */
    public UserProfileCache getProfileCache() {
        return getUserProfileCache();
    }

    public UserProfileCache profileCache() {
        return getUserProfileCache();
    }

    public ProfileBatchLoader getBatchLoader() {
        return batchLoader;
    }

    public ChatRoomDao getRoomDao() {
        return chatRoomDao;
    }

    /**
     * Despite its name, this returns the ProxyFolderDao. FolderDao is available only through
     * getDialogs.
     */
    public ProxyFolderDao getFolderDao() {
        return proxyFolderDao;
    }

    /**
     * Installed content is queued in the QueueDao (as ProductInstallManager reads it).
     */
    public QueueDao getInstallationDao() {
        return queueDao;
    }

    /**
     * Recent search keywords (last_searches.db).
     */
    public SuggestionTable getSuggestionTable() {
        return suggestionTable;
    }

    /**
     * The chat messages as conversations (ChatItemDao).
     */
    public ConversationDao getConversationDao() {
        return chatItemDao;
    }
}
