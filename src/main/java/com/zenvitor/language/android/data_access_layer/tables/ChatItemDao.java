/*
 * Reads and writes chat messages in the TMessage table, optionally left-joined with decor rows of
 * the same chat whose parentId equals the message's messageId. Every row becomes a ChatMessage
 * through one MessageBuilder, which returns the provider's cached ChatMessage for that row id when
 * there is one, and otherwise builds and caches a new one. Joined reads wrap that message in a
 * ConversationItem and hand the decor columns to ChatItemMapper. Writes run through executeBatch
 * with one binder per statement: insertAll inserts or ignores each row, then sends each message
 * that has a positive id through the update binder.
 */
package com.zenvitor.language.android.data_access_layer.tables;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.SparseArray;

import com.zenvitor.android.common.database.DatabaseLocation;
import com.zenvitor.android.common.database.StatementBinder;
import com.zenvitor.android.common.dao.BaseMapper;
import com.zenvitor.android.common.dao.Converter;
import com.zenvitor.android.common.dao.RowMapper;
import com.zenvitor.android.common.exceptions.DBaseException;
import com.zenvitor.chat.message.ChatMessage;
import com.zenvitor.chat.message.ChatMessage2;
import com.zenvitor.chat.conversation.ChatEntry;
import com.zenvitor.chat.conversation.Flags;
import com.zenvitor.chat.callbacks.storage.IdDao;
import com.zenvitor.chat.callbacks.storage.ItemDao;
import com.zenvitor.language.android.data_access_layer.cache.ChatMessageCache;
import com.zenvitor.language.android.data_access_layer.schema.ChatTable;
import com.zenvitor.language.android.data_access_layer.schema.DecorTable;
import com.zenvitor.language.android.data_access_layer.schema.MessageTable;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.servers.chat.ConversationItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Serves the chat library's item, conversation and id store interfaces over one table, so their
 * save, delete and lookup calls all reach the same rows and the same cache.
 */
public class ChatItemDao extends SqlDao implements ItemDao, ConversationDao, IdDao {

	/**
	 * Two handles on TMessage with aliases tm and tm2. The subqueries in getMessagesSince and
	 * getItemsAfter read through tm2, so their qualified names don't clash with the outer query's
	 * tm columns.
	 */
	private final static MessageTable messageTable = MessageTable.create("TMessage", "tm");
	private final static MessageTable messageTable2 = MessageTable.create("TMessage", "tm2");
	private final static ChatTable chatRoomTable = ChatTable.create("TChatRoom", "tch");
	/**
	 * Decor columns are numbered from messageTable.getColumnCount() on, right after the message
	 * columns. Every joined select here lists the message columns first so that the cursor
	 * positions match these numbers.
	 */
	private final static DecorTable decorTable = DecorTable.create(MessageDecorDao.table.getTableName(), "td", messageTable.getColumnCount());

	/**
	 * Selects the rows of one chat whose messageNumber is 0 or below, or lies in [from, to]
	 * inclusive, each joined to its decor rows and sorted oldest first. For from 10 and to 20 it
	 * keeps numbers 0, 10, 15 and 20 but not 21. The inner select is aliased tm, the alias
	 * messageTable uses, so the outer qualified names still resolve. strftime puts the date text
	 * into one fixed format before sorting; a date it can't parse gives NULL, which SQLite sorts
	 * first.
	 */
	private static final String selectInRangeSql =
			String.format("SELECT %s,%s FROM (SELECT %s FROM %s WHERE %s=CAST( ? AS INTEGER) AND (%s <= 0 OR %s BETWEEN CAST( ? AS INTEGER) AND CAST( ? AS INTEGER))) tm LEFT JOIN %s ON %s=%s AND %s=%s ORDER BY strftime(%s, %s) ASC",
					messageTable.getColumnNameList(),
					decorTable.getColumnNameList(),
					messageTable.getColumnNameList(),
					messageTable.getAliasDeclaration(),
					messageTable.chatId.qualifiedName,
					messageTable.messageNumber.qualifiedName,
					messageTable.messageNumber.qualifiedName,
					decorTable.getAliasDeclaration(),
					messageTable.messageId.qualifiedName,
					decorTable.parentId.qualifiedName,
					messageTable.chatId.qualifiedName,
					decorTable.chatId.qualifiedName,
					"'%Y-%m-%d %H:%M:%f'",
					messageTable.date.qualifiedName);

