/*
 * Holds one chat notification entry that round-trips through JSON. newInstance reads it from a
 * JSON string or object, and toJObject writes it back under the same keys. Lesson info and lesson
 * invite travel as nested JSON held in string fields. They are parsed into JsonPayloadBuilder and
 * ChatRecord on read and written back as strings. Status, reason and lesson take only nonzero
 * values, so 0 means unset.
 */
package com.zenvitor.language.android.servers.push;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.json.JsonUtils;
import com.zenvitor.chat.lesson.ChatRecord;
import com.zenvitor.chat.lesson.JsonPayloadBuilder;
import com.zenvitor.language.android.help_classes.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationEntry implements JsonUtils.JsonConvertible {
	private String _message = "";
	private String _time = "";
	/**
	 * Stored under the JSON key "tp2" and exposed through getType and setType.
	 */
	private int _type2;
	private int _messageId;
	private int _messageNumber;
	private int _parentMessageId;
	private int _parentMessageNumber;
	private int _status;
	private int _reason;
	private int _lesson;
	private JsonPayloadBuilder _lessonInfo;
	private int _senderStyle;
	private int _visibleStyle;
	private ChatRecord _lessonInvite;

	/**
	 * Returns null, after logging, when the string is not a valid JSON object or building the
	 * entry throws.
	 */
	public static NotificationEntry newInstance(String jsonData) {
		try {
			JSONObject jobj = new JSONObject(jsonData);
			return newInstance(jobj);
		} catch (Exception e) {
			AppLogger.logThrowable(e);
		}
		return null;
	}

	/**
	 * Missing keys fall back to "" for strings and 0 for numbers. For example,
	 * {"msg":"hi","mid":7} yields message "hi", message id 7 and every other number 0. An absent
	 * lesson_info or lesson_invite reads as "", which creates an empty lesson object rather than
	 * leaving the field null.
	 */
	public static NotificationEntry newInstance(JSONObject jobj) {
		NotificationEntry entry = new NotificationEntry();
		entry.setMessage(jobj.optString("msg", ""));
		entry.setTime(jobj.optString("time", ""));
		entry.setType(jobj.optInt("tp2", 0));
		entry.setMessageId(jobj.optInt("mid", 0));
		entry.setMessageNumber(jobj.optInt("mnum", 0));
		entry.setParentMessageId(jobj.optInt("pmid", 0));
		entry.setParentMessageNumber(jobj.optInt("pmnum", 0));
		entry.setStatus(jobj.optInt("status", 0));
		entry.setReason(jobj.optInt("reason", 0));
		entry.setLesson(jobj.optInt("lesson", 0));
		entry.setLessonInfo(jobj.optString("lesson_info"));
		entry.setLessonInvite(jobj.optString("lesson_invite"));
		entry.setSenderStyle(jobj.optInt("sstl"));
		entry.setVisibleStyle(jobj.optInt("vstl"));
		return entry;
	}

	public int getType() {
		return _type2;
	}
	
	public void setType(int type2) {
		_type2 = type2;
	}

	public String getMessage() {
		return _message;
	}
	
	public void setMessage(String message) {
		_message = message;
	}
	
	public String getTime() {
		return _time;
	}
	
	public void setTime(String time) {
		_time = time;
	}	
	
	public int getMessageId() {
		return _messageId;
	}
	
	public void setMessageId(int messageId) {
		_messageId = messageId;
	}

	public int getMessageNumber() {
		return _messageNumber;
	}
	
	public void setMessageNumber(int messageNumber) {
		_messageNumber = messageNumber;
	}	
	
	public int getParentMessageId() {
		return _parentMessageId;
	}

	public void setParentMessageId(int parentMessageId) {
		_parentMessageId = parentMessageId;
	}
	
	public int getParentMessageNumber() {
		return _parentMessageNumber;
	}

	public void setParentMessageNumber(int parentMessageNumber) {
		_parentMessageNumber = parentMessageNumber;
	}

	/**
	 * A zero status is ignored, so it cannot clear a status already set; on a new entry the field
	 * stays 0.
	 */
	public void setStatus(int status) {
		if (status != 0)
			this._status = status;
	}
	
	public void setReason(int reason) {
		if (reason != 0)
			this._reason = reason;
	}

	public void setLesson(int lesson) {
		if (lesson != 0)
			_lesson = lesson;
	}

	public int getStatus() {
		return _status;
	}

	public int getReason() {
		return _reason;
	}

	public int getLesson() {
		return _lesson;
	}

	@Override
	public JSONObject toJObject() throws JSONException {
		JSONObject jobj = new JSONObject();
		try {
			JsonUtils.putStringIfNotEmpty(jobj, "msg", getMessage());
			JsonUtils.putStringIfNotEmpty(jobj, "time", getTime());
			JsonUtils.putIntegerIfNotNull(jobj, "tp2", getType());
			JsonUtils.putIntegerIfNotNull(jobj, "mid", getMessageId());
			JsonUtils.putIntegerIfNotNull(jobj, "mnum", getMessageNumber());
			JsonUtils.putIntegerIfNotNull(jobj, "pmid", getParentMessageId());
			JsonUtils.putIntegerIfNotNull(jobj, "pmnum", getParentMessageNumber());
			JsonUtils.putIntegerIfNotNull(jobj, "status", getStatus());
			JsonUtils.putIntegerIfNotNull(jobj, "reason", getReason());
			JsonUtils.putIntegerIfNotNull(jobj, "lesson", getLesson());
			// The nested object is written as its JSON text, the same string form that newInstance
			// reads back through setLessonInfo.
			JsonUtils.putStringIfNotEmpty(jobj,  "lesson_info", getLessonInfo() != null ? getLessonInfo().toJObject().toString() : "");
			JsonUtils.putStringIfNotEmpty(jobj,  "lesson_invite", getLessonInvite() != null ? getLessonInvite().toJObject().toString() : "");
			JsonUtils.putIntegerIfNotNull(jobj, "sstl", getSenderStyle());
			JsonUtils.putIntegerIfNotNull(jobj, "vstl", getVisibleStyle());
		} catch (Exception e) {
			AppLogger.logThrowable(e);
		}
		return jobj;
	}

	/**
	 * Uses the lesson info's language, and falls back to the lesson invite's language only when
	 * that one is empty.
	 */
	public String getLanguage() {
		String language = getLessonInfo().getLanguage();
		return StringUtils.isEmpty(language) ? getLessonInvite().getLanguage() : language;
	}
	public JsonPayloadBuilder getLessonInfo() {
		return _lessonInfo;
	}

	public void setLessonInfo(JsonPayloadBuilder lessonInfo) {
		this._lessonInfo = lessonInfo;
	}
	/**
	 * An empty string gives a blank builder. If parsing fails, the error is logged and the
	 * previous value is kept, which is null on a new entry.
	 */
	private void setLessonInfo(String jsonData) {
		try {
			_lessonInfo = StringUtils.isEmpty(jsonData) ? new JsonPayloadBuilder() : new JsonPayloadBuilder(jsonData);
		} catch (Exception e){
			AppLogger.logThrowable(e);
		}
	}
	/**
	 * Follows the same rule as setLessonInfo: empty input gives a blank ChatRecord, and a parse
	 * failure is logged without changing the field.
	 */
	public void setLessonInvite(String jsonData) {
		try {
			_lessonInvite = StringUtils.isEmpty(jsonData) ? new ChatRecord() : new ChatRecord(jsonData);
		} catch (Exception e){
			AppLogger.logThrowable(e);
		}
	}
	public ChatRecord getLessonInvite() {
		return _lessonInvite;
	}

	public void setSenderStyle(int value) {
		_senderStyle = value;
	}

	public void setVisibleStyle(int value) {
		_visibleStyle = value;
	}

	public int getSenderStyle() {
		return _senderStyle;
	}
	public int getVisibleStyle() {
		return _visibleStyle;
	}
}
