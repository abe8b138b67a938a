/*
 * Reads and writes a list of LocaleRecord as a JSON array through ListConverter, bound by a
 * ListField, which the generic bound requires to be a ProfileBinder of List<LocaleRecord>. The
 * per-element work sits in the overridable readLocaleRecord and writeLocaleRecord.
 */
package com.zenvitor.language.android.entities.profile.converters;

import com.zenvitor.language.android.entities.profile.ProfileBase;
import com.zenvitor.language.android.help_classes.LocaleRecord;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocaleRecordListConverter extends ListConverter<LocaleRecord, ListField> {

	public LocaleRecordListConverter(ListField field, ProfileBase profile) {
		super(field, profile);
	}

	@Override
	protected LocaleRecord readItem(JSONArray jar, int index) {
		return readLocaleRecord(jar, index);
	}

	@Override
	protected Object writeItem(LocaleRecord source) throws JSONException {
		return writeLocaleRecord(source);
	}

	
	protected Object writeLocaleRecord(LocaleRecord source) throws JSONException {
		return source.toJson();
	}
	
	protected LocaleRecord readLocaleRecord(JSONArray jar, int index) {
		// A missing or non-object element reaches fromJson as null.
		JSONObject jobj = jar.optJSONObject(index);
		return LocaleRecord.fromJson(jobj);
	}
}
