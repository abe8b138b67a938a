/*
 * Reads and writes chat rooms in the SQLite table TChatRoom and the rows of TChatRoomTUser that
 * are linked to them by chat_id, behind the MessageDao interface. Room queries left-join each room
 * to its linked rows. ChatRoomMapper turns the room columns into a ChatRoom, returning the
 * instance already in the shared ChatItemCache when there is one and caching any room it builds.
 * ChatRoomRefMapper reads the four joined columns that follow the room columns. Writes go through
 * executeBatch with one StatementBinder per statement, and each binder's placeholder order must
 * match the SQL string declared beside it. getMissingRooms looks up chat ids in the cache and then
 * the database, asks the remote host for the ones it cannot find, and inserts and caches what
 * comes back.
 */
package com.zenvitor.language.android.data_access_layer.tables;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.android.internal.util.Predicate;
import com.zenvitor.android.common.database.ConditionalStatementBinder;
import com.zenvitor.android.common.database.DatabaseLocation;
import com.zenvitor.android.common.database.StatementBinder;
import com.zenvitor.android.common.dao.Column;
import com.zenvitor.android.common.dao.RowMapper;
import com.zenvitor.android.common.exceptions.DBaseException;
import com.zenvitor.chat.callbacks.ChatHost;
import com.zenvitor.chat.callbacks.storage.MessageDao;
import com.zenvitor.chat.conversation.ChatRoom;
import com.zenvitor.chat.conversation.ChatRoomInfo;
import com.zenvitor.chat.conversation.Conversation;
import com.zenvitor.chat.conversation.ListItem;
import com.zenvitor.chat.conversation.RoomMember;
import com.zenvitor.chat.message.ChatItem;
import com.zenvitor.chat.message.Sized;
import com.zenvitor.chat.parse.ListResponse;
import com.zenvitor.language.android.data_access_layer.cache.ChatItemCache;
import com.zenvitor.language.android.data_access_layer.tables.BaseCursorDao.IdCheckingMapper;
import com.zenvitor.language.android.data_access_layer.schema.ChatTable;
import com.zenvitor.language.android.data_access_layer.schema.UserProfileEntity;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Every mapper and write path in this class shares one ChatItemCache, taken from the profile's
 * database provider, so rooms read here and rooms saved here end up in the same cache.
 */
public class ChatRoomDao extends SqlDao implements MessageDao {

	/**
	 * The database provider comes from the profile session. Both the connection and the room cache
	 * are reached through it.
	 */
	public ChatRoomDao(ProfileSession profile) {
		super(profile.getDatabaseProvider());
	}

	@Override
	protected TableBase getTable() {
		return chatRoomTable;
	}

	/**
	 * The aliases "tch" and "tcu" qualify column names in the joins below. ChatRoomMapper reads
	 * cursor columns by this table's Column indexes.
	 */
	private static final ChatTable chatRoomTable = ChatTable.create("TChatRoom", "tch");
	/**
	 * This field must be declared before the static SQL strings further down, because their
	 * initializers read it when the class is loaded.
	 */
	static final ChatRoomUserTable chatRoomUserTable = ChatRoomUserTable.create("TChatRoomTUser", "tcu");
	/**
	 * Declared after chatRoomTable because its initializer reads that table's column count. The
	 * added 4 equals the number of TChatRoomTUser columns that the room queries select after the
	 * room columns.
	 */
	private static UserProfileEntity userTable = UserProfileEntity.create("TUser", "tu", chatRoomTable.getColumnCount() + 4);

	/**
	 * A field initializer runs after the superclass constructor has returned, so getProvider()
	 * already returns the provider passed to super when the mapper takes the cache.
	 */
	private ChatRoomMapper mapper = new ChatRoomMapper(chatRoomTable, getRoomCache());

	private ChatItemCache getRoomCache() {
		return getProvider().getChatItemCache();
	}
	
	@Override
	public ChatRoom getMessage(int userId) {
		// Despite the parameter name, selectRoomsByUserSql filters on the room's row id column.
		// The first mapped row is returned, or null when no room has that id.
		List<ChatRoom> chatRooms = queryList(selectRoomsByUserSql, new String[] { String.valueOf(userId) }, new IdCheckingMapper(mapper, new ChatRoomRefMapper()));
		return !chatRooms.isEmpty() ? chatRooms.get(0) : null;
	}
	
	/**
	 * The room of a chat id (a message's type code), from the cache when it holds it.
	 */
	public ChatRoom findRoom(int chatId) {
		return getMessageByKey(String.valueOf(chatId), false);
	}

	public List<ChatRoom> getAll() {
		// selectAllRoomsSql has no WHERE or ORDER BY clause, so every room is returned with one
		// row per linked TChatRoomTUser row, in whatever order SQLite produces.
		return queryList(selectAllRoomsSql, new IdCheckingMapper(mapper, new ChatRoomRefMapper()));
	}
	
