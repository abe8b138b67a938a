/*
 * Wraps a JSON object as a moment-feed filter, reading fields lazily from the keys "lng", "ft" and
 * "f" and writing setters back into the same object. The moment type lives only in an in-memory
 * holder that starts at FeedFilter.All. The place, geolocation, category, language and level
 * values come from a MomentMeta parsed from "f". getFilterData stamps the current moment type onto
 * that meta on every call, and toJObject stores the meta back under "f" before returning the JSON.
 */
package com.zenvitor.language.android.help_classes;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.json.JsonWrapper;
import com.zenvitor.language.android.help_classes.feed.ContentType;
import com.zenvitor.moment.FeedFilter;
import com.zenvitor.moment.model.GeoAddress;
import com.zenvitor.moment.model.MomentMeta;
import com.zenvitor.moment.model.Place;

import java.util.List;

import org.json.JSONObject;

public class MomentSearchFilter extends JsonWrapper {
	private static final FeedFilter defaultType = FeedFilter.All;
	private String language;
	private ContentType filterType;
	private MomentFilterHolder momentFilter;
	private MomentMeta filterData;

	private MomentSearchFilter(JSONObject source) {
		super(source);
	}

	public String getLanguage() {
		// The "lng" key is read only while the cached value is null; once setSelectedText has run,
		// the cached value is returned.
		if (language == null)
			language = getStringOr("lng", language);
		return language;
	}

	public void setFilterType(ContentType value) {
		filterType = value;
		putValue("ft", filterType.toString());
	}

	public void setSelectedText(String value) {
		language = value;
		putValue("lng", language);
	}

	// The names the feed and its language filter use.
	public void setLanguage(String value) {
		setSelectedText(value);
	}

	public FeedFilter getFeedState() {
		return getMomentType();
	}

	public boolean isFiltered() {
		return hasFilters();
	}

	public FeedFilter getMomentType() {
		return getMomentFilter().getFilter();
	}

	public void setMomentType(FeedFilter momentType) {
		getMomentFilter().setFilter(momentType);
	}

	private MomentFilterHolder getMomentFilter() {
		// Created on first use with the default type; nothing here writes the moment type into the
		// JSON.
		if (momentFilter == null)
			momentFilter = new MomentFilterHolder().setFilter(defaultType);
		return momentFilter;
	}

	public MomentMeta getFilterData() {
		if (filterData == null) {
			try {
				// A missing "f" key, a null parse result or any exception leaves an empty
				// MomentMeta, so this method never returns null.
				if (has("f")) {
					JSONObject json = parseJsonObject("f");
					if (json != null)
						filterData = new MomentMeta(json);
				}
			} catch (Exception e) {
			}
			if (filterData == null)
				filterData = new MomentMeta();
		}
		// Runs on every call, so a moment type changed through setMomentType reaches the meta
		// before it is read or saved.
		filterData.setLocationFilter(getMomentType());
		return filterData;
	}

	private void setFilterData(MomentMeta data) {
		filterData = data;
		putObject("f", filterData);
	}

	public ContentType getFilterType() {
		if (filterType == null) {
			String name = getString("ft");
			// An empty or missing "ft" yields null; a name that is not a ContentType constant
			// makes valueOf throw IllegalArgumentException.
			filterType = !StringUtils.isEmpty(name) ? ContentType.valueOf(name)
					: null;
		}
		return filterType;
	}

	public List<String> getFluentLanguages() {
		return getFilterData().getCategories();
	}

	public List<String> getLearningLanguages() {
		return getFilterData().getLanguages();
	}

	public int getTake() {
		return getFilterData().getDifficultyLevel();
	}

	public void setTake(int value) {
		getFilterData().setDifficultyLevel(value);
	}

	public GeoAddress getLocation() {
		return getFilterData().getGeolocation();
	}

	public Place getFirstItem() {
		List<Place> list = getFilterData().getLocations();
		// Null for a null or empty place list, otherwise the first place.
		return list != null && !list.isEmpty() ? list.get(0) : null;
	}

	public static MomentSearchFilter createEmpty() {
		return orEmpty(new JSONObject());
	}

	public static MomentSearchFilter orEmpty(JSONObject source) {
		return new MomentSearchFilter(source);
	}

	public boolean hasFilters() {
		// True as soon as any part is set; the moment type counts only when it differs from
		// FeedFilter.All.
		return getFirstItem() != null || getLocation() != null
				|| !getFluentLanguages().isEmpty()
				|| !getLearningLanguages().isEmpty()
				|| getMomentType() != defaultType;
	}

	@Override
	public JSONObject toJObject() {
		// Writes the cached meta, created empty if needed, back under "f" so edits made through
		// getFilterData are serialized.
		setFilterData(getFilterData());
		return super.toJObject();
	}
}
