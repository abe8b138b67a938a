package com.zenvitor.chat.lesson;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.json.JsonUtils;
import com.zenvitor.android.common.json.JsonWrapper;
import com.zenvitor.android.common.json.JsonWrapper.MapArrayBuilder;
import com.zenvitor.chat.api_client.ApiLogger;
import com.zenvitor.chat.callbacks.tasks.ItemDescriptor;
import com.zenvitor.chat.message.ChatMessage;
import com.zenvitor.chat.util.DateUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LessonEntry extends JsonWrapper {
	private ChatMessage message;
	private ItemDescriptor descriptor;
	private Integer lesson;
	private Integer day;
	private String startTime;
	private boolean enabled;
	private List<Integer> phraseIds;
	private Set<Integer> phraseIdSet = new HashSet<>();
	private Long reminderMillis;
	private Map<String, List<String>> phNames;
	private Map<String, String> usersLng;
	private JsonPayloadBuilder lessonInfo;
	private int lessonMn;
	private int lessonId;
	
	/**
	 * Parses the descriptor's detail text; lessonMn is taken from the descriptor's kind, not from
	 * the JSON.
	 */
	public LessonEntry(ItemDescriptor json) throws JSONException {
		super(json.getDetail(false).toString());
		this.descriptor = json;
		this.message = json.getOwner();
		this.lessonMn = json.getKind();
	}
	
	public LessonEntry(JSONObject jobj) {
		super(jobj);
	}
	
	/**
	 * A missing "phrases" array gives an empty list, never null.
	 */
	public List<Integer> getPhraseIds() {
		if (phraseIds == null) {
			JSONArray jphrases = parseJsonArray("phrases");
			if (jphrases == null)
				phraseIds = new ArrayList<>();
			else
				phraseIds = JsonUtils.toIntegerList(jphrases);
		}
		return phraseIds;
	}
		
	public int getDay() {
		if (day == null)
			day = getIntOr("day", 1);
		return day;
	}
	
	public int getLesson() {
		if (lesson == null)
			lesson = getIntOr("lesson", 0);
		return lesson;
	}
	
	public String getStartTime() {
		if (startTime == null)
			startTime = getString("stime");
		return startTime;
	}
	
	public void setEnabled(boolean value) {
		enabled = value;
	}
	
	/**
	 * Returns 0 when "stime" is empty or missing or fails to parse; failures are logged.
	 */
	public long getStartMillis() {
		long ms = 0;
		try {
			String stime = getStartTime();
			if (!StringUtils.isEmpty((CharSequence) stime))
				ms = DateUtils2.parseStamp(stime).getTime();
		} catch (Exception e) {
			ApiLogger.logError(e);
		}
		
		return ms;
	}
	
	public Map<String, List<String>> getPhNames() {
		if (phNames == null) {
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
		}
		return phNames;
	}
	
	public Map<String, String> getUsersLng() {
		if (usersLng == null)
			usersLng = JsonUtils.toStringMap(parseJsonObject("users_lng"));
		return usersLng;
	}
	
	/**
	 * The stored value is scaled by 1000, e.g. 90 becomes 90000; a missing key gives 0.
	 */
	public long getReminderMillis() {
		if (reminderMillis == null)
			reminderMillis = getLongOr("reminder", 0L) * 1000L;
		return reminderMillis;
	}
	
	public JsonPayloadBuilder getLessonInfo() {
		if (lessonInfo == null)
			lessonInfo = new JsonPayloadBuilder(parseJsonObject("lesson_info"));
		return lessonInfo;
	}
	
	/**
	 * Writes this entry's day, defaulting to 1, over any "day" in the lesson info; a failed put is
	 * logged and the object is returned anyway.
	 */
	public JSONObject toLessonJson() {
		JSONObject res = getLessonInfo().toJObject();
		try {
			res.put("day", getDay());
		} catch (Exception e) {
			ApiLogger.logError(e);
		}
		return res;	
	} 
	
	public ChatMessage getMessage() {
		return message;
	}

	/**
	 * Keeps the field and the lesson info's "lsid" in step.
	 */
	public void setLessonId(int lessonId) {
		this.lessonId = lessonId;
		getLessonInfo().setLessonId(lessonId);
	}
	
	public int getLessonId() {
		return lessonId;
	}
	
	public int getLessonMn() {
		return lessonMn;
	}

	/**
	 * Keeps the field and the lesson info's "lsmn" in step.
	 */
	public void setLessonMn(int role) {
		this.lessonMn = role;
		getLessonInfo().setLessonMn(role);
	}

	public ItemDescriptor getDescriptor() {
		return descriptor;
	}

	// The names the lesson screens use for the fields above.

	private int count;

	/** The number of the lesson message, as ChatMessage.getCount. */
	public void setCount(int value) {
		count = value;
	}

	public int getMessageId() {
		return count;
	}

	public int getSequence() {
		return count;
	}

	/** The message's ordinal, kept as the lesson message number without writing "lsmn". */
	public void setOrdinal(int value) {
		lessonMn = value;
	}

	public void setActive(boolean value) {
		setEnabled(value);
	}

	public int getLessonNumber() {
		return getLesson();
	}

	public int getIndex() {
		return getLesson();
	}

	public int getChapterId() {
		return getDay();
	}

	public int getId() {
		return getLessonId();
	}

	/** The lesson's day, as the screens show it ("Day %d"); the lesson id (lsid) is another thing. */
	public int getCourseId() {
		return getDay();
	}

	public Map<String, String> getLanguageMap() {
		return getUsersLng();
	}

	public Map<String, List<String>> getPhrases() {
		return getPhNames();
	}

	public JSONObject toJson() {
		return toLessonJson();
	}

	public JsonPayloadBuilder getStatus() {
		return getLessonInfo();
	}

	public JsonPayloadBuilder toLessonInfo() {
		return getLessonInfo();
	}

	public String getStamp() {
		return getStartTime();
	}

	public String getTimestampText() {
		return getStartTime();
	}

	public long getTimestamp() {
		return getStartMillis();
	}

	public long getDelaySeconds() {
		return getReminderMillis() / 1000L;
	}

	/** The end of the reminder wait: the start plus the reminder delay; 0 without a start. */
	public long getExpiresAt() {
		long start = getStartMillis();
		return start > 0 ? start + getReminderMillis() : 0;
	}

	public ChatMessage getChatEntry() {
		return getMessage();
	}

	/** How long the lesson runs after its start, in ms: the reminder delay. */
	public long getDuration() {
		return getReminderMillis();
	}

	/** The lesson mode of the invite ("lmode"): 1 learn together, 2 one teaches the other. */
	public int getLevel() {
		return getIntOr("lmode", 1);
	}

	/** The phrase book's name ("pbname"). */
	public String getTitle() {
		return getStringOr("pbname", "");
	}

	/** When the lesson day starts ("stime"), in ms; 0 without one. */
	public long getDeadline() {
		return getStartMillis();
	}

	/** How long after the start the lesson still counts as on time: the reminder delay. */
	public long getGraceMillis() {
		return getReminderMillis();
	}

	public int getDayNumber() {
		return getDay();
	}
}
