package com.zenvitor.language.android.data_access_layer.tables;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenvitor.android.common.database.StatementBinder;
import com.zenvitor.android.common.dao.Column;
import com.zenvitor.android.common.dao.RowMapper;
import com.zenvitor.android.common.database.DatabaseLocation;
import com.zenvitor.android.common.exceptions.DBaseException;
import com.zenvitor.language.android.data_access_layer.databases.DatabaseManager;
import com.zenvitor.language.android.data_access_layer.databases.DatabaseProvider;
import com.zenvitor.language.android.data_access_layer.databases.MasterDatabaseManager;
import com.zenvitor.language.android.entities.profile.ProfileContext;
import com.zenvitor.language.android.entities.words.WordMeta;

import java.util.List;

/**
 * Stores the word records (WordMeta) an installation copies from its text entries. The installation
 * id is kept in start_pos (WordInstallation sets it there), so deleteById removes one installation's
 * words. The table lives in master.db (raw/master.sql).
 */
public class VocabularyTable extends EntityDao {

    private static final VocabularyColumns TABLE = VocabularyColumns.create("TVocabulary");
    private static final VocabularyReader reader = new VocabularyReader();
    private static final String selectByWordSql = String.format("SELECT %s FROM %s WHERE %s=? AND %s=? AND %s=? LIMIT 1",
            TABLE.getColumnList(), TABLE.getTableName(), TABLE.label, TABLE.language, TABLE.description);

    public VocabularyTable(ProfileContext pc) {
        super(pc);
    }

    @Override
    protected TableBase getTable() {
        return TABLE;
    }

    public void saveAll(List<WordMeta> records) throws DBaseException {
        // Each record gets its new row id through onRowInserted; the entry id it carried is kept in
        // word_id.
        executeBatch(records, new VocabularyWriter(), getSession());
    }

    /**
     * The record of one kind stored for the word in the language, or null when none is.
     */
    public WordMeta find(RecordType.Kind type, String language, String word) {
        return queryFirst(selectByWordSql, new String[]{type.id, language, word}, getSession(), reader, null);
    }

    public void deleteById(int id) throws DBaseException {
        executeSql(String.format("DELETE FROM %s WHERE %s=?", TABLE.getTableName(), TABLE.startPos),
                new String[]{String.valueOf(id)},
                getSession());
    }

    @Override
    protected DatabaseManager createDao(DatabaseProvider provider) {
        return new MasterDatabaseManager(provider);
    }

    @Override
    protected int getTableId() {
        return -1;
    }

    private static class VocabularyReader implements RowMapper<WordMeta> {

        @Override
        public WordMeta fromCursor(Cursor cursor, DatabaseLocation dbLocation) {
            WordMeta record = new WordMeta();
            record.setId(cursor.getInt(TABLE.wordId.index));
            record.setStartPos(cursor.getInt(TABLE.startPos.index));
            record.setEndPos(cursor.getInt(TABLE.endPos.index));
            record.setFlags(cursor.getInt(TABLE.flags.index));
            record.setLabel(cursor.getString(TABLE.label.index));
            record.setDescription(cursor.getString(TABLE.description.index));
            record.setSortOrder(cursor.getInt(TABLE.sortKey.index));
            record.setLanguage(cursor.getString(TABLE.language.index));
            return record;
        }
    }

    private static class VocabularyWriter extends StatementBinder<WordMeta> {

        @Override
        public String getInsertSql() {
            return TABLE.getInsertSql();
        }

        @Override
        public void bindStatement(WordMeta obj, SQLiteStatement stat) {
            stat.bindLong(TABLE.wordId.index, obj.getId());
            stat.bindLong(TABLE.startPos.index, obj.getStartPos());
            stat.bindLong(TABLE.endPos.index, obj.getEndPos());
            stat.bindLong(TABLE.flags.index, obj.getFlags());
            // label and description start as null in WordMeta.
            if (obj.getLabel() != null)
                stat.bindString(TABLE.label.index, obj.getLabel());
            else
                stat.bindNull(TABLE.label.index);
            if (obj.getDescription() != null)
                stat.bindString(TABLE.description.index, obj.getDescription());
            else
                stat.bindNull(TABLE.description.index);
            stat.bindLong(TABLE.sortKey.index, obj.getSortOrder());
            if (obj.getLanguage() != null)
                stat.bindString(TABLE.language.index, obj.getLanguage());
            else
                stat.bindNull(TABLE.language.index);
        }
    }

    /**
     * Column positions 1 to 8, in the order of the TVocabulary schema in raw/master.sql.
     */
    private static class VocabularyColumns extends TableBase {
        public Column wordId = new Column("word_id", 1);
        public Column startPos = new Column("start_pos", 2);
        public Column endPos = new Column("end_pos", 3);
        public Column flags = new Column("flags", 4);
        public Column label = new Column("label", 5);
        public Column description = new Column("description", 6);
        public Column sortKey = new Column("sort_key", 7);
        public Column language = new Column("language", 8);

        private VocabularyColumns(String tableName) {
            super(tableName);
        }

        private static VocabularyColumns create(String tableName) {
            VocabularyColumns table = new VocabularyColumns(tableName);
            registerColumns(table);
            return table;
        }
    }
}