	@Override
	public ChatRoom getMessageByKey(String chatId, boolean forceQuery) {
		// When forceQuery is false, a cache hit skips the database. When it is true, the query
		// below always runs.
		if (!forceQuery) {
			ChatRoom room = getRoomCache().get(chatId);
			if (room != null)
				return room;
		}

		//обновить информацию из зависимых таблиц
		List<ChatRoom> chatRooms = queryList(selectRoomByIdSql, new String[] { chatId }, new IdCheckingMapper(mapper, new ChatRoomRefMapper()));
		// Even on a forced query, ChatRoomMapper hands back the cached instance if the cache
		// already holds this chat id, so the row values do not overwrite that instance's fields.
		return chatRooms.isEmpty() ? null : chatRooms.get(0);
	}

	public List<Conversation> getSummaries() {
        // A new ChatSummaryMapper is created on each call because it remembers the previous row's
        // summary. Reusing it would merge the first room of one call into the last room of
        // another.
        return queryList(selectRoomsSql, (String[]) null, new ChatSummaryMapper(getRoomCache()));
    }

	@Override
	public List<ChatRoom> findByText(String text) {
		// The text is matched against TChatRoomTUser.user_uid, so this returns the rooms that have
		// a linked row with that uid.
		return queryList(selectRoomsByUserIdSql, new String[]{ text }, new IdCheckingMapper(mapper, new ChatRoomRefMapper()));
	}

	public List<ChatRoom> getByUids(List<String> uids) {
		// The uids are written into the SQL text by quotedJoin rather than bound as parameters.
		// Unlike the static queries, this one has no ORDER BY.
		String sql = String.format("SELECT %s,%s,%s,%s,%s FROM %s LEFT JOIN %s ON %s=%s WHERE %s IN (%s)",
				chatRoomTable.getColumnNameList(), chatRoomUserTable.userIdColumn.qualifiedName, chatRoomUserTable.userUidColumn.qualifiedName,
				chatRoomUserTable.lastViewColumn.qualifiedName, chatRoomUserTable.contentFlagsColumn.qualifiedName,
				chatRoomTable.getAliasDeclaration(), chatRoomUserTable.getAliasDeclaration(),
				chatRoomTable.idColumn.qualifiedName, chatRoomUserTable.chatIdColumn.qualifiedName,
				chatRoomUserTable.userUidColumn.qualifiedName, quotedJoin(uids));
		return queryList(sql, new IdCheckingMapper(mapper, new ChatRoomRefMapper()));
	}

	public List<ChatRoom> getByUserAndId(String userid, int id) {
		// userid is matched against user_uid and id against the room's type column, not its row
		// id. For example, ("u7", 3) returns rooms of type 3 that have a linked row for u7.
		return queryList(selectRoomsByUserAndIdSql, new String[]{userid, String.valueOf(id)}, new IdCheckingMapper(mapper, new ChatRoomRefMapper()));
	}

	/**
	 * Wraps one room in a list so the single-room path uses the same batch as updateMarkers.
	 */
	public void updateRoom(ChatRoom chatRoom) throws DBaseException {
		List<ChatRoom> items = new ArrayList<ChatRoom>();
		items.add(chatRoom);
		updateMarkers(items);
	}

	@Override
	public void updateMessage(ChatRoom chatRoom) throws DBaseException {
		List<ChatRoom> items = new ArrayList<ChatRoom>();
		items.add(chatRoom);
		deleteMessages(items);
	}

	@Override
	public void deleteMessages(Collection<ChatRoom> items) throws DBaseException {
		// Every room runs updateRoomSql, which matches the row by room id. A room whose id has no
		// row changes nothing.
		executeBatch(items, new ChatRoomFullUpdater<ChatRoom>());
	}

	public void updateMarkers(Collection<ChatRoom> chatRoomStates) throws DBaseException{
		// Only the date column, which holds the last author, is rewritten, keyed by room id.
		executeBatch(chatRoomStates, new ChatRoomMarkerUpdater<ChatRoom>());
	}

	/**
	 * The statement has two placeholders: the date value first, then the id in the WHERE clause.
	 */
	private static final String updateRoomMarkerSql = String.format("UPDATE %s SET %s WHERE %s",
			chatRoomTable.getTableName(),
			chatRoomTable.date.toWhereClause(),
			chatRoomTable.idColumn.toWhereClause());

	private static class ChatRoomMarkerUpdater<T extends ChatRoomInfo> extends StatementBinder<T> {
		@Override
		public void bindStatement(T chatRoom, SQLiteStatement statement) {
			// getLastAuthor goes into the date column, the same column ChatRoomWriter fills and
			// ChatRoomMapper reads back as the last author.
			statement.bindString(1, chatRoom.getLastAuthor());
			statement.bindLong(2, chatRoom.getId());
		}

		@Override
		public String getInsertSql() {
			return updateRoomMarkerSql;
		}
	}

