/*
 * Records whether a font is used for the current and for the next item, together with the font
 * itself, persisted as a versioned string with ":" and "|" separators. parse fills the fields from
 * that string, falling back to the DEFAULT instance's flags. serialize writes them back with the
 * font nested one index deeper. reset and the two-argument copyFrom rebuild the font from the
 * source's name, width and height, while the one-argument copyFrom writes into the font already
 * held.
 */
package com.zenvitor.language.android.entities.settings;

import com.zenvitor.android.common.data.dispatch.Dispatcher;
import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.entities.ParamsSerializer;
import com.zenvitor.language.android.entities.preferences.MediaItem;
import com.zenvitor.language.android.entities.preferences.SubtitlesSettings;

import java.util.HashMap;
import java.util.Map;

public class FontUsage extends ParametersBase implements SubtitlesSettings {
	private static final ParamsSerializer codec = new ParamsSerializer(":", "|");
	@Override
	protected ParamsSerializer getSeparators() {
		return codec;
	}

	public int getVersion11() {
		return 1;
	}
	
	/**
	 * Both flags are false here; parse and reset fall back to these values.
	 */
	public static final FontUsage DEFAULT = new FontUsage(false, false, ParametersFont.DEFAULT_SECONDARY.copy());

	private boolean ctIsUsed;
	private boolean ntIsUsed;
	private ParametersFont font;
	

	public FontUsage() {
	}
	
	private FontUsage(boolean ctIsUsed, boolean ntIsUsed, ParametersFont font) {
		this.ctIsUsed = ctIsUsed;
		this.ntIsUsed = ntIsUsed;
		this.font = font;
	}
	
	@Override
	public boolean isCurrent() {
		return ctIsUsed;
	}

	@Override
	public void setCurrent(boolean ctIsUsed) {
		this.ctIsUsed = ctIsUsed;
	}

	@Override
	public boolean isNext() {
		return ntIsUsed;
	}

	@Override
	public void setNext(boolean ntIsUsed) {
		this.ntIsUsed = ntIsUsed;
	}

	@Override
	public MediaItem getFont() {
		return getFont2();
	}
	
	public ParametersFont getFont2() {
		return font;
	}

	@Override
	protected void parse(String value) {
		int ver = getSeparators().parseRevision(value);
		// A string with a revision above 1 is skipped entirely, leaving the current values in
		// place.
		if (getVersion11() >= ver) {
			Map<String, String> params = getSeparators().parse(value);
			switch (ver)
			{
				case 1:
					ctIsUsed = readValue(params, "CtIsUsed", DEFAULT.isCurrent(), Boolean.class);
					ntIsUsed = readValue(params, "NtIsUsed", DEFAULT.isNext(), Boolean.class);
					// The font is replaced only when the key is present; otherwise the existing
					// font is kept.
					if (params.containsKey("Font"))
						font = ParametersFont.create(getListener(), params.get("Font"));
					break;
			}
		}
	}
	
	@Override
	protected void reset() {
		copyFrom(DEFAULT, false);
	}

	@Override
	public String serialize(int index, ChatEnums.FullMode fullMode) {
		Map<String, String> params = new HashMap<String, String>();
		addExtras(params, index, fullMode);
		writeValue(params, "CtIsUsed", ctIsUsed, DEFAULT.isCurrent());
		writeValue(params, "NtIsUsed", ntIsUsed, DEFAULT.isNext());
		params.put("Font", font.serialize(index + 1, fullMode));
		return ParamsSerializer.serialize(getVersion11(), params, index);
	}
	
	public void copyFrom(SubtitlesSettings src, boolean notify) {
		if (src == null)
			return;
		this.ctIsUsed = src.isCurrent();
		this.ntIsUsed = src.isNext();
		MediaItem mi = src.getFont();
		// Builds a new font from the source's name, width and height, so this object does not hold
		// the source's font object.
		this.font = ParametersFont.create(getListener(), mi.getName(), mi.getWidth(), mi.getHeight());
		
		if (notify)
			notifyChanged();
	}
	
	@Override
	public void copyFrom(SubtitlesSettings src) {
		if ( src == null )
			return;
		
		setCurrent(src.isCurrent());
		setNext(src.isNext());
		// Writes into the font already held, so font must be non-null on this path, and no change
		// notification is sent.
		getFont2().copyFrom(src.getFont());
	}
	
	public static FontUsage create(Dispatcher listener, String value) {
		return attach(new FontUsage(), listener, value);
	}
	
	public static FontUsage create(Dispatcher listener) {
		return create(listener, "");
	}
}
