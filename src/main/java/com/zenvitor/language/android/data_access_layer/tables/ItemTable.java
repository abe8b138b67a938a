/*
 * Declares the twelve columns shared by item tables, numbered 1 to 12 in declaration order, for
 * concrete subclasses to use. Subclasses pass a table name, and optionally an alias, up through
 * TableBase. Each instance builds its own Column objects, so no Column is shared between two
 * tables.
 */
package com.zenvitor.language.android.data_access_layer.tables;

import com.zenvitor.android.common.dao.Column;

public abstract class ItemTable extends TableBase {
    public final Column globalType = new Column("global_type", 1);
    public final Column parentId = new Column("parent_id", 2);
    public final Column sortKey = new Column("sort_key", 3);
    public final Column type = new Column("type", 4);
    public final Column state = new Column("state", 5);
    public final Column name = new Column("name", 6);
    public final Column parameters = new Column("parameters", 7);
    public final Column statistics = new Column("statistics", 8);
    public final Column creationDate = new Column("creation_date", 9);
    public final Column lastModified = new Column("last_modified", 10);
    public final Column version = new Column("version", 11);
    public final Column tag = new Column("tag", 12);

    protected ItemTable(String tableName) {
        super(tableName);
    }

    protected ItemTable(String tableName, String alias) {
        super(tableName, alias);
    }
}