	/**
	 * Four columns use MAX so that they only grow. For example, if lastRead is stored as 40,
	 * binding 35 keeps 40 and binding 50 stores 50. The other nine SET columns are overwritten.
	 * chatId, type, typeArg, state, parentId, version, date, language and localParams are not
	 * touched.
	 */
	private static final String updateRoomSql = String.format("UPDATE %1$s SET %2$s=MAX(%2$s, ?),%3$s=MAX(%3$s, ?),%4$s,%5$s=MAX(%5$s,?),%6$s,%7$s,%8$s,%9$s,%10$s,%11$s,%12$s,%13$s=MAX(%13$s,?),%14$s WHERE %15$s"
			, chatRoomTable.getTableName()																					//TChatRoom
			, chatRoomTable.lastRead																						//(1)
			, chatRoomTable.lastView																						//(2)
			, chatRoomTable.data.toWhereClause()																			//(3)
			, chatRoomTable.lpi																								//lpi (4)
			, chatRoomTable.lastMsgId.toWhereClause()																		//(5)
			, chatRoomTable.chatGuid.toWhereClause()																		//(6)
			, chatRoomTable.lastMsgTime.toWhereClause()																		//(7)
			, chatRoomTable.firstMsgNumber.toWhereClause()																	//(8)
			, chatRoomTable.lastMsgNumber.toWhereClause()																	//(9)
			, chatRoomTable.lastSeenMsgNumber.toWhereClause()																//(10)
			, chatRoomTable.lastSeenMsgTime.toWhereClause()																	//(11)
			, chatRoomTable.deletedToMsgNumber																				//(12)
			, chatRoomTable.params.toWhereClause()																			//(13)
			, chatRoomTable.idColumn.toWhereClause());																		//parameter (14)

	/**
	 * The fourteen bind positions follow the numbered comments on updateRoomSql. Inserting or
	 * reordering a column in one requires the same change in the other.
	 */
	private static class ChatRoomFullUpdater<T extends ChatRoomInfo> extends StatementBinder<T> {
		@Override
		public void bindStatement(T chatRoomInfo, SQLiteStatement statement) {
			statement.bindLong(1, chatRoomInfo.getLastReadId());
			statement.bindLong(2, chatRoomInfo.getLastReceivedId());
			// Android's SQLiteStatement.bindString rejects a null value, so every string bound in
			// this binder must be non-null.
			statement.bindString(3, chatRoomInfo.getSettingsString());
			statement.bindLong(4, chatRoomInfo.getMaxSentId());
			statement.bindLong(5, chatRoomInfo.getSyncState());
			statement.bindString(6, chatRoomInfo.getDescription());
            statement.bindString(7, chatRoomInfo.getGuid());
            statement.bindLong(8, chatRoomInfo.getVersion());
			statement.bindLong(9, chatRoomInfo.getUnreadCount());
			statement.bindLong(10, chatRoomInfo.getTotalCount());
			statement.bindString(11, chatRoomInfo.getStatusText());
			statement.bindLong(12, chatRoomInfo.getReadCount());
			statement.bindString(13, chatRoomInfo.getPhoto());
			statement.bindLong(14, chatRoomInfo.getId());
		}

		@Override
		public String getInsertSql() {
			return updateRoomSql;
		}
	}

	@Override
	public void deleteParts(Collection<RoomMember> items) throws DBaseException {
		// Despite its name, this updates TChatRoomTUser rows through RoomUserStateUpdater and
		// deletes nothing.
		executeBatch(items, new RoomUserStateUpdater<RoomMember>());
	}

	/**
	 * The four placeholders, in order: marker, last_view, then chat_id and user_id in the WHERE
	 * clause.
	 */
	private static final String updateRoomUserSql = String.format("UPDATE %s SET %s,%s WHERE %s AND %s",
			chatRoomUserTable.getTableName(),
			chatRoomUserTable.markerColumn.toWhereClause(),
			chatRoomUserTable.lastViewColumn.toWhereClause(),
			chatRoomUserTable.chatIdColumn.toWhereClause(),
			chatRoomUserTable.userIdColumn.toWhereClause());

	private static class RoomUserStateUpdater<T extends RoomMember> extends StatementBinder<T> {
		@Override
		public void bindStatement(T member, SQLiteStatement statement) {
			// The guid goes to marker and the last view id to last_view. The member's position and
			// count select the row as chat_id and user_id.
			statement.bindString(1, member.getGuid());
			statement.bindLong(2, member.getLastViewId());
			statement.bindLong(3, member.getPosition());
			statement.bindLong(4, member.getCount());
		}

		@Override
		public String getInsertSql() {
			return updateRoomUserSql;
		}
	}

	@Override
	public void insertMessage(ChatRoom chatRoomInfo) throws DBaseException  {
		List<ChatRoom> items = new ArrayList<ChatRoom>(1);
		items.add(chatRoomInfo);
		// A one-element list sends the room down the insert path of saveAll, which also caches it.
		saveAll(items);
	}

	public void saveAll(List<ChatRoom> items) throws DBaseException {
		// Rows are inserted before caching, so onRowInserted has already set each room's new row
		// id when the room enters the cache.
		// As an Iterable, so the rows are inserted (executeInsert) and each room gets its own row id; the
		// Collection overload runs updates and hands on the changed-row count, the first room's id.
		executeBatch((Iterable<ChatRoom>) items, new ChatRoomWriter<ChatRoom>());
		for (ChatRoom chatRoom : items)
			getRoomCache().cacheItem(chatRoom);
	}

	@Override
	public void insertMatching(Collection<ChatRoom> rooms, Predicate<ChatRoom> predicate) throws DBaseException {
		// rooms is a Collection, so executeBatch resolves to the Collection overload and not to
		// the Iterable one that saveAll casts to.
		executeBatch(rooms, new PredicateChatRoomWriter<ChatRoom>(predicate));
		// Every room is cached, including rooms the predicate rejected and that were therefore not
		// written.
		for (ChatRoom room : rooms)
			getRoomCache().cacheItem(room);
	}

