/*
 * Turns the "list" array inside the response's data object into CityItem objects bound to the
 * response's profile, sorted by search text. getCities builds the list on its first call and keeps
 * it for later calls, with CityFactory creating each item. LocationSearchResponse also uses the
 * same factory to build its cities.
 */
package com.zenvitor.language.android.travel.api;

import com.zenvitor.android.common.json.JsonUtils;
import com.zenvitor.android.common.json.JsonWrapper;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.travel.area.CityItem;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CityListResponse extends ApiResponse {

	private List<CityItem> cities;
	
	public static CityFactory factory(ProfileSession profile) {
		return new CityFactory(profile);
	}

	CityListResponse(ProfileSession profile, int oResponceCode, Map<String, List<String>> oHeaders, byte[] abBody) throws UnsupportedEncodingException, JSONException {
		super(profile, oResponceCode, oHeaders, abBody);
	}

	/**
	 * Returns null when the response has no data object; nothing is cached in that case, so the
	 * next call tries again.
	 */
	public List<CityItem> getCities() {
        if(cities == null) {
            final JSONObject data = getData();
			if (data != null) {
				cities = JsonUtils.toList(data.optJSONArray("list"), factory(getProfile()));
				Collections.sort(cities, new Comparator<CityItem>(){
					@Override
					public int compare(CityItem b1, CityItem b2) {
						// Uses plain String.compareTo, so the order is case-sensitive and goes by
						// UTF-16 code unit: "Zurich" sorts before "amsterdam" because 'Z' (90) is
						// lower than 'a' (97).
						return b1.getSearchText().compareTo(b2.getSearchText());
				    }
				});
			}
        }
		return cities;
	}
	
	/**
	 * Serves as the list factory for JsonUtils.toList: create() supplies an empty ArrayList, and
	 * build() makes one CityItem per JSON object.
	 */
	static class CityFactory implements JsonWrapper.ListFactory {
		private final ProfileSession profile;
		
		public CityFactory(ProfileSession profile) {
			this.profile = profile;
		}
		
		@Override
		public List<CityItem> create() {
			return new ArrayList<CityItem>();
		}

		public CityItem createCity(String s, JSONObject o) {
			return new CityItem(profile, o);
		}

		@Override
		public Object build(String s, JSONObject o) {
			return createCity(s,o);
		}
	}
}
