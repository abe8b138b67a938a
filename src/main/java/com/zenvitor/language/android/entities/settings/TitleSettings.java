/*
 * Adds a type, a title and two flags to AbstractSettings through its hooks. fillExtra reads them
 * for revision 1, fillExtraOut writes them on serialize, and reset restores only the type.
 */
package com.zenvitor.language.android.entities.settings;

import com.zenvitor.android.common.data.dispatch.Dispatcher;
import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.entities.preferences.ExtendedTag;

import java.util.Map;

public class TitleSettings extends AbstractSettings implements ExtendedTag{

	public static TitleSettings create(Dispatcher handler, String params) {
		return attach(new TitleSettings(), handler, params);
	}
	
	private ChatEnums.AnswerState type;
	private String title;
	private boolean asTitle;
	private boolean isTitleForAll;

	@Override
	protected void fillExtra(Map<String, String> map, int version) {
		super.fillExtra(map, version);
		// Only revision 1 is read, passing CORRECT_ANSWER, an empty title and false for both flags
		// as readValue's default arguments.
		if (version == 1) {
			type = readValue(map, "Type", ChatEnums.AnswerState.CORRECT_ANSWER, ChatEnums.AnswerState.class);
			title = readValue(map, "Title", "", String.class);
			asTitle = readValue(map, "AsTitle", false, Boolean.class);
			isTitleForAll = readValue(map, "IsTitleForAll", false, Boolean.class);
		}
	}
	
	@Override
	protected void fillExtraOut(Map<String, String> map, int level) {
		super.fillExtraOut(map, level);
		// These are written without a default value to compare against, unlike the DEFAULT-based
		// writes in the other settings.
		writeValue(map, "Type", type);
		writeValue(map, "Title", title);
		writeValue(map, "AsTitle", asTitle);
		writeValue(map, "IsTitleForAll", isTitleForAll);
	}

	@Override
	protected void reset() {
		super.reset();
		// title and the two flags keep their current values on reset.
		this.type = ChatEnums.AnswerState.CORRECT_ANSWER;
	}
}
