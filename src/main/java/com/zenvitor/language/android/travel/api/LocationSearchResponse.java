/*
 * Parses the reply to a location search. The reply holds separate arrays for countries, provinces,
 * cities and counties under its data object, and each array becomes its own sorted, cached list of
 * area items. It repeats the code and data handling of ApiResponse but extends HttpResponse
 * directly. Callers collect results by passing one shared list to the add methods. The order in
 * which they call those methods sets the order of the groups in that list.
 */
package com.zenvitor.language.android.travel.api;

import com.zenvitor.android.common.http.response.HttpResponse;
import com.zenvitor.android.common.json.JsonUtils;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.travel.area.AreaItem;
import com.zenvitor.language.android.travel.area.CityItem;
import com.zenvitor.language.android.travel.area.CityCountyItem;
import com.zenvitor.language.android.travel.area.CountryItem;
import com.zenvitor.language.android.travel.area.ProvinceItem;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** Результат поиска областей: страны, провинции, города и округа
 */
public class LocationSearchResponse extends HttpResponse {

	private JSONObject json;
	private JSONObject data;
    private final ProfileSession profile;
	private final String keywords;
	private List<CountryItem> countries;
	private List<ProvinceItem> provinces;
	private List<CityItem> cities;
	private List<CityCountyItem> counties;


	/**
	 * The keywords are not read from the body; they are passed in by SearchAreaRequest, so
	 * getKeywords returns exactly what was searched.
	 */
	LocationSearchResponse(ProfileSession profile, String keywords, int oResponceCode, Map<String, List<String>> oHeaders, byte[] abBody) throws UnsupportedEncodingException, JSONException {
		super(oResponceCode, oHeaders, abBody);
		this.profile = profile;
		this.keywords = keywords;
		json = parseJson(abBody);
	}

	public String getKeywords() {
		return keywords;
	}

    /**
     * Returns null whenever the body has no "data" object; the miss is not cached, so each loader
     * repeats the lookup.
     */
    public JSONObject getData() {
		if(data == null)
			data = json.optJSONObject("data");
        return data;
    }

	public String getCode(){
		return json.optString("code");
	}
	
	public boolean isSuccess(){
		return  getCode().compareTo("000000") == 0;
	}

	/**
	 * All four loaders follow the same pattern: on the first call that finds data they parse one
	 * array, sort it by search text and cache it. With no data they return null.
	 */
	private List<CountryItem> loadCountries() {
		if(countries == null) {
            final JSONObject data = getData();
            if (data != null) {
				// Reuses the factories of the single-type list responses, so items are built the
				// same way as in those responses.
				countries = JsonUtils.toList(data.optJSONArray("countries"), CountryListResponse.factory(profile));
				Collections.sort(countries, new Comparator<CountryItem>(){
					@Override
					public int compare(CountryItem d1, CountryItem d2) {
						return d1.getSearchText().compareTo(d2.getSearchText());
				    }
				});
			}
		}
        return countries;
	}

	private List<ProvinceItem> loadProvinces() {
		if(provinces == null) {
            final JSONObject data = getData();
            if (data != null) {
				provinces = JsonUtils.toList(data.optJSONArray("provinces"), ProvinceListResponse.factory(profile));
				Collections.sort(provinces, new Comparator<ProvinceItem>(){
					@Override
					public int compare(ProvinceItem e1, ProvinceItem e2) {
						return e1.getSearchText().compareTo(e2.getSearchText());
				    }
				});
			}
		}
        return provinces;
	}

	private List<CityItem> loadCities() {
		if(cities == null) {
            final JSONObject data = getData();
            if (data != null) {
				cities = JsonUtils.toList(data.optJSONArray("cities"), CityListResponse.factory(profile));
				Collections.sort(cities, new Comparator<CityItem>(){
					@Override
					public int compare(CityItem b1, CityItem b2) {
						return b1.getSearchText().compareTo(b2.getSearchText());
				    }
				});
			}
		}
        return cities;
	}

	private List<CityCountyItem> loadCounties() {
		if(counties == null) {
            final JSONObject data = getData();
            if (data != null) {
				// This array is read under the singular key "county", unlike the plural keys used
				// for the other three groups.
				counties = JsonUtils.toList(data.optJSONArray("county"), CountyListResponse.factory(profile));
				Collections.sort(counties, new Comparator<CityCountyItem>(){
					@Override
					public int compare(CityCountyItem b1, CityCountyItem b2) {
						return b1.getSearchText().compareTo(b2.getSearchText());
				    }
				});
			}
		}
        return counties;
	}

	/**
	 * Appends to the caller's list rather than returning a new one. When there is no data, the
	 * caller's list is left unchanged.
	 */
	public void addCountries(List<AreaItem> areas) {
		List<CountryItem> countries = loadCountries();
		if(countries != null)
			areas.addAll(countries);
	}


	/**
	 * Calling an add method twice appends the same cached items a second time; nothing removes
	 * duplicates.
	 */
	public void addProvinces(List<AreaItem> areas) {
		List<ProvinceItem> provinces = loadProvinces();
		if(provinces != null)
			areas.addAll(provinces);
	}


	public void addCities(List<AreaItem> areas) {
		List<CityItem> citiest = loadCities();
		if(citiest != null)
			areas.addAll(citiest);
	}


	public void addCounties(List<AreaItem> areas) {
		List<CityCountyItem> counties = loadCounties();
		if(counties != null)
			areas.addAll(counties);
	}

}
