/*
 * Describes the command table's columns, numbered 1 to 10, and registers them through create,
 * optionally starting at an nCounterInit offset.
 */
package com.zenvitor.language.android.data_access_layer.schema;

import com.zenvitor.android.common.dao.Column;
import com.zenvitor.language.android.data_access_layer.tables.TableBase;

public class CommandTable extends TableBase {
	public Column command = new Column("command", 1);
	public Column type = new Column("type", 2);
	public Column memberA = new Column("member_a", 3);
	public Column memberB = new Column("member_b", 4);
	public Column data = new Column("data", 5);
	public Column channel = new Column("channel", 6);
	public Column globalId = new Column("global_id", 7);
	public Column version = new Column("version", 8);
	public Column transactionId = new Column("transaction_id", 9);
	public Column state = new Column("state", 10);
	
	/**
	 * Public, so an instance built here skips the registerColumns call that create makes.
	 */
	public CommandTable(String tableName, String tableAlias) {
		super(tableName, tableAlias);
	}
	
	/**
	 * Same as passing a counter of 0.
	 */
	public static CommandTable create(String tableName, String tableAlias) {
		return create(tableName, tableAlias, 0);
	}
	public static CommandTable create(String tableName, String tableAlias, int nCounterInit) {
		CommandTable table = new CommandTable(tableName, tableAlias);
		TableBase.registerColumns(table, nCounterInit);
		return table;
	}
}
