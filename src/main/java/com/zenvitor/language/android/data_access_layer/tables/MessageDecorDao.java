/*
 * Stores chat message parts in the TMsgDecor table and reads them back as ChatMessage2 objects. A
 * ChatRoomCache taken from the provider is shared, so one id maps to one in-memory object. Writes
 * go through executeBatch with two binders: first an insert-or-ignore pass, which writes the new
 * row id back with setState, then an update pass for parts with a positive getId(). Reads run
 * fixed SQL strings built once from the table's columns. Every row goes through MessageRowMapper,
 * which returns the cached object for a known id and builds and caches a new one only on a miss.
 * After clearCache, later reads reflect the database again.
 */
package com.zenvitor.language.android.data_access_layer.tables;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.util.SparseArray;

import com.zenvitor.android.common.exceptions.DBaseException;
import com.zenvitor.android.common.dao.BaseMapper;
import com.zenvitor.android.common.dao.Converter;
import com.zenvitor.android.common.database.DatabaseLocation;
import com.zenvitor.android.common.database.StatementBinder;
import com.zenvitor.chat.callbacks.storage.PartDao;
import com.zenvitor.chat.conversation.ChatEntry;
import com.zenvitor.chat.message.ChatMessage2;
import com.zenvitor.language.android.data_access_layer.cache.ChatRoomCache;
import com.zenvitor.language.android.data_access_layer.schema.DecorTable;
import com.zenvitor.language.android.entities.profile.ProfileSession;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class MessageDecorDao extends SqlDao implements PartDao {

    /**
     * Shared by the binders, the SQL strings and the mapper below, so changing a column index here
     * changes both writing and reading.
     */
    public static final DecorTable table = DecorTable.create("TMsgDecor", null, 0);

    /**
     * Binds the same column values as InsertBinder and adds the row selector: getId() goes in at
     * position getColumnCount(), which is where the SQL from getUpdateSql() has to expect the row
     * id.
     */
    private static class UpdateBinder<T extends ChatMessage2> extends StatementBinder<T> {
        @Override
        public void bindStatement(T item, SQLiteStatement stmt) {
            stmt.bindLong(table.decorId.index, item.getState());
            stmt.bindLong(table.parentId.index, item.getKind());
            stmt.bindLong(table.userId.index, item.getUnread());
            stmt.bindLong(table.chatId.index, item.getTypeCode());
            stmt.bindString(table.name.index, item.getLabel2());
            stmt.bindString(table.data.index, item.getTitle());
            stmt.bindLong(table.type.index, item.getRank());
            stmt.bindLong(table.subType.index, item.getChatMode());
            stmt.bindString(table.date.index, item.getFormattedText());
            stmt.bindLong(table.state.index, item.getLimit());
            stmt.bindLong(table.status.index, item.getCounter());
            stmt.bindString(table.guid.index, item.getPreview());
            stmt.bindLong(table.messageNumber.index, item.getOrdinal());
            stmt.bindLong(table.version.index, item.getSpan());
            stmt.bindString(table.userUid.index, item.getUrl());
            stmt.bindString(table.chatUid.index, item.getKey());
            stmt.bindLong(table.getColumnCount(), item.getId());
        }

        @Override
        public String getInsertSql() {
            // The method is named getInsertSql because it overrides the base binder's method, but
            // it returns the update statement, so executeBatch runs UPDATEs with this binder.
            return table.getUpdateSql();
        }
    }

    /**
     * Fills every data column of an insert-or-ignore statement from the part's getters. Reading
     * pairs the columns with other setters; for example, decorId is written from getState() but
     * read back through setState2().
     */
    private static class InsertBinder<T extends ChatMessage2> extends StatementBinder<T> {
        @Override
        public void bindStatement(T item, SQLiteStatement stmt) {
            stmt.bindLong(table.decorId.index, item.getState());
            stmt.bindLong(table.parentId.index, item.getKind());
            stmt.bindLong(table.userId.index, item.getUnread());
            stmt.bindLong(table.chatId.index, item.getTypeCode());
            stmt.bindString(table.name.index, item.getLabel2());
            stmt.bindString(table.data.index, item.getTitle());
            stmt.bindLong(table.type.index, item.getRank());
            stmt.bindLong(table.subType.index, item.getChatMode());
            stmt.bindString(table.date.index, item.getFormattedText());
            stmt.bindLong(table.state.index, item.getLimit());
            stmt.bindLong(table.status.index, item.getCounter());
            stmt.bindString(table.guid.index, item.getPreview());
            stmt.bindLong(table.messageNumber.index, item.getOrdinal());
            stmt.bindLong(table.version.index, item.getSpan());
            stmt.bindString(table.userUid.index, item.getUrl());
            stmt.bindString(table.chatUid.index, item.getKey());
        }

        @Override
        public String getInsertSql() {
            return table.getInsertOrIgnoreSql();
        }

        @Override
        public void onRowInserted(T item, int id) {
            item.setState(id);
        }
    }

    /**
     * String.format fills these placeholders from the table's string form and its column names,
     * once at class load; only the ? parameters change per call.
     */
    private static final String SQL_SELECT_BY_ID = String.format("SELECT %s FROM %s WHERE %s=?",
            table, table.getTableName(), table.idColumn);

    /**
     * Matches rows whose decorId is at or below the first value and whose state equals the second;
     * getAll passes 0 and 0.
     */
    private static final String SQL_SELECT_BY_DATE_AND_TYPE = String.format("SELECT %s FROM %s WHERE %s<=? AND %s=?",
            table, table.getTableName(), table.decorId, table.state);

    private static final String SQL_SELECT_SINCE = String.format(
            "SELECT %s FROM %s WHERE  %s=? AND %s >=?",
            table, table.getTableName(), table.chatId, table.decorId);

    /**
     * Like SQL_SELECT_SINCE, but it also keeps rows whose decorId is zero or negative. With date
     * 100, rows with decorId 0 or 150 are returned and a row with 50 is not.
     */
    private static final String SQL_SELECT_SINCE_OR_UNTIMED = String.format(
            "SELECT %s FROM %s WHERE  %s=? AND (%s >= ? OR %s <= 0)",
            table, table.getTableName(), table.chatId, table.decorId, table.decorId);

    private static final String SQL_SELECT_BY_KEY_AND_TYPE = String.format(
            "SELECT %s FROM %s WHERE %s=? AND %s=?",
            table, table.getTableName(), table.chatId, table.parentId);

    private static final String SQL_SELECT_BY_KEY_AND_TEXT = String.format(
            "SELECT %s FROM %s WHERE  %s=? AND %s=?",
            table, table.getTableName(), table.chatId, table.messageNumber);

    private static final String SQL_SELECT_BY_ID_AND_KEY = String.format("SELECT %s FROM %s WHERE %s=? AND %s=?",
            table, table.getTableName(), table.idColumn, table.chatId);

    private ProfileSession profile;
    private MessageRowMapper mapper;

    private ProfileSession getProfile() {
        return profile;
    }

    public MessageDecorDao(ProfileSession profile) {
        super(profile.getDatabaseProvider());
        this.profile = profile;
        mapper = new MessageRowMapper(table, getCache());
    }

    private ChatRoomCache getCache() {
        return getProvider().getChatRoomCache();
    }

    /**
     * Empties the cache of the parts read so far; later reads go to the database.
     */
    public void clearCache() {
        getCache().clear();
    }

    @Override
    protected TableBase getTable() {
        return table;
    }

    /**
     * Checks the cache first, so a cached object comes back without touching the database. On a
     * miss, the first matching row is mapped, and cached by the mapper; with no row, the null
     * default passed to queryFirst is returned.
     */
    public ChatMessage2 loadMessage(int id) {
        ChatMessage2 msg = getCache().get(id);
        if (msg != null)
            return msg;
        return (ChatMessage2) queryFirst(SQL_SELECT_BY_ID, new String[]{String.valueOf(id)}, mapper, null);
    }

    public ChatMessage2 findMessage(int keyId, int textId) {
        // keyId is bound to the id column and textId to chatId, in the order of the placeholders
        // in SQL_SELECT_BY_ID_AND_KEY.
        return (ChatMessage2) queryFirst(SQL_SELECT_BY_ID_AND_KEY, toStringArray(new int[]{keyId, textId}), mapper, null);
    }

    public List<ChatMessage2> listMessages(int keyId, int msgType) {
        // Filters on chatId equal to keyId and messageNumber equal to msgType.
        return queryList(SQL_SELECT_BY_KEY_AND_TEXT, new String[]{String.valueOf(keyId), String.valueOf(msgType)}, mapper);
    }

    @Override
    public SparseArray<ChatMessage2> getSparseRange(int key, int date) {
        // Returns the parts of chat key whose decorId is at least date, keyed in the sparse array
        // by getCount().
        return querySparseArray(SQL_SELECT_SINCE, new String[] { String.valueOf(key), String.valueOf(date) },
                mapper, new Converter<ChatMessage2, Integer>() {
            @Override
            public Integer convert(ChatMessage2 messageDto) {
                return messageDto.getCount();
            }
        });
    }

    @Override
    public Map<String, ChatMessage2> getRange(int key, int date) {
        // Keys the map by getPreview(), the value that InsertBinder writes to the guid column.
        return queryMap(SQL_SELECT_SINCE_OR_UNTIMED, new String[] { String.valueOf(key), String.valueOf(date) },
                mapper, new Converter<ChatMessage2, String>() {
                    @Override
                    public String convert(ChatMessage2 messageDto) {
                        return messageDto.getPreview();
                    }
                });
    }

    @Override
    public <T extends ChatMessage2> void insertAll(Iterable<T> parts) throws DBaseException {
        // parts is iterated a second time below, so it must be an Iterable that can be walked more
        // than once, such as a List.
        executeBatch(parts, new InsertBinder<T>());
        List<ChatMessage2> forUpdate = new ArrayList<>();
        for(T part : parts) {
            // Parts whose getId() is zero or negative are neither cached nor updated.
            if (part.getId() <= 0)
                continue;
            // Once cached here, later loadMessage calls return this exact object rather than a new
            // one read from the row.
            getCache().cacheRoom(part);
            forUpdate.add(part);
        }

        // The rows the insert-or-ignore skipped are then updated in place.
        if (forUpdate.size() > 0)
            insertParts(forUpdate);
    }

    @Override
    public <T extends ChatMessage2> void insertParts(Collection<T> parts) throws DBaseException {
        // Runs the UpdateBinder batch, one UPDATE per part matched by getId(); a part with no
        // matching row changes nothing.
        executeBatch(parts, new UpdateBinder<T>());
    }

    @Override
    public List<ChatMessage2> getAll() {
        // Selects only rows with decorId at or below 0 and state 0, so this is not every row of
        // the table.
        return queryList(SQL_SELECT_BY_DATE_AND_TYPE,
                new String[]{String.valueOf(0), String.valueOf(0)}, mapper);
    }

    @Override
    public void delete(int id) throws DBaseException {
        // Wraps the single id in a list so a single delete takes the same batch path as
        // deleteParts.
        List<Integer> items = new ArrayList<>();
        items.add(id);
        deleteParts(items);
    }

    @Override
    public void deleteParts(Collection<Integer> ids) throws DBaseException {
        // Each id is bound into a DeleteByIntBinder statement for this table, and all of them run
        // as one batch.
        executeBatch(ids, new BaseCursorDao.DeleteByIntBinder(table.getTableName()));
    }

    @Override
    public ChatEntry getPart(int id) {
        // Served by loadMessage, so this also hits the cache first.
        return loadMessage(id);
    }

    /**
     * Maps cursor rows to ChatMessage2 through the shared cache. A cached object is returned as it
     * is, and its fields are not refreshed from the row.
     */
    public static class MessageRowMapper extends BaseMapper {
        private final DecorTable table;
        private ChatRoomCache cache;

        @Override
        public Object fromCursor(Cursor cursor, DatabaseLocation location) {
            return readMessage(cursor, location);
        }

        public MessageRowMapper(DecorTable table, ChatRoomCache cache) {
            this.table = table;
            this.cache = cache;
        }

        public ChatMessage2 readMessage(Cursor cursor, DatabaseLocation location) {
            // A row whose id column is null maps to null, before any cache lookup.
            if (cursor.isNull(table.idColumn.index))
                return null;

            int roomId = readInt(cursor, table.idColumn);
            ChatMessage2 room = cache.get(roomId);
            if (room == null) {
                // The guid column goes to the constructor, and the remaining columns go through
                // setters whose pairing differs from the binders'. For example, the id goes to
                // setState and decorId to setState2.
                room = new ChatMessage2(readString(cursor, table.guid));
                room.setState(roomId);
                room.setState2(readInt(cursor, table.decorId));
                room.setUnread(readInt(cursor, table.userId));
                room.setKind(readInt(cursor, table.parentId));
                room.setTypeCode(readInt(cursor, table.chatId));
                room.setDuration(readInt(cursor, table.type));
                room.setChatMode(readInt(cursor, table.subType));
                room.setFlags(readInt(cursor, table.state));
                room.setTimestampText(readString(cursor, table.date));
                room.setPayloadJson(readString(cursor, table.data));
                room.setLabel(readString(cursor, table.name));
                room.setLimit(readInt(cursor, table.status));
                room.setPriority(readInt(cursor, table.messageNumber));
                room.setSequenceNumber(readInt(cursor, table.version));
                room.setOwner(readString(cursor, table.userUid));
                room.setSubject(readString(cursor, table.chatUid));

                // Cached once it is filled, so the next read of the same id skips all the column
                // reads above.
                cache.cacheRoom(room);
            }

            return room;
        }

    }

}
