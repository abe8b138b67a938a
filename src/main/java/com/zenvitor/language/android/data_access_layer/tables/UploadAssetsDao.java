/*
 * Stores and reads StudyRecord objects in the TUploadAssets table. Reads go through
 * UploadAssetMapper, which copies columns into record fields by cursor index. Writes go through
 * executeBatch with one of three StatementBinder subclasses, each supplying the SQL and binding
 * one record at a time. Mapper and binders share one pairing of fields to columns: score to type,
 * unit count to id_a, lesson count to id_b, title to parameters, attempts to use_count, status to
 * state, summary to tag and subtitle to data.
 */
package com.zenvitor.language.android.data_access_layer.tables;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenvitor.android.common.database.DatabaseLocation;
import com.zenvitor.android.common.database.StatementBinder;
import com.zenvitor.android.common.dao.Column;
import com.zenvitor.android.common.dao.RowMapper;
import com.zenvitor.android.common.exceptions.DBaseException;
import com.zenvitor.language.android.data_access_layer.databases.DatabaseProvider;
import com.zenvitor.language.android.entities.StudyRecord;

import java.util.ArrayList;
import java.util.List;

public class UploadAssetsDao extends SqlDao {
	public static final UploadAssetsTable table = UploadAssetsTable.create("TUploadAssets", "upas", 0);
	private static final UploadAssetMapper mapper = new UploadAssetMapper();
	private static final String selectByTypeSql = String.format("SELECT %s FROM %s WHERE type=?", table, table.getTableName());
	/**
	 * Placeholders are filled in the order type, id_a, id_b, tag, which is the order of the array
	 * that findByKey builds.
	 */
	private static final String selectByKeySql = String.format("SELECT %s FROM %s WHERE %s=? AND %s=? AND %s=? AND %s=?", table, table.getTableName(), table.typeColumn, table.idAColumn, table.idBColumn, table.tagColumn);

	public UploadAssetsDao(DatabaseProvider dbProvider) {
		super(dbProvider);
	}

	@Override
	protected TableBase getTable() {
		return table;
	}

	/**
	 * The single type value is converted to a string argument before the query runs.
	 */
	public List<StudyRecord> findByType(int type){
		return queryList(selectByTypeSql, toStringArray(new int[]{type}), mapper);
	}

	// The type is always 1 here
	public StudyRecord findByKey(int idA, int idB, String tag){
		// The array follows selectByKeySql's placeholder order, and tag is passed as given.
		return (StudyRecord) queryFirst(selectByKeySql, new String[]{String.valueOf(1), String.valueOf(idA), String.valueOf(idB), tag}, mapper, null);
	}

	/**
	 * Wraps the record in a one-element list so it follows the same batch path as saveAll.
	 */
	public void save(StudyRecord entity) throws DBaseException {
		List<StudyRecord> entities = new ArrayList<>(1);
		entities.add(entity);
		saveAll(entities);
	}

	/**
	 * Uses UploadAssetUpdateStatement, whose SQL is the table's insert statement and whose
	 * onRowInserted hook writes each new row id back into the record.
	 */
	public void saveAll(List<StudyRecord> entities) throws DBaseException {
		executeBatch((Iterable<StudyRecord>) entities, new UploadAssetUpdateStatement());
	}

	/**
	 * Both insert and update run UploadAssetInsertStatement, whose SQL is the table's update
	 * statement and which binds the record id last.
	 */
	public void insert(StudyRecord entity) throws DBaseException {
		List<StudyRecord> entities = new ArrayList<>(1);
		entities.add(entity);
		executeBatch(entities, new UploadAssetInsertStatement());
	}

	public void update(StudyRecord entity) throws DBaseException {
		List<StudyRecord> entities = new ArrayList<>(1);
		entities.add(entity);
		executeBatch(entities, new UploadAssetInsertStatement());
	}

	/**
	 * Null or empty input returns before any batch starts. Otherwise the DELETE statement keyed on
	 * type, id_a and id_b runs once for each record.
	 */
	public void insertAll(List<StudyRecord> entities) throws DBaseException {
		if (entities == null || entities.size() == 0)
			return;
		executeBatch(entities, new UploadAssetDeleteStatement());
	}

	/**
	 * Binds score, unit count and lesson count to positions 1, 2 and 3, which are the type, id_a
	 * and id_b placeholders of the DELETE.
	 */
	protected static class UploadAssetDeleteStatement extends StatementBinder<StudyRecord> {

		@Override
		public String getInsertSql() {
			return String.format("DELETE FROM %s WHERE %s=? AND %s=? AND %s=?", table.getTableName(), table.typeColumn, table.idAColumn, table.idBColumn);
		}

		@Override
		public void bindStatement(StudyRecord entity, SQLiteStatement statement) {
			statement.bindLong(1, entity.getScore());
			statement.bindLong(2, entity.getUnitCount());
			statement.bindLong(3, entity.getLessonCount());
		}
	}

