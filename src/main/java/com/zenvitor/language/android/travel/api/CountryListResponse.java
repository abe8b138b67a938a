/*
 * Builds the country list from the "list" array in the response's data object, sorts it by each
 * item's search text and caches it. CountryFactory binds every CountryItem to the profile session
 * held by the base response. The search response reuses the same factory for its "countries"
 * array.
 */
package com.zenvitor.language.android.travel.api;

import com.zenvitor.android.common.json.JsonUtils;
import com.zenvitor.android.common.json.JsonWrapper;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.travel.area.CountryItem;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CountryListResponse extends ApiResponse {

	private List<CountryItem> countries;
	
	public static CountryFactory factory(ProfileSession profile) {
		return new CountryFactory(profile);
	}

	CountryListResponse(ProfileSession profile, int oResponceCode, Map<String, List<String>> oHeaders, byte[] abBody) throws UnsupportedEncodingException, JSONException {
		super(profile, oResponceCode, oHeaders, abBody);
	}

	/**
	 * The first call that finds a data object fills and sorts the cache, and later calls return
	 * that same list. With no data object the method returns null and tries again on the next
	 * call.
	 */
	public List<CountryItem> getCountries() {
		if(countries == null) {
            final JSONObject data = getData();
            if (data != null) {
				countries = JsonUtils.toList(data.optJSONArray("list"), factory(getProfile()));
				Collections.sort(countries, new Comparator<CountryItem>() {
					@Override
					public int compare(CountryItem d1, CountryItem d2) {
						// The comparison is case-sensitive and goes by code unit, so "Zambia"
						// sorts ahead of "austria".
						return d1.getSearchText().compareTo(d2.getSearchText());
				    }
				});
			}
        }
		return countries;
	}
	
	/**
	 * The profile passed in here is given to each CountryItem that build() creates.
	 */
	static class CountryFactory implements JsonWrapper.ListFactory {
		private final ProfileSession profile;
		
		public CountryFactory(ProfileSession profile) {
			this.profile = profile;
		}
		
		@Override
		public List<CountryItem> create() {
			return new ArrayList<CountryItem>();
		}

		public CountryItem createCountry(String s, JSONObject o) {
			return new CountryItem(profile, o);
		}

		@Override
		public Object build(String s, JSONObject o) {
			// The key argument plays no part; each item depends only on its JSON object and the
			// stored profile.
			return createCountry(s, o);
		}
	}
}
