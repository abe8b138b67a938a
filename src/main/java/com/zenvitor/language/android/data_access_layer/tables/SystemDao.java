/*
 * Maps rows of the TSystem table to ContentTypedEntity objects through mapSystemItem, which every
 * read path here calls. SystemTable fixes each column's name and cursor index. The SQL strings
 * select by id, by type, or up to a bound number of ids of one type.
 */
package com.zenvitor.language.android.data_access_layer.tables;

import android.database.Cursor;

import com.zenvitor.android.common.database.DatabaseLocation;
import com.zenvitor.android.common.dao.Column;
import com.zenvitor.android.common.dao.RowMapper;
import com.zenvitor.language.android.entities.ContentTypedEntity;
import com.zenvitor.language.android.entities.builders.InfoBuilder;
import com.zenvitor.language.android.entities.ReaderEntity;
import com.zenvitor.language.android.entities.words.WordEntry;
import com.zenvitor.language.android.entities.profile.ProfileContext;

public class SystemDao extends EntityDao {
	private static final SystemTable systemTable = SystemTable.create("TSystem");
	/**
	 * The select list comes from systemTable's toString, while the _id and type filters are
	 * literal names, so renaming those columns means editing these strings too.
	 */
	private static final String selectByIdSql = String.format("SELECT %s FROM %s WHERE _id=?", systemTable, systemTable.getTableName());
	private static final String selectByTypeSql = String.format("SELECT %s FROM %s WHERE type=?", systemTable, systemTable.getTableName());
	/**
	 * The type is bound first and the row limit second.
	 */
	private static final String selectIdsByTypeSql = String.format("SELECT _id FROM %s WHERE type=? LIMIT ?", systemTable.getTableName());
	private static final SystemMapper systemMapper = new SystemMapper();

	@Override
	protected WordEntry buildEntity(Cursor cursor, DatabaseLocation providerIndex) {
		return readItem(cursor, providerIndex);
	}

	public SystemDao(ProfileContext profile) {
		super(profile);
	}

	@Override
	protected TableBase getTable() {
		return systemTable;
	}

	protected ContentTypedEntity readItem(Cursor cursor, DatabaseLocation providerIndex) {
		return mapSystemItem(cursor, providerIndex);
	}

	/**
	 * Arguments follow column indexes 1 to 9 in order, except that the id is passed second,
	 * straight after global_type.
	 */
	private static ContentTypedEntity mapSystemItem(Cursor cursor, DatabaseLocation location){
		return new ContentTypedEntity(
				cursor.getInt(systemTable.globalTypeColumn.index),
				cursor.getInt(systemTable.idColumn.index),
				cursor.getInt(systemTable.sortKeyColumn.index),
				cursor.getInt(systemTable.typeColumn.index),
				cursor.getInt(systemTable.stateColumn.index),
				cursor.getString(systemTable.nameColumn.index),
				cursor.getString(systemTable.parametersColumn.index),
				cursor.getString(systemTable.creationDateColumn.index),
				cursor.getString(systemTable.lastModifiedColumn.index),
				cursor.getInt(systemTable.versionColumn.index)
				);
	}

	/**
	 * Turns each raw entity into a ReaderEntity through InfoBuilder, and one builder instance is
	 * reused for every row this mapper reads.
	 */
	private static class SystemMapper implements RowMapper{
		private final InfoBuilder builder = new InfoBuilder();

		@Override
		public Object fromCursor(Cursor cursor, DatabaseLocation location) {
			return buildEntity(cursor, location);
		}

		public ReaderEntity buildEntity(Cursor cursor, DatabaseLocation location) {
			ContentTypedEntity entity = mapSystemItem(cursor, location);
			return builder.build(entity);
		}
	}

	private static class SystemTable extends TableBase {
		public final Column globalTypeColumn = new Column("global_type", 1);
		public final Column sortKeyColumn = new Column("sort_key", 2);
		public final Column typeColumn = new Column("type", 3);
		public final Column stateColumn = new Column("state", 4);
		public final Column nameColumn = new Column("name", 5);
		public final Column parametersColumn = new Column("parameters", 6);
		public final Column creationDateColumn = new Column("creation_date", 7);
		public final Column lastModifiedColumn = new Column("last_modified", 8);
		public final Column versionColumn = new Column("version", 9);

		private SystemTable(String tableName) {
			super(tableName);
		}

		private static SystemTable create(String tableName) {
			SystemTable table = new SystemTable(tableName);
			registerColumns(table);
			return table;
		}
	}
}
