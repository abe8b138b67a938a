/*
 * Keeps installation records in the TQueue table of the database a DownloadsDatabaseManager
 * serves. Records are inserted and updated in batches through QueueInsertBinder and
 * QueueItemBinder, which bind the same nine getters to the same columns. The insert copies the new
 * row id back; the update finds the row by the id it binds last. loadPending reads rows through
 * QueueRowMapper as InstallationItem objects rooted in the provider's cache folder. On reading,
 * state goes into progress, offset into status, position into stage, length into offset and
 * time_stamp into total size.
 */
package com.zenvitor.language.android.data_access_layer.tables.internal;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenvitor.android.common.dao.Column;
import com.zenvitor.android.common.dao.RowMapper;
import com.zenvitor.android.common.database.DatabaseLocation;
import com.zenvitor.android.common.database.StatementBinder;
import com.zenvitor.android.common.exceptions.DBaseConfigException;
import com.zenvitor.android.common.exceptions.DBaseException;
import com.zenvitor.android.common.installation.InstallationRecord;
import com.zenvitor.language.android.data_access_layer.databases.DatabaseManager;
import com.zenvitor.language.android.data_access_layer.databases.DatabaseProvider;
import com.zenvitor.language.android.data_access_layer.databases.DownloadsDatabaseManager;
import com.zenvitor.language.android.data_access_layer.tables.BaseCursorDao;
import com.zenvitor.language.android.data_access_layer.tables.TableBase;
import com.zenvitor.language.android.installation.InstallationItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class QueueDao extends BaseCursorDao {
	private final static QueueTable table = QueueTable.create("TQueue");
	private static final String selectAllQuery = String.format("SELECT %s FROM %s WHERE %s ORDER BY %s", table, table.getTableName(), table.state.toWhereClause(), table.timeStamp);
	private static final String selectNotStateQuery = String.format("SELECT %s FROM %s WHERE %s!=? ORDER BY %s", table, table.getTableName(), table.state, table.timeStamp);
	/**
	 * A row mapper, created once per DAO, that holds the provider so each mapped item gets the
	 * cache folder.
	 */
	private final QueueRowMapper connection;

	public QueueDao(DatabaseProvider databaseProvider) {
		super(databaseProvider);
		connection = new QueueRowMapper(databaseProvider);
	}

	@Override
	protected TableBase getTable() {
		return table;
	}

	@Override
	protected int getTableId() {
		return -4;
	}

	@Override
	protected DatabaseManager createDao(DatabaseProvider databaseProvider) {
		return new DownloadsDatabaseManager(databaseProvider);
	}

	/**
	 * Returns rows whose state is anything but 2, lowest time_stamp first because ORDER BY
	 * defaults to ascending; the 2 is bound as a string argument.
	 */
	public List<InstallationItem> loadPending() {
		return queryList(selectNotStateQuery, new String[]{String.valueOf(2)}, connection);
	}

	/**
	 * Wraps the item in a one-element list so a single insert takes the same batch path, including
	 * the id write-back.
	 */
	public <T extends InstallationRecord> void insertOne(T item) throws DBaseException {
		List<T> items = new ArrayList<T>(1);
		items.add(item);
		insertAll(items);
	}

	public <T extends InstallationRecord> void insertAll(Collection<T> items) throws DBaseException {
		executeBatch(items, new QueueInsertBinder<T>());
	}

	/**
	 * Routes one item through the same batch update as updateAll.
	 */
	public <T extends InstallationRecord> void updateOne(T item) throws DBaseException {
		updateAll(singletonList(item));
	}

	/**
	 * Each item must already carry its row id, which QueueItemBinder uses to find the row; an id
	 * with no row updates nothing.
	 */
	public <T extends InstallationRecord> void updateAll(Collection<T> items) throws DBaseException {
		executeBatch(items, new QueueItemBinder<T>());
	}

	//region private classes
	private static class QueueRowMapper
			implements RowMapper {
		private final DatabaseProvider databaseProvider;

		public QueueRowMapper(DatabaseProvider databaseProvider) {
			this.databaseProvider = databaseProvider;
		}

		@Override
		public Object fromCursor(Cursor cursor, DatabaseLocation dbLocation) {
			return mapRow(cursor, dbLocation);
		}

		/**
		 * Any exception while building the item, including from the constructor or loadContent, is
		 * rethrown as DBaseConfigException. The method declares no throws clause, so that
		 * exception is unchecked and callers see it instead of a half-filled item.
		 */
		public InstallationItem mapRow(Cursor cursor, DatabaseLocation dbLocation) {
			try {
				InstallationItem item = new InstallationItem(new File(databaseProvider.getCacheFolder()));
				item.setId(cursor.getInt(table.idColumn.index));
				item.setProgress(cursor.getInt(table.state.index)); //state сохраняется в progress
				item.setSchemesJson(cursor.getString(table.scheme.index));
				item.setToken((cursor.getString(table.fileToken.index)));
				item.setOffset(cursor.getInt(table.length.index));
				item.setStage(cursor.getInt(table.position.index));
				item.setStatus(cursor.getInt(table.offset.index));
				item.setTotalSize(cursor.getLong(table.timeStamp.index));
				item.loadContent(cursor.getString(table.product.index));
				item.setMetadata(cursor.getBlob(table.header.index));
				return item;
			} catch (Exception e) {
				throw new DBaseConfigException(e);
			}
		}
	}

	private static class QueueInsertBinder<T extends InstallationRecord>
			extends StatementBinder<T> {

		@Override
		public String getInsertSql() {
			return table.getInsertSql();
		}

		/**
		 * bindString and bindBlob reject null on Android, so product, scheme, file token and
		 * header must be non-null. getStatus goes into the column named offset, which mapRow reads
		 * back through setStatus.
		 */
		@Override
		public void bindStatement(T entity, SQLiteStatement statement) {
			statement.bindLong(table.state.index, entity.getState());
			statement.bindString(table.product.index, entity.getProduct());
			statement.bindString(table.scheme.index, entity.getScheme());
			statement.bindString(table.fileToken.index, entity.getFileToken());
			statement.bindLong(table.length.index, entity.getLength());
			statement.bindLong(table.position.index, entity.getPosition());
			statement.bindLong(table.offset.index, entity.getStatus());
			statement.bindLong(table.timeStamp.index, entity.getTimeStamp());
			statement.bindBlob(table.header.index, entity.getHeader());
		}

		/**
		 * Stores the generated row id, which QueueItemBinder later binds through getId to address
		 * this row.
		 */
		@Override
		public void onRowInserted(T entity, int id) {
			entity.setId(id);
		}
	}

	private static class QueueItemBinder<T extends InstallationRecord>
			extends StatementBinder<T> {

		/**
		 * Returns the table's UPDATE text; the batch compiles whatever this method returns, here
		 * an update.
		 */
		@Override
		public String getInsertSql() {
			return table.getUpdateSql();
		}

		/**
		 * Columns bind themselves through Column helpers. The final bind relies on getUpdateSql
		 * placing the id placeholder at position getColumnCount().
		 */
		@Override
		public void bindStatement(T entity, SQLiteStatement statement) {
			table.state.bindInt(statement, entity.getState());
			table.product.bind(statement, entity.getProduct());
			table.scheme.bind(statement, entity.getScheme());
			table.fileToken.bind(statement, entity.getFileToken());
			table.length.bindLong(statement, entity.getLength());
			table.position.bindLong(statement, entity.getPosition());
			table.offset.bindLong(statement, entity.getStatus());
			table.timeStamp.bindLong(statement, entity.getTimeStamp());
			table.header.bindBlob(statement, entity.getHeader());
			// the row id is bound after all columns, in the WHERE clause
			statement.bindLong(table.getColumnCount(), entity.getId());
		}
	}

	/**
	 * Nine data columns at positions 1 to 9. Both binders and QueueRowMapper use these indexes, so
	 * reordering them changes every read and write at once.
	 */
	private static class QueueTable
			extends TableBase {
		public Column state = new Column("state", 1);
		public Column product = new Column("product", 2);
		public Column scheme = new Column("scheme", 3);
		public Column fileToken = new Column("file_token", 4);
		public Column length = new Column("length", 5);
		public Column position = new Column("position", 6);
		public Column offset = new Column("offset", 7);
		public Column timeStamp = new Column("time_stamp", 8);
		public Column header = new Column("header", 9);

		private QueueTable(String tableName) {
			super(tableName);
		}

		private static QueueTable create(String tableName) {
			QueueTable table = new QueueTable(tableName);
			registerColumns(table);
			return table;
		}
	}
	//endregion
}
