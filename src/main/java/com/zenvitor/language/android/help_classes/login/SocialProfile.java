/*
 * Wraps a JSON social profile and reads its email, first name and avatar URL on first request,
 * caching each value.
 */
package com.zenvitor.language.android.help_classes.login;

import com.zenvitor.android.common.json.JsonWrapper;

import org.json.JSONObject;

public class SocialProfile extends JsonWrapper{
	private String m_email;
	private String m_firstName;
	private String m_avatarUrl;
	
	public SocialProfile(JSONObject jsonObject) {
		super(jsonObject);
	}
	
	public String getEmail(){
		// Caching rests on the value being non-null, so a key that reads as null is looked up
		// again on every call.
		if (m_email == null){
			m_email = getString("email");
		}
		return m_email;
	}
	
	public String getFirstName(){
		if (m_firstName == null){
			m_firstName = getString("firstName");
		}
		return m_firstName;
	}
	
	public String getAvatarUrl(){
		if (m_avatarUrl == null){
			m_avatarUrl = getString("avatarUrl");
		}
		return m_avatarUrl;
	}
}