	/**
	 * Works like selectInRangeSql, but the upper bound is the larger of toNumber and the
	 * messageNumber of the chat's highest-id row whose type1 equals the given type. With from 10,
	 * to 20 and that row numbered 35, the range becomes 10..35. If no row has that type, the
	 * subquery is NULL and SQLite's multi-argument MAX returns NULL, so only rows numbered 0 or
	 * below pass.
	 */
	private static final String selectInRangeUntilSql =
			String.format("SELECT %s,%s FROM (SELECT %s FROM %s WHERE %s=CAST( ? AS INTEGER) AND (%s <= 0 OR %s BETWEEN CAST( ? AS INTEGER) AND MAX((SELECT %s FROM %s WHERE %s=? AND %s=? ORDER BY %s DESC LIMIT 1 OFFSET 0), CAST( ? AS INTEGER)))) tm LEFT JOIN %s ON %s=%s AND %s=%s ORDER BY strftime(%s, %s) ASC",
					messageTable.getColumnNameList(),
					decorTable.getColumnNameList(),
					messageTable.getColumnNameList(),
					messageTable.getAliasDeclaration(),
					messageTable.chatId.qualifiedName,
					messageTable.messageNumber.qualifiedName,
					messageTable.messageNumber.qualifiedName,
					messageTable.messageNumber.name,
					messageTable.getTableName(),
					messageTable.chatId.name,
					messageTable.type1.name,
					messageTable.idColumn.name,
					decorTable.getAliasDeclaration(),
					messageTable.messageId.qualifiedName,
					decorTable.parentId.qualifiedName,
					messageTable.chatId.qualifiedName,
					decorTable.chatId.qualifiedName,
					"'%Y-%m-%d %H:%M:%f'",
					messageTable.date.qualifiedName);

	/**
	 * Used by getAll: rows whose messageId is at most the first argument and whose state column
	 * equals the second.
	 */
	private static final String selectBeforeSql =
			String.format("SELECT %s FROM %s WHERE %s<=? AND %s=?",
					messageTable,
					messageTable.getTableName(),
					messageTable.messageId,
					messageTable.state);

	private static final String updateFlagsSql =
			String.format("UPDATE %1$s SET %2$s=%2$s|? WHERE %3$s=?",
					messageTable.getTableName(),
					messageTable.state,
					messageTable.idColumn);
	
	/**
	 * Looks a row up by its row id (idColumn), the same value MessageBuilder uses for its cache
	 * lookup.
	 */
	private static final String selectByIdSql =
			String.format("SELECT %s FROM %s WHERE %s=?",
					messageTable,
					messageTable.getTableName(),
					messageTable.idColumn);

	/**
	 * Looks a row up by chat plus the messageId column, not by row id.
	 */
	private static final String selectByChatAndIdSql =
			String.format("SELECT %s FROM %s WHERE  %s=? AND %s=?",
					messageTable,
					messageTable.getTableName(),
					messageTable.chatId,
					messageTable.messageId);
	
	/**
	 * Filters on messageId >= ? within a chat; the date column plays no part.
	 */
	private static final String selectSinceDateSql = 
			String.format("SELECT %s FROM %s WHERE  %s=? AND %s >= ?",
				messageTable,
				messageTable.getTableName(),
				messageTable.chatId,
				messageTable.messageId);

