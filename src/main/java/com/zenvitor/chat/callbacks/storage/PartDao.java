/*
 * Storage contract for ChatMessage2 parts, shaped like ItemDao. It provides a full listing,
 * String-keyed and SparseArray range reads, a single lookup by uid, bulk inserts, and single or
 * bulk deletes that may throw DBaseException.
 */
package com.zenvitor.chat.callbacks.storage;

import android.util.SparseArray;

import com.zenvitor.android.common.exceptions.DBaseException;
import com.zenvitor.chat.conversation.ChatEntry;
import com.zenvitor.chat.message.ChatMessage2;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface PartDao {

	List<ChatMessage2> getAll();

	/**
	 * Returns the min-to-max range keyed by String; getSparseRange returns a range keyed by int.
	 */
	Map<String, ChatMessage2> getRange(int min, int max);

	void delete(int uid) throws DBaseException;

	<T extends ChatMessage2> void insertAll(Iterable<T> chatContacts) throws DBaseException;

	<T extends ChatMessage2> void insertParts(Collection<T> parts) throws DBaseException;

	SparseArray<ChatMessage2> getSparseRange(int start, int end);

	/**
	 * Returns a ChatEntry rather than a ChatMessage2, like ItemDao.getPart.
	 */
	ChatEntry getPart(int uid);

	void deleteParts(Collection<Integer> listIds) throws DBaseException;
}
