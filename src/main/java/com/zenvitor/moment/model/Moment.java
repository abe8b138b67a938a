/*
 * One moment (post) kept as a wrapped JSON object with short keys such as "tp", "st", "crdate" and
 * "lvl". Each getter reads its key once and caches it in a nullable field, and each setter writes
 * the field and the JSON together. Nested parts are wrapped on first access: likes ("dynamic") as
 * LikeInfo and content ("data") as MomentContent. copyFrom clears the caches and merges another
 * moment's JSON so that later reads see the merged values. copyBase and copyWithTid build small
 * moments holding only identity and state fields.
 */
package com.zenvitor.moment.model;

import java.text.ParseException;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.json.JsonUtils;
import com.zenvitor.android.common.json.JsonWrapper;
import com.zenvitor.android.common.logging.AppLog;
import com.zenvitor.moment.MomentDateUtils;
import com.zenvitor.moment.contract.ExtendedMoment;
import com.zenvitor.moment.contract.ExtendedMomentRecord;
import com.zenvitor.moment.contract.MomentRecord;

public class Moment extends JsonWrapper implements ExtendedMoment, MomentRecord, ExtendedMomentRecord 
{
	private String id;
	private String uid;
	private Integer type;
	private Integer contentType;
	private Integer state;
	private Date createDate;
	private Date updateDate;
	private Date date;
	private String lng;
	private List<String> categories;
	private MomentContent data;
	private String guid;
	private String tid; 
	private Long ttp;
	private Place geodata;
	private JSONArray askLanguages;
	private List<String> tags;
	private Integer level;
	private Integer mode;
	private AttachmentMap metadata;
	private LikeInfo dynamic;
	private int suspend = 0;
	private int info = 0;
	
	public Moment()
	{
		super(new JSONObject());
	}
	
	public Moment(JSONObject json)
	{
		super(json);
	}
	
	public void setSuspend(int suspend)
	{
		this.suspend = suspend;
		putInt("susp", this.suspend);
	}
	
	public void setInfo(int info)
	{
		putInt("info", info);
	}
	
	@Override
	public int compareTo(String another)
	{
		// The argument is compared with the id.
		return compareId(another);
	}
	
	public int compareId(String another)
	{
		// Compares the id as text, so "10" sorts before "9".
		return getKey().compareTo(another);
	}
	
	public int getLevel()
	{
		// A missing "lvl" counts as 0 and is cached.
		if (level == null)
			level = getIntOr("lvl", 0);
		return level;
	}
	
	public void setLevel(Integer level)	{
		this.level = level;
		putObject("lvl", this.level);
	}
	
	@Override
	public String getLabel()
	{
		if (id == null)
			id = getString("id");
		return id;
	}
	
	@Override
	public String getDisplayName()
	{
		if (uid == null)
			uid = getString("uid");
		return uid;
	}
	
	@Override
	public int getMomentType()
	{
		if (type == null)
			type = getInt("tp");
		return type;
	}
	
	public int getContentType()
	{
		if (contentType == null)
			contentType = getInt("ctp");
		return contentType;
	}
	
	@Override
	public int getCount()
	{
		// "st" is a bit set that isRemoved tests and addState extends; a missing key counts as 0.
		if (state == null)
			state = getIntOr("st", 0);
		return state;
	}
	
	@Override
	public Date getDate()
	{
		// A date that fails to parse is logged and null is returned; the cache stays null, so
		// every later call parses again.
		if (createDate == null)
			try { createDate = MomentDateUtils.parseDate(getString("crdate")); } catch (ParseException e) { AppLog.logError(e); }
		return createDate;
	}
	
	private String getUpdate()
	{
		return getString("update");
	}
	
	@Override
	public String getPlaceId()
	{
		if (lng == null)
			lng = getString("lng");
		return lng;
	}
	
	@Override
	public Collection<String> getTags()
	{
		// Always returns null; the category and tag lists come from getTagList ("cats") and
		// getMediaList ("tags").
		return null;
	}

	@Override
	public List<String> getTagList()
	{
		if (categories == null)
			categories = JsonUtils.toStringList(getJsonArray("cats"));
		return categories;
	}
	
	@Override
	public LikeInfo getViewInfo()
	{
		if (dynamic == null)
			dynamic = has("dynamic") ?  new LikeInfo(parseJsonObject("dynamic")) : LikeInfo.createEmpty();
			
		return dynamic;
	}
	
	@Override
	public MomentContent getLocation()
	{
		if (data == null)
			data = has("data") ? new MomentContent(parseJsonObject("data")) : MomentContent.create();

		return data;
	}
	
	public String getGuid()
	{
		if (guid == null)
			guid = getString("guid");
		return guid;
	}
	
	@Override
	public String getAddressText()
	{
		if (tid == null)
			tid = getString("tid");
		return tid;
	}
	
	public long getTtp()
	{
		if (ttp == null)
			ttp = getLongOr("ttp", 0);
		return ttp;
	}
	
	public void setTid(String tid)
	{
		this.tid = tid;
		putObject("tid", tid);
	}
	
	public void setTtp(long ttp)
	{
		this.ttp = ttp;
		putLong("ttp", ttp);
	}
	
	public JSONObject toIdUpdateJson()
	{
		// Builds just the id and "update" pair; if a put fails, the error is logged and the partly
		// filled object is returned.
		JSONObject json = new JSONObject();
		try {
			json.put("id", getLabel());
			json.put("update", getUpdate());
		} catch (Exception e) {
			AppLog.logError(e);
		}
		return json;
	}
	
