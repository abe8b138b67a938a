/*
 * Reads rows of the TSets table into entity objects and picks the entity class from each row's
 * type value. One static SetsTable holds the column names and cursor indexes. SQL strings are
 * built once from it and from the shared entity table, and they join sets to a profile's entries.
 * Every read path (the buildEntity override, readItem and both row mappers) ends in mapEntity, so
 * a change to its column order affects all of them.
 */
package com.zenvitor.language.android.data_access_layer.tables;

import android.database.Cursor;

import com.zenvitor.android.common.database.DatabaseLocation;
import com.zenvitor.android.common.dao.Column;
import com.zenvitor.android.common.dao.RowMapper;
import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.entities.builders.PlayerBuilder;
import com.zenvitor.language.android.entities.TextEntity2;
import com.zenvitor.language.android.entities.TextEntity;
import com.zenvitor.language.android.entities.TitleEntity;
import com.zenvitor.language.android.entities.TypedEntity;
import com.zenvitor.language.android.entities.WordEntity;
import com.zenvitor.language.android.entities.words.WordEntry;
import com.zenvitor.language.android.entities.profile.ProfileContext;

import java.util.List;

public class SetsDao extends EntityDao {
	/**
	 * Static fields initialize in textual order, so this table and the entity table below must
	 * stay above every SQL string built from them. If they moved lower, those strings would call
	 * methods on still-null fields and class initialization would fail.
	 */
	private static final SetsTable setsTable = SetsTable.create("TSets", "ts");
	private static final Entity.ProfileActionListener systemEntityTable = Entity.systemEntity;
	private static final ProfileMapper profileMapper = new ProfileMapper();
	private static final EntityMapper<WordEntity> entityCache = new EntityMapper<>();
	private static final EntityMapper<TypedEntity> profileCache = new EntityMapper<>();
	private static final String selectByIdSql = String.format("SELECT %s FROM %s WHERE _id=?", setsTable.getColumnList(), setsTable.getTableName());
	private static final String joinSetsSql = buildJoinSql(setsTable, systemEntityTable);
	private static final String joinSetsInSql = buildJoinInSql(setsTable, systemEntityTable);
	/**
	 * The one placeholder is compared with the entry's profile column. Joined entries must have
	 * kind 2, point at the set through entityId and have state 1. The sort key and parameters
	 * columns come after the set columns under the aliases tl_sort_key and tl_parameters. Ordering
	 * by sort key, then by entry id, gives rows with equal sort keys a fixed order.
	 */
	private static final String joinSetsWithSortSql = String.format("SELECT %s,%s AS tl_sort_key,%s AS tl_parameters FROM %s JOIN %s ON %s=? AND %s=2 AND %s=%s AND %s=1 ORDER BY %s,%s",
			setsTable.getColumnNameList(),
			systemEntityTable.sortKeyColumn.qualifiedName,
			systemEntityTable.parametersColumn.qualifiedName,
			setsTable.getAliasDeclaration(),
			systemEntityTable.getAliasDeclaration(),
			systemEntityTable.profileColumn.qualifiedName,
			systemEntityTable.kindColumn.qualifiedName,
			systemEntityTable.entityIdColumn.qualifiedName,
			setsTable.idColumn.qualifiedName,
			systemEntityTable.stateColumn.qualifiedName,
			systemEntityTable.sortKeyColumn.qualifiedName,
			systemEntityTable.idColumn.qualifiedName);
	/**
	 * This is the same join as the one above without the extra columns, except that entries with
	 * state -1 are returned as well as those with state 1.
	 */
	private static final String joinSetsAudioSql = String.format("SELECT %s FROM %s JOIN %s ON %s=? AND %s=2 AND %s=%s AND (%s=1 OR %s=-1) ORDER BY %s,%s",
			setsTable.getColumnNameList(),
			setsTable.getAliasDeclaration(),
			systemEntityTable.getAliasDeclaration(),
			systemEntityTable.profileColumn.qualifiedName,
			systemEntityTable.kindColumn.qualifiedName,
			systemEntityTable.entityIdColumn.qualifiedName,
			setsTable.idColumn.qualifiedName,
			systemEntityTable.stateColumn.qualifiedName,
			systemEntityTable.stateColumn.qualifiedName,
			systemEntityTable.sortKeyColumn.qualifiedName,
			systemEntityTable.idColumn.qualifiedName);
	/**
	 * Unlike the other joins, this one compares the entry's state column with the AUDIO hint type
	 * ordinal rather than a fixed state. It has no ORDER BY, so SQLite chooses the row order.
	 */
	private static final String joinSetsByTypeSql = String.format("SELECT %s FROM %s JOIN %s ON %s=? AND %s=2 AND %s=%s AND (%s=%s) ",
			setsTable.getColumnNameList(),
			setsTable.getAliasDeclaration(),
			systemEntityTable.getAliasDeclaration(),
			systemEntityTable.profileColumn.qualifiedName,
			systemEntityTable.kindColumn.qualifiedName,
			systemEntityTable.entityIdColumn.qualifiedName,
			setsTable.idColumn.qualifiedName,
			systemEntityTable.stateColumn.qualifiedName,
			ChatEnums.HintType.AUDIO.ordinal());
	/**
	 * Adds the entry's parameters column under the alias linkparam and orders only by ascending
	 * sort key, so entries with equal sort keys have no defined relative order.
	 */
	private static final String joinSetsLinkSql = String.format("SELECT %s,%s AS linkparam FROM %s JOIN %s ON %s=? AND %s=2 AND %s=%s AND (%s=1 OR %s=-1) ORDER BY %s ASC",
			setsTable.getColumnNameList(),
			systemEntityTable.parametersColumn.qualifiedName,
			setsTable.getAliasDeclaration(),
			systemEntityTable.getAliasDeclaration(),
			systemEntityTable.profileColumn.qualifiedName,
			systemEntityTable.kindColumn.qualifiedName,
			systemEntityTable.entityIdColumn.qualifiedName,
			setsTable.idColumn.qualifiedName,
			systemEntityTable.stateColumn.qualifiedName,
			systemEntityTable.stateColumn.qualifiedName,
			systemEntityTable.sortKeyColumn.qualifiedName
			);
	/**
	 * The select list is filled from setsTable's own toString. The WORD ordinal is written into
	 * the SQL text rather than bound.
	 */
	private static final String selectWordsSql = String.format("SELECT %s FROM %s WHERE %s=%s", setsTable, setsTable.getTableName(), setsTable.typeColumn, String.valueOf(ChatEnums.HintType.WORD.ordinal()));

