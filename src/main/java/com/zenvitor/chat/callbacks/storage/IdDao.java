/*
 * Deletes stored entries by one int id or by a list of ids; both calls may throw DBaseException.
 */
package com.zenvitor.chat.callbacks.storage;

import com.zenvitor.android.common.exceptions.DBaseException;

import java.util.List;

public interface IdDao {
	void deleteId(int id) throws DBaseException;

	void deleteIds(List<Integer> ids) throws DBaseException;
}
