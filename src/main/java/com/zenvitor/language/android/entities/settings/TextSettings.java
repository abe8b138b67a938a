/*
 * Holds text display options: letter case, a font chosen through a GroupValue plus a group id,
 * size, audio mode bits, spacing and audio flags, and three colors for background, shadow and
 * outline. serialize adds the two split colors through addExtras and writes everything else
 * itself. In FULL mode, split colors whose mode is not CUSTOM are written from recoloured copies.
 * parse reads the revision 1 keys and derives the font group id from the font when that key is
 * absent; reset copies DEFAULT without notifying.
 */
package com.zenvitor.language.android.entities.settings;

import android.graphics.Color;

import com.zenvitor.android.common.data.dispatch.Dispatcher;
import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.entities.ParamsSerializer;
import com.zenvitor.language.android.entities.preferences.NodeState;
import com.zenvitor.language.android.entities.preferences.WordSettings;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public class TextSettings extends ParametersBase implements WordSettings {
	private static final ParamsSerializer SEPARATOR = new ParamsSerializer(":", "|");

    private ChatEnums.LetterCase caseType;
	private GroupValue<ParametersFont> font;
    /**
     * -1 is both the initial value and DEFAULT's size.
     */
    private int fontSize = -1;
    /**
     * AudioMode values folded into an int by toFlags; getSpacing returns this raw mask.
     */
    private int modeBits;
    private boolean dualSpace;
    private boolean speakAudio;
	private int fontGroupId;
    private ParametersColor color;
    private ParametersColor split1;
    private ParametersColor split2;

	public TextSettings() {
	}

	/**
	 * Only DEFAULT uses this constructor. toFlags turns the EnumSet of modes into modeBits.
	 */
	private TextSettings(ChatEnums.LetterCase caseType, GroupValue<ParametersFont> font, int fontSize, EnumSet<ChatEnums.AudioMode> modeBits, boolean dualSpace, ParametersColor color, ParametersColor split1, ParametersColor split2, boolean speakAudio, int fontGroupId) {
		this.speakAudio = speakAudio;
		this.caseType = caseType;
		this.font = font;
		this.fontSize = fontSize;
        this.modeBits = ChatEnums.AudioMode.toFlags(modeBits);
		this.dualSpace = dualSpace;
		this.color = color;
		this.split1 = split1;
		this.split2 = split2;
		this.fontGroupId = fontGroupId;
	}

	/**
	 * Creates an empty instance and passes it, with the dispatcher and params, to attach. The
	 * one-argument overload uses an empty string.
	 */
	public static TextSettings create(Dispatcher handler, String params) {
    	return attach(new TextSettings(), handler, params);
    }
	
	public static TextSettings create(Dispatcher handler) {
		return create(handler, "");
	}

    @Override
    public ChatEnums.LetterCase getLetterCase() {
        return caseType;
    }

    @Override
    public void setLetterCase(ChatEnums.LetterCase caseType) {
        this.caseType = caseType;
    }

	@Override
	public GroupValue<ParametersFont> getFontName() {
		return font;
	}
	
	@Override
	public int getFontGroupId() {
		return fontGroupId;
	}
	
	@Override
	public void setFontGroupId(int value) {
		fontGroupId = value;
	}

	@Override
	public int getFontSize() {
		return fontSize;
	}
	
	@Override
	public void setFontSize(int size) {
		fontSize = size;
	}

    @Override
    public NodeState getBackground() {
        return color;
    }

    @Override
    public NodeState getShadow() {
        return split1;
    }

    @Override
    public NodeState getOutline() {
        return split2;
    }

    @Override
    public EnumSet<ChatEnums.AudioMode> getDisplayMode() {
        // Converts modeBits back to an EnumSet on each call.
        return ChatEnums.AudioMode.fromFlags(modeBits);
    }

    @Override
    public void setDisplayMode(EnumSet<ChatEnums.AudioMode> mode) {
        modeBits = ChatEnums.AudioMode.toFlags(mode);
    }

    @Override
    public boolean isUseSplitAudio() {
        return speakAudio;
    }

    @Override
    public void setUseSplitAudio(boolean use) {
        speakAudio = use;
    }

    @Override
    public boolean isDoubleSpace() {
        return dualSpace;
    }

    @Override
    public void setDoubleSpace(boolean value) {
        dualSpace = value;
    }

	@Override
	protected ParamsSerializer getSeparators() {
		return SEPARATOR;
	}

    @Override
    public int getSpacing() {
        return modeBits;
    }

	@Override
	public String serialize(int level, ChatEnums.FullMode full_mode) {
		// level is raised so the font and background color sit one level below this map, while
		// addExtras and the outer map get the caller's level. For example, an input of 0 gives
		// nested values at 1 and the map at 0.
		level++;
		
    	Map<String, String> pars = new HashMap<>();
    	addExtras(pars, level - 1, full_mode);
    	
    	// The value passed alongside FntGrpId is DEFAULT's group id when the font type is
    	// SPECIFIC, and the font's own id otherwise. This is the same value parse derives when the
    	// key is missing.
    	writeValue(pars, "FntGrpId", fontGroupId , font.getType() == ChatEnums.SelectionMode.SPECIFIC ? DEFAULT.getFontGroupId() : font.getId());
    	writeValue(pars, "Case", caseType, DEFAULT.getLetterCase());
        writeValue(pars, "Mode", modeBits, DEFAULT.getDisplayMode());
    	writeValue(pars, "DSpace", dualSpace, DEFAULT.isDoubleSpace());
    	writeValue(pars, "FontSize", fontSize, DEFAULT.getFontSize());
    	writeValue(pars, "SAud", speakAudio, DEFAULT.isUseSplitAudio());

        pars.put("Font", font.serialize(level, full_mode));
    	pars.put("Color", color.serialize(level, full_mode));

        // The revision written is getFormatVersion(), the same limit parse accepts.
        return ParamsSerializer.serialize(getFormatVersion(), pars, level - 1);
	}

    @Override
    protected void addExtras(Map<String, String> extras, int level, ChatEnums.FullMode full_mode) {
    	// Raised so the split colors are serialized one level below the map they go into.
    	level ++;
        ParametersColor split1ToWrite = this.split1;

        // In FULL mode, a split color whose mode is not CUSTOM is written from a fresh copy set to
        // red, and this.split1 itself is left unchanged. CUSTOM colors are written as they are.
        if( full_mode == ChatEnums.FullMode.FULL && split1.getMode() != ChatEnums.RandomMode.CUSTOM ){
            split1ToWrite = ParametersColor.create(null, "");
            split1ToWrite.assign(split1);
            split1ToWrite.setColor(Color.RED);
        }

        extras.put("Split1", split1ToWrite.serialize(level, full_mode));

        ParametersColor split2ToWrite = this.split2;
        // Same rule for split2, with blue as the written color.
        if( full_mode == ChatEnums.FullMode.FULL && split2.getMode() != ChatEnums.RandomMode.CUSTOM ) {
            split2ToWrite = ParametersColor.create(null, "");
            split2ToWrite.assign(split2);
            split2ToWrite.setColor(Color.BLUE);
        }

        extras.put("Split2", split2ToWrite.serialize(level, full_mode));
    }

    /**
     * The revision is recorded first. A revision newer than getFormatVersion() leaves every field
     * untouched. Revisions below 1 also read nothing.
     */
    @Override
    protected void parse(String params) {
    	int version = getSeparators().parseRevision(params);
    	setVersion(version);

        if( getFormatVersion() < version )
			return;

		Map<String, String> map = getSeparators().parse(params);

	    if( version == 1 ) {
	        caseType = readValue(map, "Case", DEFAULT.getLetterCase(), ChatEnums.LetterCase.class);
            modeBits = readValue(map, "Mode", DEFAULT.modeBits, Integer.class);
	    	dualSpace = readValue(map, "DSpace", DEFAULT.isDoubleSpace(), Boolean.class);
	        speakAudio = readValue(map, "SAud", DEFAULT.isUseSplitAudio(), Boolean.class);
			fontSize = readValue(map, "FontSize", DEFAULT.getFontSize(), Integer.class);

	    	// Without Font, the current font stays. The group id branch below needs font to be
	    	// non-null.
	    	if( map.containsKey("Font") )
	    		font = GroupValue.ofClass(getListener(), map.get("Font"), ParametersFont.class);
	    	if( map.containsKey("FntGrpId") )
	    		fontGroupId = readValue(map, "FntGrpId", DEFAULT.getFontGroupId(), Integer.class);
	    	else {
	    		// When FntGrpId is missing, a SPECIFIC font takes DEFAULT's group id and any other
	    		// font takes its own id.
	    		if(font.getType() == ChatEnums.SelectionMode.SPECIFIC)
	            	setFontGroupId(DEFAULT.getFontGroupId());
	    		else
	    			setFontGroupId(font.getId());
	    	}

	    	// Color, Split1 and Split2 each replace the current object only when their key is
	    	// present.
	    	if( map.containsKey("Color") )
	    		color = ParametersColor.create(getListener(), map.get("Color"));

            if( map.containsKey("Split1") )
                split1 = ParametersColor.create(getListener(), map.get("Split1"));

            if( map.containsKey("Split2") )
                split2 = ParametersColor.create(getListener(), map.get("Split2"));
	    }
    }
	
	@Override
    protected void reset() {
    	copyFrom(DEFAULT, false);
    }
	
  	/**
  	 * A null ts changes nothing. The font is replaced only when the source font has a value, using
  	 * a copy of that value re-bound to this listener; otherwise the current font is kept. The
  	 * three colors are recreated from the source's index and mode.
  	 */
  	void copyFrom(WordSettings ts, boolean notify) {
  		if( ts == null )
  			return;

        caseType = ts.getLetterCase();
        GroupValue<ParametersFont> scr_font = ts.getFontName();
  		if( scr_font.getValue() != null ) {
            ParametersFont new_font = scr_font.getValue().copy();
            new_font.setListener(getListener());
            scr_font = ts.getFontName();
            font = GroupValue.create(getListener(), scr_font.getType(), scr_font.getCustType(), scr_font.getId(), new_font);
        }
  		fontGroupId = ts.getFontGroupId();
  		fontSize = ts.getFontSize();
        modeBits = ts.getSpacing();
  		dualSpace = ts.isDoubleSpace();
  		speakAudio = ts.isUseSplitAudio();

        color = ParametersColor.create(getListener(), ts.getBackground().getIndex(), ts.getBackground().getMode());
        split1 = ParametersColor.create(getListener(), ts.getShadow().getIndex(), ts.getShadow().getMode());
        split2 = ParametersColor.create(getListener(), ts.getOutline().getIndex(), ts.getOutline().getMode());
  		
  		if( notify )
        	notifyChanged();
  	}
	
    @Override
    public void copyFrom(WordSettings ts) {
    	if( ts == null )
    		return;

        setLetterCase(ts.getLetterCase());

        modeBits = ts.getSpacing();
        setUseSplitAudio(ts.isUseSplitAudio());
        setDoubleSpace(ts.isDoubleSpace());
        setFontGroupId(ts.getFontGroupId());
        setFontSize(ts.getFontSize());

        getShadow().copyFrom(ts.getShadow());
        getOutline().copyFrom(ts.getOutline());
        getBackground().copyFrom(ts.getBackground());

        getFontName().assign(ts.getFontName());
    }

	public int getFormatVersion() {
		return 1;
	}
	
	public static final TextSettings DEFAULT;
    static {
        // DEFAULT has ORIGINAL case, size -1, SPLIT audio mode, double space on, split audio off
        // and group id 0. Its font GroupValue is created with a null handler.
        ParametersColor color = ParametersColor.RED.copy();
        ParametersFont font = ParametersFont.DEFAULT.copy();
        ParametersColor split1 = ParametersColor.DEFAULT_RED.copy();
        ParametersColor split2 = ParametersColor.BLUE.copy();
        DEFAULT = new TextSettings(ChatEnums.LetterCase.ORIGINAL, GroupValue.<ParametersFont>ofValue(null, font), -1, EnumSet.of(ChatEnums.AudioMode.SPLIT), true, color, split1, split2, false, 0);
    }
}