	/**
	 * Reaches mapEntity through readItem, so a row of an unhandled type yields null here as well.
	 */
	@Override
	protected WordEntry buildEntity(Cursor cursor, DatabaseLocation providerIndex) {
		return readItem(cursor, providerIndex);
	}

	public SetsDao(ProfileContext profile) {
		super(profile);
	}

	/**
	 * Each Column argument is formatted through its toString and the tables by their plain names.
	 * The single placeholder takes the profile value, and kind is fixed at 2 as in the other join
	 * strings.
	 */
	private static String buildJoinSql(TableBase mainTable, Entity.ProfileActionListener joinTable){
		return String.format("SELECT %s FROM %s JOIN %s ON %s=? AND %s=2 AND %s=%s",
				mainTable.getColumnList(),
				mainTable.getTableName(),
				joinTable.getTableName(),
				joinTable.profileColumn,
				joinTable.kindColumn,
				joinTable.entityIdColumn,
				mainTable.idColumn);
	}

	/**
	 * The IN list holds a single placeholder, so a call binds the profile value first and then
	 * exactly one state value. Results come back in ascending sort key order.
	 */
	private static String buildJoinInSql(TableBase mainTable, Entity.ProfileActionListener joinTable){
		return String.format("SELECT %s FROM %s JOIN %s ON %s=? AND %s=2 AND %s=%s AND %s IN (?) ORDER BY %s ASC",
				mainTable.getColumnList(),
				mainTable.getTableName(),
				joinTable.getTableName(),
				joinTable.profileColumn,
				joinTable.kindColumn,
				joinTable.entityIdColumn,
				mainTable.idColumn,
				joinTable.stateColumn,
				joinTable.sortKeyColumn);
	}

	@Override
	protected TableBase getTable() {
		return setsTable;
	}

	/**
	 * Overridable step between buildEntity and mapEntity; it passes through null for rows whose
	 * type mapEntity does not handle.
	 */
	protected TextEntity readItem(Cursor cursor, DatabaseLocation providerIndex) {
		return mapEntity(cursor, providerIndex);
	}

	/**
	 * Only WORD rows pass the query's type filter, and mapEntity turns each one into a WordEntity,
	 * which matches the element type of the unchecked cast in entityCache.
	 */
	public List<WordEntity> listWords(int profileId){
		return queryMappedWith(selectWordsSql, null, profileId, entityCache);
	}

