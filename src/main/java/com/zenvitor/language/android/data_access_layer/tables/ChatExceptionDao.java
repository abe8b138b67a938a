package com.zenvitor.language.android.data_access_layer.tables;

import android.database.Cursor;
import android.text.TextUtils;

import com.zenvitor.android.common.dao.Column;
import com.zenvitor.android.common.dao.RowMapper;
import com.zenvitor.android.common.database.DatabaseLocation;
import com.zenvitor.language.android.data_access_layer.databases.DatabaseProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The chats that are exceptions to the profile's chat options (TChatException in local.db), one
 * row per chat id.
 */
public class ChatExceptionDao extends SqlDao {

	private static final ChatExceptionTable TABLE = ChatExceptionTable.create("TChatException");
	private static final RowMapper<Integer> chatIdReader = new RowMapper<Integer>() {
		@Override
		public Integer fromCursor(Cursor cursor, DatabaseLocation dbLocation) {
			return cursor.getInt(0);
		}
	};

	public ChatExceptionDao(DatabaseProvider provider) {
		super(provider);
	}

	@Override
	protected TableBase getTable() {
		return TABLE;
	}

	/**
	 * The ids among chatIds that are stored as exceptions.
	 */
	public List<Integer> getExceptions(List<Integer> chatIds) {
		if (chatIds.isEmpty())
			return Collections.emptyList();
		List<String> marks = new ArrayList<>(chatIds.size());
		String[] args = new String[chatIds.size()];
		for (int i = 0; i < args.length; i++) {
			marks.add("?");
			args[i] = String.valueOf(chatIds.get(i));
		}
		String sql = String.format("SELECT DISTINCT %s FROM %s WHERE %s IN (%s)",
				TABLE.chatId, TABLE.getTableName(), TABLE.chatId, TextUtils.join(",", marks));
		return queryList(sql, args, chatIdReader);
	}

	private static class ChatExceptionTable extends TableBase {
		public Column chatId = new Column("chat_id", 1);

		private ChatExceptionTable(String tableName) {
			super(tableName);
		}

		private static ChatExceptionTable create(String tableName) {
			ChatExceptionTable table = new ChatExceptionTable(tableName);
			registerColumns(table);
			return table;
		}
	}
}
