package com.zenvitor.language.android.data_access_layer.tables;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenvitor.android.common.dao.Column;
import com.zenvitor.android.common.dao.RowMapper;
import com.zenvitor.android.common.data.LabeledItem;
import com.zenvitor.android.common.data.SimpleItem;
import com.zenvitor.android.common.database.DatabaseLocation;
import com.zenvitor.android.common.database.StatementBinder;
import com.zenvitor.android.common.exceptions.DBaseException;
import com.zenvitor.language.android.data_access_layer.databases.DatabaseManager;
import com.zenvitor.language.android.data_access_layer.databases.DatabaseProvider;
import com.zenvitor.language.android.data_access_layer.databases.LastSearchesDatabaseManager;

import java.util.List;

/**
 * Recent search keywords in last_searches.db, one list per type. The newest row (highest _id)
 * comes first.
 */
public class SuggestionTable extends BaseCursorDao implements ItemDao {
    private static final SearchTable TABLE = SearchTable.create("TSearches");
    private static final String selectByTypeSql = String.format("SELECT %s FROM %s WHERE %s ORDER BY %s DESC",
            TABLE.getColumnList(), TABLE.getTableName(), TABLE.type.toWhereClause(), TABLE.idColumn);

    public SuggestionTable(DatabaseProvider provider) {
        super(provider);
    }

    @Override
    protected DatabaseManager createDao(DatabaseProvider provider) {
        return new LastSearchesDatabaseManager(provider);
    }

    @Override
    protected int getTableId() {
        return -9;
    }

    @Override
    protected TableBase getTable() {
        return TABLE;
    }

    @Override
    public List<LabeledItem> loadByType(int type) {
        return queryList(selectByTypeSql, toStringArray(type), new SearchReader());
    }

    public void saveAll(Iterable<LabeledItem> items) throws DBaseException {
        executeBatch(items, new SearchWriter());
    }

    public void removeAll(List<LabeledItem> items) throws DBaseException {
        deleteAll(items);
    }

    private static class SearchTable extends TableBase {
        public final Column text = new Column("text", 1);
        public final Column type = new Column("type", 2);

        private SearchTable(String name) {
            super(name);
        }

        private static SearchTable create(String name) {
            SearchTable table = new SearchTable(name);
            registerColumns(table);
            return table;
        }
    }

    private static class SearchWriter extends StatementBinder<LabeledItem> {
        @Override
        public String getInsertSql() {
            return TABLE.getInsertSql();
        }

        @Override
        public void bindStatement(LabeledItem item, SQLiteStatement statement) {
            TABLE.text.bind(statement, item.getText());
            TABLE.type.bindInt(statement, item.getSortOrder());
        }

        @Override
        public void onRowInserted(LabeledItem item, int rowId) {
            if (item instanceof SimpleItem)
                ((SimpleItem) item).setId(rowId);
        }
    }

    private static class SearchReader implements RowMapper<LabeledItem> {
        @Override
        public LabeledItem fromCursor(Cursor cursor, DatabaseLocation location) {
            return new SimpleItem(cursor.getInt(TABLE.idColumn.index), cursor.getString(TABLE.text.index),
                    cursor.getInt(TABLE.type.index));
        }
    }
}
