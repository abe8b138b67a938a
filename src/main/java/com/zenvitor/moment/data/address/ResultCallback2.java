/*
 * Receives outcomes: a result code with post id, counter and owner, an error code with a message,
 * or attribute items to show.
 */
package com.zenvitor.moment.data.address;

import com.zenvitor.moment.model.Attributes;

import java.util.List;

public interface ResultCallback2 {
	void onResultCode(String postID, int counter, String owner);
	void onError(int code, String message);
	void showItems(List<Attributes> items);
}