	@Override
	public void insertPart(ChatRoomInfo room) throws DBaseException {
		List<ChatRoomInfo> items = new ArrayList<ChatRoomInfo>();
		items.add(room);
		// Despite its name, this does not insert anything. It updates the state and localParams
		// columns of one existing room through insertParts.
		insertParts(items);
	}

	public void updateUserStats(Sized sized) throws DBaseException {
		// singletonList is not java.util.Collections here; it resolves to a member of the class
		// hierarchy.
		updateAll(singletonList(sized));
	}

	@Override
	public <T extends Sized> void updateAll(Collection<T> sizes) throws DBaseException {
		executeBatch(sizes, new RoomUserStatsUpdater<T>());
	}

	@Override
	public void insertParts(Collection<ChatRoomInfo> types) throws DBaseException {
		// Each item rewrites the state and localParams columns of the room with its id.
		executeBatch(types, new ChatRoomTypeUpdater<ChatRoomInfo>());
	}

	@Override
	public <T extends ChatItem> void insertAll(List<T> values) throws DBaseException {
		// The list is passed without the Iterable cast that saveAll uses, and each row's new id is
		// written back into item.id by RoomUserInserter.onRowInserted.
		executeBatch(values, new RoomUserInserter<T>());
	}

	/**
	 * Only rooms fetched from the server are returned. Chat ids already in the cache or the
	 * database add nothing, so a list of known ids yields an empty result.
	 */
	private List<Conversation> getMissingRooms(ChatHost chatHost, List<String> chatIds) {
		//если комнаты нет в базе, то сделать запрос на получение к серверу
		List<Conversation> result = new ArrayList<Conversation>();
		try {
			//посмотреть какое количество элементов уникально
			Set<String> uniqueItems = new HashSet<String>(chatIds);
			if (uniqueItems.size() > 0) {
				//оставить только те, которые отсутствуют в базе данных
				List<String> missingItems = new ArrayList<String>();
				for (String chatId : uniqueItems) {
					// The lookup goes to the cache first and then to the database. HashSet
					// iteration order is unspecified, so missing ids are not sent in the caller's
					// order.
					if (getMessageByKey(chatId, false) == null)
						missingItems.add(chatId);
				}

				//если присутствуют отсутствующие элементы, то сделать на них запрос к серверу
				if (missingItems.size() > 0) {
					// One remote call covers all missing ids. A null response leaves the result
					// empty.
					ListResponse missingRooms = chatHost.getRemote().getStatus(missingItems);
					if (missingRooms != null) {
						for (Conversation item : missingRooms.getProvider()) {
							ChatRoom chatRoom = new ChatRoom();
							// The server summary is copied into a new ChatRoom. insertMessage then
							// inserts it, gives it a row id and caches it before the summary is
							// added to the result.
							chatRoom.syncFrom(item);
							insertMessage(chatRoom);
							result.add(item);
						}
					}
				}
			}
		} catch (Exception ex) {
			AppLogger.logThrowable(ex);
			// On any failure the whole result is emptied. Rooms inserted and cached before the
			// failure stay in the database and in the cache.
			result.clear();
		}
		return result;
	}

	@Override
	public List<Conversation> findMessages(ChatHost messageGuard, List<String> identifyList) {
		return getMissingRooms(messageGuard, identifyList);
	}

	@Override
	public void markDeleted(Collection<Integer> insertList) throws DBaseException {
		// Deletes every TChatRoomTUser row whose chat_id equals one of the integers.
		executeBatch(insertList, new DeleteRoomUsersByIdBinder());
	}

	@Override
	public void deleteIds(Collection<Integer> integers) throws DBaseException {
		// Deletes TChatRoom rows by their chat id column. The room cache is not updated here, so a
		// removed room can still be served by findRoom or getMessageByKey with forceQuery false.
		executeBatch(integers, new DeleteRoomsByIdBinder());
	}

	protected static class DeleteRoomsByIdBinder extends StatementBinder<Integer> {
		@Override
		public String getInsertSql() {
			// The SQL is rebuilt on every call instead of being kept in a static string like the
			// update statements.
			return String.format("DELETE FROM %s WHERE %s=?", chatRoomTable.getTableName(), chatRoomTable.chatId);
		}

		@Override
		public void bindStatement(Integer chatItem, SQLiteStatement statement) {
			statement.bindLong(1, chatItem);
		}
	}


	/**
	 * The three placeholders, in order: content_flags, then chat_id and user_id in the WHERE
	 * clause.
	 */
	private static final String updateRoomUserStatsSql = String.format("UPDATE %s SET %s WHERE %s AND %s",
			chatRoomUserTable.getTableName(),
			chatRoomUserTable.contentFlagsColumn.toWhereClause(),
			chatRoomUserTable.chatIdColumn.toWhereClause(),
			chatRoomUserTable.userIdColumn.toWhereClause());

