/*
 * Stores CacheItem records in the TWeb table of the cache database, with the lookup string kept in
 * the type column. saveAll and save write with INSERT OR REPLACE, getByType and getByKey read the
 * first row whose type matches, and delete removes rows by that same key. For a later read or
 * delete to find a saved CacheItem, ProfileKey.getKey() must equal the title it was saved with.
 */
package com.zenvitor.language.android.data_access_layer.tables;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenvitor.android.common.database.DatabaseLocation;
import com.zenvitor.android.common.database.StatementBinder;
import com.zenvitor.android.common.dao.Column;
import com.zenvitor.android.common.dao.RowMapper;
import com.zenvitor.android.common.exceptions.DBaseException;
import com.zenvitor.language.android.data_access_layer.databases.CacheDatabaseManager;
import com.zenvitor.language.android.data_access_layer.databases.DatabaseManager;
import com.zenvitor.language.android.data_access_layer.databases.DatabaseProvider;
import com.zenvitor.language.android.cache.CacheItem;
import com.zenvitor.language.android.cache.ProfileKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WebDao extends BaseCursorDao {

    public static final WebTable table = WebTable.create("TWeb");

    /**
     * Columns 1 to 4 follow the id column that TableBase provides. create is the only way to build
     * a WebTable, and it calls registerColumns before handing the table out.
     */
    public static class WebTable extends TableBase {

        public Column stateColumn = new Column("state", 1);

        public Column typeColumn = new Column("type", 2);

        public Column dateColumn = new Column("date", 3);

        public Column dataColumn = new Column("data", 4);

        private WebTable(String tableName) {
            super(tableName);
        }

        private static WebTable create(String tableName) {
            WebTable table = new WebTable(tableName);
            registerColumns(table);
            return table;
        }

    }

    /**
     * type is compared as text, matching the title string that ReplaceBinder writes into that
     * column.
     */
    private static final String selectByTypeSql = String.format("SELECT %s FROM %s WHERE type=?", table, table.getTableName());
    /**
     * A single stateless mapper shared by all reads.
     */
    private static final WebRowMapper mapper = new WebRowMapper();

    @Override
    protected TableBase getTable() {
        return table;
    }

    public WebDao(DatabaseProvider databaseProvider) {
        super(databaseProvider);
    }

    @Override
    protected DatabaseManager createDao(DatabaseProvider provider) {
        return new CacheDatabaseManager(provider);
    }

    @Override
    protected int getTableId() {
        return -3;
    }

    public CacheItem getByKey(ProfileKey key) {
        // Looks up by the key's string, the same value delete matches on.
        return getByType(key.getKey());
    }

    public CacheItem getByType(String type) {
        return (CacheItem) queryFirst(selectByTypeSql, new String[] { type }, getSession(), mapper, null);
    }

    public void saveAll(List<CacheItem> items) throws DBaseException {
        executeBatch(items, new ReplaceBinder());
    }

    public void save(CacheItem item) throws DBaseException {
        final List<CacheItem> list = new ArrayList<>(1);
        list.add(item);
        saveAll(list);
    }

    private static class ReplaceBinder extends StatementBinder<CacheItem> {

        @Override
        public String getInsertSql() {
            // INSERT OR REPLACE drops any row that clashes on a unique or primary key constraint
            // and then inserts the new one; columns left out of the list, such as the id, take
            // their default values in the new row.
            return String.format("INSERT OR REPLACE INTO %s (%s,%s,%s,%s) VALUES (?,?,?,?)"
                    , table.getTableName()
                    , table.stateColumn
                    , table.typeColumn
                    , table.dataColumn
                    , table.dateColumn
            );
        }

        @Override
        public void bindStatement(CacheItem item, SQLiteStatement statement) {
            // Parameters follow the column list above: state gets getType, type gets getTitle,
            // data gets getContent and date gets getTimestamp. WebRowMapper reads them back in the
            // same pairing.
            statement.bindLong(1, item.getType());
            statement.bindString(2, item.getTitle());
            statement.bindString(3, item.getContent());
            statement.bindLong(4, item.getTimestamp());
        }

    }

    public void delete(ProfileKey... objects) throws DBaseException {
        // Null or empty input returns before any batch runs.
        if (objects == null || objects.length == 0)
            return;
        final List<ProfileKey> list = new ArrayList<>(objects.length);
        Collections.addAll(list, objects);
        executeBatch(list, new DeleteBinder());
    }

    protected static class DeleteBinder extends StatementBinder<ProfileKey> {

        @Override
        public String getInsertSql() {
            return String.format("DELETE FROM %s WHERE %s=?", table.getTableName(), table.typeColumn);
        }

        @Override
        public void bindStatement(ProfileKey item, SQLiteStatement statement) {
            // Deletes by the type column, the same column getByType filters on.
            statement.bindString(1, item.getKey());
        }

    }

    private static class WebRowMapper implements RowMapper {

        @Override
        public Object fromCursor(Cursor cursor, DatabaseLocation info) {
            return buildEntity(cursor, info);
        }

        public CacheItem buildEntity(Cursor cursor, DatabaseLocation info) {
            CacheItem item = new CacheItem();
            item.setItemId(cursor.getInt(table.idColumn.index));
            item.setType(cursor.getInt(table.stateColumn.index));
            item.setTitle(cursor.getString(table.typeColumn.index));
            item.setContent(cursor.getString(table.dataColumn.index));
            item.setTimestamp(cursor.getLong(table.dateColumn.index));
            return item;
        }

    }

}
