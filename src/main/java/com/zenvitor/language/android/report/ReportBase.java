/*
 * Holds the fields shared by all reports, each kept both in a field and in the underlying JSON
 * wrapper. Setters write both. Getters return the field, and while it is still null they read it
 * from the JSON key and cache it, so values present only in the wrapper can still be read back.
 * Subclasses supply getType, which ReportTask uses to choose how the report is sent.
 */
package com.zenvitor.language.android.report;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.json.JsonWrapper;

public abstract class ReportBase extends JsonWrapper {
	
	ReportBase(String index) {
		super(index);
	}
	
	ReportBase() {
		
	}
		
	private String postId;
	private String opponentId;
	private String reason;
	private String reasonSource;
	private String source;
	private Integer opponentGender;
	private Integer currentGender;

	/**
	 * Only a non-empty post id is written to the JSON, but the field takes the value either way.
	 */
	public void setPostId(String postId) {
		this.postId = postId;
		if (!StringUtils.isEmpty((CharSequence) this.postId))
			putValue("postId", (Object) this.postId);
	}
	
	public String getPostId() {
		if (postId == null)
			postId = getString("postId");
		return postId;
	}
	
	public void setOpponentId(String opponentId) {
		this.opponentId = opponentId;
		putValue("opponentId", (Object) this.opponentId);
	}
	
	public String getOpponentId() {
		if (opponentId == null)
			opponentId = getString("opponentId");
		return opponentId;
	}
	
	public void setReason(String reason) {
		this.reason = reason;
		putValue("reason", (Object) this.reason);
	}
	
	public String getReason() {
		if (reason == null)
			reason = getString("reason");
		return reason;
	}
	
	public void setReasonSource(String reasonSource) {
		this.reasonSource = reasonSource;
		putValue("reasonSource", (Object) this.reasonSource);
	}
	
	String getReasonSource() {
		if (reasonSource == null)
			reasonSource = getString("reasonSource");
		return reasonSource;
	}
	
	public void setSource(String source) {
		this.source = source;
		putValue("source", (Object) this.source);
	}
	
	public String getSource() {
		if (source == null)
			source = getString("source");
		return source;
	}
	
	/**
	 * The result is cached in an Integer field, so once it is set, later calls skip the JSON
	 * lookup.
	 */
	int getCurrentGender() {
		if (currentGender  == null)
			currentGender = getInt("currentGender");
		return currentGender;
	}
	
	public void setCurrentGender(int value) {
		currentGender = value;
		putValue("currentGender", currentGender);
	}
	
	int getOpponentGender() {
		if (opponentGender  == null)
			opponentGender = getInt("opponentGender");
		return opponentGender;
	}
	
	public void setOpponentGender(int value) {
		opponentGender = value;
		putValue("opponentGender", opponentGender);
	}
	
	public abstract int getType();
}
