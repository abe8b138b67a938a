/*
 * Describes the message table's nineteen columns and registers them through create, with no
 * counter start.
 */
package com.zenvitor.language.android.data_access_layer.schema;

import com.zenvitor.android.common.dao.Column;
import com.zenvitor.language.android.data_access_layer.tables.TableBase;

public class MessageTable extends TableBase {
	public Column messageId = new Column("message_id", 1);
	public Column userId = new Column("user_id", 2);
	public Column chatId = new Column("chat_id", 3);
	public Column text = new Column("text", 4);
	public Column data = new Column("data", 5);
	public Column type1 = new Column("type1", 6);
	public Column type2 = new Column("type2", 7);
	public Column type3 = new Column("type3", 8);
	public Column state = new Column("state", 9);
	public Column date = new Column("date", 10);
	public Column role = new Column("role", 11);
	public Column guid = new Column("guid", 12);
	public Column status = new Column("status", 13);
	public Column messageNumber = new Column("message_number", 14);
	public Column version = new Column("version", 15);
	public Column hidden = new Column("hidden", 16);
	public Column userUid = new Column("user_uid", 17);
	public Column chatUid = new Column("chat_uid", 18);
	public Column msgUid = new Column("msg_uid", 19);
	
	/**
	 * Private, so create is the only entry point and registration cannot be skipped.
	 */
	private MessageTable(String tableName, String tableAlias) {
		super(tableName, tableAlias);
	}
	
	/**
	 * Uses the registerColumns form without an offset, so these columns cannot be placed after
	 * another table's columns in a joined row.
	 */
	public static MessageTable create(String tableName, String tableAlias) {
		MessageTable table = new MessageTable(tableName, tableAlias);
		TableBase.registerColumns(table);
		return table;
	}
}
