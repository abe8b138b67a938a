/*
 * Server query description built through one of four constructors, each filling a different subset
 * of type, count, key, name, tags, fields and extras; anything not passed stays null or 0.
 * Encrypted and compressed are chainable options, and the join methods flatten the arrays into
 * comma-separated strings.
 */
package com.zenvitor.android.common.servers.query;

import android.text.TextUtils;

import java.util.List;

public class ServerQuery {

	private int type;
	private int count;
	private String name;
	private String key;
	private String[] tags;
	private String[] fields;
	private String[] extras;

	private boolean encrypted;
	private boolean compressed;

	public ServerQuery(int type, String name) {
		this.type = type;
		this.name = name;
		// Tags start as an empty array, so joinTags returns "" for a query built this way.
		this.tags = new String[0];
	}

	public ServerQuery(int type, int count, String name, String[] tags) {
		this.type = type;
		this.count = count;
		this.name = name;
		this.tags = tags;
	}

	public ServerQuery(int type, String key, String name, String[] tags) {
		this.type = type;
		this.key = key;
		this.name = name;
		this.tags = tags;
	}

	public ServerQuery(String[] fields, String[] extras, String[] tags) {
		this.fields = fields;
		this.extras = extras;
		this.tags = tags;
	}

	public String joinTags(){
		// Null gives ""; otherwise the elements are joined with commas, e.g. {"a","b"} gives
		// "a,b".
		return tags != null ?  TextUtils.join(",", tags) : "";
	}
	
	public boolean isCompressed() {
		return compressed;
	}

	public ServerQuery setCompressed(boolean compressed) {
		this.compressed = compressed;
		return this;
	}

	public boolean isEncrypted() {
		return encrypted;
	}

	public ServerQuery setEncrypted(boolean encrypted) {
		this.encrypted = encrypted;
		return this;
	}

	public int getType() {
		return type;
	}

	public int getCount() {
		return count;
	}

	public String getName() {
		return name;
	}

	public String getKey() {
		return key;
	}

	public ServerQuery setTags(List<String> tagsArray) {
		// Copies the list into a new array; the list must not be null.
		tags = tagsArray.toArray(new String[tagsArray.size()]);
		return this;
	}

	public String joinFields() {
		return fields != null ? TextUtils.join(",", fields) : "";
	}

	public String joinExtras() {
		return extras != null ? TextUtils.join(",", extras) : "";
	}
}
