/*
 * Stores WordPlain records in the TProxyOverrider table, which has nine data columns. saveAll
 * batches records through ProxyOverriderWriter, which binds each field and copies the new row id
 * into the record. fromCursor rebuilds records with the same field-to-column pairing, and
 * buildEntity delegates to it. Unlike PresetTable, no priority or score2 values are written or
 * read.
 */
package com.zenvitor.language.android.data_access_layer.tables;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenvitor.android.common.database.DatabaseLocation;
import com.zenvitor.android.common.database.StatementBinder;
import com.zenvitor.android.common.dao.Column;
import com.zenvitor.android.common.exceptions.DBaseException;
import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.entities.words.WordEntry;
import com.zenvitor.language.android.entities.words.WordPlain;
import com.zenvitor.language.android.entities.profile.ProfileContext;

import java.util.List;

public class ProxyOverriderTable extends EntityDao {

    /**
     * Must stay declared before the query strings below: static fields initialise in order, and
     * those strings read TABLE while being built.
     */
    private static final ProxyOverriderColumns TABLE = ProxyOverriderColumns.create("TProxyOverrider");

    private final static String SELECT_ALL_QUERY = String
            .format("SELECT %s FROM %s", TABLE, TABLE.getTableName());

    private final static String SELECT_BY_ID_QUERY = String
            .format("SELECT %s FROM %s WHERE _id=?", TABLE, TABLE.getTableName());

    public ProxyOverriderTable(ProfileContext pc) {
        super(pc);
    }

    @Override
    protected TableBase getTable() {
        return TABLE;
    }

    @Override
    protected WordEntry buildEntity(Cursor cursor, DatabaseLocation location) {
        return fromCursor(cursor, location);
    }

    /**
     * Reads every row; the argument array is null because the query has no placeholders.
     */
    public List<WordPlain> getAll() {
        return queryEntities(SELECT_ALL_QUERY, null, -1);
    }

    public <T extends WordPlain> void saveAll(List<T> records)
            throws DBaseException {
        executeBatch(records, new ProxyOverriderWriter(), getStatement(-1));
    }

    /**
     * Deletes by product_id, which holds each record's group, so every record of group id is
     * removed at once, not the row whose _id equals id.
     */
    public void deleteById(int id) throws DBaseException {
        executeSql(String.format("DELETE FROM %s WHERE %s=?", TABLE.getTableName(), TABLE.productId),
                new String[]{String.valueOf(id)},
                getStatement(-1));
    }

    protected WordPlain fromCursor(Cursor cur, DatabaseLocation dl) {
        WordPlain record = new WordPlain();
        // Reverses the writer's pairing: product_id goes into group, object_id into level,
        // parent_id into rank, type into weight, sort_key into count and state into score.
        record.id = cur.getInt(TABLE.idColumn.index);
        record.group = cur.getInt(TABLE.productId.index);
        record.level = cur.getInt(TABLE.objectId.index);
        record.rank = cur.getInt(TABLE.parentId.index);
        record.weight = cur.getInt(TABLE.type.index);
        record.count = cur.getInt(TABLE.sortKey.index);
        record.score = cur.getInt(TABLE.state.index);
        record.text = cur.getString(TABLE.name.index);
        record.note = cur.getString(TABLE.image.index);
        // stat_flag holds a CompletionState ordinal; a stored value past the last constant throws
        // ArrayIndexOutOfBoundsException here.
        record.visibility = ChatEnums.CompletionState.values()[cur.getInt(TABLE.statFlag.index)];
        return record;
    }

    @Override
    protected int getTableId() {
        return -1;
    }

    private static class ProxyOverriderWriter<T extends WordPlain> extends StatementBinder<T> {

        @Override
        public String getInsertSql() {
            return TABLE.getInsertSql();
        }

        @Override
        public void bindStatement(T obj, SQLiteStatement stat) {
            stat.bindLong(TABLE.productId.index, obj.group);
            stat.bindLong(TABLE.objectId.index, obj.level);
            stat.bindLong(TABLE.parentId.index, obj.rank);
            stat.bindLong(TABLE.sortKey.index, obj.count);
            stat.bindLong(TABLE.state.index, obj.score);
            stat.bindLong(TABLE.type.index, obj.weight);
            stat.bindString(TABLE.name.index, obj.text);
            stat.bindString(TABLE.image.index, obj.note);
            // Stores the ordinal, so the order of the CompletionState constants is part of the
            // stored format.
            stat.bindLong(TABLE.statFlag.index, obj.visibility.ordinal());
        }

        @Override
        public void onRowInserted(T obj, int id) {
            // Copies the database-assigned row id into the record so callers of saveAll can use it
            // afterwards.
            obj.id = id;
        }
    }

    private static class ProxyOverriderColumns extends TableBase {
        public Column parentId = new Column("parent_id", 1);
        public Column sortKey = new Column("sort_key", 2);
        public Column type = new Column("type", 3);
        public Column state = new Column("state", 4);
        public Column name = new Column("name", 5);
        public Column image = new Column("image", 6);
        public Column productId = new Column("product_id", 7);
        public Column objectId = new Column("object_id", 8);
        public Column statFlag = new Column("stat_flag", 9);

        private ProxyOverriderColumns(String tableName) {
            super(tableName);
        }

        /**
         * Registers the column fields on the new instance before any SQL is formatted from it.
         */
        private static ProxyOverriderColumns create(String tableName) {
            ProxyOverriderColumns table = new ProxyOverriderColumns(tableName);
            registerColumns(table);
            return table;
        }
    }
}
