/*
 * Mutable record for one cached entry: id, numeric type, title, content and creation time. The id
 * is exposed through Identifiable.getId.
 */
package com.zenvitor.language.android.cache;

import com.zenvitor.android.common.dao.Identifiable;

public class CacheItem implements Identifiable {

	private int itemId;
	private int type;
	private String title;
	private String content;
	/**
	 * Milliseconds since the epoch; the two-argument constructor stamps the current time.
	 */
	private long timestamp;

	/**
	 * Leaves the numbers at 0 and the strings null.
	 */
	public CacheItem() {
	}

	public CacheItem(int id, int type, String title, String content, long timestamp) {
		this.itemId = id;
		this.type = type;
		this.title = title;
		this.content = content;
		this.timestamp = timestamp;
	}

	/**
	 * Example: new CacheItem("t", "c") has getId() == -1 and type 0 until setItemId or setType is
	 * called.
	 */
	public CacheItem(String title, String content) {
		this(-1, 0, title, content, System.currentTimeMillis());
	}

	@Override
	public int getId() {
		return itemId;
	}

	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
