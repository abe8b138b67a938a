/*
 * List factory used by JsonWrapper to build ProfileDetails lists. create supplies an empty
 * ArrayList, and build turns each JSON object into a profile through ProfileFactory, ignoring the
 * key.
 */
package com.zenvitor.language.android.servers.central;

import com.zenvitor.android.common.json.JsonWrapper;
import com.zenvitor.language.android.entities.profile.ProfileDetails;
import com.zenvitor.language.android.entities.profile.ProfileFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ProfileParser implements JsonWrapper.ListFactory<ProfileDetails> {
	@Override
	public ProfileDetails build(String key, JSONObject data) {
		return parseProfile(key, data);
	}

	@Override
	public List<ProfileDetails> create() {
		return new ArrayList<ProfileDetails>();
	}

	public ProfileDetails parseProfile(String key, JSONObject data) {
		return ProfileFactory.fromJsonProfile(data);
	}
}
