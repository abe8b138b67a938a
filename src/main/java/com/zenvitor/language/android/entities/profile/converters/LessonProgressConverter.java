/*
 * Keeps a LessonProgress as a JSON object under the field's key. load rebuilds it from that object
 * or falls back to the binder's default, and persist and validate write its toJObject form with
 * put and set respectively.
 */
package com.zenvitor.language.android.entities.profile.converters;

import com.zenvitor.language.android.entities.profile.LessonProgress;
import com.zenvitor.language.android.entities.profile.ProfileBase;
import com.zenvitor.language.android.help_classes.AppLogger;

import org.json.JSONObject;

public class LessonProgressConverter extends ProfileField<LessonProgress, ProfileBinder<LessonProgress>> {

	public LessonProgressConverter(ProfileBinder<LessonProgress> field, ProfileBase profile) {
		super(field, profile);
	}

	@Override
	protected LessonProgress load(ProfileBase profile) {
		JSONObject jobj = profile.getJsonObject(getSourceKey());
		return jobj == null ? getSource().getDefaultValue() : new LessonProgress(jobj);
	}

	@Override
	protected boolean persist(LessonProgress value, ProfileBase profile) {
		try {
			profile.put(getSourceKey(), value.toJObject());
		}catch (Exception e){
			// Any failure, including the NullPointerException from a null value, is only logged;
			// the method still returns true, so the caller can't tell the write was skipped.
			AppLogger.logThrowable(e);
		}
		return true;
	}

	@Override
	protected boolean validate(LessonProgress value, ProfileBase profile) {
		try {
			profile.set(getSourceKey(), value.toJObject());
		}catch (Exception e){
			AppLogger.logThrowable(e);
		}
		return true;
	}
}
