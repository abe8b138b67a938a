/*
 * Keeps a per-phrasebook list of recently used phrases in TRecentPhrases. saveGrouped first trims
 * each phrasebook's rows with RecentPhraseTrimmer and only then inserts the new keys with
 * RecentPhraseWriter, so rows added by a call are never trimmed by that same call. getRecent reads
 * rows back in order of descending row id.
 */
package com.zenvitor.language.android.data_access_layer.tables;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.zenvitor.android.common.database.DatabaseLocation;
import com.zenvitor.android.common.database.StatementBinder;
import com.zenvitor.android.common.dao.RowMapper;
import com.zenvitor.android.common.exceptions.DBaseException;
import com.zenvitor.language.android.data_access_layer.schema.PhrasebookEntity;
import com.zenvitor.language.android.entities.phrase.PhraseItem;
import com.zenvitor.language.android.entities.phrase.PhraseKey;
import com.zenvitor.language.android.entities.profile.ProfileSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RecentPhraseTable extends ProfileDaoBase {
	private static final PhrasebookEntity TABLE = PhrasebookEntity.create("TRecentPhrases", "rph");

	public RecentPhraseTable(ProfileSession pool) {
		super(pool);
	}
	
	@Override
	protected TableBase getTable() {
		return TABLE;
	}

	/**
	 * Runs the same insert as the second step of saveGrouped, but on the database passed in.
	 */
	public void saveAll(List<PhraseKey> records, SQLiteDatabase db) throws DBaseException {
		executeBatch(records, new RecentPhraseWriter(), db);
	}

	/**
	 * The trimmer uses each map key as a phrasebook id and uses countAvailable as its OFFSET.
	 */
	public void saveGrouped(Map<Integer, List<PhraseItem>> puzzles, int countAvailable ) throws DBaseException {
		List<PhraseKey> records = new ArrayList<PhraseKey>();
		List<Integer> groups = new ArrayList<Integer>();
		for (Map.Entry<Integer, List<PhraseItem>> list : puzzles.entrySet()) {
			groups.add(list.getKey());
			for (PhraseItem rph : list.getValue())
				records.add(new PhraseKey(rph));
		}
		executeBatch(groups, new RecentPhraseTrimmer(TABLE, countAvailable));
		executeBatch(records, new RecentPhraseWriter());
	}

	public List<PhraseKey> getRecent(int book, int limit) {
		// Descending row-id order puts the highest ids first; book fills the phrasebook filter and
		// limit fills LIMIT.
		String sql = String.format("SELECT DISTINCT %s FROM %s WHERE %s ORDER BY %s DESC LIMIT ?", TABLE, TABLE.getTableName(), TABLE.phrasebook.toWhereClause(), TABLE.idColumn);
		return queryList(sql, toStringArray(new int[]{book, limit}), new RecentPhraseReader());
	}

	protected static class RecentPhraseTrimmer extends StatementBinder<Integer>
	{
		private final PhrasebookEntity trimSql;
		private final int keepCount;

		public RecentPhraseTrimmer(PhrasebookEntity table, int keepCount) {
			trimSql = table;
			this.keepCount = keepCount;
		}
		
		@Override
		public String getInsertSql() {
			// Deletes rows of one phrasebook whose id is below the id found keepCount rows down
			// from the top. Example: with ids 1 to 10 in book 3 and keepCount 4, the subquery
			// skips 10, 9, 8 and 7 and yields 6, so ids 1 to 5 are removed. With too few rows the
			// subquery yields NULL, id < NULL is never true, and nothing is deleted.
			return String.format("DELETE FROM %s WHERE %s < (SELECT DISTINCT %s FROM %s WHERE %s ORDER BY %s DESC LIMIT 1 OFFSET ?) AND %s", 
					trimSql.getTableName(), 
					trimSql.idColumn, trimSql.idColumn, trimSql.getTableName(), trimSql.phrasebook.toWhereClause(), trimSql.idColumn, trimSql.phrasebook.toWhereClause());
		}

		@Override
		public void bindStatement(Integer id, SQLiteStatement statement) {
			// Placeholders are numbered in textual order: the subquery's phrasebook filter, then
			// OFFSET, then the outer phrasebook filter; the bound id is a phrasebook id, not a row
			// id.
			statement.bindLong(1, id);
			statement.bindLong(2, keepCount);
			statement.bindLong(3, id);
		}
	}

	private static class RecentPhraseWriter<T extends PhraseKey> extends StatementBinder<T> {
		@Override
		public void bindStatement(T rph, SQLiteStatement stat) {
			TABLE.phrasebook.bindInt(stat, rph.getPhraseBookId());
			TABLE.category.bindInt(stat, rph.getCategoryId());
			TABLE.phrase.bindInt(stat, rph.getPhraseId());
		}

		@Override
		public String getInsertSql() {
			PhrasebookEntity table = TABLE;
			// With OR REPLACE, a row that breaks a uniqueness constraint is replaced by the new
			// one instead of failing the batch.
			return String.format("INSERT OR REPLACE INTO %s (%s,%s,%s) VALUES (?,?,?)",
					table.getTableName(), table.phrasebook, table.category, table.phrase);
		}

		@Override
		public void onRowInserted(T rph, int index) {
			rph.setRowId(index);
		}
	}
	
	private static class RecentPhraseReader implements RowMapper {
		@Override
		public Object fromCursor(Cursor cur, DatabaseLocation dl) {
			return readRow(cur, dl);
		}
		
		public PhraseKey readRow(Cursor cur, DatabaseLocation dl) {
			PhrasebookEntity table = TABLE;
			PhraseKey pk = new PhraseKey();
			pk.setRowId(cur.getInt(table.idColumn.index));
			pk.setPhraseBookId(cur.getInt(table.phrasebook.index));
			pk.setCategoryId(cur.getInt(table.category.index));
			pk.setPhraseId(cur.getInt(table.phrase.index));
			return pk;
		}
	}
}