	private static class RoomUserStatsUpdater<T extends Sized> extends StatementBinder<T> {
		@Override
		public void bindStatement(T item, SQLiteStatement statement) {
			// Depth is written to content_flags. Height and width select the row as chat_id and
			// user_id.
			statement.bindLong(1, item.getDepth());
			statement.bindLong(2, item.getHeight());
			statement.bindLong(3, item.getWidth());
		}

		@Override
		public String getInsertSql() {
			return updateRoomUserStatsSql;
		}
	}

	protected static class DeleteRoomUsersByIdBinder extends StatementBinder<Integer> {
		@Override
		public String getInsertSql() {
			return String.format("DELETE FROM %s WHERE %s=?", chatRoomUserTable.getTableName(), chatRoomUserTable.chatIdColumn);
		}

		@Override
		public void bindStatement(Integer chatItem, SQLiteStatement statement) {
			statement.bindLong(1, chatItem);
		}
	}

	private static class RoomUserInserter<T extends ChatItem> extends StatementBinder<T> {
		@Override
		public String getInsertSql() {
			// The insert SQL comes from the table definition, whose columns are numbered 1 to 11
			// in ChatRoomUserTable.
			return chatRoomUserTable.getInsertSql();
		}

		@Override
		public void bindStatement(T item, SQLiteStatement statement) {
			// Values are bound by each Column's index rather than by literal positions, so the
			// ChatItem fields line up with the columns declared in ChatRoomUserTable.
			statement.bindLong(chatRoomUserTable.chatIdColumn.index, item.type);
			statement.bindLong(chatRoomUserTable.userIdColumn.index, item.status);
			statement.bindString(chatRoomUserTable.dataColumn.index, item.text);
			statement.bindLong(chatRoomUserTable.stateColumn.index, item.width);
			statement.bindLong(chatRoomUserTable.typeColumn.index, item.height);
			statement.bindString(chatRoomUserTable.languageColumn.index, item.url);
			statement.bindLong(chatRoomUserTable.lastViewColumn.index, item.size);
			statement.bindString(chatRoomUserTable.markerColumn.index, item.title);
			statement.bindLong(chatRoomUserTable.contentFlagsColumn.index, item.flags);
			statement.bindString(chatRoomUserTable.userUidColumn.index, item.subtitle);
			statement.bindString(chatRoomUserTable.chatUidColumn.index, item.caption);
		}

		@Override
		public void onRowInserted(T item, int newRecordId) {
			// Stores the id of the inserted row on the item, as executeBatch reports it.
			item.id = newRecordId;
		}
	}

	/**
	 * Wraps ChatRoomWriter so that a room is bound only when the predicate accepts it. The
	 * inserted row's id is written back just as ChatRoomWriter does.
	 */
	private static class PredicateChatRoomWriter<T extends ChatRoomInfo> extends ConditionalStatementBinder<T> {
		private final ChatRoomWriter<T> writer = new ChatRoomWriter<T>();
		private final Predicate<T> predicate;

		PredicateChatRoomWriter(Predicate<T> predicate) {
			this.predicate = predicate;
		}

		@Override
		public boolean bindIfValid(T room, SQLiteStatement statement) {
			// A rejected room is left unbound and false is returned; what happens to that
			// statement is decided by ConditionalStatementBinder.
			boolean isMatching = predicate.apply(room);
			if (isMatching)
				writer.bindStatement(room, statement);
			return isMatching;
		}

		@Override
		public String getInsertSql() {
			return chatRoomTable.getInsertSql();
		}

		@Override
		public void onRowInserted(T room, int newRecordId) {
			room.setId(newRecordId);
		}
	}

	/**
	 * The room-to-column mapping here must match ChatRoomMapper, updateRoomSql and the marker and
	 * type updaters. For example, the version column holds getLastText and firstMsgNumber holds
	 * getVersion, and the mapper reads them back the same way.
	 */
	private static class ChatRoomWriter<T extends ChatRoomInfo> extends StatementBinder<T> {
		@Override
		public void bindStatement(T chatRoom, SQLiteStatement statement) {
			// The id column is not bound, so its value comes from the insert and is copied back in
			// onRowInserted.
			chatRoomTable.chatId.bind(statement, chatRoom.getName());
			chatRoomTable.lastRead.bindInt(statement, chatRoom.getLastReadId());
			chatRoomTable.type.bindInt(statement, chatRoom.getType());
			chatRoomTable.typeArg.bind(statement, chatRoom.getAvatarUrl());
			chatRoomTable.state.bindInt(statement, chatRoom.getFlags());
			chatRoomTable.parentId.bindInt(statement, chatRoom.getStatus());
			chatRoomTable.version.bind(statement, chatRoom.getLastText());
			chatRoomTable.date.bind(statement, chatRoom.getLastAuthor());
			chatRoomTable.data.bind(statement, chatRoom.getSettingsString());
			chatRoomTable.chatGuid.bind(statement, chatRoom.getDescription());
			chatRoomTable.lastView.bindInt(statement, chatRoom.getLastReceivedId());
			chatRoomTable.lpi.bindInt(statement, chatRoom.getMaxSentId());
			chatRoomTable.language.bind(statement, chatRoom.getExtra());
			chatRoomTable.firstMsgNumber.bindInt(statement, chatRoom.getVersion());
			chatRoomTable.lastMsgNumber.bindInt(statement, chatRoom.getUnreadCount());
			chatRoomTable.lastMsgId.bindInt(statement, chatRoom.getSyncState());
			chatRoomTable.lastMsgTime.bind(statement, chatRoom.getGuid());
			chatRoomTable.lastSeenMsgNumber.bindInt(statement, chatRoom.getTotalCount());
			chatRoomTable.lastSeenMsgTime.bind(statement, chatRoom.getStatusText());
			chatRoomTable.deletedToMsgNumber.bindInt(statement, chatRoom.getReadCount());
			chatRoomTable.params.bind(statement, chatRoom.getPhoto());
			chatRoomTable.localParams.bind(statement, chatRoom.getThumbnail());
		}

