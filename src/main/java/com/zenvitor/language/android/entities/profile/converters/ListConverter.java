/*
 * Base for list-valued profile fields stored as one JSON array; subclasses convert a single
 * element with readItem and writeItem. validate and persist build the same array and differ only
 * in calling set or put, and load turns the stored array back into a new list.
 */
package com.zenvitor.language.android.entities.profile.converters;

import com.zenvitor.language.android.entities.profile.ProfileBase;
import com.zenvitor.language.android.help_classes.AppLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class ListConverter<T, V extends ProfileBinder<List<T>>> extends ProfileField<List<T>, V> {

	public ListConverter(V field, ProfileBase profile) {
		super(field, profile);
	}

    @Override
	protected boolean validate(List<T> list, ProfileBase profile) {
		JSONArray jarLocales = new JSONArray();
		for (T item : list) {
			try {
				Object jobj = writeItem(item);
				jarLocales.put(jobj);
			} catch (Exception e) {
				// An element whose writeItem throws is logged and left out, so the stored array
				// can be shorter than the list.
				AppLogger.logThrowable(e);
			}
		}
		profile.set(getSourceKey(), jarLocales);
		return true;
	}
	
	@Override
	protected boolean persist(List<T> list, ProfileBase profile) {
		JSONArray jarLocales = new JSONArray();
		for (T item : list) {
			try {
				Object jobj = writeItem(item);
				jarLocales.put(jobj);
			} catch (Exception e) {
				AppLogger.logThrowable(e);
			}
		}
		profile.put(getSourceKey(), jarLocales);
		return true;
	}
	
	@Override
	protected List<T> load(ProfileBase profile) {
		JSONArray jarLocales = profile.getJsonArray(getSourceKey());
		if (jarLocales == null)
			return getSource().getDefaultValue();
		
		List<T> list = new ArrayList<T>();
		for (int i = 0, count = jarLocales.length(); i < count; ++i) {
			T loc = readItem(jarLocales, i);
			// With no stored array the binder's default is returned; otherwise null elements are
			// dropped, so an array of three where index 1 reads null gives a list of two, and an
			// empty array gives an empty list.
			if (loc != null)
				list.add(loc);
		}
		
		return list;
	}

	
	protected abstract T readItem(JSONArray jar, int index);
	protected abstract Object writeItem(T source) throws JSONException;
}
