package com.zenvitor.chat.lesson;

import com.zenvitor.android.common.json.JsonWrapper;

import org.json.JSONObject;

public class UserLesson extends JsonWrapper {

	private Integer lessonId;

	UserLesson(JSONObject jUserLesson) {
		super(jUserLesson);
	}

	/**
	 * Read from "lesson_id" on the first call and cached afterwards.
	 */
	public int getLessonId() {
		if (lessonId == null)
			lessonId = getInt("lesson_id");
		return lessonId;
	}

	/** The user's state in the lesson ("state"); 0 when not given. */
	public int getState() {
		return getIntOr("state", 0);
	}
}
