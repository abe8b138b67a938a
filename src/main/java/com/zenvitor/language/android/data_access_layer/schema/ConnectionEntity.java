/*
 * Describes a connection table as nine named columns on top of TableBase, numbered 1 to 9 in
 * declaration order. Instances come from create, which builds the entity and passes it to
 * registerColumns with a start index that is 0 unless given. The constructor is protected, so only
 * subclasses and this package can call it directly.
 */
package com.zenvitor.language.android.data_access_layer.schema;

import com.zenvitor.android.common.dao.Column;
import com.zenvitor.language.android.data_access_layer.tables.TableBase;

public class ConnectionEntity extends TableBase {
    public Column userA = new Column("user_a", 1);
    public Column userB = new Column("user_b", 2);
    public Column type = new Column("type", 3);
    public Column uuid = new Column("uuid", 4);
    public Column date = new Column("date", 5);
    public Column state = new Column("state", 6);
    public Column protocol = new Column("protocol", 7);
    public Column data = new Column("data", 8);
    public Column action = new Column("action", 9);

    protected ConnectionEntity(String tableName, String alias) {
        super(tableName, alias);
    }

    public static ConnectionEntity create(String tableName, String alias) {
        return create(tableName, alias, 0);
    }

    public static ConnectionEntity create(String tableName, String alias, int startIndex) {
        ConnectionEntity connectionEntity = new ConnectionEntity(tableName, alias);
        registerColumns(connectionEntity, startIndex);
        return connectionEntity;
    }
}
