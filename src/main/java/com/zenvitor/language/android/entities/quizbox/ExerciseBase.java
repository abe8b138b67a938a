/*
 * Shared state and persistence for quiz exercises: display, layout and counting settings held as
 * plain fields, written to and read from a string-keyed map, and copied from another exercise of
 * the same type. Each concrete subclass supplies a prototype through getDefaultItem. That
 * prototype is the fallback whenever a key is missing on read and the comparison value for several
 * writes. Nested objects such as fonts, colors and parameter lists are serialized at index + 1,
 * one level below this entity. Subclasses extend writeProperties, readProperties and applyFrom by
 * calling super first and then handling their own keys.
 */
package com.zenvitor.language.android.entities.quizbox;

import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.entities.preferences.Provider;
import com.zenvitor.language.android.entities.preferences.SlideNode;
import com.zenvitor.language.android.entities.settings.GroupValue;
import com.zenvitor.language.android.entities.settings.ParametersColor;
import com.zenvitor.language.android.entities.settings.ParametersFont;
import com.zenvitor.language.android.entities.settings.ParametersList;

import java.util.Map;

/**
 * T is the concrete exercise type, so getDefaultItem can return the subclass prototype and read
 * and write can call its getters directly.
 */
public abstract class ExerciseBase<T extends ExerciseBase> extends AbstractQuizBoxEntity implements ExerciseItem {
	private ChatEnums.Quantity dStep;
	private int modes;
	private int maxCount;
	private int pageCount;
	private String title;
	private ParametersColor backColor;
	private ParametersColor foreColor;
	private ParametersColor foreColorAlt;
	private ParametersColor split1;
	private ParametersColor split2;
	private ParametersColor extraColorA;
	private ParametersColor extraColorB;
	private ChatEnums.Orientation choiceDirection;
	private int dispMode;
	private GroupValue<ParametersFont> fontHolder;
	private GroupValue<ParametersFont> secondaryFont;
	private boolean hideTitleSlide;
	private ChatEnums.SortOrder mode;
	/**
	 * Starts at -1, the same value every shown prototype sets, so a fresh instance agrees with the
	 * default before any read.
	 */
	private int fontSize = -1;
	private int choiceLimit;
	private ChatEnums.LetterCase letterCase;

	private ChatEnums.LetterCase caseMode;
	private int questionCount;

	private ChatEnums.GridSpan choiceCount;
	private int fontGroup;
	private ParametersList modeStyle;

	public ChatEnums.Quantity getDStep() {
		return dStep;
	}

	public void setDStep(ChatEnums.Quantity dStep) {
		this.dStep = dStep;
	}

	public ChatEnums.Orientation getChoiceDirection() {
		return choiceDirection;
	}

	public void setChoiceDirection(ChatEnums.Orientation choiceDirection) {
		this.choiceDirection = choiceDirection;
	}

	public ChatEnums.GridSpan getChoiceCount() {
		return choiceCount;
	}

	public void setChoiceCount(ChatEnums.GridSpan choiceCount) {
		this.choiceCount = choiceCount;
	}

	public int getQuestionCount2() {
		return questionCount;
	}

	public void setQuestionCount(int questionCount) {
		this.questionCount = questionCount;
	}

	public ChatEnums.LetterCase getLetterCase2() {
		return letterCase;
	}

	public void setLetterCase(ChatEnums.LetterCase letterCase) {
		this.letterCase = letterCase;
	}

	public GroupValue<ParametersFont> getFontHolder2() {
		return fontHolder;
	}

	protected void setFontHolder(GroupValue<ParametersFont> data) {
		this.fontHolder = data;
	}

	public int getFontGroup2() {
		return fontGroup;
	}

	public void setFontGroup(int value) {
		fontGroup = value;
	}

	public int getFontSize2() {
		return fontSize;
	}

	public void setFontSize(int value) {
		fontSize = value;
	}

	public ParametersColor getBackColor2() {
		return backColor;
	}

	protected void setBackColor(ParametersColor value) {
		this.backColor = value;
	}

	public ParametersColor getForeColor2() {
		return foreColor;
	}

	protected void setForeColor(ParametersColor value) {
		this.foreColor = value;
	}

	public void setChoiceLimit(int choiceLimit) {
		this.choiceLimit = choiceLimit;
	}

	public String getTitle() {
		return title;
	}

	protected void setTitle(String value) {
		this.title = value;
	}

	protected int getDispMode2() {
		return dispMode;
	}

	protected void setDispMode(int value) {
		this.dispMode = value;
	}

