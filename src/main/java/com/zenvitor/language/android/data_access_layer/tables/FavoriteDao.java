/*
 * Stores and looks up phrase-book favorites in the TFavorites table of the profile database.
 * Writes go through executeBatch: FavoriteBinder inserts rows with the table's insert-or-ignore
 * statement and writes the new row id back to each item, and DeleteByIntBinder removes rows by
 * phrasebook or phrase id. findByPhrasebookId reads rows through FavoriteMapper, which converts
 * each row into a PhraseBookItem by column index.
 */
package com.zenvitor.language.android.data_access_layer.tables;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenvitor.android.common.database.DatabaseLocation;
import com.zenvitor.android.common.database.StatementBinder;
import com.zenvitor.android.common.dao.Column;
import com.zenvitor.android.common.dao.RowMapper;
import com.zenvitor.android.common.exceptions.DBaseException;
import com.zenvitor.language.android.entities.phrasebook.PhraseBookItem;
import com.zenvitor.language.android.entities.profile.ProfileSession;

import java.util.Collection;
import java.util.List;

public class FavoriteDao extends ProfileDaoBase {
    /**
     * Public so other code can refer to its columns; the mapper and the binder both take their
     * indexes from this instance.
     */
    public static final FavoritesTable table = FavoritesTable.createTable("TFavorites");
    private static final FavoriteMapper mapper = new FavoriteMapper();
    private static final String findByPhrasebookSql = String.format("SELECT %s FROM %s WHERE %s=?", table, table.getTableName(), table.phrasebook);

    public FavoriteDao(ProfileSession session) {
        super(session);
    }

    @Override
    protected TableBase getTable() {
        return table;
    }

    public void removeByPhrasebookIds(Collection<Integer> phrasebookIds) throws DBaseException {
        // Runs the batch delete once per id in the collection, matching on the phrasebook column.
        executeBatch(phrasebookIds, new BaseCursorDao.DeleteByIntBinder(table.getTableName(), table.phrasebook));
    }

    public List<PhraseBookItem> findByPhrasebookId(int phrasebookId) {
        // The single id becomes a one-element string array for the WHERE placeholder, and the
        // query runs on the session's database.
        return queryList(findByPhrasebookSql, toStringArray(new int[]{phrasebookId}), getSession(), mapper);
    }

    public void removeByPhraseIds(Collection<Integer> phraseIds) throws DBaseException {
        // Same batch delete as above, but keyed on the phrase column.
        executeBatch(phraseIds, new BaseCursorDao.DeleteByIntBinder(table.getTableName(), table.phrase));
    }

    public void save(PhraseBookItem item) throws DBaseException {
        // Wraps the item in a one-element list so that a single save follows the batch insert
        // path.
        executeBatch(singletonList(item), new FavoriteBinder());
    }

    public void saveAll(List<PhraseBookItem> items) throws DBaseException {
        executeBatch(items, new FavoriteBinder());
    }

    public static class FavoritesTable extends TableBase {
        public Column phrasebook = new Column("phrasebook", 1);
        public Column phrase = new Column("phrase", 2);
        public Column category = new Column("category", 3);
        public Column useCount = new Column("use_count", 4);
        public Column date = new Column("date", 5);
        public Column data = new Column("data", 6);

        private FavoritesTable(String tableName) {
            super(tableName);
        }

        static private FavoritesTable createTable(String tableName) {
            FavoritesTable table = new FavoritesTable(tableName);
            registerColumns(table);
            return table;
        }
    }

    private static class FavoriteMapper implements RowMapper {
        /**
         * Each field comes from its registered column index, so the cursor must list the table's
         * columns in that order.
         */
        public PhraseBookItem mapFavorite(Cursor cursor, DatabaseLocation location) {
            PhraseBookItem item = new PhraseBookItem();
            item.setId(cursor.getInt(table.idColumn.index));
            item.setPhraseBookId(cursor.getInt(table.phrasebook.index));
            item.setPhraseId(cursor.getInt(table.phrase.index));
            item.setCategoryId(cursor.getInt(table.category.index));
            item.setCreatedAt(cursor.getString(table.date.index));
            item.setNote(cursor.getString(table.data.index));
            return item;
        }

        @Override
        public Object fromCursor(Cursor cursor, DatabaseLocation location) {
            return mapFavorite(cursor, location);
        }
    }

    private static class FavoriteBinder extends StatementBinder<PhraseBookItem> {

        @Override
        public String getInsertSql() {
            // The table's insert-or-ignore statement serves both save and saveAll.
            return table.getInsertOrIgnoreSql();
        }

        @Override
        public void bindStatement(PhraseBookItem item, SQLiteStatement statement) {
            // Each value is bound at its column's index, and use_count takes the item's extra
            // value.
            statement.bindLong(table.phrasebook.index, item.getPhraseBookId());
            statement.bindLong(table.phrase.index, item.getPhraseId());
            statement.bindLong(table.category.index, item.getCategoryId());
            statement.bindLong(table.useCount.index, item.getExtra());
            statement.bindString(table.data.index, item.getNote());
            statement.bindString(table.date.index, item.getCreatedAt());
        }

        @Override
        public void onRowInserted(PhraseBookItem item, int dbuid) {
            // Records the generated row id on the item after each insert.
            item.setId(dbuid);
        }
    }
}
