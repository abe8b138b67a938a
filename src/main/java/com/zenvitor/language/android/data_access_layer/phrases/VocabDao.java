/*
 * Stores and reads vocabulary groups (rows of TVocabList) and their items (rows of TVocab) in the
 * profile's database, and asks the server when a group is not stored locally. Reads use SQL
 * strings built once from the static table descriptors, and VocabListMapper and VocabMapper turn
 * cursor rows into objects. Writes go through executeBatch with a StatementBinder that binds each
 * object's fields and writes the new row number back into it. loadAsync runs loadEntry on a
 * background AsyncTask: it queries locally, otherwise fetches from the server and saves groups
 * before their items, then notifies the vocab module.
 */
package com.zenvitor.language.android.data_access_layer.phrases;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;

import com.zenvitor.android.common.data.Callback;
import com.zenvitor.android.common.content.vocab.VocabEntry;
import com.zenvitor.android.common.content.vocab.VocabGroup;
import com.zenvitor.android.common.content.vocab.VocabItem;
import com.zenvitor.android.common.content.vocab.VocabPack;
import com.zenvitor.android.common.exceptions.DBaseException;
import com.zenvitor.android.common.dao.Column;
import com.zenvitor.android.common.dao.RowMapper;
import com.zenvitor.android.common.database.DatabaseLocation;
import com.zenvitor.android.common.database.StatementBinder;
import com.zenvitor.android.common.text.Transformer;
import com.zenvitor.language.android.data_access_layer.databases.DatabaseManager;
import com.zenvitor.language.android.data_access_layer.databases.DatabaseProvider;
import com.zenvitor.language.android.data_access_layer.databases.VocabDatabaseManager;
import com.zenvitor.language.android.data_access_layer.tables.BaseCursorDao;
import com.zenvitor.language.android.data_access_layer.tables.TableBase;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.rest.request.ReferenceNamesRequest;
import com.zenvitor.language.android.rest.response.ArrayResponse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class VocabDao extends BaseCursorDao {
	/**
	 * Shared by every instance and by the static SQL strings below. Java initialises static fields
	 * in textual order, so these descriptors must stay declared above the strings that read their
	 * column lists.
	 */
	private static VocabListTable vocabListTable = VocabListTable.create("TVocabList", "vocLst");
	private static VocabTable vocabTable = VocabTable.create("TVocab", "voc");
	// Vocab columns that follow the list table's columns in a joined row
	private static VocabTable vocabTableWithData = VocabTable.create("TVocab", "voc", vocabListTable.getColumnCount());
			
	/**
	 * Supplies the database context to the base class, the request context for server fetches, and
	 * the modules told about saved groups.
	 */
	private final ProfileSession profile;
	
	public VocabDao(ProfileSession profile) {
		super(profile.getDatabaseContext());
		this.profile = profile;
	}
	
	private ProfileSession getProfile() {
		return profile;
	}
	
	@Override
	protected int getTableId() {
		return -5;
	}
	
	@Override
	protected TableBase getTable() {
		return vocabListTable;
	}
	
	@Override
	protected DatabaseManager createDao(final DatabaseProvider database) {
		return new VocabDatabaseManager(database);
	}
	
	
	/**
	 * Column descriptors for the group table. create passes nCounterInit to registerColumns, so a
	 * table used alone starts at 0.
	 */
	public static class VocabListTable extends TableBase {		
		public Column globalId = new Column("global_id", 1);
		public Column refName = new Column("ref_name", 2);
		public Column sortKey = new Column("sort_key", 3);
		public Column data = new Column("data", 4);
		public Column type = new Column("type", 5);
		public Column state = new Column("state", 6);
		public Column version = new Column("version", 7);
		
		private VocabListTable(String tableName, String tableAlias) {
			super(tableName, tableAlias);
		}
		
		public static VocabListTable create(String tableName, String tableAlias) {
			return create(tableName, tableAlias, 0);
		}
		public static VocabListTable create(String tableName, String tableAlias, int nCounterInit) {
			VocabListTable table = new VocabListTable(tableName, tableAlias);
			TableBase.registerColumns(table, nCounterInit);
			return table;
		}
	}
	
	/**
	 * Column descriptors for the item table; parent_id holds the row id of the owning group, which
	 * the joined queries match against the list table's idColumn.
	 */
	public static class VocabTable extends TableBase {
		public Column globalId = new Column("global_id", 1);
		public Column parentId = new Column("parent_id", 2);
		public Column meaning = new Column("meaning", 3);
		public Column audioTag = new Column("audio_tag", 4);
		public Column sortKey = new Column("sort_key", 5);
		public Column data = new Column("data", 6);
		public Column type = new Column("type", 7);
		public Column state = new Column("state", 8);
		
		
		private VocabTable(String tableName, String tableAlias) {
			super(tableName, tableAlias);
		}
		
		public static VocabTable create(String tableName, String tableAlias) {
			return create(tableName, tableAlias, 0);
		}
		public static VocabTable create(String tableName, String tableAlias, int nCounterInit) {
			VocabTable table = new VocabTable(tableName, tableAlias);
			TableBase.registerColumns(table, nCounterInit);
			return table;
		}
	}
	

	/**
	 * Wraps the single group in a one-element list so it takes the same batch path as insertAll.
	 */
	public <T extends VocabGroup> void insert(T value) throws DBaseException {
		List<T> all = new ArrayList<T>(1);
		all.add(value);
		insertAll(all);
	}
	/**
	 * After the batch, VocabEntryBinder.onRowInserted has written each group's new row number into
	 * its groupId.
	 */
	public <T extends VocabGroup> void insertAll(Collection<T> values) throws DBaseException {
		VocabEntryBinder<T> binder = new VocabEntryBinder<T>();
		this.executeBatch(values, binder);
	}
	public <T extends VocabItem> void insertVocabs(Collection<T> values) throws DBaseException {
		VocabBinder<T> binder = new VocabBinder<T>();
		this.executeBatch(values, binder);
	}
	public void insertVocab(VocabGroup ve) throws DBaseException {
		List<VocabGroup> vocabEntrys = new ArrayList<VocabGroup>(1);
		vocabEntrys.add(ve);
		deleteAll(vocabEntrys);
	}
	
	
	/**
	 * Selects the list columns first and the vocab columns after them, which is why the mapper
	 * below uses vocabTableWithData, whose indexes are shifted past the list table's columns. The
	 * filter is on ref_name.
	 */
	private final static String selectByGlobalIdSql = String.format("SELECT %s,%s FROM %s INNER JOIN %s ON %s=%s WHERE %s=?",
		vocabListTable.getColumnNameList(), vocabTable.getColumnNameList(),
		vocabListTable.getAliasDeclaration(),
		vocabTable.getAliasDeclaration(), vocabListTable.idColumn.qualifiedName, vocabTable.parentId.qualifiedName,
		vocabListTable.refName.qualifiedName);
	
	/**
	 * The argument is compared with ref_name. Returns the first element the mapper produced, or
	 * null when no row matched.
	 */
	public VocabGroup findByGlobalId(String globalId) {
		List<VocabGroup> list = this.<VocabGroup>queryList(selectByGlobalIdSql, new String[] {globalId},
			new IdCheckingMapper(new VocabListMapper(), new VocabMapper(vocabTableWithData)));
		return list.size() > 0 ? list.get(0) : null;
	}
	

	/**
	 * Reads only group columns, so the returned group carries no items from TVocab.
	 */
	private final static String selectByRefNameSql = String.format("SELECT %s FROM %s WHERE %s=?", vocabListTable.getColumnNameList(),
			vocabListTable.getAliasDeclaration(), vocabListTable.refName.qualifiedName);
	public VocabGroup findByRefName(String refName) {
		// The trailing null is the value returned when no row matches.
		return this.<VocabGroup>queryFirst(selectByRefNameSql, new String[] {refName}, new VocabListMapper(), null);
	}
	
	
	
	/**
	 * Selects only vocab columns, so their indexes start at the beginning of the row and no offset
	 * table is needed; LIMIT 1 keeps at most one match.
	 */
	private final static String selectByParentAndMeaningSql = String.format("SELECT %s FROM %s INNER JOIN %s ON %s=%s WHERE %s=? AND %s=? LIMIT 1",
			vocabTable.getColumnNameList(),
			vocabListTable.getAliasDeclaration(),
			vocabTable.getAliasDeclaration(), vocabListTable.idColumn.qualifiedName, vocabTable.parentId.qualifiedName,
			vocabListTable.refName.qualifiedName, vocabTable.meaning.qualifiedName);
	
	/**
	 * parentId is matched against the group's ref_name and meaning against the item's meaning
	 * column.
	 */
	public VocabItem findByParentAndMeaning(String parentId, String meaning) {
		return this.<VocabItem>queryFirst(selectByParentAndMeaningSql, new String[] {parentId, meaning}, new VocabMapper(vocabTable), null);
	}
	
	/**
	 * Returns an unstarted task. The caller passes the ref name as the first execute argument; the
	 * transformed result reaches the callback on the UI thread.
	 */
	public <V> AsyncTask<String, Void, V> loadAsync(final Transformer<VocabGroup, V> transformer, final Callback<V> callback) {
		return new AsyncTask<String, Void, V>(){
			@Override
            protected V doInBackground(String... params) {
				return loadVocab(params);
            }
			@Override
            protected void onPostExecute(final V result) {
                super.onPostExecute(result);
				// A null callback is allowed; the result is then dropped.
				if (callback != null)
					callback.accept(result);
            }
			
			protected V loadVocab(String... params) {
				VocabGroup vocab = null;
				try
				{
					// Passing false lets a server result be saved locally. Any exception,
					// including a missing params[0], is logged and leaves vocab null.
					vocab = loadEntry(params[0], false);
				} catch (Exception e) {
					AppLogger.logThrowable(e);					
				}
				// The transformer must handle null, which it receives when nothing was found or
				// loading failed.
				return transformer.transform(vocab);
			}
		};
	}
	/**
	 * Looks locally first; only on a miss does it ask the server for that one name and keep the
	 * first returned group.
	 */
	private VocabGroup loadEntry(String refName, boolean readyOnlyMode) throws DBaseException {
		VocabGroup vocabEntry = this.findByGlobalId(refName);
		if (vocabEntry == null) {
			List<String> listHw = new ArrayList<String>(1);
			listHw.add(refName);
			List<VocabGroup> tmp = this.fetchFromServer(listHw);
			// fetchFromServer returns null for an unsuccessful response and an empty list when the
			// request threw; both leave the result null and save nothing.
			if (tmp != null && tmp.size() > 0) {
				if (!readyOnlyMode)
					this.saveWithChildren(tmp);
				vocabEntry = tmp.get(0);
			}
		}
		return vocabEntry;
	}

	
	/**
	 * Reads group fields by the list table's unshifted indexes, so the cursor must have the list
	 * columns at the start of each row.
	 */
	private static class VocabListMapper implements RowMapper {

		@Override
		public Object fromCursor(Cursor cursor, DatabaseLocation databaseLocation) {
			return this.mapVocabList(cursor, databaseLocation);
		}
		
		public VocabPack mapVocabList(Cursor cursor, DatabaseLocation databaseLocation) {
			VocabPack item = new VocabPack();
			item.setGroupId(cursor.getInt(vocabListTable.idColumn.index));
			item.setReferenceId(cursor.getInt(vocabListTable.globalId.index));
			item.setReferenceName(cursor.getString(vocabListTable.refName.index));
			item.setSortKeyValue(cursor.getInt(vocabListTable.sortKey.index));
			item.setData(cursor.getString(vocabListTable.data.index));
			item.setFlags(cursor.getInt(vocabListTable.type.index));
			item.setState(cursor.getInt(vocabListTable.state.index));
			item.setVersion(cursor.getInt(vocabListTable.version.index));
			return item;
		}
	}
	
	/**
	 * The table passed in chooses the index set: vocabTable for rows holding only vocab columns,
	 * vocabTableWithData for joined rows.
	 */
	private static class VocabMapper implements RowMapper {
		private final VocabTable table;
		
		private VocabMapper(VocabTable table) {
			this.table = table;
		}
		
		@Override
		public Object fromCursor(Cursor cursor, DatabaseLocation databaseLocation) {
			return this.mapVocab(cursor, databaseLocation);
		}
		
		public VocabEntry mapVocab(Cursor cursor, DatabaseLocation databaseLocation) {
			VocabEntry item = new VocabEntry();
			item.setEntryId(cursor.getInt(table.idColumn.index));
			item.setVocabId(cursor.getInt(table.globalId.index));
			// parent_id is read into status, the same field VocabBinder writes to parent_id and
			// saveWithChildren sets to the group id; any change must be made in all three places.
			item.setStatus(cursor.getInt(table.parentId.index));
			item.setMeaning(cursor.getString(table.meaning.index));
			item.setAudioTag(cursor.getString(table.audioTag.index));
			item.setSortKey(cursor.getInt(table.sortKey.index));
			item.setData(cursor.getString(table.data.index));
			item.setProgress(cursor.getInt(table.type.index));
			item.setLevel(cursor.getInt(table.state.index));
			return item;
		}
	}
	
	
	/**
	 * Binds item fields in the same column pairing VocabMapper reads back, e.g. progress into type
	 * and level into state.
	 */
	private static class VocabBinder<T extends VocabItem> extends StatementBinder<T> {

		@Override
		public String getInsertSql() {
			return vocabTable.getInsertSql();
		}

		@Override
		public void bindStatement(T value, SQLiteStatement stmt) {
			vocabTable.globalId.bindInt(stmt, value.getVocabId());
			vocabTable.parentId.bindInt(stmt, value.getStatus());
			vocabTable.meaning.bind(stmt, value.getMeaning());
			vocabTable.audioTag.bind(stmt, value.getAudioTag());
			vocabTable.sortKey.bindInt(stmt, value.getSortKey());
			vocabTable.data.bind(stmt, value.getData());
			vocabTable.type.bindInt(stmt, value.getProgress());
			vocabTable.state.bindInt(stmt, value.getLevel());
		}
		
		@Override
		public void onRowInserted(T value, int rowNumber) {
			// Stores the new row number as the item's entry id.
			value.setEntryId(rowNumber);
		}
	}
	
	
	/**
	 * Binds group fields into the list table's insert; idColumn is not bound, and the number given
	 * by onRowInserted becomes groupId.
	 */
	private static class VocabEntryBinder<T extends VocabGroup> extends StatementBinder<T> {

		@Override
		public String getInsertSql() {
			return vocabListTable.getInsertSql();
		}

		@Override
		public void bindStatement(T value, SQLiteStatement stmt) {
			vocabListTable.globalId.bindInt(stmt, value.getGroupId());
			vocabListTable.refName.bind(stmt, value.getReferenceName());
			vocabListTable.sortKey.bindInt(stmt, value.getSortKey());
			vocabListTable.data.bind(stmt, value.getData());
			vocabListTable.type.bindInt(stmt, value.getFlags());
			vocabListTable.state.bindInt(stmt, value.getStatus());
			vocabListTable.version.bindInt(stmt, value.getVersion());
		}
		
		@Override
		public void onRowInserted(T value, int rowNumber) {
			value.setGroupId(rowNumber);
		}
	}
	
	
	/**
	 * Persists server groups and their items, then tells the vocab module.
	 */
	private void saveWithChildren(List<VocabGroup> values) throws DBaseException {
		// An empty or null list returns before any insert and before the module is notified.
		if (values == null || values.size() == 0)
			return;
		// Groups must be inserted before their items, so each group holds its new row id when the
		// loop below copies it into the items.
		insertAll(values);

		List<VocabItem> vocEnt = new ArrayList<VocabItem>();
		for (VocabGroup oh : values) {
			List<VocabItem> children = oh.getVocabs();
			if (children != null) {
				// link each item to the id of its stored group
				for (VocabItem entry : children)
					entry.setStatus(oh.getId());
				vocEnt.addAll(children);
			}
		}
		// Skips the item batch when no group had children.
		if (vocEnt.size() > 0)
			insertVocabs(vocEnt);
		
		// Runs only after both batches succeed; a DBaseException from either insert propagates and
		// skips this call.
		getProfile().getModules().getVocabModule().onVocabGroupsSaved(values);
	}
	
	/**
	 * Returns the response items on success, null for a null or unsuccessful response, and an
	 * empty list if building or executing the request threw.
	 */
	public List<VocabGroup> fetchFromServer(Collection<String> refNames) {
		List<VocabGroup> result = null;
		try {
			ReferenceNamesRequest request = new ReferenceNamesRequest(this.getProfile().getRequestContext());
			request.setRefNames(refNames);
			@SuppressWarnings("unchecked")
			ArrayResponse response = request.execute();
			if (response != null && response.isSuccessful())
				result = response.getItems();
		} catch (Exception e) {
			result = new ArrayList<VocabGroup>();
			AppLogger.logThrowable(e);
		}
		return result;
	}

}
