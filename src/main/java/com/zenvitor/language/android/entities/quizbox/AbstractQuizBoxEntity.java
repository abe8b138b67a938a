/*
 * Base for quiz-box settings entities that keep their properties in a flat key/value map, encoded
 * with ":" and "|" separators. serialize fills a new map with the extras first and then the
 * subclass's writeProperties, and passes getVersion2() as the revision. parse reads the stored
 * revision before anything else. Subclasses override the two property hooks and getSource.
 */
package com.zenvitor.language.android.entities.quizbox;

import com.zenvitor.language.android.entities.ChatEnums.ExerciseType;
import com.zenvitor.language.android.entities.ChatEnums.FullMode;
import com.zenvitor.language.android.entities.ParamsSerializer;
import com.zenvitor.language.android.entities.preferences.Provider;
import com.zenvitor.language.android.entities.settings.ParametersBase;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractQuizBoxEntity extends ParametersBase implements Provider {

	private static final ParamsSerializer codec = new ParamsSerializer(":", "|");

	@Override
	protected ParamsSerializer getSeparators() {
		return codec;
	}

	@Override
	protected void parse(String strValue) {
		int intVer = getSeparators().parseRevision(strValue);
		setVersion(intVer);

		// Data written under a newer revision than getVersion2() (currently 1) is not read, so the
		// properties keep their current values.
		if (intVer <= getVersion2())
			readProperties(getSeparators().parse(strValue), intVer);
	}

	@Override
	protected void reset() {
	}

	@Override
	public String serialize(int intVer, FullMode modeVersion) {
		Map<String, String> mapProperties = new HashMap<String, String>();
		// Extras go into the map before the subclass properties, so a subclass key with the same
		// name replaces an extra.
		addExtras(mapProperties, intVer, modeVersion);
		writeProperties(mapProperties, intVer, modeVersion);
		return ParamsSerializer.serialize(getVersion2(), mapProperties, intVer);
	}

	protected void writeProperties(Map<String, String> mapProperties, int intVer, FullMode modeVersion) {
	}

	protected void readProperties(Map<String, String> mapProperties, int intVerTo) {
	}

	/**
	 * Only sends the change notification; subclasses copy their fields and call this first.
	 */
	public void applyFrom(Provider objOther, boolean blnSendNotify) {
		if (blnSendNotify)
			notifyChanged();
	}

	@Override
	public abstract ExerciseType getSource();

	public int getVersion2() {
		return 1;
	}
}
