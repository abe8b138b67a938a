package com.zenvitor.language.android.entities;

import com.zenvitor.android.common.dao.Identifiable;

public class StudyRecord implements Identifiable {
	@Override
	public int getId() {
		return recordId;
	}
	public void setRecordId(int id) {
		this.recordId = id;
	}
	public int getScore() {
		return score;
	}
	public void setScore(int score) {
		this.score = score;
	}
	public int getUnitCount() {
		return unitCount;
	}
	public void setUnitCount(int unitCount) {
		this.unitCount = unitCount;
	}
	public int getLessonCount() {
		return lessonCount;
	}
	public void setLessonCount(int lessonCount) {
		this.lessonCount = lessonCount;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		// A null title is ignored and the previous value, initially empty, is kept.
		if(title == null)
			return;
		this.title = title;
	}
	public int getAttempts() {
		return attempts;
	}
	public void setAttempts(int attempts) {
		this.attempts = attempts;
	}
	public void incrementAttempts() {
		this.attempts++;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		// A null summary is ignored and the previous value is kept.
		if(summary == null)
			return;
		this.summary = summary;
	}
	public String getSubtitle() {
		return subtitle;
	}
	public void setSubtitle(String subtitle) {
		if(subtitle == null)
			return;
		this.subtitle = subtitle;
	}
	/**
	 * Status 2 means completed and status 1 means active.
	 */
	public boolean isCompleted() {
		return getStatus() == 2;
	}
	public boolean isActive() {
		return getStatus() == 1;
	}
	/**
	 * Returns true once completed, whatever the attempts. Otherwise attempts must reach times; for
	 * example, 3 attempts with times 3 gives true.
	 */
	public boolean isAtLeast(int times) {
		return isCompleted() || getAttempts() >= times;
	}

	// The upload row under the names MessageStore and SyncTask use. UploadAssetsDao keeps it in
	// TUploadAssets: type, id_a = chat id, id_b = message id, parameters = file path, use_count,
	// state, tag = message position, data = message type info (createRecord sets them in that order).
	public void setType(int type) {
		setScore(type);
	}
	public void setCode(int chatId) {
		setUnitCount(chatId);
	}
	public void setMessageId(int messageId) {
		setLessonCount(messageId);
	}
	public void setPath(String path) {
		setTitle(path);
	}
	public void setKind(int kind) {
		setAttempts(kind);
	}
	public void setKey(String key) {
		setSummary(key);
	}
	public void setExtra(String extra) {
		setSubtitle(extra);
	}
	public String getPath() {
		return getTitle();
	}
	public String getKey() {
		return getSummary();
	}
	public String getExtra() {
		return getSubtitle();
	}
	/**
	 * The message id (id_b): the conversation and decor look-ups take the message id first, the
	 * chat id (getType) second.
	 */
	public int getCode() {
		return getLessonCount();
	}
	/**
	 * The chat id (id_a), as a message's type code is its chat id.
	 */
	public int getType() {
		return getUnitCount();
	}

	private int recordId;
	private int unitCount;
	private int lessonCount;
	private int score;
	private int attempts;
	private int status;
	private String title = "";
	private String subtitle = "";
	private String summary = "";

}
