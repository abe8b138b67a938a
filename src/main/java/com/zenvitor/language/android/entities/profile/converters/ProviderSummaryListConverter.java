/*
 * Loads a ProviderSummaryList from the JSON object kept under the field's key, using the binder's
 * default when that object is absent; persist and validate write nothing and return true.
 */
package com.zenvitor.language.android.entities.profile.converters;

import com.zenvitor.language.android.entities.profile.ProfileBase;
import com.zenvitor.language.android.entities.profile.ProviderSummaryList;

import org.json.JSONObject;

public class ProviderSummaryListConverter extends ProfileField<ProviderSummaryList, ProfileBinder<ProviderSummaryList>> {

	public ProviderSummaryListConverter(ProfileBinder<ProviderSummaryList> field, ProfileBase profile) {
		super(field, profile);
	}

	@Override
	protected ProviderSummaryList load(ProfileBase profile) {
		final JSONObject jobj = profile.getJsonObject(getSourceKey());
		// Any exception thrown while constructing from the stored object propagates to the caller.
		return jobj == null ? getSource().getDefaultValue() : new ProviderSummaryList(jobj);
	}

	@Override
	protected boolean persist(ProviderSummaryList value, ProfileBase profile) {
		// Nothing is written for this field here.
		return true;
	}

	@Override
	protected boolean validate(ProviderSummaryList value, ProfileBase profile) {
		// Nothing is written for this field here.
		return true;
	}
}