	/**
	 * Like selectSinceDateSql, but it also keeps rows whose messageId is 0 or below. With sinceId
	 * 50 it returns messageIds 50 and up, plus every row at 0 or below.
	 */
	private static final String selectSinceOrUntimedSql =
			String.format("SELECT %s FROM %s WHERE  %s=? AND (%s >= ? OR %s <= 0)",
					messageTable,
					messageTable.getTableName(),
					messageTable.chatId,
					messageTable.messageId,
					messageTable.messageId);

	/**
	 * Matches the messageNumber column, so getItemAt's position is a stored messageNumber, not an
	 * offset into the chat.
	 */
	private static final String selectByChatAndTypeSql =
			String.format("SELECT %s FROM %s WHERE  %s=? AND %s=?",
					messageTable,
					messageTable.getTableName(),
					messageTable.chatId,
					messageTable.messageNumber);

	/**
	 * Reads one message by row id within a chat, together with its decor rows; several decor rows
	 * give one cursor line each.
	 */
	private static final String selectJoinedByIdSql =
			String.format("SELECT %s,%s FROM %s LEFT JOIN %s ON %s=%s AND %s=%s WHERE %s=? AND %s=?",
					messageTable.getColumnNameList(),
					decorTable.getColumnNameList(),
					messageTable.getAliasDeclaration(),
					decorTable.getAliasDeclaration(),
					messageTable.messageId.qualifiedName,
					decorTable.parentId.qualifiedName,
					messageTable.chatId.qualifiedName,
					decorTable.chatId.qualifiedName,
					messageTable.idColumn.qualifiedName,
					messageTable.chatId.qualifiedName);


	/**
	 * Used by every plain read and wrapped by ItemRowMapper for joined ones. It holds the
	 * provider's cache, so every read fills the same cache that getMessage checks.
	 */
	private MessageBuilder builder;
	private ProfileSession session;

	@Override
	public ChatEntry getPart(int id) {
		return getMessage(id);
	}

	private ProfileSession getProfileSession() {
		return session;
	}

	/**
	 * The messages read so far, kept by id; "clear caches" empties it.
	 */
	public ChatMessageCache getCache() {
		return getProvider().getCacheHandle();
	}
	
	@Override
	protected TableBase getTable() {
		return messageTable;
	}
	
	public ChatMessage getMessage(int itemId) {
		return getMessage(itemId, false);
	}
	
	/**
	 * ignoreCache skips only this first lookup. The builder still returns the cached instance when
	 * the row id is cached, so a message is built from the row only when it is not cached.
	 */
	public ChatMessage getMessage(int itemId, boolean ignoreCache) {
		ChatMessage message = ignoreCache ? null : getCache().get(itemId);
		return message != null ? message : 
			(ChatMessage) queryFirst(selectByIdSql, 
					new String[] { String.valueOf(itemId) },
					builder,
					null);
	}
	
	public ConversationItem getConversationItem(int itemId, int chatId) {
		// Joined read: ItemRowMapper builds the message, MessageRowMapper reads the decor columns
		// with the provider's chat room cache, and ChatItemMapper combines the two.
		return queryFirst(selectJoinedByIdSql, toStringArray(itemId, chatId),
				new ChatItemMapper(new ItemRowMapper(builder),
								   new MessageDecorDao.MessageRowMapper(decorTable, getProvider().getChatRoomCache())),
				null);
	}

	@Override
	public ChatMessage getItem(int chatId, int itemId) {
		// Goes through the same builder path, so a cached instance comes back when the row's id is
		// already cached.
		return (ChatMessage) queryFirst(selectByChatAndIdSql,
				new String[] { String.valueOf(chatId), String.valueOf(itemId) },
				builder, null);
	}

	@Override
	public ChatMessage getItemAt(int chatId, int position) {
		return (ChatMessage) queryFirst(selectByChatAndTypeSql,
				new String[] { String.valueOf(chatId), String.valueOf(position) },
				builder, null);
	}