		@Override
		public String getInsertSql() {
			return chatRoomTable.getInsertSql();
		}

		@Override
		public void onRowInserted(T chatRoomItem, int newRecordId) {
			chatRoomItem.setId(newRecordId);
		}
	}

	protected static class ChatRoomUserTable extends TableBase {
		/**
		 * The numbers 1 to 11 are the bind positions used by RoomUserInserter. The select queries
		 * name the columns explicitly, so those numbers do not decide the cursor positions there.
		 */
		public Column chatIdColumn = new Column("chat_id", 1);
		public Column userIdColumn = new Column("user_id", 2);
		public Column dataColumn = new Column("data", 3);
		public Column stateColumn = new Column("state", 4);
		public Column typeColumn = new Column("type", 5);
		public Column languageColumn = new Column("language", 6);
		public Column lastViewColumn = new Column("last_view", 7);
		public Column markerColumn = new Column("marker", 8);
		public Column contentFlagsColumn = new Column("content_flags", 9);
		public Column userUidColumn = new Column("user_uid", 10);
		public Column chatUidColumn = new Column("chat_uid", 11);

		private ChatRoomUserTable(String tableName, String alias) {
			super(tableName, alias);
		}

		/**
		 * The constructor is private, so this factory is the only way to build the table, and it
		 * registers the columns before the instance is used.
		 */
		private static ChatRoomUserTable create(String tableName, String alias) {
			ChatRoomUserTable target = new ChatRoomUserTable(tableName, alias);
			registerColumns(target);
			return target;
		}
	}

	// Consecutive rows of the same chat are merged into the previous summary; only the first row of a chat yields a result.
	private static class ChatSummaryMapper implements RowMapper {
		private ChatItemCache roomDao;
		private Conversation lastSummary;

		public ChatSummaryMapper(ChatItemCache roomDao) {
			this.roomDao = roomDao;
		}

		/**
		 * With rows (A,u1), (A,u2), (B,u3), the first row returns a new summary A with receipt u1,
		 * the second returns null but adds u2 to that same summary A, and the third returns
		 * summary B.
		 */
		public Conversation mapSummary(Cursor cursor, DatabaseLocation location) {
			Conversation itemSummary = null;
			try {
				String chatId = cursor.getString(0);
				// Chat ids are compared case-insensitively, so "AB" and "ab" in consecutive rows
				// merge into one summary.
				if (lastSummary == null || !lastSummary.getIcid().equalsIgnoreCase(chatId)) {
					itemSummary = new Conversation();
					lastSummary = itemSummary;
					lastSummary.setIcid(chatId);
					// A cached room takes precedence over the row: its description and last read
					// id replace cursor columns 1 and 2, which hold the chatGuid and lastRead
					// values.
					ChatRoom chatRoom = roomDao.get(chatId);
					if (chatRoom == null) {
						lastSummary.setCreatorGuid(cursor.getString(1));
						lastSummary.setLastReadId(cursor.getInt(2));
					} else {
						lastSummary.setCreatorGuid(chatRoom.getDescription());
						lastSummary.setLastReadId(chatRoom.getLastReadId());
					}
				}
				// Columns 3 and 4 are user_uid and marker, added as a pair for each row, including
				// the row that created the summary.
				lastSummary.putReceipt(cursor.getString(3), cursor.getString(4));
			} catch (Exception e) {
				// A failing row is only logged. The return value is still the summary created for
				// this row, if one was created, or null.
				AppLogger.logThrowable(e);
			}
			return itemSummary;
		}

		@Override
		public Object fromCursor(Cursor cursor, DatabaseLocation location) {
			return mapSummary(cursor, location);
		}
	}

	private static class ChatRoomMapper implements RowMapper {
		private final ChatTable roomTable;
		private final ChatItemCache roomDao;

		public ChatRoomMapper(ChatTable roomTable, ChatItemCache roomDao) {
			this.roomTable = roomTable;
			this.roomDao = roomDao;
		}

