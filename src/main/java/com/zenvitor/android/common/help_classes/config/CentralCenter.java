package com.zenvitor.android.common.help_classes.config;

/**
 * One central server region: its display name, base URL and numeric id.
 */
public class CentralCenter {
	private final String name;
	private final String url;
	private final int id;

	public CentralCenter(String name, String url, int id) {
		this.name = name;
		this.url = url;
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public int getId() {
		return id;
	}
}