	@Override
	public Map<String, ChatMessage> getItemMap(int chatId, int sinceId) {
		// Keyed by getPreview, the value the binders store in the guid column. The
		// since-or-untimed filter also brings in rows whose messageId is 0 or below.
		return queryMap(selectSinceOrUntimedSql, new String[]{String.valueOf(chatId), String.valueOf(sinceId)},
				builder, new Converter<ChatMessage, String>() {
			@Override
			public String convert(ChatMessage message) {
				return message.getPreview();
			}
		});
	}

	public ChatItemDao(ProfileSession session) {
		// getCache goes through getProvider, so the builder can only be made once super has set up
		// the provider. The builder then shares that cache with getMessage.
		super(session.getDatabaseProvider());
		this.session = session;
		builder = new MessageBuilder(messageTable, getCache());
	}

	@Override
	public SparseArray<ChatMessage> getSparseItems(int chatId, int sinceId) {
		// Keyed by getCount, which buildMessage fills from the messageId column, the same column
		// the >= filter checks.
		return querySparseArray(selectSinceDateSql, new String[] { String.valueOf(chatId), String.valueOf(sinceId)},
				getSession(),
				builder, new Converter<ChatMessage, Integer>() {
			@Override
			public Integer convert(ChatMessage message) {
				return message.getCount();
			}
		});
	}

	public List<ConversationItem> getLatestItems(int chatId, int profileId) {
		// Returns the newest visible message of the chat that is not a SYSTEM message. SYSTEM
		// messages whose type2 and type3 are both 2 and whose userId is profileId still count.
		return findItems(chatId, profileId, Flags.SYSTEM);
	}

	/**
	 * excludedStates are written into the SQL text through joinIds rather than bound as arguments,
	 * so each distinct set gives a different statement.
	 */
	private List<ConversationItem> findItems(int chatId, int replierId, Integer... excludedStates) {
		// The inner query keeps rows of the chat whose hidden column equals the second argument
		// and whose type1 is outside excludedStates, or that are SYSTEM with type2=2, type3=2 and
		// userId equal to the third argument. It takes the newest of them by date, with LIMIT 1.
		// Only that message is then left-joined to its decor rows, so the cursor can still hold
		// several lines, one per decor row.
		String raw = String.format(Locale.US, "SELECT %s, %s FROM (SELECT %s FROM %s  WHERE %s=? AND %s=? AND (%s NOT IN(%s) OR (%s=%s AND %s=%s AND %s=%s AND %s=?)) ORDER BY strftime(%s, %s) DESC LIMIT 1) AS %s LEFT JOIN %s ON %s=%s AND %s=%s",
				messageTable.getColumnNameList(),
				decorTable.getColumnNameList(),
				messageTable.getColumnNameList(),
				messageTable.getAliasDeclaration(),
				messageTable.chatId.qualifiedName,
				messageTable.hidden.qualifiedName,
				messageTable.type1.qualifiedName,
				joinIds(excludedStates),
				messageTable.type1.qualifiedName,
				Flags.SYSTEM,
				messageTable.type2.qualifiedName,
				2,
				messageTable.type3.qualifiedName,
				2,
				messageTable.userId.qualifiedName,
				"'%Y-%m-%d %H:%M:%f'",
				messageTable.date.qualifiedName,
				messageTable.getAlias(),
				decorTable.getAliasDeclaration(),
				messageTable.messageId.qualifiedName,
				decorTable.parentId.qualifiedName,
				messageTable.chatId.qualifiedName,
				decorTable.chatId.qualifiedName);
		// Bound in placeholder order: the chat, hidden = 0, and replierId for the SYSTEM
		// exception.
		String[] args = toStringArray(chatId, 0, replierId);
		return queryList(raw, args, getSession(), new ChatItemMapper(new ItemRowMapper(builder),
				new MessageDecorDao.MessageRowMapper(decorTable, getProvider().getChatRoomCache())));
	}

