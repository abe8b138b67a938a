/*
 * Choice exercise entity: a mode-based exercise whose settings start from a shared class-wide
 * prototype. It adds one integer, construction, stored under the "Constr" key. Each serialization
 * and copy override calls super first and then handles construction, so its key is written after
 * every inherited key and read back only for format version 1. The prototype also seeds reset and
 * supplies fallbacks for inherited keys missing from a stored string.
 */
package com.zenvitor.language.android.entities.quizbox;

import com.zenvitor.android.common.data.dispatch.Dispatcher;
import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.entities.FlagSet;
import com.zenvitor.language.android.entities.preferences.ExtendedSettings;
import com.zenvitor.language.android.entities.preferences.Provider;
import com.zenvitor.language.android.entities.settings.GroupValue;
import com.zenvitor.language.android.entities.settings.ParametersColor;
import com.zenvitor.language.android.entities.settings.ParametersFont;
import com.zenvitor.language.android.entities.settings.ParametersList;

import java.util.Map;

public class ChoiceExercise extends ModeBasedExercise implements ExtendedSettings {
	/**
	 * Class-wide prototype filled once by the static block. Reads fall back to its values and
	 * reset copies from it, so changing a setter here changes the defaults of every new or reset
	 * choice exercise.
	 */
	private static final ChoiceExercise DEFAULT = new ChoiceExercise();
	static {
		DEFAULT.setQuestionCount(-1);
		DEFAULT.setMode(ChatEnums.SortOrder.RANDOM);
		DEFAULT.setChoiceCount(ChatEnums.GridSpan.TWO);
		DEFAULT.setChoiceDirection(ChatEnums.Orientation.HPRIZONTAL);
		DEFAULT.setLetterCase(ChatEnums.LetterCase.ORIGINAL);
		DEFAULT.setModeSettings(new ParametersList(FlagSet.BIT0));
		DEFAULT.setModeStyle(new ParametersList(FlagSet.BIT0));
		DEFAULT.setFontHolder(GroupValue.<ParametersFont>ofValue(null, ParametersFont.DEFAULT.copy()));
		DEFAULT.setFontSize(-1);
		DEFAULT.setBackColor(ParametersColor.WHITE.copy());
		DEFAULT.setForeColor(ParametersColor.RED.copy());
		DEFAULT.setFontGroup(0);
		DEFAULT.setTitle("");
		DEFAULT.setDStep(ChatEnums.Quantity.ONE);
		DEFAULT.setSplit1(ParametersColor.DEFAULT_RED.copy());
		DEFAULT.setSplit2(ParametersColor.BLUE.copy());
		DEFAULT.setCaseMode(ChatEnums.LetterCase.ORIGINAL);
		DEFAULT.setForeColorAlt(ParametersColor.RED.copy());
		DEFAULT.setExtraColorA(ParametersColor.DEFAULT_RED.copy());
		DEFAULT.setExtraColorB(ParametersColor.BLUE.copy());
		DEFAULT.setPageCount(0);
		DEFAULT.setSecondaryFont(GroupValue.<ParametersFont>ofValue(null, ParametersFont.DEFAULT.copy()));
		DEFAULT.setModes(ChatEnums.AllowFlags.ALL.flags);
		DEFAULT.setDispMode(ChatEnums.AudioMode.NORMAL.flag);
		DEFAULT.setMaxCount(ChatEnums.AudioMode.NORMAL.flag);
		DEFAULT.setChoiceLimit(0);
	}
	
	/**
	 * The static block never sets this, so the prototype holds the int default of zero, which
	 * becomes the fallback when "Constr" is absent.
	 */
	private int construction;
	
	@Override
	protected ExerciseBase getDefaultItem() {
		return getDefault();
	}
	
	public static ChoiceExercise create(Dispatcher listener, String value) {
		return attach(new ChoiceExercise(), listener, value);
	}

	@Override
	public ChatEnums.ExerciseType getSource() {
		return ChatEnums.ExerciseType.CHOICE;
	}
	
	@Override
	protected void writeProperties(Map params, int index, ChatEnums.FullMode fullMode) {
		super.writeProperties(params, index, fullMode);
		writeValue(params, "Constr", construction);
	}

	@Override
	protected void readProperties(Map params, int ver) {
		super.readProperties(params, ver);
		// Any version other than 1 leaves construction as it was.
		switch (ver)
		{
			case 1:
				construction = readValue(params, "Constr", DEFAULT.construction, Integer.class);
				break;
		}
	}
	
	@Override
	protected void reset() {
		super.reset();
		// Runs after the parent reset so the prototype's values overwrite whatever that left. The
		// source check in applyFrom passes because both objects report the CHOICE source.
		applyFrom(DEFAULT, false);
	}
	
	@Override
	public void applyFrom(Provider v, boolean notify) {
		if (getSource() != v.getSource())
			return;
		
		super.applyFrom(v, notify);
		construction = ((ChoiceExercise)v).construction;
	}

	protected ChoiceExercise getDefault() {
		return DEFAULT;
	}
}
