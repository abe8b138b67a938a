/*
 * Stores WordDetail objects as rows of the TProxyGame table and reads them back. Writes run as one
 * batch through GameWriter, which binds each entity field to a column position and then copies the
 * generated row id into the entity. Reads run selectAllQuery through the inherited queryEntities,
 * and buildEntity, the override that turns a row into an entity, passes through fromCursor to
 * mapGame. GameProxyTable is the single static description of the columns, so writing and reading
 * stay in step only while both use its index fields.
 */
package com.zenvitor.language.android.data_access_layer.tables;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenvitor.android.common.database.DatabaseLocation;
import com.zenvitor.android.common.database.StatementBinder;
import com.zenvitor.android.common.dao.Column;
import com.zenvitor.android.common.exceptions.DBaseException;
import com.zenvitor.language.android.entities.words.WordDetail;
import com.zenvitor.language.android.entities.words.WordEntry;
import com.zenvitor.language.android.entities.ChatEnums.CompletionState;
import com.zenvitor.language.android.entities.profile.ProfileContext;

import java.util.List;

public class GameProxyDao extends EntityDao {
	/**
	 * Declared before the query strings so it already exists, with its columns registered by
	 * create, when those strings are formatted during class initialization; every instance shares
	 * it.
	 */
	private final static GameProxyTable table = GameProxyTable.create("TProxyGame");
	private static final String selectByIdQuery = String.format("SELECT %s FROM %s WHERE _id=?", table, table.getTableName());
	private static final String selectAllQuery = String.format("SELECT %s FROM %s", table, table.getTableName());

	public GameProxyDao(ProfileContext profileContext) {
		super(profileContext);
	}

	@Override
	protected TableBase getTable() {
		return table;
	}

	@Override
	protected WordEntry buildEntity(Cursor cursor, DatabaseLocation dbLocation) {
		return fromCursor(cursor, dbLocation);
	}

	/**
	 * The query has no placeholders, so no bind arguments are passed.
	 */
	public List<WordDetail> loadAll() {
		return queryEntities(selectAllQuery, null, -1);
	}

	/**
	 * GameWriter.onRowInserted stores each generated row id in its entity.
	 */
	public <T extends WordDetail> void insertRows(List<T> entityList) throws DBaseException {
		executeBatch(entityList, new GameWriter<T>(), getStatement(-1));
	}

	/**
	 * The WHERE clause tests the product_id column, not _id, so every row whose product id equals
	 * the argument is deleted. The value is passed as a bound string argument.
	 */
	public void deleteById(int id) throws DBaseException {
		executeSql(String.format("DELETE FROM %s WHERE %s=?", table.getTableName(), table.productId), new String[]{String.valueOf(id)}, getStatement(-1));
	}

	@Override
	protected int getTableId() {
		return -1;
	}

	protected WordDetail fromCursor(Cursor cursor, DatabaseLocation dbLocation) {
		return mapGame(cursor, dbLocation);
	}

	//region private class
	private static class GameWriter<T extends WordDetail>
			extends StatementBinder<T> {

		@Override
		public String getInsertSql() {
			return table.getInsertSql();
		}

		/**
		 * Each column's index is both its bind position here and its cursor position in mapGame.
		 * bindString rejects null on Android, so text, note and detail must be set, and a null
		 * visibility fails on ordinal().
		 */
		@Override
		public void bindStatement(T entity, SQLiteStatement statement) {
			// wordDetail.group => product_id
			statement.bindLong(table.productId.index, entity.group);
			// wordDetail.level => object_id
			statement.bindLong(table.objectId.index, entity.level);
			// wordDetail.rank => parent_id
			statement.bindLong(table.parentId.index, entity.rank);
			// wordDetail.count => sort_key
			statement.bindLong(table.sortKey.index, entity.count);
			// wordDetail.score => state
			statement.bindLong(table.state.index, entity.score);
			// wordDetail.weight => type
			statement.bindLong(table.type.index, entity.weight);
			// wordDetail.text => name
			statement.bindString(table.name.index, entity.text);
			// wordDetail.note => image
			statement.bindString(table.image.index, entity.note);
			// wordDetail.visibility => stat_flag
			statement.bindLong(table.statFlag.index, entity.visibility.ordinal());
			// wordDetail.detail => guid
			statement.bindString(table.statFlagAlt.index, entity.detail);
		}

		/**
		 * The id is the only field not bound on insert; it comes back from the database and is
		 * stored here.
		 */
		@Override
		public void onRowInserted(T entity, int id) {
			entity.id = id;
		}
	}

	/**
	 * Column names and positions; create runs registerColumns before the table is used.
	 */
	private static class GameProxyTable
			extends TableBase {
		public Column parentId = new Column("parent_id", 1);
		public Column sortKey = new Column("sort_key", 2);
		public Column type = new Column("type", 3);
		public Column state = new Column("state", 4);
		public Column name = new Column("name", 5);
		public Column image = new Column("image", 6);
		public Column productId = new Column("product_id", 7);
		public Column objectId = new Column("object_id", 8);
		public Column statFlag = new Column("stat_flag", 9);
		/**
		 * Index 10 carries detail (the game's guid) and is written and read as a string. It is its own
		 * column: a table cannot hold two columns named stat_flag.
		 */
		public Column statFlagAlt = new Column("guid", 10);

		private GameProxyTable(String tableName) {
			super(tableName);
		}

		private static GameProxyTable create(String tableName) {
			GameProxyTable table = new GameProxyTable(tableName);
			registerColumns(table);
			return table;
		}
	}
	//endregion

	private static WordDetail mapGame(Cursor cursor, DatabaseLocation dbLocation) {
		WordDetail wordDetail = new WordDetail();
		wordDetail.id = cursor.getInt(table.idColumn.index);
		wordDetail.group = cursor.getInt(table.productId.index);
		wordDetail.level = cursor.getInt(table.objectId.index);
		wordDetail.rank = cursor.getInt(table.parentId.index);
		wordDetail.weight = cursor.getInt(table.type.index);
		wordDetail.count = cursor.getInt(table.sortKey.index);
		wordDetail.score = cursor.getInt(table.state.index);
		wordDetail.text = cursor.getString(table.name.index);
		wordDetail.note = cursor.getString(table.image.index);
		// visibility is stored as the enum ordinal, so reordering or inserting CompletionState
		// constants changes how existing rows read. A stored 1 becomes values()[1], the second
		// constant, and a value outside the range throws ArrayIndexOutOfBoundsException.
		wordDetail.visibility = CompletionState.values()[cursor.getInt(table.statFlag.index)];
		wordDetail.detail = cursor.getString(table.statFlagAlt.index);
		return wordDetail;
	}
}
