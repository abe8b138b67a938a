/*
 * Loads presets from the TPresets table. Each row's columns are read by index into a PresetData,
 * and its tag is set to the source location's directory path. The static PresetRowMapper then
 * turns that data into a Preset2 through one shared PresetBuilder. PresetsTable gives the generic
 * ItemTable columns preset-specific names, and its create method registers the columns before any
 * query string is built from the table.
 */
package com.zenvitor.language.android.data_access_layer.tables;

import android.database.Cursor;

import com.zenvitor.android.common.database.DatabaseLocation;
import com.zenvitor.android.common.dao.Column;
import com.zenvitor.android.common.dao.RowMapper;
import com.zenvitor.language.android.entities.Preset;
import com.zenvitor.language.android.entities.Preset2;
import com.zenvitor.language.android.entities.PresetData;
import com.zenvitor.language.android.entities.builders.PresetBuilder;
import com.zenvitor.language.android.entities.profile.ProfileContext;
import com.zenvitor.language.android.entities.words.WordEntry;

import java.util.List;

public class PresetsDao extends EntityDao {
    /**
     * Built once through create, so column indexes are registered before the query strings below
     * read the column list.
     */
    private static final PresetsTable table = PresetsTable.create("TPresets");
    /**
     * Shared by every instance, including its single PresetBuilder.
     */
    private static final PresetRowMapper presetMapper = new PresetRowMapper();

    private static final String selectById = String.format("SELECT %s FROM %s WHERE _id=?",
            table.getColumnList(), table.getTableName());
    private static final String selectByParent = String.format("SELECT %s FROM %s WHERE parent_id=?",
            table.getColumnList(), table.getTableName());
    /**
     * COLLATE UNICODE is Android's locale-aware SQLite collation, so child presets sort by full
     * name as text rather than by byte value.
     */
    private static final String selectByParentSorted = String.format("SELECT %s FROM %s WHERE parent_id=? ORDER BY fullName COLLATE UNICODE ASC",
            table.getColumnList(), table.getTableName());
    private static final String selectByType = String.format("SELECT %s FROM %s WHERE type=?",
            table.getColumnList(), table.getTableName());
    /**
     * Only a prefix: the WHERE condition is appended by whoever uses it.
     */
    private static final String selectPrefix = String.format("SELECT %s FROM %s WHERE ",
            table.getColumnList(), table.getTableName());
    private static final String selectAllOrdered = String.format("SELECT %s FROM %s ORDER BY %s",
            table.getColumnList(), table.getTableName(), table.dependsOn);
    /**
     * The tail is concatenated after formatting, so its two %s remain to be filled by a second
     * String.format with the object type and a limit. tl.object_type=-1 also matches links with
     * object type -1.
     */
    private static final String selectForKeyJoin = String.format(
            "SELECT %s FROM %s AS ts JOIN TPresetsLinks AS tl ON tl.key_id=? AND tl.type=1 AND tl.object_id=ts._id AND ",
            table.getColumnList(),
            table.getTableName()) + "(tl.object_type=%s OR tl.object_type=-1) LIMIT %s";

    @Override
    protected WordEntry buildEntity(Cursor cursor, DatabaseLocation location) {
        return readPresetRow(cursor, location);
    }

    public PresetsDao(ProfileContext profile) {
        super(profile);
    }

    @Override
    protected TableBase getTable() {
        return table;
    }

    public List<Preset2> loadSorted(int languageId) {
        // Ordered by the sortKey column through the dependsOn alias. Each row goes through
        // presetMapper and comes back as a Preset2.
        return queryMapped(selectAllOrdered, languageId, presetMapper);
    }

    protected PresetData readPresetRow(Cursor cursor, DatabaseLocation location) {
        return readPreset(cursor, location);
    }

    private static PresetData readPreset(Cursor cursor, DatabaseLocation location){
        // Argument order follows the PresetData constructor: parent, id, sort key, type, level,
        // order, then the text fields, version, image and extra. Changing a column alias here
        // changes which value lands in which slot.
        PresetData preset = new PresetData(
               cursor.getInt(table.parentColumn.index)
                , cursor.getInt(table.idColumn.index)
                , cursor.getInt(table.dependsOn.index)
                , cursor.getInt(table.typeColumn.index)
                , cursor.getInt(table.levelColumn.index)
                , cursor.getInt(table.orderColumn.index)
                , cursor.getString(table.nameColumn.index)
                , cursor.getString(table.fullNameColumn.index)
                , cursor.getString(table.descriptionColumn.index)
                , cursor.getString(table.iconColumn.index)
                , cursor.getString(table.dataColumn.index)
                , cursor.getInt(table.versionColumn.index)
                , cursor.getString(table.imageColumn.index)
                , cursor.getString(table.extraColumn.index));
        // The directory path of the location that held the row is kept as the preset's tag.
        preset.setTag(location.getDirectoryPath());
        return preset;
    }

    private static class PresetRowMapper implements RowMapper {
        private final PresetBuilder converter = new PresetBuilder();

        @Override
        public Object fromCursor(Cursor cursor, DatabaseLocation location) {
            return readRow(cursor, location);
        }

        /**
         * Reads the data of the row
         */
        public Preset2 readRow(Cursor cursor, DatabaseLocation location) {
            PresetData preset = PresetsDao.readPreset(cursor, location);
            // Reads the raw row with the shared static reader, then converts it with this mapper's
            // builder.
            return converter.build(preset);
        }
    }

    private static class PresetsTable extends ItemTable {

        /**
         * Public and so left for registerColumns to add, unlike the private aliases below.
         */
        public Column imageColumn = new Column("image", 13);
        // The names readPreset and the queries use for the ItemTable columns, in the order the
        // PresetData constructor takes them (private, so registerColumns does not add them twice).
        private final Column parentColumn = parentId;
        private final Column dependsOn = sortKey;
        // The preset type (the ContentSource ordinal PresetBuilder switches on) is the "type"
        // column that selectByType filters; it is the fifth constructor argument.
        private final Column typeColumn = globalType;
        private final Column levelColumn = type;
        private final Column orderColumn = state;
        private final Column nameColumn = name;
        private final Column fullNameColumn = statistics;
        private final Column descriptionColumn = creationDate;
        private final Column iconColumn = lastModified;
        private final Column dataColumn = parameters;
        private final Column versionColumn = version;
        private final Column extraColumn = tag;

        private PresetsTable(String tableName) {
            super(tableName);
        }

        /**
         * Registers columns immediately after construction. The private constructor means every
         * table comes through this method.
         */
        private static PresetsTable create(String tableName) {
            PresetsTable table = new PresetsTable(tableName);
            registerColumns(table);
            return table;
        }
    }
}
