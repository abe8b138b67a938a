/*
 * Image reference with URL, pixel size and sort order that converts to and from JSON and copies
 * itself field by field.
 */
package com.zenvitor.language.android.help_classes;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageInfo {
	private String url = "";
	private int width;
	private int height;
	private int sort;
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Returns a fresh copy without calling super.clone.
		return copy();
	}
	
	public ImageInfo() {
		
	}
	
	public ImageInfo(String url, int width, int height, int sort) {
		this.url = url;
		this.width = width;
		this.height = height;
		this.sort = sort;
	}
	
	public JSONObject toJson() throws JSONException {
		JSONObject data = new JSONObject();
		data.put("url", url);
		// Width and height go under the short keys w and h, which fromJson reads back.
		data.put("w", width);
		data.put("h", height);
		data.put("sort", sort);
		return data;
	}
	
	public static ImageInfo fromJson(JSONObject data) {
		ImageInfo info = new ImageInfo();
		// Missing keys give an empty URL and zero numbers rather than an error.
		info.url = data.optString("url");
		info.width = data.optInt("w");
		info.height = data.optInt("h");
		info.sort = data.optInt("sort");
		return info;
	}

	public String getUrl() {
		return url;
	}
	public int getWidth() {
		return width;
	}
	public int getHeight() {
		return height;
	}
	
	public ImageInfo copy() {
		ImageInfo info = new ImageInfo();
		info.height = this.height;
		info.width = this.width;
		info.url = this.url;
		info.sort = this.sort;
		return info;
	}

	public String getPath() {
		return getUrl();
	}
}
