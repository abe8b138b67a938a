// Stand-in for com.facebook.AccessToken of the Facebook SDK: b() = the token text, i() = the
// Facebook user id.
package com.facebook;

public class AccessToken {
	private final String token;
	private final String userId;

	public AccessToken(String token, String userId) {
		this.token = token;
		this.userId = userId;
	}

	public String b() {
		return token;
	}

	public String i() {
		return userId;
	}
}
