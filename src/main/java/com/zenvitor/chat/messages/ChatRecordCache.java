/*
 * Caches one room's stored messages and records, keyed by guid, with sets of their message ids, so
 * saveChat can tell updated rows from new ones. Each kind is loaded lazily, at most once per
 * instance.
 */
package com.zenvitor.chat.messages;

import android.util.SparseIntArray;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.chat.callbacks.ChatHost;
import com.zenvitor.chat.callbacks.storage.DaoProvider;
import com.zenvitor.chat.callbacks.storage.ItemDao;
import com.zenvitor.chat.callbacks.storage.PartDao;
import com.zenvitor.chat.message.ChatMessage;
import com.zenvitor.chat.message.ChatMessage2;

import java.util.Map;

class ChatRecordCache {

	private ChatHost dataSource;
	private Map<String, ChatMessage> messageCache = null;
	private SparseIntArray messageIds = null;
	private final int chatId;
	private final int ownerId;
	/**
	 * Static, so each new instance replaces the DAOs that all instances use.
	 */
	private static PartDao memberStore = null;
	private static ItemDao messageStore = null;
	private Map<String, ChatMessage2> recordCache = null;
	private SparseIntArray recordIds = null;
	
	ChatRecordCache(int chatId, int ownerId, ChatHost dataSource) {
		this.chatId = chatId;
		this.ownerId = ownerId;
		this.dataSource = dataSource;

		memberStore = getDatabase().getContactDao();
		messageStore = getDatabase().getItemDao();
	}

	protected ChatHost getDataSource() {
		return dataSource;
	}
	protected DaoProvider getDatabase() {
		return getDataSource().getDbCallbacks();
	}

	boolean hasRecord(int id) {
		loadRecords();
		// Ids are marked with 1 and SparseIntArray returns 0 for a missing key; an empty store
		// leaves recordIds null, which also answers false.
		return recordIds != null && recordIds.get(id) > 0 ? true : false;
	}
	
	public ChatMessage2 getRecord(String guid) {
		if (StringUtils.isEmpty(guid))
			return null;

		loadRecords();
		return recordCache.get(guid);
	}
	
	/**
	 * Loads once per instance; the id set is built from each record's getCount, the same value
	 * hasRecord is asked about.
	 */
	private void loadRecords() {
		if (recordCache == null) {
			recordCache = memberStore.getRange(chatId, ownerId);
			if (recordCache.size() > 0) {
				recordIds = new SparseIntArray();
				for (ChatMessage2 record : recordCache.values())
					recordIds.put(record.getCount(), 1);
			}
		}
	}
	
	private void loadMessages() {
		if (messageCache == null) {
			// Loading is skipped once messageCache is set, even if it came back empty.
			messageCache = messageStore.getItemMap(chatId, ownerId);
			if (messageCache.size() > 0) {
				messageIds = new SparseIntArray();
				for (ChatMessage message : messageCache.values())
					messageIds.put(message.getCount(), 1);
			}
		}
	}

	public boolean hasMessageId(int p_id) {
		loadMessages();
		return messageIds != null && messageIds.get(p_id) > 0 ? true : false;
	}

	public ChatMessage getMessage(String guid) {
		if (StringUtils.isEmpty(guid))
			return null;

		loadMessages();
		return messageCache.get(guid);
	}
}
