/*
 * Parses a reply that lists users, through JsonHttpResponse. getError and getUsers each build
 * their result on the first call and cache it. The shared static USERS_PARSER turns each object in
 * the "users" array into a UserProfile.
 */
package com.zenvitor.language.android.rest.response;

import com.zenvitor.android.common.http.response.ApiError;
import com.zenvitor.android.common.http.response.JsonHttpResponse;
import com.zenvitor.android.common.json.JsonUtils;
import com.zenvitor.android.common.json.JsonWrapper;
import com.zenvitor.language.android.entities.profile.UserProfile;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UsersResponse extends JsonHttpResponse {
	/**
	 * This parser is stateless and static, so every instance uses it.
	 */
	private final static JsonWrapper.ListFactory<UserProfile> USERS_PARSER = new JsonWrapper.ListFactory() {

		@Override
		public Object build(String key, JSONObject value) {
			return createProfile(key, value);
		}

		@Override
		public List<UserProfile> create() {
			return new ArrayList<UserProfile>();
		}

		// The key is not used; each profile is built only from its object.
		public UserProfile createProfile(String key, JSONObject jsonObject){
			return UserProfile.fromJson(jsonObject);
		}
	};
	
	private ApiError error;
	private List<UserProfile> users;
	
	public UsersResponse(int statusCode, Map<String, List<String>> headers, byte[] data)
			throws UnsupportedEncodingException, JSONException {
		super(statusCode, headers, data);
	}

	public ApiError getError(){
		if(error == null){
			// Unlike the other responses, this tests for the key with has before reading the
			// object.
			if(json.has("err")){
				JSONObject jError = json.optJSONObject("err");
				error = new ApiError(jError);
			}else{
				error = ApiError.EMPTY;	
			}
		}
		
		return error;
	}
	
	public List<UserProfile> getUsers(){
		if(users == null){
			try {
				JSONArray jArr = json.optJSONArray("users");
				// Any exception during conversion gives an empty list, which is cached like a real
				// result. A missing "users" array reaches toList as null.
				users = JsonUtils.toList(jArr, USERS_PARSER);
			} catch (Exception e) {
				users = new ArrayList<UserProfile>();
			}
		}
		
		return users;
	}
}
