/*
 * Reads county entries from the "list" array of the response's data object into CityCountyItem
 * objects and returns them sorted by search text. The list is built and sorted once, then kept in
 * the counties field. CountyFactory holds the profile session and creates each item with it.
 * LocationSearchResponse uses this factory for its own county array.
 */
package com.zenvitor.language.android.travel.api;

import com.zenvitor.android.common.json.JsonUtils;
import com.zenvitor.android.common.json.JsonWrapper;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.travel.area.CityCountyItem;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CountyListResponse extends ApiResponse {

	private List<CityCountyItem> counties;
	
	public static CountyFactory factory(ProfileSession profile) {
		return new CountyFactory(profile);
	}

	CountyListResponse(ProfileSession profile, int oResponceCode, Map<String, List<String>> oHeaders, byte[] abBody) throws UnsupportedEncodingException, JSONException {
		super(profile, oResponceCode, oHeaders, abBody);
	}

	/**
	 * A response without a data object yields null here and leaves the cache empty, so a later
	 * call repeats the lookup.
	 */
	public List<CityCountyItem> getCounties() {
        if(counties == null) {
            final JSONObject data = getData();
			if (data != null) {
				counties = JsonUtils.toList(data.optJSONArray("list"), factory(getProfile()));
				Collections.sort(counties, new Comparator<CityCountyItem>(){
					@Override
					public int compare(CityCountyItem b1, CityCountyItem b2) {
						// The ordering is case-sensitive: a name starting with a capital letter
						// comes before any name starting with a lowercase letter.
						return b1.getSearchText().compareTo(b2.getSearchText());
				    }
				});
			}
        }
		return counties;
	}
	
	/**
	 * create() gives toList an empty ArrayList to fill, and build() maps each JSON object to a
	 * CityCountyItem.
	 */
	static class CountyFactory implements JsonWrapper.ListFactory {
		private final ProfileSession profile;
		
		public CountyFactory(ProfileSession profile) {
			this.profile = profile;
		}
		
		@Override
		public List<CityCountyItem> create() {
			return new ArrayList<CityCountyItem>();
		}

		public CityCountyItem createCounty(String s, JSONObject o) {
			return new CityCountyItem(profile, o);
		}

		@Override
		public Object build(String s, JSONObject o) {
			// The string argument is ignored; only the JSON object and the stored profile shape
			// the item.
			return createCounty(s, o);
		}
	}
}