	/**
	 * Returns the chat's messages from the newest game invite (ANCHOR) message onward, oldest first. With no
	 * ANCHOR the subquery is NULL and the list is empty.
	 */
	public List<ChatMessage> getMessagesSince(int chatId) {
		// The subquery picks the messageId of the newest invite by date. The outer filter keeps
		// messageIds at or above it, so the cut is by messageId while the output is sorted by
		// date.
		String raw = String.format(Locale.US, "SELECT %s FROM %s WHERE %s >= (SELECT %s FROM %s WHERE %s=? AND %s=? ORDER BY strftime(%s, %s) DESC LIMIT 1)AND %s=? ORDER BY strftime(%s, %s)",
				messageTable.getColumnNameList()
				, messageTable.getAliasDeclaration()
				, messageTable.messageId.qualifiedName
				, messageTable2.messageId.qualifiedName
				, messageTable2.getAliasDeclaration()
				, messageTable2.chatId
				, messageTable2.type1
				, "'%Y-%m-%d %H:%M:%f'"
				, messageTable2.date.qualifiedName
				, messageTable.chatId.qualifiedName
				, "'%Y-%m-%d %H:%M:%f'"
				, messageTable.date.qualifiedName);
		// Placeholder order: chat for the subquery, the invite type, then chat for the outer
		// filter.
		String[] args = toStringArray(chatId, Flags.TYPE_GAME_INVITE, chatId);
		return queryList(raw, args, getSession(), builder);
	}

	/**
	 * Same as getMessagesSince, but it starts at the newest lesson (MARKER) message whose type2 is 1, and
	 * decor rows are joined.
	 */
	public List<ConversationItem> getItemsAfter(int chatId) {
		// The decor join sits in the outer query, so each message in the result appears once per
		// decor row.
		String raw = String.format(Locale.US, "SELECT %s,%s FROM %s LEFT JOIN %s ON %s=%s AND %s=%s WHERE %s >= (SELECT %s FROM %s WHERE %s=? AND %s=? AND %s=? ORDER BY strftime(%s, %s) DESC LIMIT 1)AND %s=? ORDER BY strftime(%s, %s)",
				messageTable.getColumnNameList()
				, decorTable.getColumnNameList()
				, messageTable.getAliasDeclaration()
				, decorTable.getAliasDeclaration()
				, messageTable.messageId.qualifiedName
				, decorTable.parentId.qualifiedName
				, messageTable.chatId.qualifiedName
				, decorTable.chatId.qualifiedName
				, messageTable.messageId.qualifiedName
				, messageTable2.messageId.qualifiedName
				, messageTable2.getAliasDeclaration()
				, messageTable2.chatId
				, messageTable2.type1
				, messageTable2.type2
				, "'%Y-%m-%d %H:%M:%f'"
				, messageTable2.date.qualifiedName
				, messageTable.chatId.qualifiedName
				, "'%Y-%m-%d %H:%M:%f'"
				, messageTable.date.qualifiedName);
		// Placeholder order: chat for the subquery, type1 = LESSON, type2 = 1, then chat for the
		// outer filter.
		String[] args = toStringArray(chatId, Flags.LESSON, 1, chatId);
		return queryList(raw, args, getSession(), new ChatItemMapper(new ItemRowMapper(builder),
				new MessageDecorDao.MessageRowMapper(decorTable, getProvider().getChatRoomCache())));
	}

	public List<ConversationItem> getMessagesInRange(int chatId, int fromNumber, int toNumber) {
		// Order matches selectInRangeSql's placeholders: chat, lower bound, upper bound.
		String[] args = toStringArray(chatId, fromNumber, toNumber);
		return queryList(selectInRangeSql, args, getSession(), new ChatItemMapper(new ItemRowMapper(builder),
				new MessageDecorDao.MessageRowMapper(decorTable, getProvider().getChatRoomCache())));
	}

	public List<ConversationItem> getMessagesInRangeUntil(int chatId, int fromNumber, int toNumber, int type) {
		// Order matches selectInRangeUntilSql: chat and lower bound for the outer filter, then
		// chat and type for the subquery, then toNumber as the smallest allowed upper bound.
		String[] args = toStringArray(chatId, fromNumber, chatId, type, toNumber);
		return queryList(selectInRangeUntilSql, args, getSession(), new ChatItemMapper(new ItemRowMapper(builder),
				new MessageDecorDao.MessageRowMapper(decorTable, getProvider().getChatRoomCache())));
	}

