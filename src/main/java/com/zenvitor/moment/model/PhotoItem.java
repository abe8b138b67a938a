/*
 * One image of a post, kept as JSON under "fi_url" and "fi_size". getImageUrl and getTagName
 * simply forward to getUrl and getTag. The MomentInfo methods return fixed values: title
 * "usermedia", no subtitle, level 1 and rank 0.
 */
package com.zenvitor.moment.model;

import org.json.JSONObject;

import com.zenvitor.android.common.json.JsonWrapper;
import com.zenvitor.moment.contract.MomentInfo;

public class PhotoItem extends JsonWrapper implements MomentInfo
{
	private String url;
	private String size;
	/**
	 * tag is kept only in memory and not in the JSON, so an item rebuilt from JSON, as
	 * MomentContent.getImages does, has a null tag.
	 */
	private String tag;
	
	public PhotoItem()
	{
	}
	
	public PhotoItem(JSONObject json)
	{
		super(json);
	}
	
	@Override
	public String getTitle()
	{
		return "usermedia";
	}

	@Override
	public String getSubtitle()
	{
		return null;
	}
	
	public String getImageUrl()
	{
		return getUrl();
	}
	
	public String getTagName()
	{
		return getTag();
	}
	
	@Override
	public int getLevel()
	{
		return 1;
	}
	
	@Override
	public int getRank()
	{
		return 0;
	}
	
	public String getUrl()
	{
		if (url == null)
			url = getString("fi_url");
		return url;
	}
	
	public String getSize()
	{
		if (size == null)
			size = getString("fi_size");
		return size;
	}
	
	public PhotoItem setUrl(String value)
	{
		url = value;
		putObject("fi_url", value);
		return this;
	}
	
	public PhotoItem setSize(String value)
	{
		size = value;
		putObject("fi_size", size);
		return this;
	}

	public String getTag()
	{
		return tag;
	}

	public void setTag(String tag)
	{
		this.tag = tag;
	}
	
}
