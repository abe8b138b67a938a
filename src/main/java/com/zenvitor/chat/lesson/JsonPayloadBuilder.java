package com.zenvitor.chat.lesson;

import com.zenvitor.android.common.json.JsonWrapper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Setters update both the cached field and the JSON key, so later getters and the serialized
 * object agree.
 */
public class JsonPayloadBuilder extends JsonWrapper {
	private Integer lessonId;
	private Integer lessonMn;
	private Integer inMn;
	private Integer clm;
	private String lng;
	private Integer day;
	private Integer lessonNum;
	
	public JsonPayloadBuilder() throws JSONException {
		this(new JSONObject());
	}
	
	public JsonPayloadBuilder(String json) throws JSONException {
		this(new JSONObject(json));
	}
	
	public JsonPayloadBuilder(JSONObject jobj) {
		super(jobj);
	}

	public void setLessonId(Integer lessonId) {
		this.lessonId = lessonId;
		this.putObject("lsid", lessonId);
	}
	
	public void setLessonMn(Integer lessonMn) {
		this.lessonMn = lessonMn;
		this.putObject("lsmn", lessonMn);
	}
	
	/**
	 * A missing "inmn" reads as -1, a missing "clm" as 0, and a missing "day" or "less" as 1.
	 */
	public Integer getInMn() {
		if (inMn == null)
			inMn = getIntOr("inmn", -1);
		return inMn;
	}
	
	public int getClm() {
		if (clm == null)
			clm = getIntOr("clm", 0);
		return clm;
	}
	
	public String getLng() {
		if (lng == null)
			lng = getStringOr("lng", "");
		return lng;
	}
	
	public void setLng(String value) {
		lng = value;
		putObject("lng", lng);
	}
	
	public Integer getDay() {
		if (day == null)
			day = getIntOr("day", 1);
		return day;
	}
	
	public void setDay(Integer value) {
		day = value;
		putObject("day", day);
	}
	
	public int getLessonNum() {
		if (lessonNum == null)
			lessonNum = getIntOr("less", 1);
		return lessonNum;
	}

	// The names the lesson screens and notifications use for the keys above.

	/** A missing "lsid" reads as 0. */
	public int getLessonId() {
		if (lessonId == null)
			lessonId = getIntOr("lsid", 0);
		return lessonId;
	}

	public int getLesson() {
		return getLessonNum();
	}

	public String getLanguageCode() {
		return getLng();
	}

	public String getLanguage() {
		return getLng();
	}

	public void setLanguage(String value) {
		setLng(value);
	}

	/** The sender's role code ("clm"): 1, or with lesson status 2, 2 for a non-owner at status 1, else 3. */
	public int getRole() {
		return getClm();
	}

	public int getTurn() {
		return getClm();
	}

	/** The lesson's title, which the notification texts show. */
	public void setTitle(String value) {
		putObject("title", value);
	}

	public String getLessonKey() {
		return getStringOr("title", "");
	}

	/**
	 * What the feedback reminder names for a finished lesson: the server's "fb" value in the
	 * lesson info (the key phrase entries keep their feedback under); empty without one.
	 */
	public String getFeedbackParam() {
		return getStringOr("fb", "");
	}

	/** The lesson's status ("status"); a missing one reads as 0. */
	public int getStatus() {
		return getIntOr("status", 0);
	}

	/** The finished lesson's result: phrases the pal learned ("phl") of all its phrases ("pht"). */
	public int getPhrasesLearned() {
		return getIntOr("phl", 0);
	}

	public int getPhrasesTotal() {
		return getIntOr("pht", 0);
	}

	/** Why the lesson ended ("fres"); 2 is a completed lesson. A missing one reads as 0. */
	public int getFinishReason() {
		return getIntOr("fres", 0);
	}
}
