/*
 * Holds caption options as a versioned parameter block that is written to and read from a string
 * of key/value pairs. serialize builds a map of short keys, each paired with the matching value of
 * DEFAULT, and hands it to ParamsSerializer with the latest version. parse reads the version first
 * and fills fields only for the one version it knows. reset and copyFrom use DEFAULT as the
 * baseline, and copyFrom can raise one change notification after all fields are copied.
 */
package com.zenvitor.language.android.entities.settings;

import com.zenvitor.android.common.data.dispatch.Dispatcher;
import com.zenvitor.language.android.entities.ChatEnums.AnswerPosition;
import com.zenvitor.language.android.entities.ChatEnums.FullMode;
import com.zenvitor.language.android.entities.ChatEnums.MatchMode;
import com.zenvitor.language.android.entities.ChatEnums.PresentationFlags;
import com.zenvitor.language.android.entities.ChatEnums.Priority;
import com.zenvitor.language.android.entities.ParamsSerializer;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public class CaptionSettings extends ParametersBase {
	public int getLatestVersion() {
		return 1;
	}
	/**
	 * Shared separator pair for this block; both parse and serialize reach it through
	 * getSeparators.
	 */
	private static final ParamsSerializer separator = new ParamsSerializer(":", "|");
	/**
	 * Baseline used as the fallback when reading, as the counterpart when writing and as the
	 * source for reset: mixed presentation, matched by audio, pictures off, random on, any answer
	 * position, empty description, left-to-right, font group 0.
	 */
	public static final CaptionSettings DEFAULT = new CaptionSettings(EnumSet.of(PresentationFlags.MIXED), MatchMode.BY_AUDIO, false, true);
	
	private int fontGroupId;
	/**
	 * Presentation flags packed into an int by PresentationFlags.toFlags. It has no getter and is
	 * read directly by serialize, parse and copyFrom.
	 */
	private int mode;
	private MatchMode over;
	private boolean pictureAllowed;
	private boolean randomAllowed;
	private AnswerPosition position;
	private String description;
	private boolean rtl;
	private Priority alignment = Priority.NORMAL;
	
	public static CaptionSettings load(Dispatcher listener) {
		return load(listener, "");
	}
	
	public static CaptionSettings load(Dispatcher listener, String value) {
		return attach(new CaptionSettings(), listener, value);
	}
	
	/**
	 * Leaves every field at its Java default (null, 0 or false) until it is filled from a string
	 * or from DEFAULT.
	 */
	public CaptionSettings() { }

	private CaptionSettings(EnumSet<PresentationFlags> types, MatchMode match, boolean pictureAllowed, boolean randomAllowed) {
		this.mode = PresentationFlags.toFlags(types);
		this.over = match;
		this.pictureAllowed = pictureAllowed;
		this.randomAllowed = randomAllowed;
		this.position = AnswerPosition.ANY;
		this.description = "";
		this.rtl = false;
		this.fontGroupId = 0;
	}

	public int getFontGroupId() {
		return fontGroupId;
	}

	public MatchMode getOver() {
		return over;
	}
	
	public boolean isPictureAllowed() {
		return pictureAllowed;
	}

	public boolean isRandomAllowed() {
		return randomAllowed;
	}

	public AnswerPosition getPosition() {
		return position;
	}

	public String getDescription() {
		return description;
	}

	public boolean isRtl() {
		return rtl;
	}

	@Override
	protected ParamsSerializer getSeparators() {
		return separator;
	}
	
	@Override
	public String serialize(int level, FullMode fullMode) {
		Map<String,String> dic = new HashMap<String,String>();
		addExtras(dic, level, fullMode);
		
		writeValue(dic, "FntGrpID", fontGroupId, DEFAULT.getFontGroupId());
		writeValue(dic, "Mode", mode, DEFAULT.mode);
		writeValue(dic, "Over", over, DEFAULT.getOver());
		writeValue(dic, "PicA", pictureAllowed, DEFAULT.isPictureAllowed());
		writeValue(dic, "RandA", randomAllowed, DEFAULT.isRandomAllowed());
		writeValue(dic, "Position", position, DEFAULT.getPosition().index);
		// The description is escaped here and unescaped in parse, so stored text goes through the
		// matching pair of calls.
		writeValue(dic, "Descr", ParamsSerializer.escape(description), DEFAULT.getDescription());
		writeValue(dic, "RTL", rtl, DEFAULT.isRtl());
		return ParamsSerializer.serialize(getLatestVersion(), dic, level);
	}

	@Override
	protected void parse(String value) {
		int version = getSeparators().parseRevision(value);
		setVersion(version);
		
		// A version newer than 1 skips the map and leaves the fields as they were; for example,
		// version 2 fails 1 >= 2. Version 0 passes this check but matches no branch below, so it
		// also fills nothing.
		if (getLatestVersion() >= version) {
			Map<String,String> data = getSeparators().parse(value);
			
			if (version == 1) {
				fontGroupId = readValue(data, "FntGrpID", DEFAULT.getFontGroupId(), Integer.class);
				mode = readValue(data, "Mode", DEFAULT.mode, Integer.class);
				over = readValue(data, "Over", DEFAULT.getOver(), MatchMode.class);
				randomAllowed = readValue(data, "RandA", DEFAULT.isRandomAllowed(), Boolean.class);
				pictureAllowed = readValue(data, "PicA", DEFAULT.isPictureAllowed(), Boolean.class);
				position = readValue(data, "Position", DEFAULT.getPosition(), AnswerPosition.class);
				description = ParamsSerializer.unescape(readValue(data, "Descr", DEFAULT.getDescription(), String.class));
				rtl = readValue(data, "RTL", DEFAULT.isRtl(), Boolean.class);
			}
		}
	}	

	@Override
	protected void reset() {
		// Restores the DEFAULT values without notifying listeners, since apply is false.
		copyFrom(DEFAULT, false);
	}
	
	/**
	 * A null source is ignored. With apply set, notifyChanged fires once after all fields are
	 * copied, not once per field.
	 */
	void copyFrom(CaptionSettings value, boolean apply) {
		if (value == null)
			return;
		fontGroupId = value.getFontGroupId();
		mode = value.mode;
		over = value.getOver();
		pictureAllowed = value.isPictureAllowed();
		randomAllowed = value.isRandomAllowed();
		position = value.getPosition();
		description = value.getDescription();
		rtl = value.isRtl();
		if (apply)
			notifyChanged();
	}
}
