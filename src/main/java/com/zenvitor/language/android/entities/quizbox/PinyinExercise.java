/*
 * Pinyin exercise entity: a mode-based exercise with no fields of its own, so writing, reading and
 * copying use only the inherited keys. Its class-wide prototype supplies the read fallbacks. It
 * reports the PINYIN source, which applyFrom compares before copying anything.
 */
package com.zenvitor.language.android.entities.quizbox;

import com.zenvitor.android.common.data.dispatch.Dispatcher;
import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.entities.FlagSet;
import com.zenvitor.language.android.entities.settings.GroupValue;
import com.zenvitor.language.android.entities.settings.ParametersColor;
import com.zenvitor.language.android.entities.settings.ParametersFont;
import com.zenvitor.language.android.entities.settings.ParametersList;

public class PinyinExercise extends ModeBasedExercise {
	/**
	 * Filled once by the static block. It matches the choice and shuffle-tone prototypes in every
	 * setting except its mode settings.
	 */
	private static final PinyinExercise DEFAULT = new PinyinExercise();
	static {
		DEFAULT.setQuestionCount(-1);
		DEFAULT.setMode(ChatEnums.SortOrder.RANDOM);
		DEFAULT.setChoiceCount(ChatEnums.GridSpan.TWO);
		DEFAULT.setChoiceDirection(ChatEnums.Orientation.HPRIZONTAL);
		DEFAULT.setLetterCase(ChatEnums.LetterCase.ORIGINAL);
		// Three flags here, against one in the choice prototype and two in the shuffle-tone
		// prototype. readProperties derives the fallback for a missing "ModeQn" from this list.
		DEFAULT.setModeSettings(new ParametersList(FlagSet.BIT0, FlagSet.BIT5, FlagSet.BIT4));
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

	
	@Override
	protected ExerciseBase getDefaultItem() {
		return getDefault();
	}
	
	protected PinyinExercise getDefault() {
		return DEFAULT;
	}
	
	@Override
	public ChatEnums.ExerciseType getSource() {
		return ChatEnums.ExerciseType.PINYIN;
	}

	public static PinyinExercise create(Dispatcher listener, String value) {
		// attach receives a fresh instance, the listener and the stored string, and its result is
		// returned as the new exercise.
		return attach(new PinyinExercise(), listener, value);
	}
	
}
