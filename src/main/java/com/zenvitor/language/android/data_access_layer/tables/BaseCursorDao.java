/*
 * Base class for table data-access objects that run raw SQL against a session from the shared
 * provider and turn cursors into lists, maps, sparse arrays or single values. Subclasses supply
 * the table id, the table and the manager used to open the database. getSession looks the database
 * up by table id and opens it only when none is registered yet. The collection query helpers map
 * each row with a RowMapper that also receives the session's location, skip null results, and
 * close the cursor in finally. On any exception they log it and return an empty container. Write
 * helpers pass batches, statements and deletes to SqlUtils and let DBaseException propagate.
 */
package com.zenvitor.language.android.data_access_layer.tables;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.SparseArray;

import com.zenvitor.android.common.dao.CollectionSupplier;
import com.zenvitor.android.common.dao.Column;
import com.zenvitor.android.common.dao.Converter;
import com.zenvitor.android.common.dao.Identifiable;
import com.zenvitor.android.common.dao.Persistable;
import com.zenvitor.android.common.dao.RowMapper;
import com.zenvitor.android.common.dao.Supplier;
import com.zenvitor.android.common.database.ConditionalStatementBinder;
import com.zenvitor.android.common.database.DatabaseLocation;
import com.zenvitor.android.common.database.SqlUtils;
import com.zenvitor.android.common.database.StatementBinder;
import com.zenvitor.android.common.exceptions.DBaseException;
import com.zenvitor.android.common.logging.AppLog;
import com.zenvitor.language.android.data_access_layer.databases.DatabaseManager;
import com.zenvitor.language.android.data_access_layer.databases.DatabaseProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseCursorDao {
    private final DatabaseProvider provider;

    protected BaseCursorDao(DatabaseProvider provider) {
        this.provider = provider;
    }

    protected DatabaseProvider getProvider() {
        return provider;
    }

    /**
     * Builds the manager handed to the provider when getSession has to open the database for this
     * table id; it is called only on that path.
     */
    protected abstract DatabaseManager createDao(DatabaseProvider provider);

    /**
     * Key under which the provider registers and looks up this table's database.
     */
    protected abstract int getTableId();

    protected abstract TableBase getTable();

    /**
     * Reuses the database already registered for the table id, and opens one with a fresh manager
     * from createDao only when the provider returns null. Every helper overload without a session
     * parameter calls this again.
     */
    protected com.zenvitor.android.common.database.DatabaseProvider getSession() {
        int tableId = getTableId();
        com.zenvitor.android.common.database.DatabaseProvider session = provider.getDatabase(tableId);
        return session == null ? provider.openDatabase(tableId, createDao(provider)) : session;
    }

    protected <V> List<V> queryList(String query, RowMapper<V> mapper) {
        return queryList(query, null, getSession(), mapper);
    }

    protected <V> List<V> queryList(String query, String[] args, RowMapper<V> mapper) {
        return queryList(query, args, getSession(), mapper);
    }

    /**
     * Reads all rows into a list presized to the cursor's row count. Rows mapped to null are
     * dropped, so the result can be shorter than that count. Any exception, including one thrown
     * by the mapper, is logged and yields an empty list, so callers can't tell a failure from an
     * empty result.
     */
    protected <V> List<V> queryList(String query, String[] args, com.zenvitor.android.common.database.DatabaseProvider session, RowMapper<V> mapper) {
        Cursor cursor = null;
        try {
            cursor = SqlUtils.rawQuery(query, args, session);
            DatabaseLocation location;
            List<V> list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                // The location is read from the session for each row and passed to the mapper
                // together with the cursor.
                location = session.getLocation();
                V item = mapper.fromCursor(cursor, location);
                if (item != null)
                    list.add(item);
            }
            return list;
        } catch (Exception err) {
            AppLog.logError(err);
            return new ArrayList<>();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    protected <K, V> Map<K, V> queryMap(String query, String[] args, RowMapper<V> rowMapper, Converter<V, K> keyExtractor) {
        return queryMap(query, args, getSession(), rowMapper, keyExtractor);
    }

    /**
     * Keys each mapped row by keyExtractor; when two rows give the same key, the later row
     * replaces the earlier one.
     */
    protected <K, V> Map<K, V> queryMap(String query, String[] args, com.zenvitor.android.common.database.DatabaseProvider session, RowMapper<V> rowMapper, Converter<V, K> keyExtractor) {
        Cursor cursor = null;
        try {
            cursor = SqlUtils.rawQuery(query, args, session);
            DatabaseLocation location;
            // Sized from the row count so the map can hold every row without rehashing; see
            // initialCapacity.
            Map<K, V> map = new HashMap<>(initialCapacity(cursor.getCount()));
            while (cursor.moveToNext()) {
                location = session.getLocation();
                V item = rowMapper.fromCursor(cursor, location);
                if (item != null)
                    map.put(keyExtractor.convert(item), item);
            }
            return map;
        } catch (Exception err) {
            AppLog.logError(err);
            return new HashMap<>();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    protected <V> SparseArray<V> querySparseArray(String query, String[] args, RowMapper<V> rowMapper, Converter<V, Integer> keyExtractor) {
        return querySparseArray(query, args, getSession(), rowMapper, keyExtractor);
    }

    /**
     * Works like queryMap but with int keys in a SparseArray, which takes no capacity hint. A null
     * key from the extractor throws on unboxing, and the catch then returns an empty array.
     */
    protected <V> SparseArray<V> querySparseArray(String query, String[] args, com.zenvitor.android.common.database.DatabaseProvider session, RowMapper<V> rowMapper, Converter<V, Integer> keyExtractor) {
        Cursor cursor = null;
        try {
            cursor = SqlUtils.rawQuery(query, args, session);
            DatabaseLocation location;
            SparseArray<V> map = new SparseArray<>();
            while (cursor.moveToNext()) {
                location = session.getLocation();
                V item = rowMapper.fromCursor(cursor, location);
                if (item != null)
                    map.put(keyExtractor.convert(item), item);
            }
            return map;
        } catch (Exception err) {
            AppLog.logError(err);
            return new SparseArray<>();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    protected  <K, V extends Supplier<K>> Map<K, List<V>> queryGroupedMap(String query, String[] args, RowMapper<V> rowMapper, Converter<V, K> keyExtractor) {
        return queryGroupedMap(query, args, getSession(), rowMapper, keyExtractor);
    }

    /**
     * Groups rows by key into lists that keep cursor order; for example, rows A(k1), B(k2), C(k1)
     * give k1 -> [A, C] and k2 -> [B].
     */
    protected  <K, V extends Supplier<K>> Map<K, List<V>> queryGroupedMap(String query, String[] args, com.zenvitor.android.common.database.DatabaseProvider session, RowMapper<V> rowMapper, Converter<V, K> keyExtractor) {
        Cursor cursor = null;
        try {
            cursor = SqlUtils.rawQuery(query, args, session);
            DatabaseLocation location;
            Map<K, List<V>> map = new HashMap<>(initialCapacity(cursor.getCount()));
            while (cursor.moveToNext()) {
                location = session.getLocation();
                V item = rowMapper.fromCursor(cursor, location);
                if (item != null) {
                    K key = keyExtractor.convert(item);
                    // Creates the list on the first row with a given key, so the following get
                    // never returns null.
                    if (!map.containsKey(key))
                        map.put(key, new ArrayList<V>());
                    map.get(key).add(item);
                }
            }
            return map;
        } catch (Exception err) {
            AppLog.logError(err);
            return new HashMap<>();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    protected <K, V extends CollectionSupplier<K>> Map<K, V> queryKeyedMap(String query, String[] args, RowMapper<V> rowMapper) {
        return queryKeyedMap(query, args, getSession(), rowMapper);
    }

    /**
     * Unlike queryMap, one item can appear under several keys, so the map's size can exceed the
     * number of items. A key shared by two items maps to the item put last.
     */
    protected <K, V extends CollectionSupplier<K>> Map<K, V> queryKeyedMap(String query, String[] args, com.zenvitor.android.common.database.DatabaseProvider session, RowMapper<V> rowMapper) {
        Cursor cursor = null;
        try {
            cursor = SqlUtils.rawQuery(query, args, session);
            DatabaseLocation location;
            Map<K, V> map = new HashMap<>(initialCapacity(cursor.getCount()));
            while (cursor.moveToNext()) {
                location = session.getLocation();
                V item = rowMapper.fromCursor(cursor, location);
                if (item != null) {
                    // Each item is reachable by its main key and by all of its additional keys
                    map.put(item.get(), item);
                    // A null or empty key collection leaves the item under its main key only.
                    Collection<K> keys = item.getAll();
                    if (keys != null && !keys.isEmpty()) {
                        for (K key : keys) {
                            map.put(key, item);
                        }
                    }
                }
            }
            return map;
        } catch (Exception err) {
            AppLog.logError(err);
            return new HashMap<>();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Asks sqlite_master how many tables have this table's name. The default 0 is used if the
     * query fails or returns no row, so an error reads as a missing table.
     */
    protected boolean tableExists() {
        String query = "SELECT COUNT(*) FROM sqlite_master WHERE type=? AND name=?";
        String[] queryArgs = new String[]{"table", getTable().getTableName()};
        return queryFirst(query, queryArgs, getSession(), new IntegerMapper(), 0) > 0;
    }

    protected <V> V queryFirst(String query, RowMapper<V> mapper, V defVal) {
        return queryFirst(query, null, getSession(), mapper, defVal);
    }

    protected <V> V queryFirst(String query, String[] queryArgs, RowMapper<V> mapper, V defVal) {
        return queryFirst(query, queryArgs, getSession(), mapper, defVal);
    }

    /**
     * Maps only the first row. defVal is returned when there is no row or the query fails, but a
     * mapper that returns null yields null, not defVal.
     */
    protected <V> V queryFirst(String query, String[] queryArgs, com.zenvitor.android.common.database.DatabaseProvider session, RowMapper<V> mapper, V defVal) {
        V obj = defVal;
        Cursor cursor = null;
        try {
            cursor = SqlUtils.rawQuery(query, queryArgs, session);
            DatabaseLocation location;
            if (cursor.moveToNext()) {
                location = session.getLocation();
                obj = mapper.fromCursor(cursor, location);
            }
        } catch (Exception err) {
            AppLog.logError(err);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return obj;
    }

    /**
     * Inserts through SqlUtils.insertAll on a plain SQLiteDatabase, for callers that already hold
     * one.
     */
    protected <T> void executeBatch(Iterable<T> list, StatementBinder<T> binder, SQLiteDatabase session) throws DBaseException {
        SqlUtils.insertAll(list, binder, session);
    }

    protected <T> void executeBatch(Iterable<T> list, StatementBinder<T> binder) throws DBaseException {
        // getSession() returns a com.zenvitor.android.common.database.DatabaseProvider, so this goes to the com.zenvitor.android.common.database.DatabaseProvider overload
        // below, not the SQLiteDatabase one.
        executeBatch(list, binder, getSession());
    }

    /**
     * Runs a conditional batch insert through SqlUtils.insertIfAll on the table's session.
     */
    protected <T> void executeBatch(Iterable<T> list, ConditionalStatementBinder<T> binder) throws DBaseException {
        SqlUtils.insertIfAll(list, binder, getSession());
    }

    /**
     * Inserts every element with SqlUtils.insertAll on the given session.
     */
    protected <T> void executeBatch(Iterable<T> list, StatementBinder<T> binder, com.zenvitor.android.common.database.DatabaseProvider session) throws DBaseException {
        SqlUtils.insertAll(list, binder, session);
    }

    /**
     * Returns the open cursor, which the caller must close, as the query helpers above do in their
     * finally blocks.
     */
    protected Cursor rawQuery(String query, String[] args, com.zenvitor.android.common.database.DatabaseProvider session) throws DBaseException {
        return SqlUtils.rawQuery(query, args, session);
    }

    /**
     * Runs the statement without bind arguments on the table's session; failures surface as
     * DBaseException instead of being logged.
     */
    protected void executeSql(String query) throws DBaseException {
        SqlUtils.execSql(query, getSession());
    }

    protected void executeSql(String query, String[] args) throws DBaseException {
        executeSql(query, args, getSession());
    }

    protected void executeSql(String query, String[] args, com.zenvitor.android.common.database.DatabaseProvider session) throws DBaseException {
        SqlUtils.execSqlWithArgs(query, args, session);
    }

    /**
     * Overload resolution matters here: a list whose static type is a Collection selects this
     * method over the Iterable one. The batch then runs through SqlUtils.updateAll instead of
     * insertAll. To insert, pass the list with Iterable as its static type.
     */
    protected <T> void executeBatch(Collection<T> list, StatementBinder<T> binder) throws DBaseException {
        SqlUtils.updateAll(list, binder, getSession());
    }

    protected <T> void executeBatch(Collection<T> list, StatementBinder<T> binder, com.zenvitor.android.common.database.DatabaseProvider session) throws DBaseException {
        SqlUtils.updateAll(list, binder, session);
    }

    /**
     * Deletes one row per entity, matched on the _id column of getTable()'s table, through the
     * batch update path.
     */
    public <V extends Identifiable> void deleteAll(Collection<V> list) throws DBaseException {
        deleteAll(list, getSession());
    }

    protected <V extends Identifiable> void deleteAll(Collection<V> list, com.zenvitor.android.common.database.DatabaseProvider session) throws DBaseException {
        SqlUtils.updateAll(list, new DeleteByIdBinder(getTable().getTableName()), session);
    }

    /**
     * Turns int ids into selection arguments; for example, (3, 15) gives {"3", "15"}, and no ids
     * give an empty array.
     */
    protected static String[] toStringArray(int... id) {
        String[] args = new String[id.length];
        for (int i = 0; i < id.length; i++) {
            args[i] = String.valueOf(id[i]);
        }
        return args;
    }

    /**
     * Comma-joins ids for an IN list; for example, 1, 2, 3 gives "1,2,3", and no ids give an empty
     * string.
     */
    protected static String joinIds(Integer... param) {
        return TextUtils.join(",", param);
    }

    protected static String joinIds(Collection<Integer> ids) {
        return TextUtils.join(",", ids);
    }

    /**
     * Each value goes through String.valueOf and then DatabaseUtils.sqlEscapeString, which wraps
     * it in single quotes and doubles any inner quotes, so [a, it's] gives 'a','it''s'. A null
     * value becomes the quoted text 'null', not SQL NULL.
     */
    protected static <T> String quotedJoin(Collection<T> values) {
        StringBuilder builder = new StringBuilder();
        boolean first = true;
        for (T value : values) {
            if (first)
                first = false;
            else
                builder.append(",");
            builder.append(DatabaseUtils.sqlEscapeString(String.valueOf(value)));
        }
        return builder.toString();
    }

    /**
     * Returns a mutable one-element ArrayList that callers may add to, unlike
     * Collections.singletonList.
     */
    protected static <T> List<T> singletonList(T value) {
        List<T> set = new ArrayList<>(1);
        set.add(value);
        return set;
    }

    /**
     * Reads by the column's stored index, so the query must select columns in the order the Column
     * indexes assume.
     */
    protected static int readIntColumn(Cursor cursor, Column column) {
        return cursor.getInt(column.index);
    }

    // Map capacity that holds the given number of entries at a 0.7 load factor
    public static int initialCapacity(int numMappings) {
        // For example, 10 rows give (int)(14.28...) + 1 = 15, and zero rows give 1. HashMap rounds
        // 15 up to a 16-slot table, whose default 0.75 threshold of 12 still fits the 10 entries.
        return (int)(numMappings / 0.7f) + 1;
    }

    /**
     * getInsertSql supplies the DELETE that SqlUtils runs for each entity, and bindStatement binds
     * the entity's id to the single placeholder.
     */
    protected static class DeleteByIdBinder<T extends Identifiable> extends StatementBinder<T> {
        private final String tableName;

        public DeleteByIdBinder(String tableName) {
            this.tableName = tableName;
        }

        @Override
        public String getInsertSql() {
            return String.format("DELETE FROM %s WHERE %s=?", tableName, "_id");
        }

        @Override
        public void bindStatement(T entity, SQLiteStatement statement) {
            statement.bindLong(1, entity.getId());
        }
    }

    /**
     * Deletes rows whose chosen column equals each Integer in the batch; the column defaults to
     * _id. A null element throws NullPointerException when it is unboxed for bindLong.
     */
    protected static class DeleteByIntBinder extends StatementBinder<Integer> {
        private final String idColumn;
        private final String tableName;

        /**
         * Uses the Column's name as the matched column.
         */
        public DeleteByIntBinder(String tableName, Column column) {
            this(tableName, column.name);
        }

        public DeleteByIntBinder(String tableName) {
            this(tableName, "_id");
        }

        public DeleteByIntBinder(String tableName, String idColumn) {
            this.idColumn = idColumn;
            this.tableName = tableName;
        }

        @Override
        public String getInsertSql() {
            return String.format("DELETE FROM %s WHERE %s=?", tableName, idColumn);
        }

        @Override
        public void bindStatement(Integer param, SQLiteStatement statement) {
            statement.bindLong(1, param);
        }
    }

    /**
     * Maps a row to the int in its first column, such as the result of a COUNT(*) query; the
     * location is ignored.
     */
    protected static class IntegerMapper implements RowMapper<Integer> {
        @Override
        public Integer fromCursor(Cursor cursor, DatabaseLocation location) {
            return readFirstInt(cursor, location);
        }

        public Integer readFirstInt(Cursor cursor, DatabaseLocation location) {
            return cursor.getInt(0);
        }
    }

    // Builds entities from consecutive joined rows: a new entity is read when matchesEntity
    // returns true, and each row's item is assigned to the current entity. Rows that continue
    // the current entity yield null.
    protected static abstract class EntityMapper<T extends Persistable<V>, V> implements RowMapper<T> {
        /**
         * The entity currently collecting items. It persists between calls, so one instance should
         * serve a single query whose rows are grouped by entity.
         */
        private T lastEntity;
        private RowMapper<T> entityMapper;
        private RowMapper<V> itemMapper;

        public EntityMapper(RowMapper<T> entityPartMapper, RowMapper<V> proxyPartMapper) {
            this.entityMapper = entityPartMapper;
            this.itemMapper = proxyPartMapper;
        }

        /**
         * Example with entity ids 5, 5, 7: the first row builds E5 and returns it, the second
         * returns null and adds its item to E5, and the third builds and returns E7. queryList
         * drops the nulls, leaving [E5, E7] with two items and one item. An entity's rows must be
         * consecutive, or the entity is built again.
         */
        public T buildEntity(Cursor cursor, DatabaseLocation location) {
            T entity = null;
            if (lastEntity == null || matchesEntity(lastEntity, cursor)) {
                entity = entityMapper.fromCursor(cursor, location);
                lastEntity = entity;
            }

            // The item is mapped on every row, including rows that start an entity, and null items
            // are not assigned.
            V item = itemMapper.fromCursor(cursor, location);
            if (item != null)
                lastEntity.assign(item);
            return entity;
        }

        @Override
        public T fromCursor(Cursor cursor, DatabaseLocation location) {
            return buildEntity(cursor, location);
        }

        // Returns true when the cursor row starts an entity other than the given one
        protected abstract boolean matchesEntity(T entity, Cursor cursor);
    }

    /**
     * Starts a new entity whenever the id in idColumn differs from the current entity's id;
     * idColumn defaults to 0, the first selected column.
     */
    public static class IdCheckingMapper<T extends Persistable<V>, V> extends EntityMapper<T, V> {
        private int idColumn;

        public IdCheckingMapper(RowMapper<T> entityMapper, RowMapper<V> itemMapper) {
            this(entityMapper, itemMapper, 0);
        }

        public IdCheckingMapper(RowMapper<T> entityMapper, RowMapper<V> itemMapper, int idColumn) {
            super(entityMapper, itemMapper);
            this.idColumn = idColumn;
        }

        @Override
        protected boolean matchesEntity(T entity, Cursor cursor) {
            return entity.getId() != cursor.getInt(idColumn);
        }
    }
}
