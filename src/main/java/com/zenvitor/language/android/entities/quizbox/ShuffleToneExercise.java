/*
 * Shuffle-tone exercise entity reporting the CHINESE_INTONATION source. It is a mode-based
 * exercise that adds one boolean, written under "ShfflTones" after all inherited keys and read
 * back only for format version 1. Its prototype differs from the pinyin one only in its mode
 * settings. The class has no applyFrom override, so copying from another exercise leaves
 * shuffleTones unchanged.
 */
package com.zenvitor.language.android.entities.quizbox;

import com.zenvitor.android.common.data.dispatch.Dispatcher;
import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.entities.FlagSet;
import com.zenvitor.language.android.entities.settings.GroupValue;
import com.zenvitor.language.android.entities.settings.ParametersColor;
import com.zenvitor.language.android.entities.settings.ParametersFont;
import com.zenvitor.language.android.entities.settings.ParametersList;

import java.util.Map;

public class ShuffleToneExercise extends ModeBasedExercise implements ToneModeExercise {
	private static final ShuffleToneExercise DEFAULT = new ShuffleToneExercise();
	static {
		DEFAULT.setQuestionCount(-1);
		DEFAULT.setMode(ChatEnums.SortOrder.RANDOM);
		DEFAULT.setChoiceCount(ChatEnums.GridSpan.TWO);
		DEFAULT.setChoiceDirection(ChatEnums.Orientation.HPRIZONTAL);
		DEFAULT.setLetterCase(ChatEnums.LetterCase.ORIGINAL);
		// Two flags, so a missing "ModeQn" on read falls back to a list derived from these instead
		// of the pinyin or choice set.
		DEFAULT.setModeSettings(new ParametersList(FlagSet.BIT0, FlagSet.BIT5));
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
		DEFAULT.setForeColorAlt(ParametersColor.RED.copy());
		DEFAULT.setCaseMode(ChatEnums.LetterCase.ORIGINAL);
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
	 * The prototype never sets this, so the fallback when "ShfflTones" is missing is false.
	 */
	private boolean shuffleTones;
	
	@Override
	protected ExerciseBase getDefaultItem() {
		return getDefault();
	}
	
	@Override
	protected void writeProperties(Map params, int index, ChatEnums.FullMode fullMode) {
		super.writeProperties(params, index, fullMode);
		// Passed to writeValue with no prototype default, unlike the inherited keys that carry
		// one.
		writeValue(params, "ShfflTones", shuffleTones);
	}

	@Override
	protected void readProperties(Map params, int ver) {
		super.readProperties(params, ver);
		switch (ver)
		{
			case 1:
				// Versions other than 1 leave the flag as it was.
				shuffleTones = readValue(params, "ShfflTones", DEFAULT.shuffleTones, Boolean.class);
				break;
		}
	}

	protected ShuffleToneExercise getDefault() {
		return DEFAULT;
	}
	
	@Override
	public ChatEnums.ExerciseType getSource() {
		// applyFrom copies only from providers reporting this same source.
		return ChatEnums.ExerciseType.CHINESE_INTONATION;
	}
	
	public static ShuffleToneExercise create(Dispatcher listener, String value) {
		return attach(new ShuffleToneExercise(), listener, value);
	}
}
