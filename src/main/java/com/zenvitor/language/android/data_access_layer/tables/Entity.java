package com.zenvitor.language.android.data_access_layer.tables;

import com.zenvitor.android.common.dao.Column;

/**
 * The link table of an item database (TPresetsLinks, alias tl): which entities (presets, kind 1;
 * sets, kind 2) a key (profile) uses, with the object type, sort key and link parameters.
 */
public final class Entity {
    public static final ProfileActionListener systemEntity = ProfileActionListener.create("TPresetsLinks", "tl");

    private Entity() {
    }

    public static class ProfileActionListener extends TableBase {
        public final Column profileColumn = new Column("key_id", 1);
        public final Column kindColumn = new Column("type", 2);
        public final Column entityIdColumn = new Column("object_id", 3);
        public final Column stateColumn = new Column("object_type", 4);
        public final Column sortKeyColumn = new Column("sort_key", 5);
        public final Column parametersColumn = new Column("parameters", 6);

        private ProfileActionListener(String tableName, String alias) {
            super(tableName, alias);
        }

        private static ProfileActionListener create(String tableName, String alias) {
            ProfileActionListener table = new ProfileActionListener(tableName, alias);
            registerColumns(table);
            return table;
        }
    }
}
