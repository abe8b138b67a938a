/*
 * Adds a mode-settings parameter list to the exercise base, stored under "ModeQn". Write, read and
 * copy each handle it after all inherited keys.
 */
package com.zenvitor.language.android.entities.quizbox;

import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.entities.preferences.Provider;
import com.zenvitor.language.android.entities.preferences.SlideNode;
import com.zenvitor.language.android.entities.settings.ParametersList;

import java.util.Map;

public abstract class ModeBasedExercise<T extends ModeBasedExercise> extends ExerciseBase<T> implements ModeExercise {
	private ParametersList modeSettings;

	public SlideNode getModeSettings() {
		return modeSettings;
	}

	protected void setModeSettings(ParametersList modeSettings) {
		this.modeSettings = modeSettings;
	}
	
	@Override
	protected void writeProperties(Map<String, String> params, int index, ChatEnums.FullMode fullMode) {
		super.writeProperties(params, index, fullMode);
		int nextIndex = index + 1;
		// modeSettings must be non-null here; the list is nested one index below this map.
		params.put("ModeQn", modeSettings.serialize(nextIndex, fullMode));
	}

	@Override
	protected void readProperties(Map<String, String> params, int ver) {
		super.readProperties(params, ver);
		switch (ver)
		{
			case 1:
			{
				// getDefaultItem is typed as T, so the prototype is cast here. A missing "ModeQn"
				// falls back to getNext() on the prototype's mode settings.
				ModeBasedExercise def = (ModeBasedExercise)getDefaultItem();
				this.modeSettings = params.containsKey("ModeQn") ? ParametersList.create(getListener(), params.get("ModeQn")) : 
					(ParametersList)def.getModeSettings().getNext();
				break;
			}
		}
	}

	@Override
	public void applyFrom(Provider v, boolean notify) {
		if (getSource() != v.getSource())
			return;
		
		super.applyFrom(v, notify);
		ModeBasedExercise src = (ModeBasedExercise)v;
		// The list is created on the first copy so copyFrom has a target; later copies update the
		// same list in place with notify off.
		if (modeSettings == null)
			modeSettings = ParametersList.create(this.getListener());
		modeSettings.copyFrom(src.getModeSettings(), false);
	}

}
