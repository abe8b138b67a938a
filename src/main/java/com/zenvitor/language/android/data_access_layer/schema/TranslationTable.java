/*
 * Describes the translation table's four columns and replaces the base insert statement with one
 * built from the registered column list and cached on the instance.
 */
package com.zenvitor.language.android.data_access_layer.schema;

import android.text.TextUtils;

import com.zenvitor.android.common.dao.Column;
import com.zenvitor.language.android.data_access_layer.tables.TableBase;

import java.util.ArrayList;
import java.util.List;

public class TranslationTable extends TableBase {
	public Column userId = new Column("user_id", 1);
	public Column chatId = new Column("chat_id", 2);
	public Column lng = new Column("lng", 3);
	public Column txt = new Column("txt", 4);
	
	/**
	 * Filled on the first getInsertSql call and reused afterwards.
	 */
	private String insertSql;
	
 	public TranslationTable(String tableName, String tableAlias) {
 		super(tableName, tableAlias);
 	}
 	
 	public static TranslationTable create(String tableName, String tableAlias) {
		return create(tableName, tableAlias, 0);
	}
	public static TranslationTable create(String tableName, String tableAlias, int nCounterInit) {
		TranslationTable table = new TranslationTable(tableName, tableAlias);
		TableBase.registerColumns(table, nCounterInit);
		return table;
	}
	
	/**
	 * Builds one name and one placeholder per registered column. For columns user_id, chat_id, lng
	 * and txt it gives INSERT INTO tableName (user_id,chat_id,lng,txt) VALUES (?,?,?,?). Columns
	 * added after the first call are not reflected.
	 */
	@Override
	public String getInsertSql() {
		if (insertSql == null) {
			List<Column> columnList = this.columns;
			List<String> names = new ArrayList<String>(columnList.size());
			List<String> placeholders = new ArrayList<String>(columnList.size());
			for (Column column : columnList) {
				names.add(column.name);
				placeholders.add("?");
			}
			insertSql = String.format("INSERT INTO %s (%s) VALUES (%s)", tableName, TextUtils.join(",", names), TextUtils.join(",", placeholders));
		}
		return insertSql;
	}
}
