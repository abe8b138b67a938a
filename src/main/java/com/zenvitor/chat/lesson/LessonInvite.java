/*
 * Reads a lesson invite from the "lesson_info" object inside the given JSON, caching the invite
 * id, invite mn and nested user info on first use. optJSONObject yields null when that key is
 * missing or is not an object.
 */
package com.zenvitor.chat.lesson;

import com.zenvitor.android.common.json.JsonWrapper;
import com.zenvitor.chat.api_client.ApiLogger;

import org.json.JSONObject;

public class LessonInvite extends JsonWrapper {
	
	private Integer inviteId;
	private Integer inviteMn;
	private UserInfo userInfo;
	
	public LessonInvite(JSONObject jObj) {
		super(jObj.optJSONObject("lesson_info"));
	}
	
	public int getInviteId() {
		if (inviteId == null)
			inviteId =  getIntOr("invite_id", 0);
		return inviteId;
	}
	
	public Integer getInviteMn() {
		if (inviteMn == null)
			inviteMn = getIntOr("invite_mn", 0);
		return inviteMn;
	}
	
	public UserInfo getUserInfo() {
		if (userInfo == null) {
			try {
				// "user_info" is read as a string and parsed; on failure the error is logged, null
				// is returned and the next call tries again.
				userInfo = new UserInfo(new JSONObject(getString("user_info")));
			} catch (Exception e) {
				ApiLogger.logError(e);
			}
		}
		return userInfo;
	}
	
	
}