	// Builds the entity class matching the row's type; unknown types give null
	private static TextEntity2 mapEntity(Cursor cursor, DatabaseLocation providerIndex){
		// The type is read once to pick the class and read again as a constructor argument, so
		// each entity carries the value that selected it.
		int type = cursor.getInt(setsTable.typeColumn.index);
		// The stored type is compared with enum ordinals, so reordering the HintType constants
		// would change which class a stored row maps to. All three branches pass the same sixteen
		// values in the same order, and they must stay in step with each constructor's parameter
		// list.
		if (type == ChatEnums.HintType.WORD.ordinal())
			return new WordEntity(
					cursor.getInt(setsTable.parentIdColumn.index),
					cursor.getInt(setsTable.idColumn.index),
					cursor.getInt(setsTable.ownerIdColumn.index),
					cursor.getInt(setsTable.sourceIdColumn.index),
					cursor.getInt(setsTable.typeColumn.index),
					cursor.getInt(setsTable.flagsColumn.index),
					cursor.getString(setsTable.wordColumn.index),
					cursor.getString(setsTable.titleColumn.index),
					cursor.getString(setsTable.phoneticColumn.index),
					cursor.getString(setsTable.romanizedColumn.index),
					cursor.getString(setsTable.exampleColumn.index),
					cursor.getString(setsTable.noteColumn.index),
					cursor.getInt(setsTable.priorityColumn.index),
					cursor.getString(setsTable.sourceColumn.index),
					cursor.getString(setsTable.localeColumn.index),
					cursor.getString(setsTable.meaningColumn.index)
			);
		else if (type == ChatEnums.HintType.AUDIO.ordinal())
			return new TypedEntity(
					cursor.getInt(setsTable.parentIdColumn.index),
					cursor.getInt(setsTable.idColumn.index),
					cursor.getInt(setsTable.ownerIdColumn.index),
					cursor.getInt(setsTable.sourceIdColumn.index),
					cursor.getInt(setsTable.typeColumn.index),
					cursor.getInt(setsTable.flagsColumn.index),
					cursor.getString(setsTable.wordColumn.index),
					cursor.getString(setsTable.titleColumn.index),
					cursor.getString(setsTable.phoneticColumn.index),
					cursor.getString(setsTable.romanizedColumn.index),
					cursor.getString(setsTable.exampleColumn.index),
					cursor.getString(setsTable.noteColumn.index),
					cursor.getInt(setsTable.priorityColumn.index),
					cursor.getString(setsTable.sourceColumn.index),
					cursor.getString(setsTable.localeColumn.index),
					cursor.getString(setsTable.meaningColumn.index)
			);
		else if (type == ChatEnums.HintType.TITLE.ordinal())
			return new TitleEntity(
					cursor.getInt(setsTable.parentIdColumn.index),
					cursor.getInt(setsTable.idColumn.index),
					cursor.getInt(setsTable.ownerIdColumn.index),
					cursor.getInt(setsTable.sourceIdColumn.index),
					cursor.getInt(setsTable.typeColumn.index),
					cursor.getInt(setsTable.flagsColumn.index),
					cursor.getString(setsTable.wordColumn.index),
					cursor.getString(setsTable.titleColumn.index),
					cursor.getString(setsTable.phoneticColumn.index),
					cursor.getString(setsTable.romanizedColumn.index),
					cursor.getString(setsTable.exampleColumn.index),
					cursor.getString(setsTable.noteColumn.index),
					cursor.getInt(setsTable.priorityColumn.index),
					cursor.getString(setsTable.sourceColumn.index),
					cursor.getString(setsTable.localeColumn.index),
					cursor.getString(setsTable.meaningColumn.index)
			);
		return null;
	}

	/**
	 * Returns mapEntity's result unchanged, including null for unhandled types.
	 */
	private static class ProfileMapper implements RowMapper {
		private final PlayerBuilder builder = new PlayerBuilder();
		@Override
		public Object fromCursor(Cursor cursor, DatabaseLocation location) {
			return buildEntity(cursor, location);
		}

		public TextEntity2 buildEntity(Cursor cursor, DatabaseLocation location) {
			return mapEntity(cursor, location);
		}
	}

	/**
	 * The cast to T is unchecked and erased at run time, so a row of another class is not caught
	 * here. It fails only where a caller uses the element as T.
	 */
	private static class EntityMapper<T extends TextEntity2> implements RowMapper{

		@Override
		public Object fromCursor(Cursor cursor, DatabaseLocation location) {
			return buildEntity(cursor, location);
		}

		@SuppressWarnings("unchecked")
		public T buildEntity(Cursor cursor, DatabaseLocation location) {
			return (T)mapEntity(cursor, location);
		}
	}

	/**
	 * Adds title, locale and meaning at cursor indexes 13, 14 and 15, which mapEntity reads
	 * directly.
	 */
	private static class SetsTable extends ItemTable {
		public Column titleColumn = new Column("title", 13);
		public Column localeColumn = new Column("locale", 14);
		public Column meaningColumn = new Column("meaning", 15);
		// The names mapEntity and the queries use for the ItemTable columns, in the order the
		// entity constructors take them (private, so registerColumns does not add them twice).
		private final Column parentIdColumn = globalType;
		private final Column ownerIdColumn = parentId;
		private final Column sourceIdColumn = state;
		private final Column typeColumn = type;
		private final Column flagsColumn = sortKey;
		private final Column wordColumn = name;
		private final Column phoneticColumn = statistics;
		private final Column romanizedColumn = creationDate;
		private final Column exampleColumn = lastModified;
		private final Column noteColumn = tag;
		private final Column priorityColumn = version;
		private final Column sourceColumn = parameters;

		private SetsTable(String tableName, String tableAlias) {
			super(tableName, tableAlias);
		}

		/**
		 * Columns are registered only after construction, so all the field initializers above,
		 * including the private aliases, have run before registerColumns sees the table.
		 */
		private static SetsTable create(String tableName, String tableAlias) {
			SetsTable table = new SetsTable(tableName, tableAlias);
			registerColumns(table);
			return table;
		}
	}
}
