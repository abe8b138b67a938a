/*
 * Describes the notification table's thirteen columns and registers them through create,
 * optionally starting at an nCounterInit offset.
 */
package com.zenvitor.language.android.data_access_layer.schema;

import com.zenvitor.android.common.dao.Column;
import com.zenvitor.language.android.data_access_layer.tables.TableBase;

public class NotificationTable extends TableBase {
	public Column globalId = new Column("global_id", 1);
	public Column type = new Column("type", 2);
	public Column count = new Column("count", 3);
	public Column type2 = new Column("type2", 4);
	public Column dependsOn = new Column("depends_on", 5);
	public Column channel = new Column("channel", 6);
	public Column marker = new Column("marker", 7);
	public Column sender = new Column("sender", 8);
	public Column data = new Column("data", 9);
	public Column token = new Column("token", 10);
	public Column state = new Column("state", 11);
	public Column origin = new Column("origin", 12);
	public Column notification = new Column("notification", 13);
	
	
	/**
	 * Protected, so subclasses may extend the descriptor, but both create overloads build a plain
	 * NotificationTable.
	 */
	protected NotificationTable(String tableName, String tableAlias) {
		super(tableName, tableAlias);
	}
	
	/**
	 * Same as passing a counter of 0.
	 */
	public static NotificationTable create(String tableName, String tableAlias) {
		return create(tableName, tableAlias, 0);
	}
	public static NotificationTable create(String tableName, String tableAlias, int nCounterInit) {
		NotificationTable table = new NotificationTable(tableName, tableAlias);
		TableBase.registerColumns(table, nCounterInit);
		return table;
	}
}