		public ChatRoom mapRoom(Cursor cursor, DatabaseLocation location)  {
			String chatId = cursor.getString(roomTable.chatId.index);
			// On a cache hit the cached instance is returned unchanged and this row's columns are
			// not read.
			ChatRoom chatRoomInfo = roomDao.get(chatId);
			if (chatRoomInfo == null) {
				chatRoomInfo = new ChatRoom();
				// On a miss, every column that ChatRoomWriter writes is read back, and the id
				// comes from the row.
				chatRoomInfo.setId(cursor.getInt(roomTable.idColumn.index));
				chatRoomInfo.setName(chatId);
				chatRoomInfo.updateLastReadId(cursor.getInt(roomTable.lastRead.index));
				chatRoomInfo.setType(cursor.getInt(roomTable.type.index));
				chatRoomInfo.setAvatarUrl(cursor.getString(roomTable.typeArg.index));
				chatRoomInfo.setFlags(cursor.getInt(roomTable.state.index));
				chatRoomInfo.setStatus(cursor.getInt(roomTable.parentId.index));
				chatRoomInfo.setLastText(cursor.getString(roomTable.version.index));
				chatRoomInfo.setLastAuthor(cursor.getString(roomTable.date.index));
				chatRoomInfo.setSettings(cursor.getString(roomTable.data.index));
				chatRoomInfo.setDescription(cursor.getString(roomTable.chatGuid.index));
				chatRoomInfo.updateLastReceivedId(cursor.getInt(roomTable.lastView.index));
				chatRoomInfo.setExtra(cursor.getString(roomTable.language.index));
				chatRoomInfo.updateMaxSentId(cursor.getInt(roomTable.lpi.index));
				chatRoomInfo.setVersion(cursor.getInt(roomTable.firstMsgNumber.index));
				chatRoomInfo.updateUnreadCount(cursor.getInt(roomTable.lastMsgNumber.index));
				chatRoomInfo.updateSyncState(cursor.getInt(roomTable.lastMsgId.index));
				chatRoomInfo.setGuid(cursor.getString(roomTable.lastMsgTime.index));
				chatRoomInfo.setStatusText(cursor.getString(roomTable.lastSeenMsgTime.index));
				chatRoomInfo.updateTotalCount(cursor.getInt(roomTable.lastSeenMsgNumber.index));
				chatRoomInfo.updateReadCount(cursor.getInt(roomTable.deletedToMsgNumber.index));
				chatRoomInfo.setPhoto(cursor.getString(roomTable.params.index));
				chatRoomInfo.setThumbnail(cursor.getString(roomTable.localParams.index));
				// Caching here means later rows for the same chat id, including the extra rows the
				// join produces for each linked row, resolve to this instance.
				roomDao.cacheItem(chatRoomInfo);
			}
			return chatRoomInfo;
		}

		@Override
		public Object fromCursor(Cursor cursor, DatabaseLocation location) {
			return mapRoom(cursor, location);
		}
	}

	// Reads the joined TChatRoomTUser columns that follow the chat room columns.
	private static class ChatRoomRefMapper implements RowMapper {
		private final int columnOffset;

		public ChatRoomRefMapper() {
			// The joined columns start right after the room columns. For example, with 20 room
			// columns the mapper reads positions 20 to 23.
			columnOffset = chatRoomTable.getColumnCount();
		}

		public ListItem mapRow(Cursor cursor, DatabaseLocation location) {
			ListItem chatRoomRef = new ListItem();
			// In select order, the four values are user_id into size, user_uid into label,
			// last_view into kind and content_flags into position.
			chatRoomRef.size = cursor.getInt(columnOffset);
			chatRoomRef.label = cursor.getString(columnOffset + 1);
			chatRoomRef.kind = cursor.getInt(columnOffset + 2);
			chatRoomRef.position = cursor.getInt(columnOffset+ 3);
			return chatRoomRef;
		}

		@Override
		public Object fromCursor(Cursor cursor, DatabaseLocation location) {
			return mapRow(cursor, location);
		}
	}

	/**
	 * The INNER JOIN drops rooms that have no TChatRoomTUser rows. Ordering by room id keeps each
	 * room's rows adjacent, which ChatSummaryMapper depends on to merge them.
	 */
	private static final String selectRoomsSql
			= String.format("SELECT %s,%s,%s,%s,%s FROM %s INNER JOIN %s ON %s=%s ORDER BY %s",
			chatRoomTable.chatId.qualifiedName,
			chatRoomTable.chatGuid.qualifiedName,
			chatRoomTable.lastRead.qualifiedName,
			chatRoomUserTable.userUidColumn.qualifiedName,
			chatRoomUserTable.markerColumn.qualifiedName,
			chatRoomTable.getAliasDeclaration(),
			chatRoomUserTable.getAliasDeclaration(),
			chatRoomTable.idColumn.qualifiedName,
			chatRoomUserTable.chatIdColumn.qualifiedName,
			chatRoomTable.idColumn.qualifiedName);

	/**
	 * The three placeholders, in order: state, localParams, then the room id in the WHERE clause.
	 */
	private static final String updateRoomTypeSql
			= String.format("UPDATE %s SET %s,%s WHERE %s",
			chatRoomTable.getTableName(),
			chatRoomTable.state.toWhereClause(),
			chatRoomTable.localParams.toWhereClause(),
			chatRoomTable.idColumn.toWhereClause());

	private static class ChatRoomTypeUpdater<T extends ChatRoomInfo> extends StatementBinder<T> {
		@Override
		public void bindStatement(T chatRoomInfo, SQLiteStatement statement) {
			// getFlags goes to state and getThumbnail to localParams, matching ChatRoomWriter and
			// ChatRoomMapper.
			statement.bindLong(1, chatRoomInfo.getFlags());
			statement.bindString(2, chatRoomInfo.getThumbnail());
			statement.bindLong(3, chatRoomInfo.getId());
		}

