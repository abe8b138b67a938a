/*
 * Fluent builder that collects a user report's fields and, as a TaskProvider, turns them into a
 * UserReport task. Each setter returns the builder so calls can be chained. getTask copies the
 * current values into a new UserReport on every call, so the builder can be changed and reused
 * afterwards. Unset strings pass as null and unset genders as 0.
 */
package com.zenvitor.language.android.servers.report;

import com.zenvitor.chat.callbacks.tasks.NamedTask;
import com.zenvitor.chat.callbacks.tasks.TaskProvider;
import com.zenvitor.language.android.core.ServiceBase;
import com.zenvitor.language.android.entities.profile.ProfileSession;

public class ReportBuilder extends ServiceBase implements TaskProvider
{
	private int myGender;
	private int opponentGender;
	private String action;
	private String userId;
	private String details;
	private String source;

	public ReportBuilder(ProfileSession profileSession) {
		super(profileSession);
	}

	public ReportBuilder setMyGender(int myGender) {
		this.myGender = myGender;
		return this;
	}

	public ReportBuilder setOpponentGender(int opponentGender) {
		this.opponentGender = opponentGender;
		return this;
	}

	public ReportBuilder setAction(String action) {
		this.action = action;
		return this;
	}

	public String getAction() {
		return action;
	}

	public ReportBuilder setDetails(String details) {
		this.details = details;
		return this;
	}

	public String getDetails() {
		return details;
	}

	public ReportBuilder setUserId(String userId) {
		this.userId = userId;
		return this;
	}
	public String getUserId() {
		return userId;
	}

	public ReportBuilder setSource(String source) {
		this.source = source;
		return this;
	}

	public String getSource() {
		return source;
	}

	public int getMyGender() {
		return myGender;
	}

	public int getOpponentGender() {
		return opponentGender;
	}

	@Override
	public NamedTask getTask() {
		// Argument order must match UserReport's constructor: action, details, source, then user
		// id.
		return new UserReport(getProfile(), getAction(), getDetails(), getSource(), getUserId(), getMyGender(), getOpponentGender());
	}
}