	public List<ConversationItem> getItemsByIds(int chatId, List<Integer> ids) {
		// The ids are written into the SQL text, so [4, 9] gives IN (4,9). Only chatId is bound,
		// so each distinct id list makes a new statement.
		String inClause = TextUtils.join(",", ids);
		String sql = selectByIdsSql(inClause);
		String[] args = toStringArray(chatId);
		return queryList(sql, args, getSession(), new ChatItemMapper(new ItemRowMapper(builder),
				new MessageDecorDao.MessageRowMapper(decorTable, getProvider().getChatRoomCache())));
	}

	@Override
	public List<ChatMessage> getAll() {
		// With 0 and 0 this returns the rows whose messageId is 0 or below and whose state is 0.
		String[] args = toStringArray(0, 0);
		return queryList(selectBeforeSql, args, getSession(), builder);
	}

	@Override
	public <T extends ChatMessage> void insertAll(Iterable<T> messages) throws DBaseException {
		// Uses INSERT OR IGNORE, so a row that clashes with an existing unique key is skipped and
		// onRowInserted leaves the item's id as it was.
		executeBatch(messages, new InsertBinder());

		// The messages are walked a second time below, so the Iterable must yield the same items
		// again; a one-shot iterable would skip the update pass.
		List<ChatMessage> messagesToResend = new ArrayList<>();
		for (T message  : messages)
			if (message.getId() > 0) {
				// The message is cached before the update, so buildMessage hands out this instance
				// from then on instead of building one from the row.
				getCache().cacheMessage(message);
				messagesToResend.add(message);
			}

		// Skipped when no message has a positive id after the insert pass.
		if (messagesToResend.size() > 0)
			insertItems(messagesToResend);

	}

	@Override
	public ConversationItem findConversation(int itemId, int chatId) {
		return getConversationItem(itemId, chatId);
	}

	@Override
	public void save(ChatMessage message) throws DBaseException {
		// A single-message save takes the full insertAll path, including the caching and the
		// update pass.
		insertItem(message);
	}

	public void insertItem(ChatMessage message) throws DBaseException {
		List<ChatMessage> items = new ArrayList<>(1);
		items.add(message);
		insertAll(items);
	}
	
	@Override
	public <T extends ChatEntry> void insertItems(Collection<T> items) throws DBaseException {
		// Rewrites every column of each item through getUpdateSql. Unlike insertAll, nothing here
		// touches the cache.
		executeBatch(items, new UpdateBinder());
	}

	@Override
	public void delete(int messageId) throws DBaseException {
		List<Integer> list = new ArrayList<>();
		list.add(messageId);
		deleteItems(list);
	}

	@Override
	public void deleteItems(Collection<Integer> items) throws DBaseException {
		executeBatch(items, new BaseCursorDao.DeleteByIntBinder(messageTable.getTableName()));
	}

	/**
	 * The chat library's id store: the same rows as delete and deleteItems.
	 */
	@Override
	public void deleteId(int id) throws DBaseException {
		delete(id);
	}

	@Override
	public void deleteIds(List<Integer> ids) throws DBaseException {
		deleteItems(ids);
	}

	private static String selectByIdsSql(String inClause) {
		// The unary plus on chatId is the SQLite way of keeping that term from using an index, so
		// the planner picks among the other terms; the comparison itself is unchanged.
		return String.format("SELECT %s,%s FROM %s LEFT JOIN %s ON %s=%s AND %s=%s WHERE +%s=CAST( ? AS INTEGER) AND %s IN (%s) ORDER BY strftime(%s, %s) ASC",
				messageTable.getColumnNameList(),
				decorTable.getColumnNameList(),
				messageTable.getAliasDeclaration(),
				decorTable.getAliasDeclaration(),
				messageTable.messageId.qualifiedName,
				decorTable.parentId.qualifiedName,
				messageTable.chatId.qualifiedName,
				decorTable.chatId.qualifiedName,
				messageTable.chatId.qualifiedName,
				messageTable.messageId.qualifiedName,
				inClause,
				"'%Y-%m-%d %H:%M:%f'",
				messageTable.date.qualifiedName);
	}