		@Override
		public String getInsertSql() {
			return updateRoomTypeSql;
		}
	}

	/**
	 * Despite the name, the filter is on the chat id column, not the row id. getMessageByKey binds
	 * its string key here.
	 */
	private static final String selectRoomByIdSql
			= String.format("SELECT %s,%s,%s,%s,%s FROM %s LEFT JOIN %s ON %s=%s WHERE %s=? ORDER BY %s",
			chatRoomTable.getColumnNameList(),
			chatRoomUserTable.userIdColumn.qualifiedName,
			chatRoomUserTable.userUidColumn.qualifiedName,
			chatRoomUserTable.lastViewColumn.qualifiedName,
			chatRoomUserTable.contentFlagsColumn.qualifiedName,
			chatRoomTable.getAliasDeclaration(),
			chatRoomUserTable.getAliasDeclaration(),
			chatRoomTable.idColumn.qualifiedName,
			chatRoomUserTable.chatIdColumn.qualifiedName,
			chatRoomTable.chatId.qualifiedName,
			chatRoomTable.idColumn.qualifiedName);

	/**
	 * Despite the name, the filter is on the room's row id. getMessage binds its integer argument
	 * here.
	 */
	private static final String selectRoomsByUserSql
			= String.format("SELECT %s,%s,%s,%s,%s FROM %s LEFT JOIN %s ON %s=%s WHERE %s=? ORDER BY %s",
			chatRoomTable.getColumnNameList(),
			chatRoomUserTable.userIdColumn.qualifiedName,
			chatRoomUserTable.userUidColumn.qualifiedName,
			chatRoomUserTable.lastViewColumn.qualifiedName,
			chatRoomUserTable.contentFlagsColumn.qualifiedName,
			chatRoomTable.getAliasDeclaration(),
			chatRoomUserTable.getAliasDeclaration(),
			chatRoomTable.idColumn.qualifiedName,
			chatRoomUserTable.chatIdColumn.qualifiedName,
			chatRoomTable.idColumn.qualifiedName,
			chatRoomTable.idColumn.qualifiedName);

	/**
	 * Used by getAll. With no WHERE clause, a room with three linked rows appears in three result
	 * rows.
	 */
	private static final String selectAllRoomsSql
			= String.format("SELECT %s,%s,%s,%s,%s FROM %s LEFT JOIN %s ON %s=%s",
			chatRoomTable.getColumnNameList(),
			chatRoomUserTable.userIdColumn.qualifiedName,
			chatRoomUserTable.userUidColumn.qualifiedName,
			chatRoomUserTable.lastViewColumn.qualifiedName,
			chatRoomUserTable.contentFlagsColumn.qualifiedName,
			chatRoomTable.getAliasDeclaration(),
			chatRoomUserTable.getAliasDeclaration(),
			chatRoomTable.idColumn.qualifiedName,
			chatRoomUserTable.chatIdColumn.qualifiedName);

	/**
	 * Filters on TChatRoomTUser.user_uid, so only rooms with a matching linked row are returned.
	 * findByText binds its text here.
	 */
	private static final String selectRoomsByUserIdSql
			= String.format("SELECT %s,%s,%s,%s,%s FROM %s LEFT JOIN %s ON %s=%s WHERE %s=? ORDER BY %s",
			chatRoomTable.getColumnNameList(),
			chatRoomUserTable.userIdColumn.qualifiedName,
			chatRoomUserTable.userUidColumn.qualifiedName,
			chatRoomUserTable.lastViewColumn.qualifiedName,
			chatRoomUserTable.contentFlagsColumn.qualifiedName,
			chatRoomTable.getAliasDeclaration(),
			chatRoomUserTable.getAliasDeclaration(),
			chatRoomTable.idColumn.qualifiedName,
			chatRoomUserTable.chatIdColumn.qualifiedName,
			chatRoomUserTable.userUidColumn.qualifiedName,
			chatRoomTable.idColumn.qualifiedName);

	/**
	 * Binds user_uid first and the room's type column second, the same order getByUserAndId passes
	 * its two arguments.
	 */
	private static final String selectRoomsByUserAndIdSql
			= String.format("SELECT %s,%s,%s,%s,%s FROM %s LEFT JOIN %s ON %s=%s WHERE %s=? AND %s=? ORDER BY %s",
			chatRoomTable.getColumnNameList(),
			chatRoomUserTable.userIdColumn.qualifiedName,
			chatRoomUserTable.userUidColumn.qualifiedName,
			chatRoomUserTable.lastViewColumn.qualifiedName,
			chatRoomUserTable.contentFlagsColumn.qualifiedName,
			chatRoomTable.getAliasDeclaration(),
			chatRoomUserTable.getAliasDeclaration(),
			chatRoomTable.idColumn.qualifiedName,
			chatRoomUserTable.chatIdColumn.qualifiedName,
			chatRoomUserTable.userUidColumn.qualifiedName,
			chatRoomTable.type.qualifiedName,
			chatRoomTable.idColumn.qualifiedName);
}
