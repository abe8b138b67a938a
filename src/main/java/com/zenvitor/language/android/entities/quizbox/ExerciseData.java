/*
 * Declares read access to an exercise's counts, fonts, colors, ordering, display style, letter
 * case, title-slide flag and text items. It extends the Provider-based exercise item contract and
 * holds no state or behavior of its own.
 */
package com.zenvitor.language.android.entities.quizbox;

import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.entities.FlagSet;
import com.zenvitor.language.android.entities.settings.GroupValue;
import com.zenvitor.language.android.entities.settings.ParametersColor;
import com.zenvitor.language.android.entities.settings.ParametersFont;

import java.util.List;

public interface ExerciseData extends ExerciseItem {
	public int getQuestionCount();
	public FlagSet getPromptFont();
	public FlagSet getTextColor();
	public FlagSet getTitleFont();

	public ChatEnums.OrderMode getStepType();
	public ChatEnums.Direction getDisplayStyle();
	public ParametersColor getBackColor();
	public ParametersColor getForeColor();
	public int getFontGroup();
	public int getFontSize();
	public GroupValue<ParametersFont> getFontHolder();
	public int getDispMode();
	public boolean isHideTitleSlide();

	public List<ChoiceEntry> getTextItems();
	public ChatEnums.LetterCase getLetterCase();
	
	public ParametersColor getSplit2Color();
}