	@Override
	public AttachmentMap getGeo()
	{
		if (metadata == null)
			metadata = new AttachmentMap();
		return metadata;
	}

	@Override
	public void setPriority(int priorityId)
	{
		// Calling it twice with the same id takes the like back off, as LikeInfo.toggleLike shows.
		getViewInfo().toggleLike(priorityId);
	}
	
	public void setUid(String uid)
	{
		// An empty uid is ignored, so the previous value stays in both the cache and the JSON.
		if (!StringUtils.isEmpty((CharSequence) uid))
		{
			this.uid = uid;
			putObject("uid", uid);
		}
	}
	
	public void setType(int type)
	{
		this.type = type;
		putInt("tp", type);
	}
	
	public void setContentType(int contentType)
	{
		this.contentType = contentType;
		putInt("ctp", contentType);
	}
	
	/** State bit 2 marks a deleted moment (MomentTasks.sendFeedItem sets it). */
	public boolean isRemoved()
	{
		// Example: st 3 (binary 11) counts as removed, st 1 does not.
		return (getCount() & 2) != 0;
	}

	public boolean isDeleted()
	{
		return isRemoved();
	}

	public void addState(int state)
	{
		// Only ORs bits in and never clears one; e.g. st 1 followed by addState(2) stores 3.
		this.state = getCount() | state;
		putObject("st", this.state);
	}
	
	public void setLng(String lng)
	{
		this.lng = lng;
		putObject("lng", lng);
	}
	
	public void setCategories(List<String> categories)
	{
		try {
			this.categories = categories;
			putObject("cats", new JSONArray(this.categories));
		} catch (Exception e) {
			AppLog.logError(e);
		}
	}
	
	@Override
	public void setExtraInfo(MomentContent data)
	{
		this.data = data;
		// data must not be null, because its JSON is read at once.
		putObject("data", this.data.toJObject());
	}
	
	public void setGuid(String guid)
	{
		this.guid = guid;
		putObject("guid", this.guid);
	}
	
	public void setAskLanguages(JSONArray value)
	{
		askLanguages = value;
		putObject("asklng", askLanguages);
	}
	
	@Override
	public List<String> getMediaList()
	{
		if (tags == null)
			tags = JsonUtils.toStringList(getJsonArray("tags"));
		return tags;
	}
	
	public void setTagList(List<String> tags)
	{
		try {
			this.tags = tags;
			putObject("tags", new JSONArray(this.tags));
		} catch (Exception e) {
			AppLog.logError(e);
		}
	}
	
	public void setPlace(Place value)
	{
		if (value != null)
		{
			geodata = value;
			putObject("geodata", geodata.toJObject());
		}
	}
	
	public void setMode(int mode)
	{
		this.mode = mode;
		putInt("mode", this.mode);
	}
	
	@Override
	public JSONObject toJObject()
	{
		return super.toJObject();
	}
	
	/**
	 * Synchronized so the reset and the merge happen together for other synchronized callers. The
	 * metadata cache is not reset and keeps its earlier value.
	 */
	public synchronized void copyFrom(Moment momentData)
	{
		// A null source leaves this moment unchanged.
		if (momentData != null)
		{
			//Nullify
			id = null;
			uid = null;
			type = null;
			contentType = null;
			// Reset to null so that the merged "st" is read again; addState ORs onto getCount().
			state = null;
			createDate = null;
			updateDate = null;
			date = null;
			lng = null;
			categories = null;
			data = null;
			guid = null;
			dynamic = null;
			level = null;
			tid = null;
			ttp = null;
			tags = null;
			mode = null;
			
			try {
				// The merge runs after the resets, so every reset getter reads the merged JSON on
				// its next call.
				mergeJson(momentData.toJObject());
			} catch (Exception e) {
				AppLog.logError(e);
			}
		}
	}

	public JSONObject toJsonWithData()
	{
		JSONObject result = toJObject();
		try {
			// The content goes in as its string form under "data" rather than as a nested JSON
			// object.
			result.put("data", getLocation().toString());
		} catch (Exception e) {
			AppLog.logError(e);
		}
		
		return result;
	}
	
	//Only needed fields
	public Moment copyWithTid()
	{
		Moment another = copyBase();
		// Adds the thread id and ttp on top of the base copy, reading them through the caching
		// getters.
		another.putObject("tid", getAddressText());
		another.putLong("ttp", getTtp());
		return another;
	}
	
	public Moment copyBase()
	{
		Moment another = new Moment();
		try {
			// A non-numeric id makes Long.valueOf throw; the error is logged and the copy then
			// holds none of the four fields, because this is the first put.
			another.putObject("id", Long.valueOf(getKey()));
			another.putObject("guid", getGuid());
			another.putObject("uid", getDisplayName());
			another.putInt("st", getCount());
		} catch (Exception e) {
			AppLog.logError(e);
		}
		
		return another;
	}
	
	@Override
	public String getKey()
	{
		return getLabel();
	}
	
	public Moment replaceWith(Moment momentData)
	{
		// Returns this so that callers can chain after the merge.
		copyFrom(momentData);
		return this;
	}

	@Override
	public String getCreationDate()
	{
		return getGuid();
	}
	
}
