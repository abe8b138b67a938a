/*
 * Wraps a lesson's JSON record and pairs it with the ChatMessage it came from. Each JSON-backed
 * value is cached in a field that stays null until its getter first reads the key, and each setter
 * writes both the field and the JSON, so the getter returns a set value without reading the JSON
 * again. Date, ordinal, count, url and message live only in fields and are never written to the
 * JSON. The second half gives the lesson screens other names that forward to the same getters and
 * setters, so several names share one key.
 */
package com.zenvitor.chat.lesson;

import com.zenvitor.android.common.json.JsonUtils;
import com.zenvitor.android.common.json.JsonWrapper;
import com.zenvitor.android.common.json.JsonWrapper.MapArrayBuilder;
import com.zenvitor.chat.api_client.ApiLogger;
import com.zenvitor.chat.message.ChatMessage;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatRecord extends JsonWrapper {
	private ChatMessage message;
	private Date date;
	private int ordinal;
	private int count;
	/**
	 * A null cache means the key has not been read yet; once read or set, the getter no longer
	 * consults the JSON.
	 */
	private Integer mode;
	private String pbName;
	private String lng;
	private Integer schedule;
	private String levelName;
	private Integer levelId;
	private List<Integer> phraseIds;
	private Map<String, List<String>> phNames;
	private Map<String, String> usersLng;
	private Integer pbId;
	private Integer userRole;
	private Integer deviceMode;
	private String pbIcon;
	private String pbIcon2x;
	private String url;
	
	public ChatRecord(String json) {
		super(json);
	}
	
	public ChatRecord(){
	}
	
	/**
	 * Hands the message's title to the parent constructor as the JSON text, the same path
	 * ChatRecord(String) takes, then copies date, ordinal, count and url from the message into
	 * fields.
	 */
	public ChatRecord(ChatMessage message) {
		super(message.getTitle());
		this.date = message.getDate();
		this.ordinal = message.getOrdinal();
		this.count = message.getCount();
		this.url = message.getUrl();
		this.message = message;
	}
	
	public ChatMessage getMessage() {
		return message;
	}
	
	public int getMode() {
		// A missing "lmode" gives 0 here, whereas getSchedule, getLevelId, getPbId and getUserRole
		// use getInt with no default.
		if (mode == null)
			mode = getIntOr("lmode", 0);
		return mode;
	}
	
	public void setMode(int value) {
		mode = value;
		putInt("lmode", value);
	}
	
	public String getPbName() {
		// If the key yields null the cache stays null, so the JSON is read again on the next call.
		if (pbName == null)
			pbName = getString("pbname");
		return pbName;
	}
	
	public void setPbName(String value) {
		pbName = value;
		putObject("pbname", pbName);
	}
	
	public String getLng() {
		if (lng == null) 
			lng = getString("lng");
		return lng;
	}
	
	public void setLng(String value) {
		lng = value; 
		putObject("lng", value);
	}

	public int getSchedule() {
		if (schedule == null)
			schedule = getInt("schedule");
		return schedule;
	}
	
	public void setSchedule(int value) {
		schedule = value;
		putInt("schedule", value);
	}
	
	public String getLevelName() {
		if (levelName == null)
			levelName = getString("lvlname");
		return levelName;
	}
	
	public void setLevelName(String value) {
		levelName = value;
		putObject("lvlname", value);
	
	}
	
	public int getLevelId() {
		if (levelId == null)
			levelId = getInt("lvlid");
		return levelId;
	}
	
	public void setLevelId(int value) {
		levelId = value;
		putInt("lvlid", value);
	}
	
	public List<Integer> getPhraseIds() {
		if (phraseIds == null)
			phraseIds = JsonUtils.toIntegerList(parseJsonArray("phrases"));	
		return phraseIds;
	}
	
	public void setPhraseIds(List<Integer> phraseIds) {
		this.phraseIds = phraseIds;
		// The caller's list becomes the cache, so later edits to it show through getPhraseIds but
		// not in the JSON; a null list throws NullPointerException in the loop below.
		JSONArray jphrases = new JSONArray();
		for (Integer id : phraseIds)
			jphrases.put(id);
		putObject("phrases", jphrases);
	}
	
	public Map<String, List<String>> getPhNames() {
		if (phNames == null)
			phNames = JsonUtils.toMapOfArrays(parseJsonObject("ph_names"), new MapArrayBuilder<String, List<String>>() {
				
				@Override
				public Map<String, List<String>> create() {
					return new HashMap<>();
				}
				
				@Override
				public void fill(Map<String, List<String>> map, String key, JSONArray jlist) {
					map.put(key, JsonUtils.toStringList(jlist));
				}
			});
		return phNames;
	}
	
	public void setPhNames(Map<String, List<String>> value) {
		phNames = value;
		JSONObject jobj = new JSONObject();
		for (Map.Entry<String, List<String>> entry : phNames.entrySet()) {
			List<String> svalues = entry.getValue();
			JSONArray jarr = new JSONArray();
			for (String svalue : svalues)
				jarr.put(svalue);
			// A put that throws is logged and that key is left out, while the remaining entries
			// are still written.
			try {
				jobj.put(entry.getKey(), jarr);
			} catch (Exception e) {
				ApiLogger.logError(e);
			}
		}
		putObject("ph_names", jobj);
	}
	
	public void setUsersLng(Map<String, String> value) {
		usersLng = value;
		// The map is cached as given, while a new JSONObject built from it is stored under
		// "users_lng".
		putObject("users_lng", new JSONObject(value));
	}
	
	public Map<String, String> getUsersLng() {
		if (usersLng == null) 
			usersLng = JsonUtils.toStringMap(parseJsonObject("users_lng"));
		
		return usersLng;
	}
	
	public int getPbId() {
		if (pbId == null)
			pbId = getInt("pbid");
		return pbId;
	}
	
	public void setPbId(int value) {
		pbId = value;
		putInt("pbid", value);
	}
	
	public int getUserRole() {
		if (userRole == null)
			userRole = getInt("urole");
		return userRole;
	}
	
	public void setUserRole(int value) {
		userRole = value;
		putInt("urole", value);
	}

	/**
	 * Stored only into the field and "devmd"; nothing in this class reads either back.
	 */
	public void setDeviceMode(Integer role) {
		this.deviceMode = role;
		putObject("devmd", role);
	}
	
	public String getPbIcon() {
		if (pbIcon == null)
			pbIcon = getString("pb_icon");
		return pbIcon;
	}
	
	public void setPbIcon(String pbIcon) {
		this.pbIcon = pbIcon;
		putObject("pb_icon", pbIcon);
	}
	
	public String getPbIcon2x() {
		if (pbIcon2x == null)
			pbIcon2x = getString("pb_icon2x");
		return pbIcon2x;
		
	}

	public void setPbIcon2x(String pb_icon2x) {
		pbIcon2x = pb_icon2x;
		putObject("pb_icon2x", pb_icon2x);
	} 
	
	public String getUrl() {
		// Falls back to the message's url; a record built from a JSON string has no message until
		// setMessage is called, so until then this returns null.
		if (url == null && message != null)
			url = message.getUrl();
		return url;
	}

	public Date getDate() {
		return date;
	}

	public int getOrdinal() {
		return ordinal;
	}
	
	/**
	 * Ordinal and count are kept in fields only, so a record rebuilt from its JSON text starts
	 * without them.
	 */
	public void setOrdinal(int value) {
		ordinal = value;
	}

	public int getCount() {
		return count;
	}
	
	public void setCount(int value) {
		count = value;
	}
	
	public void setMessage(ChatMessage message) {
		this.message = message;
	}

	// The names the lesson screens use for the fields above.

	public String getOwnerId() {
		return getUrl();
	}

	public Date getStartDate() {
		return getDate();
	}

	/** The message number of the lesson message; later ones are newer. */
	public int getSequence() {
		return getCount();
	}

	/**
	 * Invite id and sequence share the count field, so setInviteId changes what getSequence
	 * returns.
	 */
	public int getInviteId() {
		return getCount();
	}

	public void setInviteId(int value) {
		setCount(value);
	}

	public String getLanguage() {
		return getLng();
	}

	/**
	 * setLanguage and setLocale both write "lng", the key getName, getText and getSearchLanguage
	 * read back.
	 */
	public void setLanguage(String value) {
		setLng(value);
	}

	public void setLocale(String value) {
		setLng(value);
	}

	public String getSearchLanguage() {
		return getLng();
	}

	public String getText() {
		return getLng();
	}

	/** The lesson's language code (lng): its readers look it up in the language directory and send it as "lng". */
	public String getName() {
		return getLng();
	}

	/**
	 * setTitle and setBookName both write "pbname", which getLessonKey prefers.
	 */
	public void setTitle(String value) {
		setPbName(value);
	}

	public void setBookName(String value) {
		setPbName(value);
	}

	public void setIcon(String value) {
		setPbIcon(value);
	}

	public void setIcon2x(String value) {
		setPbIcon2x(value);
	}

	public int getPhraseBookId() {
		return getPbId();
	}

	public int getLessonType() {
		return getPbId();
	}

	/**
	 * Product id and book id both go to "pbid", which getPhraseBookId and getLessonType read back.
	 */
	public void setProductId(int value) {
		setPbId(value);
	}

	public void setBookId(int value) {
		setPbId(value);
	}

	public int getLessonId() {
		return getLevelId();
	}

	public void setLessonId(int value) {
		setLevelId(value);
	}

	/**
	 * setPhraseId writes the level id "lvlid", the same key as setLessonId.
	 */
	public void setPhraseId(int value) {
		setLevelId(value);
	}

	public void setLevel(String value) {
		setLevelName(value);
	}

	public void setLessonNumber(String value) {
		setLevelName(value);
	}

	/**
	 * Stores the number as text so getLevel can parse it back: 3 becomes "3" and reads as 3.
	 */
	public void setLessonNumber(int value) {
		setLevelName(String.valueOf(value));
	}

	/** The lesson number kept as the level name; 0 when it is not a number. */
	public int getLevel() {
		// Integer.parseInt throws NumberFormatException on null as well as on text such as "A1",
		// so a missing level name also gives 0.
		try {
			return Integer.parseInt(getLevelName());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public void setScheduleMode(int value) {
		setSchedule(value);
	}

	/** The lesson mode: 1 learn together, 2 one teaches the other. */
	public int getParticipantRole() {
		return getMode();
	}

	public int getFirstIndex() {
		return getMode();
	}

	public int getLastIndex() {
		return getMode();
	}

	/** The sender's role in the lesson: 1 student, 2 teacher. */
	public int getRole() {
		return getUserRole();
	}

	public void setRole(int value) {
		setUserRole(value);
	}

	/**
	 * setSubMode writes "urole", the same key getRole reads.
	 */
	public void setSubMode(int value) {
		setUserRole(value);
	}

	public List<Integer> getEntries() {
		return getPhraseIds();
	}

	public void setPhrases(List<Integer> value) {
		setPhraseIds(value);
	}

	/**
	 * This overload takes phrase names, not ids, and writes "ph_names"; the List<Integer> overload
	 * writes "phrases".
	 */
	public void setPhrases(Map<String, List<String>> value) {
		setPhNames(value);
	}

	public Map<String, List<String>> getPhraseNames() {
		return getPhNames();
	}

	public void setPhraseNames(Map<String, List<String>> value) {
		setPhNames(value);
	}

	public void setTranslations(Map<String, List<String>> value) {
		setPhNames(value);
	}

	public Map<String, String> getUserLanguages() {
		return getUsersLng();
	}

	public void setUserLanguages(Map<String, String> value) {
		setUsersLng(value);
	}

	public void setLanguageNames(Map<String, String> value) {
		setUsersLng(value);
	}

	/** Each user's language, by user id. */
	public Map<String, String> getLocales() {
		return getUsersLng();
	}

	/**
	 * Routes to setDeviceMode, so the value lands under "devmd".
	 */
	public void setInstallationProtocol(int value) {
		setDeviceMode(value);
	}

	/** The phrase book locale, under the key PhraseBookItem writes it. */
	public String getPhraseBookLocale() {
		// Unlike the cached getters, this reads the JSON on every call.
		return getString("pb_locale");
	}

	public void setPhraseBookLocale(String value) {
		putObject("pb_locale", value);
	}

	/** The lesson's start, under the key LessonEntry reads it. */
	public void setStartTime(String value) {
		// This and the setters below write keys that have no field or getter in this class:
		// "stime" as a string, "duration" and "etime" as longs.
		putObject("stime", value);
	}

	public void setDuration(long value) {
		putLong("duration", value);
	}

	/** The lesson's end in ms, beside "stime". */
	public void setEndTime(long value) {
		putLong("etime", value);
	}

	/** The invite's kind as text (PhraseBookItem.getInviteType). */
	public void setInviteText(String value) {
		putObject("invite_type", value);
	}

	public void setComment(String value) {
		putObject("comment", value);
	}

	/** The lesson's name, which the notification texts show: the book's name, else the level's. */
	public String getLessonKey() {
		String name = getPbName();
		// An empty book name counts as missing: with "pbname" empty and "lvlname" "5", the result
		// is "5".
		return name == null || name.isEmpty() ? getLevelName() : name;
	}
}
