/*
 * Converts the "list" array in the response's data object into ProvinceItem objects and caches
 * them sorted by search text. ProvinceFactory ties each item to the profile session carried by the
 * base response. LocationSearchResponse reuses this factory for the "provinces" array of a search
 * result.
 */
package com.zenvitor.language.android.travel.api;

import com.zenvitor.android.common.json.JsonUtils;
import com.zenvitor.android.common.json.JsonWrapper;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.travel.area.ProvinceItem;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProvinceListResponse extends ApiResponse {

	private List<ProvinceItem> provinces;
	
	public static ProvinceFactory factory(ProfileSession profile) {
		return new ProvinceFactory(profile);
	}
	
	ProvinceListResponse(ProfileSession profile, int oResponceCode, Map<String, List<String>> oHeaders, byte[] abBody) throws UnsupportedEncodingException, JSONException {
		super(profile, oResponceCode, oHeaders, abBody);
	}

	/**
	 * The list is parsed and sorted on the first call that finds data; later calls return the
	 * cached list. With no data object it returns null and does not remember the miss.
	 */
	public List<ProvinceItem> getProvinces() {
		if(provinces == null) {
            final JSONObject data = getData();
            if (data != null) {
				provinces = JsonUtils.toList(data.optJSONArray("list"), factory(getProfile()));
				Collections.sort(provinces, new Comparator<ProvinceItem>() {
					@Override
					public int compare(ProvinceItem e1, ProvinceItem e2) {
						// Comparison is case-sensitive by code unit, so "Ontario" precedes
						// "alberta".
						return e1.getSearchText().compareTo(e2.getSearchText());
				    }
				});
			}
        }
		return provinces;
	}
	
	static class ProvinceFactory implements JsonWrapper.ListFactory {
		private final ProfileSession profile;
		
		/**
		 * Package-private, unlike the other factories' constructors, so callers outside this
		 * package obtain one only through factory().
		 */
		ProvinceFactory(ProfileSession profile) {
			this.profile = profile;
		}
		
		@Override
		public List<ProvinceItem> create() {
			return new ArrayList<ProvinceItem>();
		}

		public ProvinceItem createProprovince(String s, JSONObject o) {
			return new ProvinceItem(profile, o);
		}

		@Override
		public Object build(String s, JSONObject o) {
			// The key argument is discarded; each ProvinceItem comes from its JSON object and the
			// stored profile alone.
			return createProprovince(s, o);
		}
	}
}
