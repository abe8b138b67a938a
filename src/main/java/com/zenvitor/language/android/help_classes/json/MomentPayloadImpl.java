/*
 * Implements MomentSource as a plain container. Each getter returns its field as stored and each
 * setter replaces its field, except setQuestions, which appends one Audio to a list created on
 * first use. No method copies the lists or the set it holds, so callers share those objects with
 * this instance.
 */
package com.zenvitor.language.android.help_classes.json;

import com.zenvitor.moment.data.address.MomentSource;
import com.zenvitor.moment.model.Audio;
import com.zenvitor.moment.model.GeoAddress;
import com.zenvitor.moment.model.ObjectRef;
import com.zenvitor.moment.model.PhotoItem;
import com.zenvitor.moment.model.VideoItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class MomentPayloadImpl implements MomentSource {

	private String text;
	private GeoAddress position;
	private List<JSONObject> jsonObjects;
	private List<Audio> items;
	private List<PhotoItem> entries;
	private List<VideoItem> tags;
	private int counter = 0;
	private Integer count;
	private ObjectRef info;
	private Set<String> keys;

	@Override
	public List<JSONObject> getRawItems() {
		return jsonObjects;
	}

	@Override
	public List<Audio> getQuestions() {
		return items;
	}

	@Override
	public List<PhotoItem> getExercises() {
		return entries;
	}

	@Override
	public List<VideoItem> getPolls() {
		return tags;
	}

	/**
	 * Despite the plural name, each call adds one item and keeps the items added earlier.
	 */
	@Override
	public void setQuestions(Audio aq) {
		// The list stays null until the first call, so getQuestions returns null before any
		// question is added.
		if (items == null)
			items = new ArrayList<Audio>();
		items.add(aq);
	}

	@Override
	public String getLabelText() {
		return text;
	}

	@Override
	public void setLabel(String text) {
		this.text = text;
	}

	@Override
	public GeoAddress getPlace() {
		return position;
	}

	@Override
	public void setWindow(ObjectRef info) {
		this.info = info;
	}

	@Override
	public ObjectRef getWindowValue() {
		return info;
	}

	@Override
	public void setCount(Integer count) {
		this.count = count;
	}

	@Override
	public Integer getCountValue() {
		return count;
	}

	@Override
	public void setTags(Set<String> keys) {
		// The given set is stored as it is, so later changes made by the caller show through
		// getTagSet.
		this.keys = keys;		
	}

	@Override
	public Set<String> getTagSet() {
		return keys;
	}

}
