/*
 * Reads and writes the TPieces table, whose rows map to ChatEntryImpl. The SQL strings are built
 * once when the class loads, from the shared table's column names. Each public method converts its
 * positional values with toStringArray, binds them into one of those statements and runs it
 * through an inherited query or execute helper. Reads turn each cursor row into an entry with
 * PieceRowMapper, and batch writes use a StatementBinder that supplies the SQL and binds one item
 * per run. The state column moves rows through a lifecycle: reads mostly filter on state 0 or
 * state below 2, several updates skip rows already at 2, and rows set to 3 are later removed by
 * deleteOld.
 */
package com.zenvitor.language.android.data_access_layer.tables;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenvitor.android.common.database.DatabaseLocation;
import com.zenvitor.android.common.database.StatementBinder;
import com.zenvitor.android.common.dao.BaseMapper;
import com.zenvitor.android.common.dao.Converter;
import com.zenvitor.android.common.exceptions.DBaseException;
import com.zenvitor.language.android.data_access_layer.databases.DatabaseManager;
import com.zenvitor.language.android.data_access_layer.databases.DatabaseProvider;
import com.zenvitor.language.android.data_access_layer.databases.PiecesDatabaseManager;
import com.zenvitor.language.android.data_access_layer.schema.NotificationTable;
import com.zenvitor.language.android.entities.chat.ChatEntry;
import com.zenvitor.language.android.entities.chat.ChatEntryImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class PiecesDao extends BaseCursorDao {
	/**
	 * One static table instance backs every query string below, the row mapper and both binders,
	 * so its column names and indexes are fixed for the life of the class.
	 */
	private static final NotificationTable table = NotificationTable.create("TPieces", "ps");
	/**
	 * Six OR'd type slots followed by a channel slot, so callers must supply exactly seven values
	 * in that order.
	 */
	private static final String selectByTypes = String.format("SELECT %s FROM %s WHERE (%s=? OR %s=? OR %s=? OR %s=? OR %s=? OR %s=?) AND %s=?", table, table.getTableName(), table.type, table.type, table.type,
			table.type, table.type, table.type, table.channel);
	/**
	 * Placeholder order is two types, channel, state, notification and then the LIMIT. The highest
	 * ids come first, so the limit keeps the newest rows.
	 */
	private static final String selectRecentByTypes = String.format("SELECT %s FROM %s WHERE (%s=? OR %s=?) AND %s=? AND %s=? AND %s=? ORDER BY %s DESC LIMIT ? OFFSET 0", table, table.getTableName(),
			table.type, table.type, table.channel, table.state, table.notification, table.idColumn);
	/**
	 * Placeholder order is type, channel, state, notification, limit.
	 */
	private static final String selectLatestOfType = String.format("SELECT %s FROM %s WHERE %s=? AND %s=? AND %s=? AND %s=? ORDER BY %s DESC LIMIT ? OFFSET 0", table, table.getTableName(), table.type,
			table.channel, table.state, table.notification, table.idColumn);
	/**
	 * Same text as selectLatestOfType. loadTypeLimited and loadSubTypeLimited use it with type 7
	 * and type 10.
	 */
	private static final String selectLatestOfSubType = String.format("SELECT %s FROM %s WHERE %s=? AND %s=? AND %s=? AND %s=? ORDER BY %s DESC LIMIT ? OFFSET 0", table, table.getTableName(), table.type,
			table.channel, table.state, table.notification, table.idColumn);
	/**
	 * Adds up count over two types. The state slot is an exclusive upper bound, and the remaining
	 * slots are channel and notification.
	 */
	private static final String sumBalanceSql = String.format(
			"SELECT SUM(%s) FROM %s WHERE (%s=? OR %s=?) AND %s=? AND %s<? AND %s=?",
			table.count,
			table.getTableName(),
			table.type,
			table.type,
			table.channel,
			table.state,
			table.notification);
	private static final String sumBelowSql = String.format(
			"SELECT SUM(%s) FROM %s WHERE %s=? AND %s=? AND %s<? AND %s=?",
			table.count,
			table.getTableName(),
			table.type,
			table.channel,
			table.state,
			table.notification);
	/**
	 * Sets the state for two types on every row whose id is at or below a bound. Rows already in
	 * the excluded state are left untouched.
	 */
	private static final String updateStatusByIds = String.format("UPDATE %s SET %s=? WHERE (%s=? OR %s=?) AND %s<=? AND %s!=?", table.getTableName(),
			table.state, table.type, table.type, table.idColumn, table.state);
	private static final String updateStatusById = String.format("UPDATE %s SET %s=? WHERE %s=? AND %s<=? AND %s!=?", table.getTableName(),
			table.state, table.type, table.idColumn, table.state);
	/**
	 * Slot 1 is the new state and slot 2 an exclusive upper bound on globalId. The globalId>0 test
	 * leaves out rows with a zero or negative globalId, which are the rows loadPieces returns.
	 */
	private static final String updatePositiveStatus = String.format("UPDATE %s SET %s=? WHERE  %s<?  AND %s>0", table.getTableName(),
			table.state, table.globalId, table.globalId);
	/**
	 * Deletes rows in the given state once record_date is at least one day before SQLite's current
	 * UTC time.
	 */
	private static final String deleteOlderThanDay = String.format("DELETE FROM %s WHERE %s=? AND record_date <= datetime('now','-1 day')", table.getTableName(), table.state);
	/**
	 * The name is used as a LIKE pattern, so any % or _ wildcards must come from the caller.
	 */
	private static final String updateStatusByNameLike = String.format("UPDATE %s SET %s=? WHERE %s LIKE ?", table.getTableName(),
			table.state, table.dependsOn);
	private static final String selectByStatus = String.format("SELECT %s FROM %s WHERE %s=?", table, table.getTableName(), table.state);
	/**
	 * Slot order is sender, four types, then an exclusive state bound.
	 */
	private static final String selectByKeyAndTypes = String.format("SELECT %s FROM %s WHERE %s =? AND (%s=? OR %s=? OR %s=? OR %s=?) AND %s<?",
			table.getColumnList(), table.getTableName(), table.sender, table.type, table.type, table.type, table.type, table.state);
	/**
	 * Ordering by sender keeps each sender's rows together for the grouping done in loadGrouped.
	 */
	private static final String selectGroupedByType = String.format("SELECT %s FROM %s WHERE (%s=? OR %s=? OR %s=? OR %s=? OR %s=? OR %s=?) AND %s<? ORDER BY %s",
			table.getColumnList(), table.getTableName(), table.type, table.type, table.type, table.type, table.type, table.type, table.state, table.sender);
	private static final String selectBeforeDate = String.format("SELECT %s FROM %s WHERE %s <= ?",
			table.getColumnList(), table.getTableName(), table.globalId);

	private static final String selectAll = String.format("SELECT %s FROM %s", table.getColumnList(), table.getTableName());
	private static final String updateStateOfRow = String.format("UPDATE %s SET %s=? WHERE %s=?", table.getTableName(),
			table.state, table.idColumn);

	public PiecesDao(DatabaseProvider dataProvider) {
		super(dataProvider);
	}

	@Override
	protected TableBase getTable() {
		return table;
	}

	@Override
	protected DatabaseManager createDao(DatabaseProvider dataProvider) {
		return new PiecesDatabaseManager(dataProvider);
	}

	/**
	 * All six type arguments are OR'd, and the channel must match exactly.
	 */
	public Map<String, ChatEntryImpl> loadByTypes(int type0,int type1,int type2,int type3,int type4,int type5,int channel) {
		return queryKeyedMap(
				selectByTypes,
				toStringArray(new int[]{type0,type1,type2,type3,type4,type5,channel}),
				new PieceRowMapper());
	}

	/**
	 * Binding 0 to the globalId<= filter returns only rows whose timestamp column is zero or
	 * negative.
	 */
	public List<ChatEntryImpl> loadPieces() {
		return queryList(
				selectBeforeDate,
				toStringArray(new int[]{0}),
				new PieceRowMapper());
	}

	/**
	 * Selects type 9, channel 1, state 0 and notification 1. The argument fills the LIMIT slot, so
	 * it caps how many of the newest rows are returned.
	 */
	public List<ChatEntryImpl> loadLatestOfType(int notificationType) {
		return queryList(
				selectLatestOfType,
				toStringArray(new int[]{9, 1, 0, 1, notificationType}),
				new PieceRowMapper());
	}

	/**
	 * Selects types 1 or 6 on channel 1 with state 0 and notification 1. The argument is bound
	 * last and so becomes the row limit.
	 */
	public List<ChatEntryImpl> loadRecent(int notNotification) {
		return queryList(
				selectRecentByTypes,
				toStringArray(new int[]{ 1, 6,
						1, 0, 1, notNotification }),
				new PieceRowMapper());
	}

	/**
	 * Selects type 7 with channel 1, state 0 and notification 1. The argument becomes the row
	 * limit.
	 */
	public List<ChatEntryImpl> loadTypeLimited(int length) {
		return queryList(
				selectLatestOfSubType,
				toStringArray(new int[]{7, 1, 0, 1, length}),
				new PieceRowMapper());
	}

	/**
	 * Selects type 10 with the same filters as loadTypeLimited. The argument becomes the row
	 * limit.
	 */
	public List<ChatEntryImpl> loadSubTypeLimited(int State) {
		return queryList(
				selectLatestOfSubType,
				toStringArray(new int[]{10, 1, 0, 1, State}),
				new PieceRowMapper());
	}

	/**
	 * Values bind by position. type and type2 fill the two type slots, type3 the channel slot, 2
	 * the exclusive state bound, and channel the notification slot. The last argument, 0, is the
	 * fallback given to queryFirst.
	 */
	public int sumBalance(int type,int type2,int type3,int channel){
		return queryFirst(sumBalanceSql, toStringArray(new int[]{type, type2, type3, 2, channel }), new IntegerMapper(), 0);
	}

	/**
	 * Binds by position: type to the type slot, type2 to channel, 2 to the state bound and channel
	 * to notification.
	 */
	public int sumBelow(int type,int type2,int channel){
		return queryFirst(sumBelowSql, toStringArray(new int[]{type, type2, 2, channel }), new IntegerMapper(), 0);
	}

	/**
	 * PieceInsertBinder writes each new row id back into its item, so the caller's entries carry
	 * their ids after the batch runs.
	 */
	public <T extends ChatEntry> void saveAll(Collection<T> collection) throws DBaseException {
		executeBatch(collection, new PieceInsertBinder<T>());
	}

	/**
	 * Returns rows whose state is exactly 2.
	 */
	public List<ChatEntryImpl> loadCompleted() {
		return queryList(
				selectByStatus,
				toStringArray(new int[]{2}),
				new PieceRowMapper());
	}

	/**
	 * Runs the single-id batch. Rows with a positive globalId below id move to state 3.
	 */
	public void updateStatusOfId(long id) throws DBaseException {
		List<Long> ids = new ArrayList<Long>();
		ids.add(id);
		executeBatch(ids, new LongIdBinder());
	}

	/**
	 * Removes state-3 rows once they are a day old.
	 */
	public void deleteOld() throws DBaseException {
		executeSql(deleteOlderThanDay, toStringArray(new int[]{3}));
	}

	/**
	 * Sender keys are inlined as quoted SQL literals and the types are inlined through joinIds.
	 * Only the new state, 2, is bound as a parameter.
	 */
	public void updateStatusByKeys(Collection<String> sender, Integer... type) throws DBaseException {
		StringBuilder key = new StringBuilder();
		boolean first = true;
		for (Object obj : sender){
			if (first)
				first = false;
			else
				key.append(",");
			key.append("'");
			// quotes inside a key are doubled so the key stays one SQL literal
			key.append(String.valueOf(obj).replace("'", "''"));
			key.append("'");
		}

		String values = joinIds(type);
		String idsSql = String.format("UPDATE %s SET %s=? WHERE %s IN (%s) AND %s IN (%s)", table.getTableName(), table.state
				, table.type, values, table.sender, key.toString());
		executeSql(idsSql, toStringArray(new int[]{2}));
	}

	/**
	 * Deletes rows whose dependsOn value is in the list. Rows with a globalId of zero or less are
	 * always kept.
	 */
	public <T> void deleteInTypes(Collection<T> values) throws DBaseException {
		String idsSql = String.format("DELETE FROM %s WHERE %s > 0 AND %s IN (%s)", table.getTableName()
				, table.globalId
				, table.dependsOn
				, quotedJoin(values));
		executeSql(idsSql);
	}

	/**
	 * Inverse of deleteInTypes: deletes every row with a positive globalId whose dependsOn value
	 * is not in the list.
	 */
	public <T> void deleteNotIn(Collection<T> values) throws DBaseException {
		String idsSql = String.format("DELETE FROM %s WHERE %s > 0 AND %s NOT IN (%s)", table.getTableName()
				, table.globalId
				, table.dependsOn
				, quotedJoin(values));
		executeSql(idsSql);
	}

	/**
	 * Sets the state to piece on type 1 or 6 rows with id at or below id, skipping rows already at
	 * state 2.
	 */
	public void updateStatusForPiece(int id, int piece) throws DBaseException {
		executeSql(updateStatusByIds, toStringArray(new int[]{piece, 1, 6, id, 2}));
	}

	/**
	 * Sets the state on type 10 rows with id at or below id, unless they are already at state 2.
	 */
	public void setPieceFlag(int id, int state) throws DBaseException {
		executeSql(updateStatusById, toStringArray(new int[]{state, 10, id, 2}));
	}

	/**
	 * Same as setPieceFlag but for type 7 rows.
	 */
	public void clearPieceFlag(int id, int state) throws DBaseException {
		executeSql(updateStatusById, toStringArray(new int[]{state, 7, id, 2}));
	}

	/**
	 * Every stored row.
	 */
	public List<ChatEntryImpl> loadAll() {
		return queryList(selectAll, new PieceRowMapper());
	}

	/**
	 * Sets the state of the one row with the given id.
	 */
	public void setState(int id, int state) throws DBaseException {
		executeSql(updateStateOfRow, toStringArray(new int[]{state, id}));
	}

	/**
	 * The batch form of updateStatusOfId: for each id (a globalId bound) the older rows go to
	 * state 3, which deleteOld removes a day later.
	 */
	public void deleteByIds(List<Long> ids) throws DBaseException {
		executeBatch(ids, new LongIdBinder());
	}

	/**
	 * The name is a LIKE pattern matched against the dependsOn column.
	 */
	public void updateStatusByName(String name, int state) throws DBaseException {
		executeSql(updateStatusByNameLike, new String[]{String.valueOf(state), name});
	}

	/**
	 * Rewrites timestamp, state and metadata by id, using PieceUpdateBinder.
	 */
	public <T extends ChatEntry> void saveUpdates(Collection<T> collection) throws DBaseException {
		executeBatch(collection, new PieceUpdateBinder<T>());
	}

	/**
	 * The first argument is compared with the sender column, not dependsOn. Rows must match one of
	 * the four types and have a state below 2.
	 */
	public List<ChatEntryImpl> loadByName(String dependsOn, int type, int type2, int type3, int type4) {
		return queryList(
				selectByKeyAndTypes,
				new String[]{dependsOn, String.valueOf(type), String.valueOf(type2), String.valueOf(type3),String.valueOf(type4), String.valueOf(2)},
				new PieceRowMapper());
	}

	/**
	 * Rows of the six types with state below 2 are grouped. Type 9 rows are keyed by their subtype
	 * as text and all others by sender. For example, a type 9 row with subtype 4 lands under "4".
	 */
	public Map<String, List<ChatEntryImpl>> loadGrouped(int type, int type2, int type3, int type4, int type5, int type6 ) {
		return queryGroupedMap(
				selectGroupedByType,
				toStringArray(new int[]{type, type2, type3, type4, type5, type6, 2}),
				new PieceRowMapper(),
				new Converter<ChatEntryImpl, String>() {
					@Override
					public String convert(ChatEntryImpl item) {
						if (item.getType() == 9)
							return String.valueOf(item.getSubType());
						else
							return item.getSender();
					}
				});
	}

	@Override
	protected int getTableId() {
		return -7;
	}

	/**
	 * Binds the fixed state 3 and the id as the exclusive globalId bound of updatePositiveStatus,
	 * once per id in the batch.
	 */
	protected static class LongIdBinder extends StatementBinder<Long> {

		@Override
		public String getInsertSql() {
			return updatePositiveStatus;
		}

		@Override
		public void bindStatement(Long id, SQLiteStatement stmt) {
			stmt.bindLong(1, 3L);
			stmt.bindLong(2, id);
		}
	}

	private static class PieceRowMapper extends BaseMapper {
		@Override
		public Object fromCursor(Cursor cursor, DatabaseLocation location) {
			return readPiece(cursor, location);
		}

		/**
		 * Reads the data of the Piece row
		 */
		public ChatEntryImpl readPiece(Cursor cursor, DatabaseLocation location) {
			// The globalId column fills the timestamp and the dependsOn column fills the group
			// key.
			final ChatEntryImpl ntfy = new ChatEntryImpl();
			ntfy.setId(this.readInt(cursor,table.idColumn));
			ntfy.setTimestamp(this.readLong(cursor,table.globalId));
			ntfy.setType(this.readInt(cursor,table.type));
			ntfy.setSubType(this.readInt(cursor,table.type2));
			ntfy.setCount(this.readInt(cursor,table.count));
			ntfy.setChannel(this.readInt(cursor, table.channel));
			ntfy.setActiveState(this.readInt(cursor, table.state));
			ntfy.setGroupKey(this.readString(cursor, table.dependsOn));
			ntfy.setMarker(this.readString(cursor, table.marker));
			ntfy.setSender(this.readString(cursor, table.sender));
			ntfy.setMetaJson(this.readString(cursor, table.data));
			ntfy.setToken(this.readString(cursor, table.token));
			ntfy.setOrigin(this.readString(cursor, table.origin));
			ntfy.setNotify(this.readInt(cursor, table.notification));
			return ntfy;
		}

	}

	private static class PieceUpdateBinder<T extends ChatEntry> extends StatementBinder<T> {
		@Override
		public void bindStatement(T item, SQLiteStatement stmt) {
			// Parameter order must match getInsertSql: timestamp, state, metadata, then the id in
			// the WHERE clause. Metadata comes from getMeta().toString(), and bindString rejects
			// null.
			stmt.bindLong(1, item.getTimestamp());
			stmt.bindLong(2, item.getActiveState());
			stmt.bindString(3, item.getMeta().toString());
			stmt.bindLong(4, item.getId());
		}

		@Override
		public String getInsertSql() {
			return String.format("UPDATE %s SET %s=?,%s=?,%s=? WHERE %s=?", table.getTableName(),
					table.globalId, table.state, table.data, table.idColumn);
		}
	}

	private static class PieceInsertBinder<T extends ChatEntry> extends StatementBinder<T> {
		@Override
		public void bindStatement(T item, SQLiteStatement stmt) {
			// Values are bound through each column object rather than by literal index, so the
			// positions follow the table's insert SQL.
			table.globalId.bindLong(stmt, item.getTimestamp());
			table.type.bindInt(stmt, item.getType());
			table.count.bindInt(stmt, item.getCount());
			table.type2.bindInt(stmt, item.getSubType());
			table.dependsOn.bind(stmt, item.getGroupKey());
			table.channel.bindInt(stmt, item.getChannel());
			table.marker.bind(stmt, item.getMarker());
			table.sender.bind(stmt, item.getSender());
			table.data.bind(stmt, item.getMetaJson());
			table.token.bind(stmt, item.getToken());
			table.state.bindInt(stmt, item.getActiveState());
			table.origin.bind(stmt, item.getOrigin());
			table.notification.bindInt(stmt, item.getNotify());
		}

		@Override
		public String getInsertSql() {
			return table.getInsertSql();
		}

		@Override
		public void onRowInserted(T item, int id) {
			// Stores the generated row id back on the item.
			item.setId(id);
		}
	}
}
