/*
 * Describes the chat table's columns for SQL building: each public Column pairs a column name with
 * its position, and create registers them on a new instance through TableBase.registerColumns.
 */
package com.zenvitor.language.android.data_access_layer.schema;

import com.zenvitor.android.common.dao.Column;
import com.zenvitor.language.android.data_access_layer.tables.TableBase;

public class ChatTable extends TableBase {
	public Column chatId = new Column("chat_id", 1);
	public Column lastRead = new Column("last_read", 2);
	public Column type = new Column("type", 3);
	public Column typeArg = new Column("type_arg", 4);
	public Column state = new Column("state", 5);
	public Column parentId = new Column("parent_id", 6);
	public Column version = new Column("version", 7);
	public Column date = new Column("date", 8);
	public Column data = new Column("data", 9);
	public Column chatGuid = new Column("chat_guid", 10);
	public Column lastView = new Column("last_view", 11);
	public Column lpi = new Column("lpi", 12);
	public Column language = new Column("language", 13);
	public Column firstMsgNumber = new Column("first_msg_number", 14);
	public Column lastMsgNumber = new Column("last_msg_number", 15);
	public Column lastMsgId = new Column("last_msg_id", 16);
	public Column lastMsgTime = new Column("last_msg_time", 17);
	public Column lastSeenMsgNumber = new Column("last_seen_msg_number", 18);
	public Column lastSeenMsgTime = new Column("last_seen_msg_time", 19);
	public Column deletedToMsgNumber = new Column("deleted_to_msg_number", 20);
	public Column params = new Column("params", 21);
	public Column localParams = new Column("local_params", 22);
	
	/**
	 * Private, so create is the only way to get an instance, which makes sure the columns are
	 * registered before use.
	 */
	private ChatTable(String tableName, String tableAlias) {
		super(tableName, tableAlias);
	}
	
	/**
	 * Unlike the other descriptors, this passes no starting counter, so the chat columns cannot be
	 * shifted to follow another table's columns in a joined row.
	 */
	public static ChatTable create(String tableName, String tableAlias) {
		ChatTable table = new ChatTable(tableName, tableAlias);
		TableBase.registerColumns(table);
		return table;
	}
}
