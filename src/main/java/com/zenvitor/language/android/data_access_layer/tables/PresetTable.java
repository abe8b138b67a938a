/*
 * Persists WordScore records in the TProxyPreset table and reads them back. saveAll batches
 * records through PresetWriter, which binds each field to a column and writes the generated row id
 * back into the record. PresetReader applies the same field-to-column pairing in reverse when rows
 * are loaded. Both sides address columns only through the Column objects of PresetColumns, so
 * moving a field to another column means changing the writer and the reader together.
 */
package com.zenvitor.language.android.data_access_layer.tables;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenvitor.android.common.database.DatabaseLocation;
import com.zenvitor.android.common.database.StatementBinder;
import com.zenvitor.android.common.dao.Column;
import com.zenvitor.android.common.dao.RowMapper;
import com.zenvitor.android.common.exceptions.DBaseException;
import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.entities.words.WordEntry;
import com.zenvitor.language.android.entities.words.WordScore;
import com.zenvitor.language.android.entities.profile.ProfileContext;

import java.util.Collection;
import java.util.Map;

public class PresetTable extends EntityDao<WordScore> {

    /**
     * Static fields initialise in textual order, so this must stay above the query strings, which
     * call TABLE.getTableName() while being built; below them, TABLE would still be null at that
     * point.
     */
    private static final PresetColumns TABLE = PresetColumns.create("TProxyPreset");
    private static final String SELECT_BY_ID_QUERY = String.format("SELECT %s FROM %s WHERE _id=?", TABLE, TABLE.getTableName());
    private static final String SELECT_BY_KEY_QUERY = String.format("SELECT %s FROM %s WHERE %s=?", TABLE, TABLE.getTableName(), TABLE.objectId);
    private static final String SELECT_BY_PARENT_QUERY = String.format("SELECT %s FROM %s WHERE parent_id=?", TABLE, TABLE.getTableName());
    private static final String SELECT_BY_TYPE_QUERY = String.format("SELECT %s FROM %s WHERE type=?", TABLE, TABLE.getTableName());
    private final static String SELECT_PREFIX_QUERY = String.format("SELECT %s FROM %s WHERE ", TABLE, TABLE.getTableName());
    private final PresetReader reader = new PresetReader();

    public PresetTable(ProfileContext pc) {
        super(pc);
    }

    @Override
    protected TableBase getTable() {
        return TABLE;
    }

    /**
     * Inserts every record in one batch; afterwards each record's id holds the row id the database
     * assigned, set through PresetWriter.onRowInserted.
     */
    public <T extends WordScore> void saveAll(Collection<T> records) throws DBaseException {
        executeBatch(records,
                new PresetWriter(),
                getStatement(-1)
        );
    }

    /**
     * Matches on product_id, not _id, and product_id holds a record's group, so deleteById(5)
     * removes every row whose group is 5.
     */
    public void deleteById(int id) throws DBaseException {
        executeSql(String.format("DELETE FROM %s WHERE %s=?", TABLE.getTableName(), TABLE.productId),
                new String[]{String.valueOf(id)}
        );
    }

    public Map<String,WordEntry> getByParent(int parentId) {
        return loadMapByParentId( -1, parentId);
    }

    @Override
    protected int getTableId() {
        return -1;
    }

    private static class PresetWriter<T extends WordScore> extends StatementBinder<T> {

        @Override
        public String getInsertSql() {
            return TABLE.getInsertSql();
        }

        @Override
        public void bindStatement(T obj, SQLiteStatement stat) {
            // Field names and column names do not line up: group goes to product_id, level to
            // object_id, rank to parent_id, count to sort_key, score to state and weight to type;
            // PresetReader reverses exactly this pairing.
            stat.bindLong(TABLE.productId.index, obj.group);
            stat.bindLong(TABLE.objectId.index, obj.level);
            stat.bindLong(TABLE.parentId.index, obj.rank);
            stat.bindLong(TABLE.sortKey.index, obj.count);
            stat.bindLong(TABLE.state.index, obj.score);
            stat.bindLong(TABLE.type.index, obj.weight);
            stat.bindString(TABLE.name.index, obj.text);
            stat.bindString(TABLE.image.index, obj.note);
            // Visibility is stored as its enum ordinal, so reordering the CompletionState
            // constants changes the meaning of rows already saved.
            stat.bindLong(TABLE.statFlag.index, obj.visibility.ordinal());
            stat.bindLong(TABLE.playType.index, obj.priority);
            stat.bindLong(TABLE.iconType.index, obj.score2);
        }

        @Override
        public void onRowInserted(T obj, int id) {
            obj.id = id;
        }
    }

    private static class PresetReader implements RowMapper {
        @Override
        public Object fromCursor(Cursor cur, DatabaseLocation dl) {
            return readRow(cur, dl);
        }

        public WordScore readRow(Cursor cur, DatabaseLocation dl) {
            WordScore record = new WordScore();
            record.id = cur.getInt(TABLE.idColumn.index);
            record.group = cur.getInt(TABLE.productId.index);
            record.level = cur.getInt(TABLE.objectId.index);
            record.rank = cur.getInt(TABLE.parentId.index);
            record.weight = cur.getInt(TABLE.type.index);
            record.count = cur.getInt(TABLE.sortKey.index);
            record.score = cur.getInt(TABLE.state.index);
            record.text = cur.getString(TABLE.name.index);
            record.note = cur.getString(TABLE.image.index);
            // Decodes the stored ordinal by position in CompletionState.values(); a value outside
            // that array's range throws ArrayIndexOutOfBoundsException.
            record.visibility = ChatEnums.CompletionState.values()[cur.getInt(TABLE.statFlag.index)];
            record.priority = cur.getInt(TABLE.playType.index);
            record.score2 = cur.getInt(TABLE.iconType.index);
            return record;
        }
    }

    /**
     * Column layout shared by PresetWriter and PresetReader. The create method runs
     * registerColumns on each new instance before returning it, so callers never get a table whose
     * columns are unregistered.
     */
    private static class PresetColumns extends TableBase {
        public Column parentId = new Column("parent_id", 1);
        public Column sortKey = new Column("sort_key", 2);
        public Column type = new Column("type", 3);
        public Column state = new Column("state", 4);
        public Column name = new Column("name", 5);
        public Column image = new Column("image", 6);
        public Column productId = new Column("product_id", 7);
        public Column objectId = new Column("object_id", 8);
        public Column statFlag = new Column("stat_flag", 9);
        public Column playType = new Column("play_type", 10); //priority
        public Column iconType = new Column("icon_type", 11); //score2

        private PresetColumns(String tableName) {
            super(tableName);
        }

        private static PresetColumns create(String tableName) {
            PresetColumns table = new PresetColumns(tableName);
            registerColumns(table);
            return table;
        }
    }
}
