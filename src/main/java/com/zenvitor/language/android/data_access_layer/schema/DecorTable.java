/*
 * Describes the decor table's columns and registers them through its single factory, which always
 * takes a counter start.
 */
package com.zenvitor.language.android.data_access_layer.schema;

import com.zenvitor.android.common.dao.Column;
import com.zenvitor.language.android.data_access_layer.tables.TableBase;

public class DecorTable extends TableBase {
	public Column decorId = new Column("decor_id", 1);
	public Column parentId = new Column("parent_id", 2);
	public Column userId = new Column("user_id", 3);
	public Column chatId = new Column("chat_id", 4);
	public Column name = new Column("name", 5);
	public Column data = new Column("data", 6);
	public Column type = new Column("type", 7);
	public Column subType = new Column("sub_type", 8);
	public Column state = new Column("state", 9);
	public Column date = new Column("date", 10);
	public Column status = new Column("status", 11);
	public Column guid = new Column("guid", 12);
	public Column messageNumber = new Column("message_number", 13);
	public Column version = new Column("version", 14);
	public Column userUid = new Column("user_uid", 15);
	public Column chatUid = new Column("chat_uid", 16);
	
	/**
	 * Private, so every instance goes through create and is registered.
	 */
	private DecorTable(String tableName, String tableAlias) {
		super(tableName, tableAlias);
	}
	
	/**
	 * No overload without a counter exists; callers using the table alone pass 0, as the
	 * two-argument factories of the other descriptors do.
	 */
	public static DecorTable create(String tableName, String tableAlias, int nCounterInit) {
		DecorTable table = new DecorTable(tableName, tableAlias);
		TableBase.registerColumns(table, nCounterInit);
		return table;
	}
}
