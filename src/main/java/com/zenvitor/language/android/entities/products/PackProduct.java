/*
 * Holds one downloadable pack as a ContentItem, built from a JSON object and turned back into JSON
 * by toString. The constructor sends every JSON key through a setter, and the ContentItem getters
 * return those fields under the interface's own names, so most getters return a field with a
 * different name. toJson reads the values back through the same getters, so changing a getter also
 * changes what is written under its JSON key.
 */
package com.zenvitor.language.android.entities.products;

import com.zenvitor.android.common.content.text.ContentItem;
import com.zenvitor.android.common.installation.InstallInfo;
import com.zenvitor.android.common.installation.Installation;
import com.zenvitor.language.android.help_classes.AppLogger;

import org.json.JSONObject;

public class PackProduct implements ContentItem {
	/**
	 * Starts with InstallInfo.NONE and has no setter in this class, so every getInstallation call
	 * returns this same instance.
	 */
	private Installation installation = new Installation(InstallInfo.NONE);
	
	private int id;
	private String productId;
	private String title;
	private String description;
	private int version;
	private String iconUrl;
	private String fileUrl;
	private int state;
	private long size;
	private int type;
	private String data;
	private int sortKey;
	
	public PackProduct() {
		
	}
	
	/**
	 * Missing string keys become empty strings and missing numbers become 0 through optString,
	 * optInt and optLong. Two keys have other defaults: SortKey defaults to 1 and Id defaults to
	 * -1.
	 */
	public PackProduct(JSONObject jo) {
		setProductId(jo.optString("ProductId"));
		setTitle(jo.optString("Title"));
		setDescription(jo.optString("Description"));
		setVersion2(jo.optInt("Version"));
		setIconUrl(jo.optString("RelativeIconUrl"));
		setFileUrl(jo.optString("RelativeFileUrl"));
		setSize(jo.optLong("Size"));
		setSortKey(jo.optInt("SortKey", 1));
		setState(jo.optInt("State", 0));
		setType(jo.optInt("Type", 0));
		setData(jo.optString("Data", ""));
		// setVersion writes the id field, so this line stores the JSON Id (or -1) as the value
		// getId returns; the Version key went to the version field through setVersion2 above.
		setVersion(jo.optInt("Id", -1));
	}
	
	@Override
	public int getId() {
		return id;
	}

	@Override
	public void setVersion(int version) {
		this.id = version;
	}

	/**
	 * The ContentItem title here is the product id; the pack's own title is served by getSubtitle.
	 */
	@Override
	public String getTitle() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}
	
	@Override
	public String getSubtitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public int getCount() {
		return version;
	}

	public void setVersion2(int version) {
		this.version = version;
	}

	@Override
	public String getAudioTag() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	@Override
	public String getContent() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	@Override
	public int getLevel() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	@Override
	public long getTimestamp() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	@Override
	public int getFlags() {
		return type;
	}
	
	public void setType(int type) {
		this.type = type;
	}

	@Override
	public String getPath() {
		return data;
	}
	
	public void setData(String data) {
		this.data = data;
	}

	@Override
	public int getOrder() {
		return sortKey;
	}

	public void setSortKey(int sortKey) {
		this.sortKey = sortKey;
	}

	@Override
	public Installation getInstallation() {
		return installation;
	}
	
	private String toJson() {
		try
		{
			JSONObject jo = new JSONObject();			
			jo.put("ProductId", getTitle());			
			jo.put("Title", getSubtitle());
			jo.put("Description", getDescription());			
			jo.put("Version", getCount());
			jo.put("RelativeIconUrl", getAudioTag());
			jo.put("RelativeFileUrl", getContent());
			jo.put("Size", getTimestamp());
			jo.put("State", getLevel());
			jo.put("Type", getFlags());
			jo.put("Data", getPath());
			jo.put("Id", getId());
			return jo.toString();
		}
		catch (Exception e) {
			AppLogger.logThrowable(e);
		}
		return "";
	}
	
	@Override
	public String toString() {
		return toJson();
	}
}