	protected void setModes(int value) {
		modes = value;
	}

	protected int getModes() {
		return this.modes;
	}

	public void setMode(ChatEnums.SortOrder mode) {
		this.mode = mode;
	}
	
	public ChatEnums.LetterCase getCaseMode() {
		return caseMode;
	}

	public void setCaseMode(ChatEnums.LetterCase caseMode) {
		this.caseMode = caseMode;
	}

	public ParametersColor getForeColorAlt() {
		return foreColorAlt;
	}

	protected void setForeColorAlt(ParametersColor foreColorAlt) {
		this.foreColorAlt = foreColorAlt;
	}

	public int getPageCount() {
		return pageCount;
	}

	protected void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public ParametersColor getExtraColorA() {
		return extraColorA;
	}

	protected void setExtraColorA(ParametersColor extraColorA) {
		this.extraColorA = extraColorA;
	}

	public ParametersColor getExtraColorB() {
		return extraColorB;
	}

	protected void setExtraColorB(ParametersColor extraColorB) {
		this.extraColorB = extraColorB;
	}

	public ParametersColor getSplit1() {
		return split1;
	}

	protected void setSplit1(ParametersColor split1) {
		this.split1 = split1;
	}

	public ParametersColor getSplit2() {
		return split2;
	}

	protected void setSplit2(ParametersColor split2) {
		this.split2 = split2;
	}

	public GroupValue<ParametersFont> getSecondaryFont() {
		return secondaryFont;
	}

	protected void setSecondaryFont(GroupValue<ParametersFont> secondaryFont) {
		this.secondaryFont = secondaryFont;
	}
	
