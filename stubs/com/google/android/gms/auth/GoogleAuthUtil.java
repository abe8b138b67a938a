// Stand-in for com.google.android.gms.auth.GoogleAuthUtil of Google Play services. Play services
// are not available here: getToken fails with GooglePlayServicesAvailabilityException, unless a
// test set a token through setNextToken.
package com.google.android.gms.auth;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public class GoogleAuthUtil {
	private static String nextToken;

	/** For tests: the next getToken returns this token (null: Play services are missing). */
	public static synchronized void setNextToken(String token) {
		nextToken = token;
	}

	public static String getToken(Context context, String accountName, String scope) throws GoogleAuthException {
		String token;
		synchronized (GoogleAuthUtil.class) {
			token = nextToken;
			nextToken = null;
		}
		if (token == null)
			throw new GooglePlayServicesAvailabilityException(ConnectionResult.SERVICE_MISSING,
					"Google Play services are not available", null);
		return token;
	}
}
