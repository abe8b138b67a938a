/*
 * Reads rows of the TOverriders table and turns each into a TypedEntity2, which can then go
 * through ItemBuilder to become a Preset or PresetProfile. readRow reads by the column indexes of
 * the single OverriderTable instance, so each cursor's columns must come in the order the SELECT
 * strings list them. Those strings are built once at class load. Entity loading in the base class
 * goes through buildEntity into the same readRow, and listPresetOverriders runs the preset-type
 * query with ProfileRowMapper.
 */
package com.zenvitor.language.android.data_access_layer.tables;

import android.database.Cursor;

import com.zenvitor.android.common.dao.Column;
import com.zenvitor.android.common.dao.RowMapper;
import com.zenvitor.android.common.database.DatabaseLocation;
import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.entities.Preset;
import com.zenvitor.language.android.entities.PresetProfile;
import com.zenvitor.language.android.entities.TypedEntity2;
import com.zenvitor.language.android.entities.builders.ItemBuilder;
import com.zenvitor.language.android.entities.words.WordEntry;
import com.zenvitor.language.android.entities.profile.ProfileContext;

import java.util.List;

public class OverriderDao extends EntityDao {

    private static final OverriderTable table = OverriderTable.create("TOverriders");
    /**
     * Both values are enum ordinals, so reordering those enums changes which stored rows they
     * stand for.
     */
    private static final String OVERRIDE_PRESET_TYPE = String.valueOf(ChatEnums.PresetScopeOverride.OVERRIDE_PRESET.ordinal());
    private static final String PRESET_PROFILE_TYPE = String.valueOf(ChatEnums.PresetLevel.PRESET_PROFILE.ordinal());

    private static final String SQL_SELECT_BY_ID = String.format("SELECT %s FROM %s WHERE _id=?",
            table.getColumnList(), table.getTableName());

    private static final String SQL_SELECT_BY_PARENT = String.format("SELECT %s FROM %s WHERE parent_id=?",
            table.getColumnList(), table.getTableName());

    /**
     * Takes the first object_id in TPresetsLinks that matches key_id, type and object_type, then
     * the TOverriders row with that _id; with no link, the result is empty.
     */
    private static final String SQL_SELECT_BY_PRESET_LINK = String.format(
            "SELECT %s FROM %s WHERE _id=(SELECT object_id FROM TPresetsLinks WHERE key_id=? AND type=? AND object_type=? LIMIT 1) LIMIT 1",
            table.getColumnList(), table.getTableName());

    /**
     * The PRESET_PROFILE ordinal is written into the SQL as a literal, so this statement has no ?
     * placeholder and selects by that type value alone.
     */
    private static final String SQL_SELECT_BY_PRESET_TYPE = String.format(
            "SELECT %s FROM %s WHERE %s=%s",
            table.getColumnList(), table.getTableName(), table.type,
            String.valueOf(ChatEnums.PresetLevel.PRESET_PROFILE.ordinal()));

    private static final OverriderRowMapper rowMapper = new OverriderRowMapper();

    @Override
    protected WordEntry buildEntity(Cursor cursor, DatabaseLocation location) {
        return fromCursor(cursor, location);
    }

    public OverriderDao(ProfileContext profile) {
        super(profile);
    }

    @Override
    protected TableBase getTable() {
        return table;
    }

    public List<PresetProfile> listPresetOverriders(int keyId) {
        return queryMapped(SQL_SELECT_BY_PRESET_TYPE, keyId, new ProfileRowMapper());
    }

    private static class ProfileRowMapper implements RowMapper {
        /**
         * Each mapper holds its own ItemBuilder, created along with the mapper.
         */
        private final ItemBuilder converter = new ItemBuilder();
        @Override
        public Object fromCursor(Cursor cursor, DatabaseLocation location) {
            return readProfile(cursor, location);
        }

        public PresetProfile readProfile(Cursor cursor, DatabaseLocation location) {
            // The cast throws ClassCastException if ItemBuilder builds something other than a
            // PresetProfile from the row.
            return (PresetProfile)converter.build(readRow(cursor, location));
        }
    }

    protected TypedEntity2 fromCursor(Cursor cursor, DatabaseLocation location){
        return readRow(cursor, location);
    }

    private static class OverriderRowMapper implements RowMapper {
        private final ItemBuilder converter = new ItemBuilder();
        @Override
        public Object fromCursor(Cursor cursor, DatabaseLocation location) {
            return readOverriderEntity(cursor, location);
        }

        public Preset readOverriderEntity(Cursor cursor, DatabaseLocation location) {
            return converter.build(readRow(cursor, location));
        }
    }

    /**
     * Reads by fixed column index, not by name, so it depends on the SELECT listing columns in the
     * order of getColumnList(). The id comes from the inherited idColumn and the other twelve
     * values from OverriderTable's columns.
     */
    private static TypedEntity2 readRow(Cursor cursor, DatabaseLocation location) {
        return new TypedEntity2(
                cursor.getInt(table.globalType.index),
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
                cursor.getString(table.tag.index));
    }

    private static class OverriderTable extends TableBase {
        /**
         * Indexes 1 to 12 are the cursor positions readRow reads, so a new column needs a new
         * index here and a matching argument in readRow.
         */
        public Column globalType                     = new Column("global_type", 1);
        public Column parentId                       = new Column("parent_id", 2);
        public Column sortKey                        = new Column("sort_key", 3);
        public Column type                           = new Column("type", 4);
        public Column state                          = new Column("state", 5);
        public Column name                           = new Column("name", 6);
        public Column parameters                     = new Column("parameters", 7);
        public Column statistics                     = new Column("statistics", 8);
        public Column creationDate                   = new Column("creation_date", 9);
        public Column lastModified                   = new Column("last_modified", 10);
        public Column version                        = new Column("version", 11);
        public Column tag                            = new Column("tag", 12);

        private OverriderTable(String tableName) {
            super(tableName);
        }

        /**
         * Registration comes after construction because the column fields are assigned by field
         * initializers that run inside this class's constructor, after the superclass constructor
         * has already returned.
         */
        private static OverriderTable create(String tableName) {
            OverriderTable t = new OverriderTable(tableName);
            TableBase.registerColumns(t);
            return t;
        }
    }
}