	private static class UploadAssetInsertStatement extends StatementBinder<StudyRecord>{

		@Override
		public void bindStatement(StudyRecord entity, SQLiteStatement statement) {
			// Integer values are bound through their Column, and the three string fields go
			// through bindNullableString, so a null becomes SQL NULL.
			table.typeColumn.bindInt(statement, entity.getScore());
			table.idAColumn.bindInt(statement, entity.getUnitCount());
			table.idBColumn.bindInt(statement, entity.getLessonCount());
			UploadAssetUpdateStatement.bindNullableString(statement, table.parametersColumn.index, entity.getTitle());
			table.useCountColumn.bindInt(statement, entity.getAttempts());
			table.stateColumn.bindInt(statement, entity.getStatus());
			UploadAssetUpdateStatement.bindNullableString(statement, table.tagColumn.index, entity.getSummary());
			UploadAssetUpdateStatement.bindNullableString(statement, table.dataColumn.index, entity.getSubtitle());
			// The id goes at position getColumnCount(), so the update SQL must put its id
			// placeholder at exactly that position.
			statement.bindLong(table.getColumnCount(), entity.getId());
		}

		@Override
		public String getInsertSql() {
			return table.getUpdateSql();
		}
	}

	private static class UploadAssetUpdateStatement extends StatementBinder<StudyRecord> {

		@Override
		public String getInsertSql() {
			return table.getInsertSql();
		}

		/**
		 * Bind positions are the Column indexes 1 to 8, so the insert SQL's placeholders must
		 * follow that order. Null parameters, tag and data are bound as SQL NULL.
		 */
		@Override
		public void bindStatement(StudyRecord entity, SQLiteStatement statement) {
			statement.bindLong(table.typeColumn.index, entity.getScore());
			statement.bindLong(table.idAColumn.index, entity.getUnitCount());
			statement.bindLong(table.idBColumn.index, entity.getLessonCount());
			bindNullableString(statement, table.parametersColumn.index, entity.getTitle());
			statement.bindLong(table.useCountColumn.index, entity.getAttempts());
			statement.bindLong(table.stateColumn.index, entity.getStatus());
			bindNullableString(statement, table.tagColumn.index, entity.getSummary());
			bindNullableString(statement, table.dataColumn.index, entity.getSubtitle());
		}

		private static void bindNullableString(SQLiteStatement statement, int index, String value) {
			if (value == null)
				statement.bindNull(index);
			else
				statement.bindString(index, value);
		}

		/**
		 * Copies the id reported for the inserted row into the record.
		 */
		@Override
		public void onRowInserted(StudyRecord entity, int id) {
			entity.setRecordId(id);
		}
	}

	private static class UploadAssetMapper implements RowMapper{

		@Override
		public Object fromCursor(Cursor cursor, DatabaseLocation location) {
			return buildEntity(cursor, location);
		}

		/**
		 * Builds a new record for each row and reads the id column as well as the eight data
		 * columns, using the same field pairing as the binders.
		 */
		public StudyRecord buildEntity(Cursor cursor, DatabaseLocation location) {
			StudyRecord studyRecord = new StudyRecord();
			studyRecord.setRecordId(cursor.getInt(table.idColumn.index));
			studyRecord.setScore(cursor.getInt(table.typeColumn.index));
			studyRecord.setUnitCount(cursor.getInt(table.idAColumn.index));
			studyRecord.setLessonCount(cursor.getInt(table.idBColumn.index));
			studyRecord.setTitle(cursor.getString(table.parametersColumn.index));
			studyRecord.setAttempts(cursor.getInt(table.useCountColumn.index));
			studyRecord.setStatus(cursor.getInt(table.stateColumn.index));
			studyRecord.setSummary(cursor.getString(table.tagColumn.index));
			studyRecord.setSubtitle(cursor.getString(table.dataColumn.index));
			return studyRecord;
		}
	}

	public static class UploadAssetsTable extends TableBase {
		public Column typeColumn = new Column("type", 1);
		public Column idAColumn = new Column("id_a", 2);
		public Column idBColumn = new Column("id_b", 3);
		public Column parametersColumn = new Column("parameters", 4);
		public Column useCountColumn = new Column("use_count", 5);
		public Column stateColumn = new Column("state", 6);
		public Column tagColumn = new Column("tag", 7);
		public Column dataColumn = new Column("data", 8);

		private UploadAssetsTable(String tableName, String tableAlias) {
			super(tableName, tableAlias);
		}

		private static UploadAssetsTable create(String tableName, String tableAlias, int columnOffset) {
			UploadAssetsTable table = new UploadAssetsTable(tableName, tableAlias);
			registerColumns(table, columnOffset);
			return table;
		}
	}
}
