/*
 * Stores Word objects as folder rows of the TProxyFolder table and reads them back. Inserts run as
 * batches through FolderWriter, which binds nine entity fields to columns and copies the generated
 * row id back. Updates through ParentIdUpdater rewrite only parent_id, for rows matched by _id.
 * fromCursor rebuilds a Word from a row and tags it with the directory of the database it came
 * from.
 */
package com.zenvitor.language.android.data_access_layer.tables;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenvitor.android.common.database.DatabaseLocation;
import com.zenvitor.android.common.database.StatementBinder;
import com.zenvitor.android.common.dao.Column;
import com.zenvitor.android.common.exceptions.DBaseException;
import com.zenvitor.language.android.entities.words.Word;
import com.zenvitor.language.android.entities.words.WordEntry;
import com.zenvitor.language.android.entities.ChatEnums.CompletionState;
import com.zenvitor.language.android.entities.profile.ProfileContext;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public class ProxyFolderDao extends EntityDao {
	/**
	 * Created before the query strings below, which call getColumnList and getTableName on it
	 * during static initialization.
	 */
	private final static ProxyFolderTable table = ProxyFolderTable.create("TProxyFolder");
	private static final String selectByIdQuery = String.format("SELECT %s FROM %s WHERE _id=?", table.getColumnList(), table.getTableName());
	private static final String selectByParentQuery = String.format("SELECT %s FROM %s WHERE parent_id=?", table.getColumnList(), table.getTableName());
	private static final String selectByTypeQuery = String.format("SELECT %s FROM %s WHERE type=? ORDER BY parent_id,sort_key", table.getColumnList(), table.getTableName());

	public ProxyFolderDao(ProfileContext profileContext) {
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
	 * The map and its keys come from the inherited loadMapByParentId.
	 */
	public Map<String, WordEntry> loadByParent(int parentId) {
		return loadMapByParentId(-1, parentId);
	}

	public <T extends Word> void insertRows(List<T> entityList) throws DBaseException {
		executeBatch(entityList, new FolderWriter<T>(), getStatement(-1));
	}

	/**
	 * Same batch insert as insertRows, but it accepts any Collection rather than only a List.
	 */
	public <V extends Word> void insertItems(Collection<V> items) throws DBaseException {
		executeBatch((Iterable<V>) items, new FolderWriter<V>(), getStatement(-1));
	}

	/**
	 * Only parent_id changes. An entity whose id matches no row updates nothing, as with any SQL
	 * UPDATE.
	 */
	public <T extends Word> void updateRows(Collection<T> entityList) throws DBaseException {
		executeBatch(entityList, new ParentIdUpdater<T>(), getStatement(-1));
	}

	/**
	 * Matches on product_id, so all rows sharing that product id are removed, not the row with
	 * that _id.
	 */
	public void deleteById(int id) throws DBaseException {
		executeSql(String.format("DELETE FROM %s WHERE %s=?", table.getTableName(), table.productId), new String[]{String.valueOf(id)}, getStatement(-1));
	}

	@Override
	protected int getTableId() {
		return -1;
	}

	/**
	 * Reads use the same index fields FolderWriter binds with, so both stay consistent only while
	 * ProxyFolderTable's order is unchanged. visibility is decoded by ordinal, and an out-of-range
	 * value throws.
	 */
	protected Word fromCursor(Cursor cursor, DatabaseLocation dbLocation) {
		Word folder = new Word();
		folder.id = cursor.getInt(table.idColumn.index);
		folder.group = cursor.getInt(table.productId.index);
		folder.level = cursor.getInt(table.objectId.index);
		folder.rank = cursor.getInt(table.parentId.index);
		folder.weight = cursor.getInt(table.type.index);
		folder.count = cursor.getInt(table.sortKey.index);
		folder.score = cursor.getInt(table.state.index);
		folder.text = cursor.getString(table.name.index);
		folder.note = cursor.getString(table.image.index);
		folder.visibility = CompletionState.values()[cursor.getInt(table.statFlag.index)];
		// Records which database directory the row was read from; dbLocation must be non-null.
		folder.setTag(dbLocation.getDirectoryPath());
		return folder;
	}

	//region private class
	private static class FolderWriter<T extends Word>
			extends StatementBinder<T> {

		@Override
		public String getInsertSql() {
			return table.getInsertSql();
		}

		/**
		 * bindString rejects null on Android, so text and note must be set, and visibility must be
		 * non-null for ordinal().
		 */
		@Override
		public void bindStatement(T entity, SQLiteStatement statement) {
			// folder.group => product_id
			statement.bindLong(table.productId.index, entity.group);
			// folder.level => object_id
			statement.bindLong(table.objectId.index, entity.level);
			// folder.rank => parent_id
			statement.bindLong(table.parentId.index, entity.rank);
			// folder.count => sort_key
			statement.bindLong(table.sortKey.index, entity.count);
			// folder.score => state
			statement.bindLong(table.state.index, entity.score);
			// folder.weight => type
			statement.bindLong(table.type.index, entity.weight);
			// folder.text => name
			statement.bindString(table.name.index, entity.text);
			// folder.note => image
			statement.bindString(table.image.index, entity.note);
			// folder.visibility => stat_flag
			statement.bindLong(table.statFlag.index, entity.visibility.ordinal());
		}

		@Override
		public void onRowInserted(T entity, int id) {
			entity.id = id;
		}
	}

	/**
	 * Uses StatementBinder for updates: getInsertSql supplies the UPDATE text that the batch
	 * compiles for each entity.
	 */
	private static class ParentIdUpdater<T extends Word>
			extends StatementBinder<T> {

		@Override
		public String getInsertSql() {
			return String.format("UPDATE %s SET %s=? WHERE %s=?", table.getTableName(), table.parentId, table.idColumn);
		}

		/**
		 * The new parent_id is whatever entity.saveEntries() returns; it is called once per entity
		 * while the batch runs. Positions 1 and 2 follow the order of the two ? marks in the
		 * UPDATE.
		 */
		@Override
		public void bindStatement(T entity, SQLiteStatement statement) {
			// first parameter: parent_id
			statement.bindLong(1, entity.saveEntries());
			// second parameter: _id
			statement.bindLong(2, entity.getId());
		}
	}

	private static class ProxyFolderTable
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

		private ProxyFolderTable(String tableName) {
			super(tableName);
		}

		private static ProxyFolderTable create(String tableName) {
			ProxyFolderTable table = new ProxyFolderTable(tableName);
			registerColumns(table);
			return table;
		}
	}
	//endregion
}
