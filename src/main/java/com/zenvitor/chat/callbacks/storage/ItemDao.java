/*
 * Storage contract for ChatMessage items and ChatEntry parts. It covers lookups by id, index or
 * range, bulk inserts, and single or bulk deletes. Every write method declares DBaseException,
 * while the read methods declare none.
 */
package com.zenvitor.chat.callbacks.storage;

import android.util.SparseArray;

import com.zenvitor.android.common.exceptions.DBaseException;
import com.zenvitor.chat.conversation.ChatEntry;
import com.zenvitor.chat.message.ChatMessage;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface ItemDao {

	/**
	 * The arguments are max first and then the message id, the reverse of getItemAt, which takes
	 * the message uid first.
	 */
	ChatMessage getItem(int max, int messageId);

	List<ChatMessage> getAll();

	void delete(int uid) throws DBaseException;

	<T extends ChatMessage> void insertAll(Iterable<T> items) throws DBaseException;

	<T extends ChatEntry> void insertItems(Collection<T> items) throws DBaseException;

	ChatEntry getPart(int uid);

	/**
	 * Returns the range keyed by String; getSparseItems returns a range keyed by int in a
	 * SparseArray.
	 */
	Map<String, ChatMessage> getItemMap(int start, int count);

	void deleteItems(Collection<Integer> keysToDelete) throws DBaseException;

	SparseArray<ChatMessage> getSparseItems(int start, int end);

	ChatMessage getItemAt(int messageUid, int index);
}