	/**
	 * Binds every column of an entry for getUpdateSql. Its column-to-getter pairs mirror
	 * InsertBinder's, and buildMessage reads the same columns back, so a column added to
	 * MessageTable needs a bind in both binders and a read in buildMessage.
	 */
	private static class UpdateBinder<T extends ChatEntry> extends StatementBinder<T> {

		@Override
		public String getInsertSql() {
			return messageTable.getUpdateSql();
	    }

	    @Override
	    public void bindStatement(T item, SQLiteStatement statement) {
	    	statement.bindLong(messageTable.messageId.index, item.getCount());
	    	statement.bindLong(messageTable.userId.index, item.getUnread());
	    	statement.bindLong(messageTable.chatId.index, item.getTypeCode());
	    	statement.bindString(messageTable.text.index, item.getText());
	    	statement.bindString(messageTable.data.index, item.getTitle());
	    	statement.bindLong(messageTable.type1.index, item.getRank());
	    	statement.bindLong(messageTable.type2.index, item.getOrder());
	    	statement.bindLong(messageTable.type3.index, item.getSize());
	    	statement.bindString(messageTable.date.index, item.getFormattedText());
	    	statement.bindLong(messageTable.state.index, item.getLimit());
	    	statement.bindLong(messageTable.role.index, item.getLevel());
	    	statement.bindString(messageTable.guid.index, item.getPreview());
	    	statement.bindLong(messageTable.status.index, item.getCounter());
	    	statement.bindLong(messageTable.messageNumber.index, item.getOrdinal());
			statement.bindLong(messageTable.version.index, item.getSpan());
			statement.bindLong(messageTable.hidden.index, item.getSortIndex());
			statement.bindLong(messageTable.getColumnCount(), item.getId());
			statement.bindString(messageTable.chatUid.index, item.getKey());
			statement.bindString(messageTable.userUid.index, item.getUrl());
			statement.bindString(messageTable.msgUid.index, item.getLabel());
			statement.bindLong(messageTable.getColumnCount(), item.getId());

		}

	}

	/**
	 * Binds the same column-to-getter pairs as UpdateBinder, but for getInsertOrIgnoreSql and with
	 * no id parameter; the row id comes back through onRowInserted instead.
	 */
	private static class InsertBinder<T extends ChatEntry> extends StatementBinder<T> {

		@Override
		public String getInsertSql() {
			return messageTable.getInsertOrIgnoreSql();
		}

		@Override
		public void bindStatement(T item, SQLiteStatement statement) {
			statement.bindLong(messageTable.messageId.index, item.getCount());
			statement.bindLong(messageTable.userId.index, item.getUnread());
			statement.bindLong(messageTable.chatId.index, item.getTypeCode());
			statement.bindString(messageTable.text.index, item.getText());
			statement.bindString(messageTable.data.index, item.getTitle());
			statement.bindLong(messageTable.type1.index, item.getRank());
			statement.bindLong(messageTable.type2.index, item.getOrder());
			statement.bindLong(messageTable.type3.index, item.getSize());
			statement.bindString(messageTable.date.index, item.getFormattedText());
			statement.bindLong(messageTable.state.index, item.getLimit());
			statement.bindLong(messageTable.role.index, item.getLevel());
			statement.bindString(messageTable.guid.index, item.getPreview());
			statement.bindLong(messageTable.status.index, item.getCounter());
			statement.bindLong(messageTable.messageNumber.index, item.getOrdinal());
			statement.bindLong(messageTable.version.index, item.getSpan());
			statement.bindLong(messageTable.hidden.index, item.getSortIndex());
			statement.bindString(messageTable.chatUid.index, item.getKey());
			statement.bindString(messageTable.userUid.index, item.getUrl());
			statement.bindString(messageTable.msgUid.index, item.getLabel());
		}