	protected void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
	}

	@Override
	protected void writeProperties(Map<String, String> params, int index, ChatEnums.FullMode fullMode) {
		super.writeProperties(params, index, fullMode);
		// Nested values are serialized with the next index, one level below the map being filled
		// here.
		int nextIndex = index + 1;
		T def = getDefaultItem();
		// These five keys pass the prototype's value as a default. The keys after them go to
		// writeValue or put with no default.
		writeValue(params, "QstCnt", questionCount, def.getQuestionCount2());
		writeValue(params, "ChcCnt", choiceCount, def.getChoiceCount());
		writeValue(params, "LCase", letterCase, def.getLetterCase2());
		writeValue(params, "FontGroup", fontGroup, def.getFontGroup2());
		writeValue(params, "FontSize", fontSize, def.getFontSize2());
		// Font, Split1, Split2 and ModeAr are put straight into the map as nested serialized
		// strings, while BackClr and ForeClr go through writeValue. All six need their objects to
		// be non-null, since serialize is called on each.
		params.put("Font", fontHolder.serialize(nextIndex, fullMode));
		writeValue(params, "BackClr", backColor.serialize(nextIndex, fullMode));
		writeValue(params, "ForeClr", foreColor.serialize(nextIndex, fullMode));
		writeValue(params, "ChoiceDirection", this.choiceDirection);
		writeValue(params, "Modes", this.modes);
		params.put("Split1", this.split1.serialize(nextIndex, fullMode));
		params.put("Split2", this.split2.serialize(nextIndex, fullMode));
		writeValue(params, "DispMode", this.dispMode);
		writeValue(params, "DStep", this.dStep);
		writeValue(params, "HideTitleSlide", hideTitleSlide);
		params.put("ModeAr", modeStyle.serialize(nextIndex, fullMode));
	}
	
	@Override
	protected void readProperties(Map<String, String> params, int ver) {
		super.readProperties(params, ver);
		// Only format version 1 is recognized; any other version leaves every field here as it
		// was.
		switch (ver)
		{
			case 1:
			{
				// Each key missing from the map takes the prototype's value, so a stored string
				// holding only some keys still fills the whole state.
				T def = getDefaultItem();
				this.questionCount = readValue(params, "QstCnt", def.getQuestionCount2(), Integer.class);
				this.choiceCount = readValue(params, "ChcCnt", def.getChoiceCount(), ChatEnums.GridSpan.class);
				this.letterCase = readValue(params, "LCase", def.getLetterCase2(), ChatEnums.LetterCase.class);
				this.fontGroup = readValue(params, "FontGroup", def.getFontGroup2(), Integer.class);
				this.fontSize = readValue(params, "FontSize", def.getFontSize2(), Integer.class);
				// When a key is missing, object-valued settings take the result of copy() on the
				// prototype's object rather than the prototype's own object. When the key is
				// present, the object is parsed from its string with this entity's listener.
				this.fontHolder = params.containsKey("Font") ? GroupValue.ofClass(getListener(), params.get("Font"), ParametersFont.class) : def.getFontHolder2().copy();
				this.backColor = params.containsKey("BackClr") ? ParametersColor.create(getListener(), params.get("BackClr")) : def.getBackColor2().copy();
				this.foreColor = params.containsKey("ForeClr") ? ParametersColor.create(getListener(), params.get("ForeClr")) : def.getForeColor2().copy();
				this.modes = readValue(params, "Modes", def.getModes(), Integer.class);
				this.dispMode = readValue(params, "DispMode", def.getDispMode2(), Integer.class);
				this.choiceDirection = readValue(params, "ChoiceDirection", def.getChoiceDirection(), ChatEnums.Orientation.class);
				this.split1 = params.containsKey("Split1") ? ParametersColor.create(getListener(), params.get("Split1")) : def.getSplit1().copy();
				this.split2 = params.containsKey("Split2") ? ParametersColor.create(getListener(), params.get("Split2")) : def.getSplit2().copy();
				this.dStep = readValue(params, "DStep", def.getDStep(), ChatEnums.Quantity.class);
				this.hideTitleSlide = readValue(params, "HideTitleSlide", def.isHideTitleSlide2(), Boolean.class);
				String modeArray = params.get("ModeAr");
				// ModeAr is read with get and a null test rather than containsKey. When it is
				// absent, the value is getNext() on the prototype's mode style, cast to
				// ParametersList.
				this.modeStyle = modeArray != null ? ParametersList.create(getListener(), modeArray) : (ParametersList)getDefaultItem().getModeStyle().getNext();
				break;
			}
		}
	}
	
	@Override
	public void applyFrom(Provider v, boolean notify) {
		// A provider of a different exercise type is ignored without error, and this check comes
		// before the cast below, so a mismatched provider never reaches it.
		if (getSource() != v.getSource())
			return;
		
		super.applyFrom(v, notify);
		ExerciseBase<T> src = (ExerciseBase<T>)v;
		// Fields not assigned in this method keep their current values: mode, caseMode,
		// foreColorAlt, both extra colors, pageCount, secondaryFont, maxCount and choiceLimit.
		this.questionCount = src.getQuestionCount2();
		this.choiceCount = src.getChoiceCount();
		this.letterCase = src.getLetterCase2();
		this.fontGroup = src.getFontGroup2();
		this.fontSize = src.getFontSize2();
		// The result of copy() on the source font gets this entity's listener, then is wrapped in
		// a new GroupValue carrying the source's type, custom type and id.
		ParametersFont pf = src.getFontHolder2().getValue().copy();
		pf.setListener(getListener());
		this.fontHolder = GroupValue.create(getListener(), src.getFontHolder2().getType(), src.getFontHolder2().getCustType(), 
			src.getFontHolder2().getId(), pf);		
		// Colors are rebuilt from the source's index and mode with this entity's listener instead
		// of reusing the source's color objects.
		this.backColor = ParametersColor.create(getListener(), src.getBackColor2().getIndex(), src.getBackColor2().getMode());
		this.foreColor = ParametersColor.create(getListener(), src.getForeColor2().getIndex(), src.getForeColor2().getMode());
		this.split1 = ParametersColor.create(getListener(), src.getSplit1().getIndex(), src.getSplit1().getMode());
		this.split2 = ParametersColor.create(getListener(), src.getSplit2().getIndex(), src.getSplit2().getMode());
		this.choiceDirection = src.getChoiceDirection();
		this.modes = src.modes;
		this.dispMode = src.dispMode;
		this.title = src.getTitle();
		this.dStep = src.getDStep();
		
		// The list is created on first use so copyFrom has a target; an existing list is updated
		// in place with notify off.
		if (modeStyle == null)
			modeStyle = ParametersList.create(this.getListener());
		modeStyle.copyFrom(src.getModeStyle(), false);
		
		this.hideTitleSlide = src.hideTitleSlide;
	}
	
	public SlideNode getModeStyle() {
		return modeStyle;
	}

	public void setModeStyle(ParametersList modeStyle) {
		this.modeStyle = modeStyle;
	}
	
	public boolean isHideTitleSlide2() {
		return hideTitleSlide;
	}

	/**
	 * Each concrete exercise returns its class-wide prototype, which supplies the fallbacks in
	 * reads and the defaults in writes.
	 */
	protected abstract T getDefaultItem();
}
