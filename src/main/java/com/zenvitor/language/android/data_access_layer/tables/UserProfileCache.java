/*
 * Keeps user profiles in three places: an in-memory store of entries tagged with an expiry Level
 * (profileStore), the database provider's cache store of UserProfile instances, and a SQLite
 * table; profiles found in none of them are fetched from the server. Lookups go memory, then
 * table, then server. After a fetch, a handler chosen by each public method decides what happens
 * to the results: they are kept only in memory, inserted, merged into stored rows, also put into
 * the current session's cache, or left unstored. Writes and fetches run as tasks on a
 * single-thread executor, and awaitResult blocks the caller until the task ends, returning null on
 * failure. EntityMapper turns rows into profiles and prefers an instance already cached, so later
 * lookups of a cached user get that same object.
 */
package com.zenvitor.language.android.data_access_layer.tables;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenvitor.android.common.dao.Converter;
import com.zenvitor.android.common.dao.RowMapper;
import com.zenvitor.android.common.database.DatabaseLocation;
import com.zenvitor.android.common.database.DatabaseProvider;
import com.zenvitor.android.common.database.StatementBinder;
import com.zenvitor.android.common.exceptions.DBaseException;
import com.zenvitor.android.common.servers.packet.PacketInfo;
import com.zenvitor.language.android.data_access_layer.schema.UserProfileEntity;
import com.zenvitor.language.android.entities.profile.ProfileBasics;
import com.zenvitor.language.android.entities.profile.ProfileContext;
import com.zenvitor.language.android.entities.profile.ProfileDetails;
import com.zenvitor.language.android.entities.profile.ProfileInfo;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.ProfileUpdate;
import com.zenvitor.language.android.entities.profile.SessionManager;
import com.zenvitor.language.android.entities.profile.UProfileProxy;
import com.zenvitor.language.android.entities.profile.UserProfile;
import com.zenvitor.language.android.entities.profile.expiry.CacheEntry;
import com.zenvitor.language.android.entities.profile.expiry.Level;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.rest.request.ChunkRequest;
import com.zenvitor.language.android.rest.request.MemberRequest;
import com.zenvitor.language.android.rest.response.ProfileProxiesResponse;
import com.zenvitor.language.android.rest.response.UsersResponse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class UserProfileCache extends SqlDao {
    /**
     * Created with table name TUser and alias tu; every statement below is built from it once,
     * when the class loads.
     */
    private final static UserProfileEntity TABLE = UserProfileEntity.create("TUser", "tu");
    private static final String SELECT_BY_ID = String.format("SELECT %s FROM %s WHERE %s=?", TABLE, TABLE.getTableName(), TABLE.userId);
    private static final String SELECT_BY_NAME = String.format("SELECT %s FROM %s WHERE %s=?", TABLE, TABLE.getTableName(), TABLE.idColumn);
    private static final String SELECT_ALL = String.format("SELECT %s FROM %s", TABLE, TABLE.getTableName());
    /**
     * Joins user rows to ChatRoomDao's chatRoomUserTable, matching TABLE.idColumn to its
     * userIdColumn and filtering on its chatIdColumn. The one parameter is bound as text, so
     * parentId 7 binds "7".
     */
    private static final String SELECT_BY_PARENT = String.format(
            "SELECT %s FROM %s JOIN %s ON %s=%s WHERE %s=?",
            TABLE.getColumnNameList(),
            TABLE.getAliasDeclaration(),
            ChatRoomDao.chatRoomUserTable.getAliasDeclaration(),
            TABLE.idColumn.qualifiedName,
            ChatRoomDao.chatRoomUserTable.userIdColumn.qualifiedName,
            ChatRoomDao.chatRoomUserTable.chatIdColumn.qualifiedName);
    /**
     * Each of the four extractors returns the very instance it receives. They differ only in the
     * static type the caller gets back (ProfileDetails, ProfileInfo, UserProfile or
     * ProfileBasics), and no copy is made.
     */
    protected final static KeyExtractor<ProfileDetails, UserProfile> TO_PROFILE = new KeyExtractor<ProfileDetails, UserProfile>() {
        @Override
        public ProfileDetails extractKey(UserProfile item) {
            return item;
        }
    };
    protected final static KeyExtractor<ProfileInfo, UserProfile> TO_ACCOUNT = new KeyExtractor<ProfileInfo, UserProfile>() {
        @Override
        public ProfileInfo extractKey(UserProfile item) {
            return item;
        }
    };
    protected final static KeyExtractor<UserProfile, UserProfile> TO_ENTITY = new KeyExtractor<UserProfile, UserProfile>() {
        @Override
        public UserProfile extractKey(UserProfile item) {
            return item;
        }
    };
    protected final static KeyExtractor<ProfileBasics, UserProfile> TO_PROFILE_PROXY = new KeyExtractor<ProfileBasics, UserProfile>() {
        @Override
        public ProfileBasics extractKey(UserProfile item) {
            return item;
        }
    };

    /**
     * Base of the result handlers. handle gets the ids asked for and the profiles the server
     * returned, and its result tells whether the follow-up work succeeded. The default accepts
     * everything, and loadProfilesCached and fetchProfiles ignore the returned value.
     */
    private static abstract class ResultHandler<T> {
        boolean handle(UserProfileCache dao, Collection<String> requested, List<UserProfile> result) {
            return true;
        }
    }

    /**
     * Keeps fetched profiles in profileStore at LEVEL_4 and writes nothing to the table;
     * loadProfiles uses it.
     */
    private static class StoreCallback extends Callback {
        @Override
        boolean handle(UserProfileCache dao, Collection<String> requested, List<UserProfile> result) {
            for (UserProfile profile : result)
                dao.profileStore.putEntry(profile, Level.LEVEL_4);
            return true;
        }
    }

    /**
     * Inserts fetched profiles through storeAll. A null or empty result counts as success, and a
     * database failure is logged and reported as false rather than thrown.
     */
    private static class SaveCallback extends Callback {
        @Override
        boolean handle(UserProfileCache dao, Collection<String> requested, List<UserProfile> result) {
            if(result == null || result.isEmpty())
                return true;

            boolean ok = true;
            try {
                dao.storeAll(result);
            } catch (Exception e) {
                AppLogger.logThrowable(e);
                ok = false;
            }
            return ok;
        }
    }

    /**
     * Once the save succeeds, also caches each profile in the cache store reached through
     * SessionManager.currentProfile, not through this DAO's profileContext. With no session, or a
     * disabled one, it returns false even though the rows are already written.
     */
    private static class CurrentUserCallback extends SaveCallback {
        @Override
        boolean handle(UserProfileCache dao, Collection<String> requested, List<UserProfile> result) {
            if(super.handle(dao, requested, result)) {
                ProfileSession profile = SessionManager.currentProfile();
                if(profile == null || !profile.isEnabled())
                    return false;
                com.zenvitor.language.android.data_access_layer.cache.ProfileCache cache = profile.getDatabaseProvider().getCacheStore();
                for (UserProfile item : result)
                    cache.cacheProfile(item);
                return true;
            }

            return false;
        }
    }

    /**
     * Merges fetched profiles into stored ones. A user already known locally has the fetched
     * sections attached to the existing instance, which insertAll then writes with the update
     * batch; unknown users are inserted by storeAll. Null entries are skipped, each failure is
     * only logged, and the result is always true.
     */
    private static class UpdateCallback extends SaveCallback {
        @Override
        boolean handle(UserProfileCache dao, Collection<String> requested, List<UserProfile> result) {
            List<UserProfile> toUpdate = new ArrayList<UserProfile>();
            List<UserProfile> toInsert = new ArrayList<UserProfile>();
            for (UserProfile item : result) {
                if(item == null)
                    continue;
                UserProfile old = dao.findProfile(item.getUserId());
                if(old != null) {
                    try {
                        ProfileUpdate.attachSections(item, old);
                        toUpdate.add(old);
                    } catch (Exception e) {
                        AppLogger.logThrowable(e);
                    }
                } else
                    toInsert.add(item);
            }
            if(toUpdate.size() > 0) {
                try {
                    dao.insertAll(toUpdate);
                } catch (Exception e) {
                    AppLogger.logThrowable(e);
                }
            }
            if(toInsert.size() > 0) {
                try {
                    dao.storeAll(toInsert);
                } catch (Exception e) {
                    AppLogger.logThrowable(e);
                }
            }
            return true;
        }
    }

    /**
     * One worker thread, so submitted tasks run one at a time in submission order and this DAO's
     * fetches and writes never overlap. Code already running as a task must not submit another
     * task and wait for it, because the only worker would then wait on itself.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final SaveCallback update = new UpdateCallback();
    private final SaveCallback save = new SaveCallback();
    private final SaveCallback saveCurrent;
    /**
     * Holds CacheEntry objects per login, each with an expiry Level (see getCacheEntries). It is
     * separate from the provider's cache store returned by getProfileCache, which holds
     * UserProfile instances.
     */
    private final ProfileCache profileStore = new ProfileCache();
    private final ProfileContext profileContext;

    public UserProfileCache(ProfileContext profileContext){
        super(profileContext.getDatabaseProvider());
        this.profileContext = profileContext;
        this.saveCurrent = new CurrentUserCallback();
    }

    protected ProfileContext getProfileContext() {
        return profileContext;
    }

    @Override
    protected TableBase getTable() {
        return TABLE;
    }

    public ProfileDetails getProfile(String profileId){
        return findProfile(profileId);
    }

    /**
     * Local look-up only (memory, then database): every id is a key, with null for a user not
     * stored here.
     */
    public Map<String, ProfileDetails> getCachedUsers(Collection<String> userIds) {
        Map<String, ProfileDetails> map = new HashMap<String, ProfileDetails>();
        for (String userId : userIds)
            map.put(userId, findProfile(userId));
        return map;
    }

    /**
     * Checks memory first, then the table by userId. A row that is found is mapped by
     * EntityMapper, which also caches it, so the next lookup stays in memory. Returns null when
     * neither has the user.
     */
    protected UserProfile findProfile(String profileId) {
        UserProfile profile = getProfileCache().get(profileId);
        return profile != null ? profile : queryFirst(SELECT_BY_ID, new String[]{profileId}, getUserProfileMapper(), null);
    }

    /**
     * Same lookup, but the table query goes through the given provider instead of this DAO's own.
     */
    protected UserProfile findProfileWithHandler(String profileId, DatabaseProvider callback) {
        UserProfile profile = getProfileCache().get(profileId);
        return profile != null ? profile : queryFirst(SELECT_BY_ID, new String[]{profileId}, callback, getUserProfileMapper(), null);
    }

    /**
     * Skips the memory check and always queries; the mapper still returns the cached instance when
     * one exists.
     */
    public ProfileDetails loadProfileWithHandler(String profileId, DatabaseProvider callback) {
        return queryFirst(SELECT_BY_ID, new String[]{profileId}, callback, getProfileMapper(), null);
    }

    /**
     * Builds one placeholder per id, so ["a","b"] gives "IN (?,?)". The map is keyed by each found
     * profile's user id, and ids with no row are absent.
     */
    public Map<String, ProfileDetails> getProfilesByNames(List<String> ids) {
        String select = String.format("SELECT %s FROM %s WHERE %s IN (%s)",
                TABLE, TABLE.getTableName(), TABLE.userId, placeholders(ids.size()));
        return queryMap(select, ids.toArray(new String[ids.size()]), getProfileMapper(), new Converter<ProfileDetails, String>() {
            @Override
            public String convert(ProfileDetails from) {
                return from.getUserId();
            }
        });
    }

    /**
     * Produces comma-separated question marks: 3 gives "?,?,?" and 0 an empty string.
     */
    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0)
                sb.append(',');
            sb.append('?');
        }
        return sb.toString();
    }

    /**
     * Passes the chat id as text to SELECT_BY_PARENT.
     */
    public List<ProfileDetails> getProfilesByParentId(int parentId){
        return queryList(SELECT_BY_PARENT, new String[]{String.valueOf(parentId)}, getProfileMapper());
    }

    /**
     * Runs the same query as getProfilesByParentId, keyed by each profile's user id.
     */
    public Map<String, ProfileDetails> getProfilesMapByParentId(int parentId) {
        return queryMap(SELECT_BY_PARENT, new String[]{String.valueOf(parentId)},
                getProfileMapper(), new Converter<ProfileDetails, String>() {
                    @Override
                    public String convert(ProfileDetails from) {
                        return from.getUserId();
                    }
                });
    }

    /**
     * Uses the same join as SELECT_BY_PARENT, but filters the link table's chatIdColumn with the
     * text joinIds builds from ids. That text goes straight into the SQL instead of being bound.
     */
    public List<ProfileDetails> getProfilesByIds(List<Integer> ids) {
        String select = String.format("SELECT %s FROM %s JOIN %s ON %s=%s WHERE %s IN (%s)",
                TABLE.getColumnNameList(), TABLE.getAliasDeclaration(),
                ChatRoomDao.chatRoomUserTable.getAliasDeclaration(),
                TABLE.idColumn.qualifiedName,
                ChatRoomDao.chatRoomUserTable.userIdColumn.qualifiedName,
                ChatRoomDao.chatRoomUserTable.chatIdColumn.qualifiedName, joinIds(ids));
        return queryList(select, getProfileMapper());
    }

    /**
     * Passes getSession() as the provider for the lookup.
     */
    public ProfileDetails saveProfile(ProfileDetails profile) {
        return saveProfileWithHandler(profile, getSession());
    }

    public ProfileDetails saveProfileWithHandler(ProfileDetails profile, DatabaseProvider callback) {
        return saveProfileTask(profile, TO_PROFILE, callback);
    }

    /**
     * Runs on the executor. An existing profile is returned as found, and the passed values are
     * not written. Otherwise a UserProfile parsed from profile.toString() is inserted and cached
     * by storeAll, then returned. If parsing gives null or the insert throws, data stays null and
     * so does the result.
     */
    private <T> T saveProfileTask(final ProfileDetails profile, final KeyExtractor<T, UserProfile> extractor, final DatabaseProvider callback) {
        return awaitResult(executor.submit(new Callable<T> () {
            @Override
            public T call() {
                UserProfile data = findProfileWithHandler(profile.getUserId(), callback);
                if (data == null) {
                    try {
                        UserProfile created = UserProfile.fromString(profile.toString());
                        if (created != null) {
                            storeAll(BaseCursorDao.singletonList(created));
                            data = created;
                        }
                    } catch (Exception e) {
                        AppLogger.logThrowable(e);
                    }
                }
                return extractor.extractKey(data);
            }
        }));
    }

     /**
      * Upserts on the executor. A new user is inserted with storeAll. For a known user, the stored
      * row id is copied onto the parsed record and save writes it with the update batch. The
      * result is the instance that already existed or the newly inserted one; when parsing gives
      * null, it is the unchanged lookup result, possibly null.
      */
     protected<T> T saveEntity(final ProfileDetails record, final KeyExtractor<T, UserProfile> extractor) {
        return awaitResult(executor.submit(new Callable<T>() {
            @Override
            public T call() {
                UserProfile profile = findProfile(record.getUserId());
                UserProfile profileUpdate = UserProfile.fromString(record.toString());
                if(profileUpdate != null) {
                    try {
                        if (profile == null) {
                            storeAll(BaseCursorDao.singletonList(profileUpdate));
                            profile = profileUpdate;
                        } else {
                            profileUpdate.setId(profile.getId());
                            save(profileUpdate);
                            // The instance in memory stays the one lookups return: it takes the saved sections.
                            ProfileUpdate.attachSections(profileUpdate, profile);
                        }
                    } catch (Exception e) {
                        AppLogger.logThrowable(e);
                    }
                }
                return extractor.extractKey(profile);
            }
        }));
    }

    /**
     * Blocks until the task ends. A failure inside the task is logged by its cause, and an
     * interruption or other error is logged as is; both give null, so every caller gets null on
     * failure.
     */
    private static <V> V awaitResult(Future<V> future) {
        try {
            return future.get();
        } catch (ExecutionException e) {
            AppLogger.logThrowable(e.getCause());
        } catch (Exception e) {
            AppLogger.logThrowable(e);
        }
        return null;
    }

    private void storeAll(final Collection<UserProfile> profiles) throws DBaseException {
        // As an Iterable, so the insert runs through executeInsert and each profile gets its row id
        // (the Collection overload runs updates and passes the changed-row count).
        executeBatch((Iterable<UserProfile>) profiles, new InsertWriter());
        // Caching happens only after the whole batch has run, so profiles reach memory already
        // carrying their row ids.
        for (UserProfile profile: profiles)
            getProfileCache().cacheProfile(profile);
    }

    /**
     * Goes through insertAll, whose UpdateWriter batch changes the row matching the record's id; a
     * record that has no stored row adds nothing.
     */
    protected<T extends UserProfile> void save(T record) throws DBaseException {
        insertAll(singletonList(record));
    }

    /**
     * Binds the nine profile columns for the insert-or-ignore statement. When a row is inserted,
     * its row id is copied onto the profile so later updates can target that row.
     */
    private static class InsertWriter<T extends UserProfile> extends StatementBinder<T> {
        @Override
        public void bindStatement(UserProfile item, SQLiteStatement statement) {
            UserProfileEntity table = TABLE;
            // userId is bound from getLogin(), the same value EntityMapper reads back into
            // setLogin.
            table.userId.bind(statement, item.getLogin());
            table.privateBase.bind(statement, item.getPrivateBaseString());
            table.publicBase.bind(statement, item.getPublicBaseString());
            table.publicSocial.bind(statement, item.getPublicSocialString());
            table.privateSocial.bind(statement, item.getPrivateSocialString());
            table.versions.bind(statement, item.getVersionsString());
            table.state.bindInt(statement, item.getRank());
            table.privateLang.bind(statement, item.getPrivateLPString());
            table.publicLang.bind(statement, item.getPublicLPString());
        }

        @Override
        public String getInsertSql() {
            return TABLE.getInsertOrIgnoreSql();
        }

        @Override
        public void onRowInserted(UserProfile profile, int id) {
            profile.setId(id);
        }
    }

    protected static class UpdateWriter<T extends UserProfile> extends StatementBinder<T> {
        @Override
        public void bindStatement(UserProfile entity, SQLiteStatement statement) {
            UserProfileEntity table = TABLE;
            table.userId.bind(statement, entity.getLogin());
            table.privateBase.bind(statement, entity.getPrivateBaseString());
            table.publicBase.bind(statement, entity.getPublicBaseString());
            table.publicSocial.bind(statement, entity.getPublicSocialString());
            table.privateSocial.bind(statement, entity.getPrivateSocialString());
            table.versions.bind(statement, entity.getVersionsString());
            table.state.bindInt(statement, entity.getRank());
            table.privateLang.bind(statement, entity.getPrivateLPString());
            table.publicLang.bind(statement, entity.getPublicLPString());
            // The row id goes into the last parameter, at position getColumnCount(), after the
            // nine column values.
            statement.bindLong(table.getColumnCount(), entity.getId());
        }

        @Override
        public String getInsertSql() {
            return TABLE.getUpdateSql();
        }
    }

    /**
     * Every record is written as an update by id through the List batch path; no rows are inserted
     * here.
     */
    protected<T extends UserProfile> void insertAll(List<T> records) throws DBaseException {
        executeBatch(records, new UpdateWriter());
    }

    /**
     * Asks the server for every id without checking local copies, then UpdateCallback merges known
     * users and inserts new ones. Ids the server does not return are absent. A failure inside the
     * fetch gives an empty map, and a failure of the task itself gives null.
     */
    public Map<String, ProfileDetails> getProfiles(final Collection<String> userIds) {
        return awaitResult(executor.submit(new Callable<Map<String, ProfileDetails>>() {
            @Override
            public Map<String, ProfileDetails> call() {
                return fetchProfiles(userIds, TO_PROFILE, update);
            }
        }));
    }

    /**
     * Uses local copies first. Only ids found nowhere locally are fetched, and SaveCallback
     * inserts those results.
     */
    public Map<String, ProfileDetails> getProfilesAndSave(Collection<String> userIds) {
        return loadProfilesWithCallback(userIds, save);
    }

    /**
     * Fetches the given users from the server and stores them (getProfilesAndSave).
     */
    public Map<String, ProfileDetails> save(Collection<String> userIds) {
        return getProfilesAndSave(userIds);
    }

    /**
     * Returns null when the user is neither stored nor returned by the server. A fetched profile
     * is kept only in profileStore, not in the table.
     */
    public ProfileDetails getProfileByName(String login) {
        return loadProfiles(singletonList(login)).get(login);
    }

    public Map<String, ProfileDetails> loadProfiles(final Collection<String> logins) {
        return loadTypedProfiles(logins, TO_PROFILE, new StoreCallback());
    }

    /**
     * Writes to profileStore at LEVEL_4, not to the table or to the provider's cache store.
     */
    public void cacheProfile(ProfileDetails profile) {
        profileStore.putEntry(profile, Level.LEVEL_4);
    }

    /**
     * Like getProfilesAndSave, except that fetched profiles also enter the current session's cache
     * store. A false result from that handler is ignored.
     */
    public Map<String, ProfileDetails> getProfilesAndUpdate(final Collection<String> userIds) {
        return loadProfilesWithCallback(userIds, saveCurrent);
    }

    /**
     * Returns the stored profile when one exists. Otherwise a parsed copy goes to
     * CurrentUserCallback and is returned even if storing it failed.
     */
    public ProfileDetails saveAndGet(final UserProfile record) {
        return awaitResult(executor.submit(new Callable<ProfileDetails>() {
            @Override
            public ProfileDetails call() {
                return saveEntityWithHandler(record, TO_PROFILE, saveCurrent);
            }
        }));
    }

    /**
     * Called from inside an executor task, so it calls the handler directly rather than
     * submitting. The handler receives one-element lists of the id and the profile.
     */
    private <T> T saveEntityWithHandler(final UserProfile record, final KeyExtractor<T, UserProfile> extractor,
                                        final SaveCallback handler) {
        UserProfile data = findProfile(record.getUserId());
        if (data == null) {
            try {
                UserProfile profile = UserProfile.fromString(record.toString());
                if(profile != null) {
                    handler.handle(this, singletonList(profile.getUserId()), singletonList(profile));
                    data = profile;
                }
            } catch (Exception e) {
                AppLogger.logThrowable(e);
            }
        }
        return extractor.extractKey(data);
    }

    private Map<String, ProfileDetails> loadProfilesWithCallback(final Collection<String> userIds,
                                                                 final SaveCallback handler) {
        return loadTypedProfiles(userIds, TO_PROFILE, handler);
    }

    /**
     * Submits loadProfilesCached so that the lookup, the fetch and any storing all run on the
     * worker thread.
     */
    private <T extends ProfileBasics> Map<String, T> loadTypedProfiles(final Collection<String> userIds,
                                                                          final KeyExtractor<T, UserProfile> extractor,
                                                                          final Callback handler) {
        return awaitResult(executor.submit(new Callable<Map<String, T>>() {
            @Override
            public Map<String, T> call() {
                return loadProfilesCached(userIds, extractor, handler);
            }
        }));
    }

    /**
     * A HashSet drops duplicate ids, so ["a","a"] sends one request, and empty input skips the
     * server. The result is keyed by the user id each fetched profile reports, and any exception
     * gives an empty map.
     */
    private <T> Map<String, T> fetchProfiles(Collection<String> userIds,
                                              KeyExtractor<T, UserProfile> extractor,
                                              SaveCallback callback) {
        Map<String, T> map = new HashMap<String, T>();
        try {
            Set<String> requests = new HashSet<String>(userIds);
            if(requests.size() > 0) {
                List<UserProfile> result = fetchFromServer(requests);
                if(callback != null)
                    callback.handle(this, requests, result);
                for (UserProfile profile : result)
                    map.put(profile.getUserId(), extractor.extractKey(profile));
            }
        } catch(Exception e) {
            AppLogger.logThrowable(e);
            return new HashMap<String, T>();
        }
        return map;
    }

    /**
     * Splits ids into local hits, keyed by the requested id, and misses, which are deduplicated
     * and fetched in one request; fetched profiles are keyed by their own user id. For ids a and b
     * with only a stored, a comes from memory or the table and b is asked of the server. Any
     * exception drops partial results and returns an empty map.
     */
    private <T> Map<String, T> loadProfilesCached(Collection<String> userIds,
                                              KeyExtractor<T, UserProfile> extractor,
                                              Callback handler) {
        Map<String, T> map = new HashMap<String, T>();

        try {
            Set<String> requests = new HashSet<String>();
            for (String userId : userIds) {
                UserProfile profile = findProfile(userId);
                if (profile != null)
                    map.put(userId, extractor.extractKey(profile));
                else
                    requests.add(userId);
            }
            if(requests.size() > 0) {
                List<UserProfile> result = fetchFromServer(requests);
                if(handler != null)
                    handler.handle(this, requests, result);
                for (UserProfile profile : result)
                    map.put(profile.getUserId(), extractor.extractKey(profile));
            }
        } catch(Exception e) {
            AppLogger.logThrowable(e);
            return new HashMap<String, T>();
        }
        return map;
    }

    /**
     * Requests all ids in one ChunkRequest with chunks, batching and dynamic info enabled. A null
     * response or an exception gives an empty list.
     */
    private List<UserProfile> fetchFromServer(Collection<String> requests) {
        try {
            UsersResponse response = (UsersResponse) new ChunkRequest(getProfileContext().getAppContext())
                    .setUsers(requests).enableChunks().enableBatch().enableDynamicInfo().execute();
            if(response != null)
                return response.getUsers();
        } catch(Exception e) {
            AppLogger.logThrowable(e);
        }
        return new ArrayList<UserProfile>();
    }

    /**
     * Common type for the handlers that loadTypedProfiles accepts; StoreCallback and SaveCallback
     * derive from it.
     */
    private abstract static class Callback extends ResultHandler<UserProfile> {
    }

    /**
     * A null or empty collection returns before any task is queued. Each packet's getMemA() is
     * first removed from the provider's cache store and then deleted from the table. A failed
     * delete is logged inside the task, and rows left behind can be read back into memory by the
     * next findProfile.
     */
    public<T extends PacketInfo> void deleteProfiles(final Collection<T> responses) throws DBaseException {
        if(responses == null || responses.size() == 0)
            return;

        awaitResult(executor.submit(new Runnable() {
            @Override
            public void run() {
                com.zenvitor.language.android.data_access_layer.cache.ProfileCache cache = getProfileCache();
                for(PacketInfo packet : responses)
                    cache.remove(packet.getMemA());
                try {
                    executeBatch(responses, new DeleteWriter());
                } catch (DBaseException e) {
                    AppLogger.logThrowable(e);
                }
            }
        }));
    }

    /**
     * Issues one DELETE per packet, matching the table's userId column against getMemA().
     */
    private static class DeleteWriter<T extends PacketInfo> extends StatementBinder<T> {
        @Override
        public String getInsertSql() {
            return String.format("DELETE FROM %s WHERE %s=?", TABLE.getTableName(), TABLE.userId);
        }

        @Override
        public void bindStatement(T item, SQLiteStatement statement) {
            statement.bindString(1, item.getMemA());
        }
    }

    /**
     * Returns the provider's cache store of UserProfile instances, shared by findProfile, storeAll
     * and EntityMapper; profileStore is a separate store.
     */
    private com.zenvitor.language.android.data_access_layer.cache.ProfileCache getProfileCache() {
        return profileContext.getDatabaseProvider().getCacheStore();
    }

    private RowMapper<ProfileDetails> getProfileMapper() {
        return mapperFor(TABLE);
    }

    private RowMapper<ProfileDetails> mapperFor(UserProfileEntity table) {
        return createMapper(table, getProfileCache());
    }

    /**
     * Static and package-private, so mapping rows needs only a table and a cache store, not a DAO
     * instance; results come back typed as ProfileDetails.
     */
    static RowMapper<ProfileDetails> createMapper(UserProfileEntity table,
                                                  com.zenvitor.language.android.data_access_layer.cache.ProfileCache cache) {
        return new EntityMapper<ProfileDetails>(table, cache, TO_PROFILE);
    }

    private RowMapper<UserProfile> getUserProfileMapper() {
        return userMapperFor(TABLE);
    }

    private RowMapper<UserProfile> userMapperFor(UserProfileEntity table) {
        return new EntityMapper<UserProfile>(table, getProfileCache(), TO_ENTITY);
    }

    /**
     * Turns a row into a profile, but the cache store wins: if a profile for the row's user id is
     * already cached, that instance is returned and the row's other columns are ignored. Otherwise
     * the profile is built from the row and cached. fromCursor is synchronized on the mapper, and
     * each accessor above creates a new mapper.
     */
    static class EntityMapper<T> implements RowMapper<T> {
        private final UserProfileEntity table;
        private final KeyExtractor<T, UserProfile> extractor;
        private final com.zenvitor.language.android.data_access_layer.cache.ProfileCache cache;
        EntityMapper(UserProfileEntity table, com.zenvitor.language.android.data_access_layer.cache.ProfileCache cache,
                     KeyExtractor<T, UserProfile> extractor) {
            this.table = table;
            this.extractor = extractor;
            this.cache = cache;
        }

        @Override
        public synchronized T fromCursor(Cursor cursor, DatabaseLocation location) {
            String userId = cursor.getString(table.userId.index);
            UserProfile profile = cache.get(userId);
            if(profile == null) {
                profile = UserProfile.createEmpty();
                // The row id is read through idColumn; userId, not this id, is the cache key.
                profile.setId(BaseCursorDao.readIntColumn(cursor, table.idColumn));
                profile.setLogin(userId);
                profile.setRank(cursor.getInt(table.state.index));
                profile.setVersions(cursor.getString(table.versions.index));
                profile.setPublicBase(cursor.getString(table.publicBase.index));
                profile.setPrivateBase(cursor.getString(table.privateBase.index));
                profile.setPublicSocial(cursor.getString(table.publicSocial.index));
                profile.setPrivateSocial(cursor.getString(table.privateSocial.index));
                profile.setPrivateLP(cursor.getString(table.privateLang.index));
                profile.setPublicLP(cursor.getString(table.publicLang.index));
                cache.cacheProfile(profile);
            }
            return extractor.extractKey(profile);
        }
    }

    /**
     * LEVEL_4 (the full profile a profile screen shows) is resolved from memory, the database and a
     * full fetch. Lower levels use a proxy request whose type depends on the level. Every requested
     * login gets an entry: a placeholder proxy when nothing came back.
     */
    private Map<String, CacheEntry> getCacheEntries(final Collection<String> users, final Level expiry) {
        return awaitResult(executor.submit(new Callable<Map<String, CacheEntry>>() {
            @Override
            public Map<String, CacheEntry> call() {
                Map<String, CacheEntry> map = new HashMap<String, CacheEntry>();
                Map<String, ProfileBasics> data;
                // A level not below LEVEL_4 loads full profiles from memory, the table and the
                // server. The handler is null, so fetched profiles are not stored here beyond
                // profileStore.
                if(!expiry.isBelow(Level.LEVEL_4))
                    data = loadProfilesCached(users, TO_PROFILE_PROXY, null);
                else {
                    // request type sent to the server depends on the expiry level
                    int type = 2;
                    // Traced: a level below LEVEL_1 keeps 2; from LEVEL_1 up to but not including
                    // LEVEL_2 gives 1; from LEVEL_2 up to but not including LEVEL_3 gives 8;
                    // LEVEL_3 keeps 2.
                    if(!expiry.isBelow(Level.LEVEL_1)) {
                        if(expiry.isBelow(Level.LEVEL_2))
                            type = 1;
                        else if(expiry.isBelow(Level.LEVEL_3))
                            type = 8;
                    }

                    data = fetchProfilesFromServer(users, type);
                }
                for (String login : users) {
                    ProfileBasics info = data.get(login);
                    CacheEntry entry = profileStore.putEntry(info != null ? info : UProfileProxy.create(login), expiry);
                    map.put(login, entry);
                }
                return map;
            }
        }));
    }

    /**
     * Checks memory only; it makes no table query and no server request.
     */
    protected CacheEntry getCacheEntry(String login, Level expiry) {
        return profileStore.findUsable(login, expiry);
    }

    /**
     * Resolves each login in three tiers: a usable profileStore entry at the requested level; else
     * a local profile, stored at LEVEL_4 whatever level was asked; else the login joins one server
     * request. Only that last step runs on the executor; the first two run on the caller's thread.
     */
    protected Map<String, CacheEntry> findCacheEntries(final Set<String> logins, Level expiry) {
        Map<String, CacheEntry> cache = new HashMap<String, CacheEntry>();

        List<String> request = new ArrayList<String>();
        for (String login : logins) {
            CacheEntry entry = profileStore.findUsable(login, expiry);
            if(entry != null) {
                cache.put(login, entry);
            } else {
                UserProfile profile = findProfile(login);
                if(profile != null) {
                    entry = profileStore.putEntry(profile, Level.LEVEL_4);
                    cache.put(login, entry);
                }
                else
                    request.add(login);
            }
        }
        if(request.size() > 0)
            cache.putAll(getCacheEntries(request, expiry));
        return cache;
    }

    /**
     * The option goes to MemberRequest.setType unchanged. Only a successful response counts.
     * Proxies are keyed by user id, and a later duplicate replaces an earlier one; any other
     * outcome gives an empty map.
     */
    private Map<String, ProfileBasics> fetchProfilesFromServer(Collection<String> logins, int option) {
        try {
            ProfileProxiesResponse response = (ProfileProxiesResponse) new MemberRequest(getProfileContext().getAppContext())
                    .setUsers(logins).setType(option).execute();
            if (response != null && response.isSuccessful()) {
                List<UProfileProxy> proxies = response.getProxies();
                Map<String, ProfileBasics> profiles = new HashMap<String, ProfileBasics>();
                for (UProfileProxy proxy : proxies) {
                    profiles.put(proxy.getUserId(), proxy);
                }
                return profiles;
            }
        } catch (Exception e) {
            AppLogger.logThrowable(e);
        }
        return new HashMap<String, ProfileBasics>();
    }

    /**
     * Preloading runs as an executor task, so it happens after every task already submitted.
     */
    protected void cacheProxies(final Collection<UProfileProxy> proxies) {
        awaitResult(executor.submit(new Callable<Void>() {
            @Override
            public Void call() {
                profileStore.preload(proxies);
                return null;
            }
        }));
    }
}
