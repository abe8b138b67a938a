/*
 * Points at another item through a JSON object holding id, type, user id, owner user name and
 * level. The uid and objectUserName getters read the JSON once and cache the value, and the
 * setters write both the cache and the JSON.
 */
package com.zenvitor.moment.model;

import org.json.JSONObject;

import com.zenvitor.android.common.json.JsonWrapper;

public class ObjectRef extends JsonWrapper
{
	private Long id;
	private Integer type;
	private String uid;
	private String objectUserName;

	/**
	 * Gets its backing JSON from JsonWrapper's no-argument constructor, whereas Moment and Audio
	 * pass a new JSONObject.
	 */
	public ObjectRef()
	{
	}
	
	public ObjectRef(JSONObject json)
	{
		super(json);
	}
	
	public void setId(long id)
	{
		this.id = id;
		// The id is stored as a boxed Long through putObject, not through putLong.
		putObject("id", this.id);
	}
	
	public void setType(int type)
	{
		this.type = type;
		putInt("type", this.type);
	}

	public String getUid()
	{
		if (uid == null)
			uid = getString("uid");
		return uid;
	}

	public void setUid(String uid)
	{
		this.uid = uid;
		putObject("uid", this.uid);
	}

	public String getObjectUserName()
	{
		if (objectUserName == null)
			objectUserName = getString("objectUserName");
		return objectUserName;
	}

	public void setObjectUserName(String objectUserName)
	{
		this.objectUserName = objectUserName;
		putObject("objectUserName", this.objectUserName);
	}

	/**
	 * The depth of the referenced item, as Moment keeps it ("lvl"): 0 for a post, 1 for a comment.
	 */
	public void setLevel(int level)
	{
		putInt("lvl", level);
	}
	
}
