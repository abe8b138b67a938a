/*
 * Feed filter settings backed by JSON: categories, languages, difficulty level, popularity,
 * locations, geolocation and community. Getters read their key on first use and cache it, and
 * setters update the cache and the JSON together. The object is its own MomentFilter and matches
 * another FeedFilter by comparing getValue results.
 */
package com.zenvitor.moment.model;

import com.zenvitor.android.common.json.JsonUtils;
import com.zenvitor.android.common.json.JsonWrapper;
import com.zenvitor.moment.FeedFilter;
import com.zenvitor.moment.contract.MomentFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MomentMeta extends JsonWrapper implements MomentFilter {
	/**
	 * Turns each entry of the "location" array into a Place, ignoring the key argument.
	 */
	private static final ListFactory<Place> LIST_FACTORY = new ListFactory<Place>() {
		@Override
		public Place build(String key, JSONObject jo) {
			return createPlace(key, jo);
		}

		@Override
		public List<Place> create() {
			return new ArrayList<Place>();
		}

		public Place createPlace(String key, JSONObject jo) {
			return new Place(jo);
		}
	};
	private FeedFilter locationFilter;
	private GeoAddress geolocation;
	private List<String> suitable;
	private List<String> categories;
	private List<String> languages;
	private List<Place> locations;
	private Integer myCommunity;
	private Integer difficultyLevel;
	private Integer popular;

	public MomentMeta(JSONObject jo) {
		super(jo);
	}

	public MomentMeta() {

	}

	public void setLocationFilter(FeedFilter filter) {
		this.locationFilter = filter;
	}

	@Override
	public boolean matches(FeedFilter otherFilter) {
		// With no locationFilter set, nothing matches.
		return locationFilter != null && locationFilter.getValue() == otherFilter.getValue();
	}

	public int getDifficultyLevel() {
		if (difficultyLevel == null)
			difficultyLevel = getIntOr("difLvl", 0);
		return difficultyLevel;
	}	

	public List<String> getCategories() {
		if (categories == null)
			categories = Arrays.asList(JsonUtils.toStringArray(getJsonArray("cats")));
		return categories;
	}

	public List<String> getLanguages() {
		if (languages == null)
			languages = Arrays.asList(JsonUtils.toStringArray(getJsonArray("langs")));
		return languages;
	}

	public int getPopular() {
		if (popular == null)
			popular = getInt("popular");
		return popular;
	}

	/**
	 * Needs a non-null list, because the loop walks it to rebuild "langs".
	 */
	public void setLanguages(List<String> langs) {
		this.languages = langs;
		JSONArray ja = new JSONArray();
		for (String item : langs)
			ja.put(item);
		putValue("langs", ja);
	}
	
	/**
	 * Needs a non-null list; it rewrites "suitable" as a fresh JSON array.
	 */
	public void setSuitable(List<String> types) {
		this.suitable = types;
		JSONArray ja = new JSONArray();
		for (String item : types)
			ja.put(item);
		putValue("suitable", ja);
	}
	
	public void clearDifficultyLevel() {
		remove("difLvl");
	}
	
	public void setDifficultyLevel(int level) {
		// A level of 0 is cached as null, so the next getDifficultyLevel reads "difLvl" again and
		// falls back to 0.
		difficultyLevel = (level == 0) ? null : level;
		putValue("difLvl", difficultyLevel);
	}

	public void setPopular() {
		// Popularity is only ever set to 1.
		popular = 1;
		putValue("popular", popular);
	}

	public void clearPopular() {
		// Clearing the cache makes the next getPopular read the JSON again.
		popular = null;
		remove("popular");
	}

	public List<Place> getLocations() {
		if (locations == null) {
			JSONArray ja = parseJsonArray("location");
			// A missing "location" array gives an empty list, not null.
			locations = ja == null ? new ArrayList<Place>() : JsonUtils.toList(ja, LIST_FACTORY);
		}

		return locations;
	}

	public GeoAddress getGeolocation() {
		// Returns null while "geolocation" is absent; once built, the same GeoAddress is returned.
		if (geolocation == null && has("geolocation")) {
			JSONObject jo = getJsonObject("geolocation");
			if (jo != null)
				geolocation = new GeoAddress(jo);
		}
		return geolocation;
	}

	public void setMyCommunity(int myCommunity) {
		this.myCommunity = myCommunity;
		// Written to the JSON as "mycom" as well as the field.
		putInt("mycom", myCommunity);
	}

	@Override
	public MomentMeta getFilterSettings() {
		// The settings are this object itself.
		return this;
	}

}
