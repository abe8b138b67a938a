/*
 * Reads element rows from a TElements table held in a per-product database chosen by database id.
 * findByParentAndTypes runs a parameterised query against the database returned by getStatement
 * and maps each row with ElementMapper. The inherited queryEntities path reaches the same row
 * builder through buildEntity and fromCursor. Both paths end in buildElement, which reads every
 * column by its registered index and tags the entity with the directory of the database the row
 * came from.
 */
package com.zenvitor.language.android.data_access_layer.tables;

import android.database.Cursor;

import com.zenvitor.android.common.database.DatabaseLocation;
import com.zenvitor.android.common.dao.Column;
import com.zenvitor.android.common.dao.RowMapper;
import com.zenvitor.language.android.entities.ReaderEntity2;
import com.zenvitor.language.android.entities.VersionedEntity;
import com.zenvitor.language.android.entities.ChatEnums.MediaKind;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.words.WordEntry;

import java.util.List;

public class ElementDao extends EntityDao {

    /**
     * Column indexes 1 to 13 are declared in ElementsTable, and createTable registers them before
     * any query string below is built.
     */
    private static final ElementsTable table = ElementsTable.createTable("TElements");
    private static final ElementMapper elementMapper = new ElementMapper();
    private static final String selectByIdSql = String.format("SELECT %s FROM %s WHERE _id=?", table.getColumnList(), table.getTableName());
    private static final String selectByParentSql = String.format("SELECT %s FROM %s WHERE %s=?", table, table.getTableName(), table.parentId);
    /**
     * A row matches when its type shares at least one bit with the bound mask, because & binds
     * tighter than != in SQLite.
     */
    private static final String selectByParentAndTypeSql = String.format("SELECT %s FROM %s WHERE parent_id=? AND (type & ? != 0)", table.getColumnList(), table.getTableName());
    private static final String selectByParentsSql = String.format("SELECT %s FROM %s WHERE parent_id IN ", table.getColumnList(), table.getTableName()) + "(%s) ";

    public ElementDao(ProfileSession session) {
        super(session);
    }

    @Override
    protected TableBase getTable() {
        return table;
    }

    /**
     * Returns elements under parentId whose type overlaps any of the given kinds, opening the
     * database for databaseId if getStatement finds none open.
     */
    public List<ReaderEntity2> findByParentAndTypes(int databaseId, int parentId, MediaKind... kinds) {
        // combine the requested type bits into one mask
        int kind = 0;
        // For example, kinds with values 1 and 4 give a mask of 5; with no kinds the mask stays 0,
        // no row can match, and the list is empty.
        for (MediaKind k : kinds)
            kind |= k.value;

        // Both arguments travel as strings, and SQLite converts them to numbers for the equality
        // and the bitwise test.
        return queryList(selectByParentAndTypeSql, new String[]{String.valueOf(parentId), String.valueOf(kind)}, getStatement(databaseId), elementMapper);
    }

    private static class ElementsTable extends TableBase {
        public Column globalType = new Column("global_type", 1);
        public Column parentId = new Column("parent_id", 2);
        public Column sortKey = new Column("sort_key", 3);
        public Column type = new Column("type", 4);
        public Column state = new Column("state", 5);
        public Column name = new Column("name", 6);
        public Column parameters = new Column("parameters", 7);
        public Column statistics = new Column("statistics", 8);
        public Column creationDate = new Column("creation_date", 9);
        public Column lastModified = new Column("last_modified", 10);
        public Column version = new Column("version", 11);
        public Column parentType = new Column("parent_type", 12);
        public Column tag = new Column("tag", 13);

        private ElementsTable(String tableName) {
            super(tableName);
        }

        /**
         * Registers the declared columns on the new table before returning it, so callers never
         * see an unregistered instance.
         */
        static private ElementsTable createTable(String tableName) {
            ElementsTable table = new ElementsTable(tableName);
            registerColumns(table);
            return table;
        }
    }

    @Override
    protected WordEntry buildEntity(Cursor cursor, DatabaseLocation location) {
        // Hook used by the inherited queryEntities; it delegates to fromCursor so that both read
        // paths share buildElement.
        return fromCursor(cursor, location);
    }

    protected VersionedEntity fromCursor(Cursor cursor, DatabaseLocation location) {
        return buildElement(cursor, location);
    }

    private static class ElementMapper implements RowMapper {
        @Override
        public Object fromCursor(Cursor cursor, DatabaseLocation location) {
            return mapElement(cursor, location);
        }

        public ReaderEntity2 mapElement(Cursor cursor, DatabaseLocation location) {
            return buildElement(cursor, location);
        }
    }

    /**
     * Shared by the mapper and the inherited entity path, so a column change needs only this
     * constructor call and the table class updated.
     */
    private static ReaderEntity2 buildElement(Cursor cursor, DatabaseLocation location) {
        ReaderEntity2 element = new ReaderEntity2(cursor.getInt(table.globalType.index),
                cursor.getInt(table.idColumn.index),
                cursor.getInt(table.parentId.index),
                cursor.getInt(table.sortKey.index),
                cursor.getInt(table.type.index),
                cursor.getInt(table.state.index),
                cursor.getString(table.name.index),
                cursor.getString(table.parameters.index),
                cursor.getString(table.statistics.index),
                cursor.getString(table.creationDate.index),
                cursor.getString(table.lastModified.index),
                cursor.getInt(table.version.index),
                cursor.getInt(table.parentType.index),
                cursor.getString(table.tag.index)
        );
        // location must not be null. The entity records which database directory the row was read
        // from: its key, the folder its file path (own) is relative to.
        element.setNote(location.getDirectoryPath());
        return element;
    }
}
