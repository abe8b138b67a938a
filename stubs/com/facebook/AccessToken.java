// Stand-in for com.facebook.AccessToken of the Facebook SDK: getToken() = the token text,
// getUserId() = the Facebook user id.
package com.facebook;

public class AccessToken {
	private final String token;
	private final String userId;

	public AccessToken(String token, String userId) {
		this.token = token;
		this.userId = userId;
	}

	public String getToken() {
		return token;
	}

	public String getUserId() {
		return userId;
	}
}
