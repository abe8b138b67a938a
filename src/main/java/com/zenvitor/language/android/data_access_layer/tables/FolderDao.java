/*
 * Reads folder rows from a TFolders table in the per-product database chosen by id. getAllFolders
 * goes through the inherited queryEntities, which calls buildEntity and fromCursor for each row.
 * FolderMapper wraps the same buildFolder result in a CourseEntity through FolderBuilder.
 * FoldersTable reuses ItemTable's columns and adds an image column, and buildFolder reads every
 * column by its registered index and stamps the folder with its database directory.
 */
package com.zenvitor.language.android.data_access_layer.tables;

import android.database.Cursor;

import com.zenvitor.android.common.database.DatabaseLocation;
import com.zenvitor.android.common.dao.Column;
import com.zenvitor.android.common.dao.RowMapper;
import com.zenvitor.language.android.entities.BasicEntity;
import com.zenvitor.language.android.entities.CourseEntity;
import com.zenvitor.language.android.entities.builders.FolderBuilder;
import com.zenvitor.language.android.entities.ChatEnums.ProtectionFlags;
import com.zenvitor.language.android.entities.ChatEnums.PresetScope;
import com.zenvitor.language.android.entities.profile.ProfileContext;
import com.zenvitor.language.android.entities.words.WordEntry;

import java.util.EnumSet;
import java.util.List;

public class FolderDao extends EntityDao {

    /**
     * Two shared system-protected folders with negative ids, one for course scope and one for
     * category scope; they are built in code and are not read from the table.
     */
    static CourseEntity courseFolder = CourseEntity.create(PresetScope.COURSE, -11, EnumSet.of(ProtectionFlags.SYSTEM));
    static CourseEntity categoryFolder = CourseEntity.create(PresetScope.CATEGORY, -10, EnumSet.of(ProtectionFlags.SYSTEM));
    private static final FolderMapper folderMapper = new FolderMapper();
    /**
     * Must be initialized before the SQL strings below, which static field order guarantees
     * because they are declared after it.
     */
    private static final FoldersTable table = FoldersTable.createTable("TFolders");
    private static final String selectByIdSql = String.format("SELECT %s FROM %s WHERE _id=?", table, table.getTableName());
    private static final String selectByParentSql = String.format("SELECT %s FROM %s WHERE parent_id=?", table, table.getTableName());
    /**
     * Orders every folder row by sort key.
     */
    private static final String selectAllSql = String.format("SELECT %s FROM %s ORDER BY %s", table, table.getTableName(), table.sortKey);
    private static final String selectWhereSql = String.format("SELECT %s FROM %s WHERE ", table.getColumnList(), table.getTableName());

    //region Initialization
    public FolderDao(ProfileContext profile) {
        super(profile);
    }

    @Override
    protected TableBase getTable() {
        return table;
    }
    //endregion

    //region Folder Selectors
    public List<BasicEntity> getAllFolders(int _id) {
        // No arguments are bound because selectAllSql has no placeholders; queryEntities logs any
        // failure and returns an empty list.
        return queryEntities(selectAllSql, null, _id);
    }

    @Override
    protected WordEntry buildEntity(Cursor cursor, DatabaseLocation location) {
        return fromCursor(cursor, location);
    }

    protected BasicEntity fromCursor(Cursor cursor, DatabaseLocation location) {
        return buildFolder(cursor, location);
    }
    //endregion

    private static class FoldersTable extends ItemTable {
        /**
         * Adds the image column at index 13 on top of ItemTable's columns.
         */
        public Column image = new Column("image", 13);
        private FoldersTable(String tableName) {
            super(tableName);
        }

        static private FoldersTable createTable(String tableName) {
            FoldersTable table = new FoldersTable(tableName);
            registerColumns(table);
            return table;
        }
    }

    private static class FolderMapper implements RowMapper {
        private final FolderBuilder converter = new FolderBuilder();

        /**
         * Builds the plain folder first, then lets FolderBuilder convert it into a CourseEntity.
         */
        public CourseEntity mapCourse(Cursor cursor, DatabaseLocation location) {
            return converter.build(buildFolder(cursor, location));
        }

        @Override
        public Object fromCursor(Cursor cursor, DatabaseLocation location) {
            return mapCourse(cursor, location);
        }
    }

    private static BasicEntity buildFolder(Cursor cursor, DatabaseLocation location) {
        BasicEntity folder = new BasicEntity(
                cursor.getInt(table.globalType.index),
                cursor.getInt(table.idColumn.index),
                cursor.getInt(table.sortKey.index),
                cursor.getInt(table.parentId.index),
                cursor.getInt(table.type.index),
                cursor.getInt(table.state.index),
                cursor.getString(table.name.index),
                cursor.getString(table.parameters.index),
                cursor.getString(table.statistics.index),
                cursor.getString(table.creationDate.index),
                cursor.getString(table.lastModified.index),
                cursor.getInt(table.version.index),
                cursor.getString(table.image.index),
                cursor.getString(table.tag.index));
        // Records the directory of the database the row came from, so location must be non-null
        // here.
        folder.setTag(location.getDirectoryPath());
        return folder;
    }
}
