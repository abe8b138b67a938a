// Stand-in for com.google.android.gms.auth.GoogleAuthException of Google Play services.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
	public GoogleAuthException(String message) {
		super(message);
	}
}
