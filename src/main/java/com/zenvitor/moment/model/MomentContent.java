/*
 * Content of a moment: text, messages, images, videos, audios, a geo address, style and progress
 * info. Each is read on first use from a short JSON key ("txt", "msgs", "imgs", "videos",
 * "audios", "geo", "style", "lngInfo") and cached. The list getters pass the JSON array to
 * JsonUtils.toList with a ListFactory that wraps each element, and fall back to an empty list when
 * the key is absent. Moment wraps its "data" object in this class.
 */
package com.zenvitor.moment.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.zenvitor.android.common.json.JsonUtils;
import com.zenvitor.android.common.json.JsonWrapper;
import com.zenvitor.moment.contract.info.ProgressTracker;
import com.zenvitor.moment.model.info.PostData;

public class MomentContent extends JsonWrapper
{
	private String text;
	private List<JSONObject> messages;
	private List<PhotoItem> images;
	private List<VideoItem> videos;
	private GeoAddress geo;
	private List<Audio> audios;
	private Integer style;
	private PostData lngInfo;
	/**
	 * flags exists only in memory and is never read from or written to the JSON.
	 */
	private int flags;
	private String userName;
	
	MomentContent(JSONObject json)
	{
		super(json);
	}
	
	public static MomentContent create()
	{
		return new MomentContent(new JSONObject());
	}
	
	public MomentContent setGeo(GeoAddress value)
	{
		geo = value;
		// value must not be null, because its JSON is read at once.
		putObject("geo", geo.toJObject());
		return this;
	}
	
	public MomentContent setText(String value)
	{
		text = value;
		putObject("txt", value);
		return this;
	}
	
	public MomentContent setImages(List<PhotoItem> value)
	{
		// A null or empty list writes nothing, so an earlier "imgs" array stays. The images cache
		// is not touched here, so a list getImages already returned is still what it returns.
		if (value != null && value.size() > 0)
		{
			JSONArray items = new JSONArray();
			for (PhotoItem item : value)
				items.put(item.toJObject());
				
			putObject("imgs", items);
		}
		return this;
	}
	
	public MomentContent setVideos(List<VideoItem> value)
	{
		if (value != null && value.size() > 0)
		{
			JSONArray items = new JSONArray();
			for (VideoItem item : value)
				items.put(item.toJObject());
				
			putObject("videos", items);
		}
		return this;
	}

	public void setUserName(String userName)
	{
		this.userName = userName;
		putObject("uname", this.userName);
	}

	public MomentContent setMessages(JSONArray value)
	{
		putObject("msgs", value);
		return this;
	}

	public void setDinfo()
	{
		// New device defaults are built on every call.
		putObject("dinfo", new MomentDefaults().toJObject());
	}

	public MomentContent setAudios(List<Audio> value)
	{
		// Unlike setImages, an empty list is written as an empty array and replaces any earlier
		// one; a null list throws when it is iterated.
		JSONArray items = new JSONArray();
		for (Audio item : value)
			items.put(item.toJObject());
			
		putObject("audios", items);
		return this;
	}

	public MomentContent setMusers(List<String> mUserNames)
	{
		JSONArray items = new JSONArray();
		for (String mUserName : mUserNames)
			items.put(mUserName);

		putObject("musers", items);
		return this;
	}

	/**
	 * The place of the post; a post without one gives an empty place.
	 */
	public GeoAddress getPlace()
	{
		GeoAddress place = getGeo();
		// The fallback place is new on every call and is not stored, so changes made to it are not
		// kept.
		return place != null ? place : new GeoAddress();
	}

	public GeoAddress getGeo()
	{
		if (geo == null)
			geo = has("geo") ? new GeoAddress(parseJsonObject("geo")) : null;
		return geo;
	}
	
	public List<JSONObject> getMessages()
	{
		if (messages == null)
		{
			if (has("msgs"))
				messages = JsonUtils.toList(parseJsonArray("msgs"), new ListFactory<JSONObject>() {
					@Override
					public JSONObject build(String key, JSONObject jsonObject)
					{
						// Messages stay as raw JSON objects, and the key argument is ignored.
						return jsonObject;
					}

					@Override
					public List<JSONObject> create()
					{
						return new ArrayList<JSONObject>();
					}
				});
			else
				messages = new ArrayList<JSONObject>();		
		}
		return messages;
	}
	
	public List<Audio> getAudios()
	{
		if (audios == null)
		{
			if (has("audios"))
				audios = JsonUtils.toList(parseJsonArray("audios"), new ListFactory<Audio>() {
					@Override
					public Audio build(String key, JSONObject jsonObject)
					{
						return new Audio(jsonObject);
					}

					@Override
					public List<Audio> create()
					{
						return new ArrayList<Audio>();
					}
				});
			else
				audios = new ArrayList<Audio>();		
		}
		return audios;
	}
	
	public List<PhotoItem> getImages()
	{
		if (images == null)
		{
			if (has("imgs"))
				images = JsonUtils.toList(parseJsonArray("imgs"), new ListFactory<PhotoItem>() {
					@Override
					public PhotoItem build(String key, JSONObject jsonObject)
					{
						return new PhotoItem(jsonObject);
					}

					@Override
					public List<PhotoItem> create()
					{
						return new ArrayList<PhotoItem>();
					}
				});
			else
				images = new ArrayList<PhotoItem>();		
		}
		return images;
	}
	
	public List<VideoItem> getVideos()
	{
		if (videos == null)
		{
			if (has("videos"))
				videos = JsonUtils.toList(parseJsonArray("videos"), new ListFactory<VideoItem>() {
					@Override
					public VideoItem build(String key, JSONObject jsonObject)
					{
						return new VideoItem(jsonObject);
					}

					@Override
					public List<VideoItem> create()
					{
						return new ArrayList<VideoItem>();
					}
				});
			else
				videos = new ArrayList<VideoItem>();		
		}
		return videos;
	}
	
	public String getText()
	{
		if (text == null)
			text = getString("txt");
		return text;
	}
	
	public Integer getStyle()
	{
		if (style == null)
			style = getIntOr("style", 0);
		return style;
	}
	
	public int getFlags()
	{
		return flags;
	}
	
	public void setFlags(int flags)
	{
		this.flags = flags;
	}
	
	public ProgressTracker getLngInfo()
	{
		if (lngInfo == null)
			lngInfo = new PostData(parseJsonObject("lngInfo"));
		
		return lngInfo;
	}
	
	/** The progress part of the content, as the views read it: getLngInfo. */
	public ProgressTracker getViewInfo()
	{
		return getLngInfo();
	}
	
	public void setLngInfo(PostData value)
	{
		lngInfo = value;
		// The PostData object itself is stored, not its toJObject() form as setGeo stores for the
		// address.
		putObject("lngInfo", lngInfo);
	}
	
}
