/*
 * Reads a user reply whose body create parses into json after construction. getError, getProfile
 * and getUserId each build their value on the first call and cache it. All three need json, so
 * they depend on the response having come from create.
 */
package com.zenvitor.language.android.rest.response;

import com.zenvitor.android.common.http.response.ApiError;
import com.zenvitor.android.common.http.response.HttpResponse;
import com.zenvitor.language.android.entities.profile.ProfileFactory;
import com.zenvitor.language.android.entities.profile.ProfileInfo;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserResponse extends HttpResponse {
	public static UserResponse create(int statusCode, Map<String, List<String>> headers, byte[] data) throws UnsupportedEncodingException, JSONException {
		UserResponse response = new UserResponse(statusCode, headers, data);
		response.json = parseJson(data);
		return response;
	}
	
	private JSONObject json;
	private ProfileInfo profile;
	private ApiError error;
	private String userId;
	
	protected UserResponse(int statusCode, Map<String, List<String>> headers, byte[] data) {
		super(statusCode, headers, data);
	}
	
	public ApiError getError() {
		if(error == null){
			// A missing "err" caches ApiError.EMPTY, so later calls return the same object.
			JSONObject jerr = json.optJSONObject("err");
			if(jerr != null)
				error = new ApiError(jerr);
			else
				error = ApiError.EMPTY;
		}
		
		return error;
	}
	
	public ProfileInfo getProfile() {
		if(profile == null){
			JSONObject jprofile = json.optJSONObject("userProfile");
            // A missing "userProfile" leaves profile null, so each later call looks up the key
            // again and returns null.
            if (jprofile != null) {
                profile = ProfileFactory.fromJsonAccount(jprofile);
            }
		}
		
		return profile;
	}
	
	public String getUserId() {
		if(userId == null){
			// The fallback here is the current userId, which is null at this point, so a missing
			// "userID" returns null and the key is read again on the next call.
			userId = json.optString("userID", userId);
		}
		
		return userId;
	}
}
