// Stand-in for com.google.firebase.iid.FirebaseInstanceId of Firebase. Without Google Play services
// there is no Firebase push token: getToken() is null.
package com.google.firebase.iid;

public class FirebaseInstanceId {
	private static final FirebaseInstanceId instance = new FirebaseInstanceId();

	public static FirebaseInstanceId getInstance() {
		return instance;
	}

	public String getToken() {
		return null;
	}
}
