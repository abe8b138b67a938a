/*
 * Base for the merge DAOs: it stores rows of four integers in the TMerge table of the database a
 * MasterDatabaseManager serves. mergeAll writes WordStats through MergeWriter, which sends start,
 * end, offset and weight to proxy_id, product_id, object_id and type, then writes the new row id
 * back. MergeRowMapper turns rows into WordCounts with the reverse mapping. The table, the mapper
 * and the query strings are static, so every subclass shares them.
 */
package com.zenvitor.language.android.data_access_layer.tables.internal;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenvitor.android.common.dao.Column;
import com.zenvitor.android.common.dao.RowMapper;
import com.zenvitor.android.common.database.DatabaseLocation;
import com.zenvitor.android.common.database.StatementBinder;
import com.zenvitor.android.common.exceptions.DBaseException;
import com.zenvitor.language.android.data_access_layer.databases.DatabaseManager;
import com.zenvitor.language.android.data_access_layer.databases.DatabaseProvider;
import com.zenvitor.language.android.data_access_layer.databases.MasterDatabaseManager;
import com.zenvitor.language.android.data_access_layer.tables.BaseCursorDao;
import com.zenvitor.language.android.data_access_layer.tables.TableBase;
import com.zenvitor.language.android.entities.words.WordCounts;
import com.zenvitor.language.android.entities.words.WordStats;

import java.util.Collection;

public abstract class MergeDao extends BaseCursorDao {
	/**
	 * Must stay above the query strings, which are formatted from it during class initialization.
	 */
	private final static MergeTable table = MergeTable.create("TMerge");
	private final static MergeRowMapper rowMapper = new MergeRowMapper();
	private static final String selectByProxyAndTypeQuery = String.format("SELECT %s FROM %s WHERE %s=? AND %s=?", table, table.getTableName(), table.proxyId, table.type);
	private static final String selectByProductAndTypeQuery = String.format("SELECT %s FROM %s WHERE %s=? AND %s=?", table, table.getTableName(), table.productId, table.type);

	public MergeDao(DatabaseProvider databaseProvider) {
		super(databaseProvider);
	}

	@Override
	protected TableBase getTable() {
		return table;
	}

	@Override
	protected int getTableId() {
		return -1;
	}

	@Override
	protected DatabaseManager createDao(DatabaseProvider databaseProvider) {
		return new MasterDatabaseManager(databaseProvider);
	}

	public <T extends WordStats> void mergeAll(Collection<T> items) throws DBaseException {
		executeBatch(items, new MergeWriter<T>());
	}

	//region internal classes
	public static enum MergeType {
		NONE(0),
		FOLDER(1),
		GAME(2),
		PROFILE(3);

		public final int value;

		MergeType(int v) {
			this.value = v;
		}
	}

	protected static class MergeTable
			extends TableBase {
		public Column proxyId = new Column("proxy_id", 1);
		public Column productId = new Column("product_id", 2);
		public Column objectId = new Column("object_id", 3);
		public Column type = new Column("type", 4);

		private MergeTable(String tableName) {
			super(tableName);
		}

		private static MergeTable create(String tableName) {
			MergeTable table = new MergeTable(tableName);
			registerColumns(table);
			return table;
		}
	}
	//endregion

	//region private classes
	private static class MergeWriter<T extends WordStats>
			extends StatementBinder<T> {


		@Override
		public String getInsertSql() {
			return table.getInsertSql();
		}

		/**
		 * getWeight fills the type column, and mapRow reads type back into weight, so the pair
		 * round-trips.
		 */
		@Override
		public void bindStatement(T entity, SQLiteStatement statement) {
			statement.bindLong(table.proxyId.index, entity.getStart());
			statement.bindLong(table.productId.index, entity.getEnd());
			statement.bindLong(table.objectId.index, entity.getOffset());
			statement.bindLong(table.type.index, entity.getWeight());
		}

		@Override
		public void onRowInserted(T entity, int id) {
			entity.setId(id);
		}
	}

	private static class MergeRowMapper
			implements RowMapper {
		@Override
		public Object fromCursor(Cursor cursor, DatabaseLocation dbLocation) {
			return mapRow(cursor, dbLocation);
		}

		/**
		 * Builds a fresh WordCounts per row; id comes from idColumn, which TableBase provides.
		 */
		public WordCounts mapRow(Cursor cursor, DatabaseLocation dbLocation) {
			WordCounts item = new WordCounts();
			item.id = cursor.getInt(table.idColumn.index);
			item.start = cursor.getInt(table.proxyId.index);
			item.end = cursor.getInt(table.productId.index);
			item.offset = cursor.getInt(table.objectId.index);
			item.weight = cursor.getInt(table.type.index);
			return item;
		}
	}
	//endregion
}