		/**
		 * Stores the row id produced by the insert on the item; an entry already stored (the
		 * insert ignored: -1) keeps its row id, so insertAll updates that row.
		 */
		@Override
		public void onRowInserted(T item, int id) {
			if (id > 0)
				item.setState(id);
		}
	}

	/**
	 * Turns a cursor row into a ChatMessage. It holds the shared cache, so every query path gets
	 * one instance per cached row id.
	 */
	private static class MessageBuilder extends BaseMapper {

		private MessageTable table;
		private ChatMessageCache cache;

		public MessageBuilder(MessageTable table, ChatMessageCache cache) {
			this.table = table;
			this.cache = cache;
		}

		@Override
		public Object fromCursor(Cursor cursor, DatabaseLocation info) {
			return buildMessage(cursor, info);
		}

		public ChatMessage buildMessage(Cursor cursor, DatabaseLocation info) {
			// The row id is read first because a cache hit skips the rest of the row: the returned
			// object is the cached one, not one built from this row's values.
			final int itemId = readInt(cursor, table.idColumn);
			ChatMessage message = cache.get(itemId);

			if (message == null) {
				// The guid column goes to the constructor; every other field is then set from its
				// own column.
				message = new ChatMessage(readString(cursor, table.guid));
				message.setState(itemId);
				message.setUnread(readInt(cursor, table.userId));
				message.setTypeCode(readInt(cursor, table.chatId));
				message.setDuration(readInt(cursor, table.type1));
				message.setSentState(readInt(cursor, table.type2));
				message.setReadState(readInt(cursor, table.type3));
				message.setFlags(readInt(cursor, table.state));
				message.setDateFromString(readString(cursor, table.date));
				message.setJson(readString(cursor, table.data));
				message.setCount(readInt(cursor, table.messageId));
				message.setText(readString(cursor, table.text));
				message.setServerId(readInt(cursor, table.role));
				message.setLimit(readInt(cursor, table.status));
				message.setPriority(readInt(cursor, table.messageNumber));
				message.setSequenceNumber(readInt(cursor, table.version));
				message.setSortIndex(readInt(cursor, table.hidden));
				message.setOwner(readString(cursor, table.userUid));
				message.setSubject(readString(cursor, table.chatUid));
				message.setHash(readString(cursor, table.msgUid));

				// Cached before it is returned, so later reads that find it in the cache get this
				// same object.
				cache.cacheMessage(message);
			}

			return message;
		}
	}

	/**
	 * Each row gives a new ConversationItem, even when the ChatMessage inside it is a cached
	 * instance shared with other reads.
	 */
	private static class ItemRowMapper implements RowMapper {

		private final MessageBuilder builder;

		public ItemRowMapper(MessageBuilder builder) {
			this.builder = builder;
		}

		@Override
		public Object fromCursor(Cursor cursor, DatabaseLocation info) {
			return buildEntity(cursor, info);
		}

		public ConversationItem buildEntity(Cursor cursor, DatabaseLocation info) {
			return new ConversationItem(builder.buildMessage(cursor, info));
		}
	}

	/**
	 * Combines entity rows with the ChatMessage2 rows from the decor mapper. matchesEntity reads
	 * the message row id at idColumn.index, which works because message columns come first in
	 * every joined select.
	 */
	private static class ChatItemMapper extends BaseCursorDao.EntityMapper<ConversationItem, ChatMessage2> {

		private ChatItemMapper(RowMapper<ConversationItem> entityRowMapper, RowMapper<ChatMessage2> itemMapper) {
			super(entityRowMapper, itemMapper);
		}

		@Override
		protected boolean matchesEntity(ConversationItem entity, Cursor cursor) {
			return entity.getId() != cursor.getInt(messageTable.idColumn.index);
		}
	}
}
