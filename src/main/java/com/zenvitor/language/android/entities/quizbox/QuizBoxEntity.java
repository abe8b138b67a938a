/*
 * Quiz exercise settings entity that adds choice-display, question, box-colour, font and
 * play-entry settings to the ExerciseBase properties. One static defaults instance supplies the
 * fallback for every value that readProperties does not find in the map. It also supplies the
 * comparison value that writeProperties passes for most keys. Each field is exposed through an
 * ExerciseData getter, and applyFrom copies values between two quiz entities through those same
 * getters. Play entries are ChoiceEntry objects stored under numbered keys, and colours and fonts
 * are nested serialized settings objects.
 */
package com.zenvitor.language.android.entities.quizbox;

import com.zenvitor.android.common.data.dispatch.Dispatcher;
import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.entities.ChatEnums.AudioMode;
import com.zenvitor.language.android.entities.ChatEnums.Direction;
import com.zenvitor.language.android.entities.ChatEnums.ExerciseType;
import com.zenvitor.language.android.entities.ChatEnums.FullMode;
import com.zenvitor.language.android.entities.ChatEnums.LetterCase;
import com.zenvitor.language.android.entities.ChatEnums.OrderMode;
import com.zenvitor.language.android.entities.ChatEnums.Orientation;
import com.zenvitor.language.android.entities.ChatEnums.Quantity;
import com.zenvitor.language.android.entities.ChatEnums.SortOrder;
import com.zenvitor.language.android.entities.FlagSet;
import com.zenvitor.language.android.entities.preferences.Provider;
import com.zenvitor.language.android.entities.settings.GroupValue;
import com.zenvitor.language.android.entities.settings.ParametersColor;
import com.zenvitor.language.android.entities.settings.ParametersFont;
import com.zenvitor.language.android.entities.settings.ParametersList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QuizBoxEntity extends ExerciseBase<QuizBoxEntity> implements ExerciseData {

	/**
	 * Created with a null dispatcher when the class is initialized; the static block below then
	 * sets every value, so other instances must only read it after class initialization has
	 * finished.
	 */
	private static final QuizBoxEntity defaults = create(null);

	static {
		defaults.setQuestionCount(-1);
		defaults.setMode(SortOrder.RANDOM);
		defaults.setChoiceCount(ChatEnums.GridSpan.FOUR);
		defaults.setChoiceDirection(Orientation.HPRIZONTAL);
		defaults.setLetterCase(LetterCase.ORIGINAL);
		defaults.setFontHolder(GroupValue.<ParametersFont>ofValue(null, ParametersFont.DEFAULT.copy()));
		defaults.setFontSize(-1);
		defaults.setBackColor(ParametersColor.WHITE.copy());
		defaults.setForeColor(ParametersColor.RED.copy());
		defaults.setFontGroup(0);
		defaults.setTitle("");
		defaults.setDStep(Quantity.ONE);

		defaults.setSplit1(ParametersColor.DEFAULT_RED.copy());
		defaults.setSplit2(ParametersColor.BLUE.copy());
		defaults.setForeColorAlt(ParametersColor.RED.copy());
		defaults.setCaseMode(LetterCase.ORIGINAL);
		defaults.setExtraColorA(ParametersColor.DEFAULT_RED.copy());
		defaults.setExtraColorB(ParametersColor.BLUE.copy());
		defaults.setPageCount(0);
		defaults.setSecondaryFont(GroupValue.<ParametersFont>ofValue(null, ParametersFont.DEFAULT.copy()));
		defaults.setModes(ChatEnums.AllowFlags.ALL.flags);
		defaults.setDispMode(AudioMode.NORMAL.flag);
		defaults.setMaxCount(AudioMode.NORMAL.flag);
		defaults.setChoiceLimit(10);

		defaults.setSlide(FlagSet.BIT0);
		defaults.setSubtitle(FlagSet.BIT0);
		defaults.setShowDelay(0);
		defaults.setAllowRepeat(true);
		defaults.setAttempts(0);
		defaults.setAudio(FlagSet.BIT0);
		defaults.setLetterCase2(LetterCase.ORIGINAL);

		defaults.setSplit12(ParametersColor.DEFAULT_RED.copy());
		defaults.setSplit22(ParametersColor.BLUE.copy());
		defaults.setForeColor2(ParametersColor.RED.copy());
		defaults.setFontGroup2(0);
		defaults.setFont(GroupValue.<ParametersFont>ofValue(null, ParametersFont.DEFAULT.copy()));
		defaults.setPosition(Direction.ABOVE);

		defaults.setPlayOrder(OrderMode.RESERVE);
		defaults.setDispModes(AudioMode.NORMAL);
		// Assigned directly because there is no setter; defaults start with an empty entry list.
		defaults.playEntries = new ArrayList<ChoiceEntry>();
		defaults.setModeStyle(new ParametersList(FlagSet.BIT19));
	}

	public static QuizBoxEntity create(Dispatcher objDispatcher, String strValue) {
		return attach(new QuizBoxEntity(), objDispatcher, strValue);
	}

	public static QuizBoxEntity create(Dispatcher objDispatcher) {
		return create(objDispatcher, "");
	}

	/**
	 * Returns the shared static instance, not a copy, so changes made to the returned object
	 * affect the fallback values of every entity.
	 */
	@Override
	protected QuizBoxEntity getDefaultItem() {
		return getDefault();
	}

	protected QuizBoxEntity getDefault() {
		return defaults;
	}

	// ----------------------------------------- properties ---------------------------------------
	private FlagSet slide, subtitle, audio;
	/**
	 * Read and written through getQuestionCount; the default is 0.
	 */
	private int showDelay;
	private boolean allowRepeat;
	private int attempts;
	private Direction position;
	private LetterCase letterCase2;
	private ParametersColor foreColor2, split12, split22;
	private int fontGroup2;
	private GroupValue<ParametersFont> font;
	/**
	 * Bit mask built by ORing AudioMode flags in setDispModes and exposed through getFontSize.
	 */
	private int dispMode2;
	private OrderMode playOrder;
	private List<ChoiceEntry> playEntries;

	@Override
	public ExerciseType getSource() {
		return ExerciseType.QUIZ;
	}

	/**
	 * Each getter in this class returns the field that applyFrom fills from that same getter, so
	 * copying one QuizBoxEntity to another keeps every value in its own field.
	 */
	@Override
	public FlagSet getTitleFont() {
		return slide;
	}

	public void setSlide(FlagSet slide) {
		this.slide = slide;
	}

	@Override
	public FlagSet getTextColor() {
		return subtitle;
	}

	public void setSubtitle(FlagSet subtitle) {
		this.subtitle = subtitle;
	}

	@Override
	public FlagSet getPromptFont() {
		return audio;
	}

	public void setAudio(FlagSet audio) {
		this.audio = audio;
	}

	@Override
	public int getQuestionCount() {
		return showDelay;
	}

	public void setShowDelay(int showDelay) {
		this.showDelay = showDelay;
	}

	@Override
	public boolean isHideTitleSlide() {
		return allowRepeat;
	}

	public void setAllowRepeat(boolean allowRepeat) {
		this.allowRepeat = allowRepeat;
	}

	@Override
	public int getFontGroup() {
		return attempts;
	}

	public void setAttempts(int attempts) {
		this.attempts = attempts;
	}

	@Override
	public Direction getDisplayStyle() {
		return position;
	}

	public void setPosition(Direction position) {
		this.position = position;
	}

	@Override
	public LetterCase getLetterCase() {
		return letterCase2;
	}

	public void setLetterCase2(LetterCase letterCase2) {
		this.letterCase2 = letterCase2;
	}

	@Override
	public ParametersColor getBackColor() {
		return foreColor2;
	}

	public void setForeColor2(ParametersColor foreColor2) {
		this.foreColor2 = foreColor2;
	}

	@Override
	public ParametersColor getForeColor() {
		return split12;
	}

	public void setSplit12(ParametersColor split12) {
		this.split12 = split12;
	}

	@Override
	public ParametersColor getSplit2Color() {
		return split22;
	}

	public void setSplit22(ParametersColor split22) {
		this.split22 = split22;
	}

	@Override
	public int getDispMode() {
		return fontGroup2;
	}

	public void setFontGroup2(int fontGroup2) {
		this.fontGroup2 = fontGroup2;
	}

	@Override
	public GroupValue<ParametersFont> getFontHolder() {
		return font;
	}

	protected void setFont(GroupValue<ParametersFont> font) {
		this.font = font;
	}

	@Override
	public int getFontSize() {
		return dispMode2;
	}

	public void setDispModes(AudioMode... arrMode) {
		// The mask is cleared first, so passing null or no modes leaves 0. For example, passing
		// NORMAL alone gives exactly NORMAL.flag.
		this.dispMode2 = 0;
		if (arrMode != null)
			for (AudioMode objAudioMode : arrMode)
				this.dispMode2 |= objAudioMode.flag;
	}

	@Override
	public OrderMode getStepType() {
		return playOrder;
	}

	public void setPlayOrder(OrderMode playOrder) {
		this.playOrder = playOrder;
	}

	@Override
	public List<ChoiceEntry> getTextItems() {
		return playEntries;
	}

	@Override
	protected void writeProperties(Map<String, String> mapProperties, int intVer, FullMode modeVersion) {
		super.writeProperties(mapProperties, intVer, modeVersion);
		// Nested settings (colours, font, play entries) are serialized with a revision one higher
		// than the one given to this entity; the base properties above receive the original value.
		intVer++;

		// Each value is compared against the getter on defaults that exposes the same field,
		// except QBoxLCase and QBoxFontGroup, which use defaults.getCaseMode() and
		// defaults.getPageCount().
		writeValue(mapProperties, "ChoicesShowDelay", showDelay, defaults.getQuestionCount());
		writeValue(mapProperties, "ChoiceSlide", slide, defaults.getTitleFont());
		writeValue(mapProperties, "ChoiceSubtitle", subtitle, defaults.getTextColor());
		writeValue(mapProperties, "ChoiceAudio", audio, defaults.getPromptFont());
		writeValue(mapProperties, "QuestionAllowRepeat", allowRepeat, defaults.isHideTitleSlide());
		writeValue(mapProperties, "QuestionAttempts", attempts, defaults.getFontGroup());
		writeValue(mapProperties, "QBoxPosition", position, defaults.getDisplayStyle());
		// The split colours and the font are put into the map unconditionally, so these fields
		// must be non-null before serializing.
		mapProperties.put("QBoxSplit1", split12.serialize(intVer, modeVersion));
		mapProperties.put("QBoxSplit2", split22.serialize(intVer, modeVersion));
		mapProperties.put("QBoxFont", font.serialize(intVer, modeVersion));
		// Neither the fore colour nor the display mode is given a default here.
		writeValue(mapProperties, "QBoxForeClr", foreColor2.serialize(intVer, modeVersion));
		writeValue(mapProperties, "QBoxDispMode", dispMode2);
		writeValue(mapProperties, "QBoxLCase", letterCase2, defaults.getCaseMode());
		writeValue(mapProperties, "QBoxPlayEntriesOrder", playOrder, defaults.getStepType());
		writeValue(mapProperties, "QBoxFontGroup", fontGroup2, defaults.getPageCount());

		List<ChoiceEntry> arrChoiceEntries = getTextItems();
		// With three entries the keys are QBPE0, QBPE1 and QBPE2, matching the index loop in
		// readProperties.
		if (arrChoiceEntries != null)
			for (int i = 0; i < arrChoiceEntries.size(); ++i)
				mapProperties.put(playEntryKey(i), arrChoiceEntries.get(i).serialize(intVer, modeVersion));
	}

	private String playEntryKey(int intIndex) {
		// For example, index 12 gives "QBPE12".
		return String.format("%s%d", "QBPE", intIndex);
	}

	@Override
	protected void readProperties(Map<String, String> mapProperties, int intVer) {
		super.readProperties(mapProperties, intVer);

		// Only revision 1 is read; for any other revision these fields keep whatever values they
		// had before.
		if (intVer == 1) {
			subtitle = FlagSet.of(readValue(mapProperties, "ChoiceSubtitle", defaults.subtitle.value, Integer.class));
			audio = FlagSet.of(readValue(mapProperties, "ChoiceAudio", defaults.audio.value, Integer.class));
			slide = FlagSet.of(readValue(mapProperties, "ChoiceSlide", defaults.slide.value, Integer.class));
			showDelay = readValue(mapProperties, "ChoicesShowDelay", defaults.getQuestionCount(), Integer.class);
			allowRepeat = readValue(mapProperties, "QuestionAllowRepeat", defaults.isHideTitleSlide(), Boolean.class);
			attempts = readValue(mapProperties, "QuestionAttempts", defaults.getFontGroup(), Integer.class);
			// A nested colour or font is rebuilt from its stored string under this entity's
			// listener; otherwise a copy of the matching defaults value is taken, so this entity
			// does not hold the shared default object.
			foreColor2 = mapProperties.containsKey("QBoxForeClr") ? ParametersColor.create(getListener(), mapProperties.get("QBoxForeClr")) :
					defaults.getForeColorAlt().copy();
			split12 = mapProperties.containsKey("QBoxSplit1") ? ParametersColor.create(getListener(), mapProperties.get("QBoxSplit1")) :
					defaults.getExtraColorA().copy();
			split22 = mapProperties.containsKey("QBoxSplit2") ? ParametersColor.create(getListener(), mapProperties.get("QBoxSplit2")) :
					defaults.getExtraColorB().copy();
			font = mapProperties.containsKey("QBoxFont") ? GroupValue.ofClass(getListener(), mapProperties.get("QBoxFont"), ParametersFont.class) :
					defaults.getSecondaryFont().copy();
			dispMode2 = readValue(mapProperties, "QBoxDispMode", defaults.dispMode2, Integer.class);
			letterCase2 = readValue(mapProperties, "QBoxLCase", defaults.getCaseMode(), LetterCase.class);
			fontGroup2 = readValue(mapProperties, "QBoxFontGroup", defaults.getPageCount(), Integer.class);

			playOrder = readValue(mapProperties, "QBoxPlayEntriesOrder", defaults.getStepType(), OrderMode.class);
			position = readValue(mapProperties, "QBoxPosition", defaults.getDisplayStyle(), Direction.class);

			// entries are stored under consecutive indexed keys, up to the first missing one
			playEntries = new ArrayList<ChoiceEntry>();
			int i = 0;
			while(true) {
				String strKey = playEntryKey(i);
				if (!mapProperties.containsKey(strKey))
					break;
				playEntries.add(ChoiceEntry.create(getListener(), mapProperties.get(strKey)));
				i++;
			}
		}
	}

	@Override
	public void applyFrom(Provider objOther, boolean blnSendNotify) {
		// Entities of a different exercise type are ignored completely, including the change
		// notification.
		if (getSource() != objOther.getSource())
			return;
		// The base call sends the notification before the fields below are copied, and the cast
		// requires the other provider to implement ExerciseData.
		super.applyFrom(objOther, blnSendNotify);
		ExerciseData objData = (ExerciseData) objOther;
		setShowDelay(objData.getQuestionCount());
		audio = objData.getPromptFont();
		slide = objData.getTitleFont();
		subtitle = objData.getTextColor();
		allowRepeat = objData.isHideTitleSlide();
		attempts = objData.getFontGroup();
		position = objData.getDisplayStyle();
		playOrder = objData.getStepType();

		// Colours are rebuilt from index and mode, and the font is copied and given this entity's
		// listener, so the result is not tied to the source's listener.
		foreColor2 = ParametersColor.create(getListener(), objData.getBackColor().getIndex(), objData.getBackColor().getMode());
		split12 = ParametersColor.create(getListener(), objData.getForeColor().getIndex(), objData.getForeColor().getMode());
		split22 = ParametersColor.create(getListener(), objData.getSplit2Color().getIndex(), objData.getSplit2Color().getMode());
		ParametersFont font2 = objData.getFontHolder().getValue().copy();
		font2.setListener(getListener());
		GroupValue<ParametersFont> grFont = objData.getFontHolder();
		// The group's type, custom type and id come from the source holder, and its value is the
		// relistened copy.
		font = GroupValue.create(getListener(), grFont.getType(), grFont.getCustType(), grFont.getId(), font2);
		letterCase2 = objData.getLetterCase();
		// These two are crossed to match this class's getters: getDispMode exposes fontGroup2 and
		// getFontSize exposes dispMode2.
		fontGroup2 = objData.getDispMode();
		dispMode2 = objData.getFontSize();

		playEntries = new ArrayList<ChoiceEntry>();
		// The source's entry list must not be null; each entry is copied under this entity's
		// listener, but its flag sets are still shared with the source entry.
		for(ChoiceEntry textItemEntity : objData.getTextItems())
			playEntries.add(ChoiceEntry.copyOf(getListener(), textItemEntity));
	}
}
