/*
 * Holds slide playback options: a count, word order, rotation, media categories as a bit mask,
 * voice options as a second mask, two background colors and a nested mode list. Media categories
 * and keep-voice are not stored as booleans: their accessors test and set single bits through
 * hasCategory/setCategory and hasOption/setOption. parse reads the revision 1 keys, serialize
 * writes them with nested values one level deeper, and reset copies DEFAULT without notifying.
 * DEFAULT is built in a static block and supplies the default values used throughout.
 */
package com.zenvitor.language.android.entities.settings;

import com.zenvitor.android.common.data.dispatch.Dispatcher;
import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.entities.ParamsSerializer;
import com.zenvitor.language.android.entities.preferences.NodeState;
import com.zenvitor.language.android.entities.preferences.PlaybackSettings;
import com.zenvitor.language.android.entities.preferences.SlideNode;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public class SlideSettings extends ParametersBase implements PlaybackSettings {
	private static final ParamsSerializer SEPARATOR = new ParamsSerializer(":", "|");

	private ParametersList slideMode;
	private int slides;
	private ChatEnums.ChoiceOrder order;
	private boolean rotate;
	/**
	 * Bit mask of ChatEnums.MediaFlags values, tested by hasCategory.
	 */
	private int categoryFlags;
	/**
	 * In DEFAULT, this and bgColor refer to the single ParametersColor passed to the constructor.
	 * copyFrom creates a separate object for each.
	 */
	private ParametersColor bgMatchColor;
	private ParametersColor bgColor;
	private boolean force;
	private boolean reduce;
	private boolean wordPic;
	private boolean wordVid;
    /**
     * Bit mask of ChatEnums.VoiceOption values, tested by hasOption.
     */
    private int mOpt;
	
	public SlideSettings() {
	}

	/**
	 * Only DEFAULT uses this constructor. bgColor fills both color fields, toFlags folds the two
	 * EnumSets into int masks, and reduce is always true.
	 */
	private SlideSettings(ParametersList slideMode, int slides, ChatEnums.ChoiceOrder order, boolean rotate, EnumSet<ChatEnums.MediaFlags> flags, ParametersColor bgColor, boolean force, boolean wordPic, boolean wordVid, EnumSet<ChatEnums.VoiceOption> mOpt ) {
		this.slideMode = slideMode;
		this.slides = slides;
		this.order = order;
		this.rotate = rotate;
		this.bgMatchColor = bgColor;
		this.bgColor = bgColor;
		this.force = force;
		this.categoryFlags = ChatEnums.MediaFlags.toFlags(flags);
        this.reduce = true;
		this.wordPic = wordPic;
		this.wordVid = wordVid;
        this.mOpt = ChatEnums.VoiceOption.toFlags(mOpt);
	}

	public static SlideSettings create(Dispatcher handler, String params) {
    	return attach(new SlideSettings(), handler, params);
    }

	@Override
	public SlideNode getPlayMode() {
		return slideMode;
	}

	@Override
	public int getSlidesCount() {
		return slides;
	}

	@Override
	public void setSlidesCount(int count) {
		slides = count;
	}

	@Override
	public ChatEnums.ChoiceOrder getWordsOrder() {
		return order;
	}

	@Override
	public void setWordsOrder(ChatEnums.ChoiceOrder order) {
		this.order = order;
	}

	@Override
	public boolean isRotateMedia() {
		return rotate;
	}

	@Override
	public void setRotateMedia(boolean rotate) {
		this.rotate = rotate;
	}

	@Override
	public boolean isAllowSound() {
		return hasCategory(ChatEnums.MediaFlags.AUDIO_NORMAL);
	}

	@Override
	public void setAllowSound(boolean value) {
		this.setCategory(ChatEnums.MediaFlags.AUDIO_NORMAL, value);
	}
	
	@Override
	public boolean isAllowPicSound() {
		return hasCategory(ChatEnums.MediaFlags.PICTURE_AUDIO);
	}

	@Override
	public void setAllowPicSound(boolean value) {
		this.setCategory(ChatEnums.MediaFlags.PICTURE_AUDIO, value);
	}

	@Override
	public boolean isAllowVideo() {
		return hasCategory(ChatEnums.MediaFlags.VIDEO);
	}

	@Override
	public void setAllowVideo(boolean value) {
		this.setCategory(ChatEnums.MediaFlags.VIDEO, value);
	}

	@Override
	public boolean isAllowPicture() {
		return hasCategory(ChatEnums.MediaFlags.PICTURE);
	}

	@Override
	public void setAllowPicture(boolean value) {
		this.setCategory(ChatEnums.MediaFlags.PICTURE, value);
	}
	
	@Override
	public NodeState getBackColor() {
		return bgColor;
	}
	
	@Override
	public NodeState getBackMediaColor() {
		return bgMatchColor;
	}
	
	@Override
	public boolean isForceAudio() {
		return force;
	}

	@Override
	public void setForceAudio(boolean force) {
		this.force = force;
	}

	@Override
	public boolean isWordWithPicture() {
		return wordPic;
	}

	@Override
	public void setWordWithPicture(boolean value) {
		wordPic = value;
	}

	@Override
	public boolean isWordWithVideo() {
		return wordVid;
	}

	@Override
	public void setWordWithVideo(boolean value) {
		wordVid = value;
	}

	@Override
	public boolean isReduceIfLarge() {
		return reduce;
	}

	@Override
	public void setReduceIfLarge(boolean value) {
		reduce = value;
	}

    @Override
    public boolean isKeepVoice() {
        return hasOption(ChatEnums.VoiceOption.KEEP_VOICE);
    }

    @Override
    public void setKeepVoice(boolean value) {
        this.setOption(ChatEnums.VoiceOption.KEEP_VOICE, value);
    }

    public int getCategoryFlags() {
		return categoryFlags;
	}

	@Override
	protected ParamsSerializer getSeparators() {
		return SEPARATOR;
	}

    @Override
    protected void addExtras(Map<String, String> extras, int level, ChatEnums.FullMode full_mode) {
    	super.addExtras(extras, level, full_mode);
    	// In FULL mode this adds a PicWord entry that is true only when both word flags are true.
    	// For example, WordPic true and WordVid false gives PicWord false.
    	if( full_mode == ChatEnums.FullMode.FULL ) {
            boolean pic = isWordWithPicture();
            boolean vid = isWordWithVideo();
            writeValue(extras, "PicWord", pic && vid, false);
        }
    }

	@Override
	public String serialize(int level, ChatEnums.FullMode full_mode) {
		// level is raised once, so nested colors and the mode list sit one level below this map,
		// while addExtras and the outer map get the caller's level. A call at level 2 writes
		// nested values at 3 and the map at 2.
		level++;
		
    	Map<String, String> pars = new HashMap<String, String>();
    	addExtras(pars, level - 1, full_mode);
    	
    	writeValue(pars, "Slides", slides, DEFAULT.getSlidesCount());
    	writeValue(pars, "Orde", order, DEFAULT.getWordsOrder());
    	writeValue(pars, "Rotate", rotate, DEFAULT.isRotateMedia());
    	// The raw masks are written as ints, alongside DEFAULT's masks.
    	writeValue(pars, "CatFlag", categoryFlags, DEFAULT.getCategoryFlags());
    	writeValue(pars, "Force", force, DEFAULT.isForceAudio());
    	writeValue(pars, "WordPic", wordPic, DEFAULT.isWordWithPicture());
    	writeValue(pars, "WordVid", wordVid, DEFAULT.isWordWithVideo());
    	writeValue(pars, "Reduce", reduce, DEFAULT.isReduceIfLarge());
    	writeValue(pars, "MOpt", mOpt, DEFAULT.mOpt);

    	// bgColor, bgMatchColor and slideMode are always written, so they must be non-null here.
    	pars.put("BColor", bgColor.serialize(level, full_mode));
    	pars.put("BMColor", bgMatchColor.serialize(level, full_mode));
    	pars.put("Mode", slideMode.serialize(level, full_mode));
    	
        return ParamsSerializer.serialize(getFormatVersion(), pars, level - 1);
	}

    /**
     * Revisions newer than getFormatVersion() are ignored and leave the fields as they were. Only
     * revision 1 is read.
     */
    @Override
    protected void parse(String params) {
    	int version = getSeparators().parseRevision(params);
    	setVersion(version);

        if( getFormatVersion() < version )
			return;

		Map<String, String> map = getSeparators().parse(params);
		
		if( version == 1 ) {
	    	// Each read passes its DEFAULT counterpart to readValue as the default argument.
	    	slides = readValue(map, "Slides", DEFAULT.getSlidesCount(), Integer.class);
	    	order = readValue(map, "Orde", DEFAULT.getWordsOrder(), ChatEnums.ChoiceOrder.class);
	    	rotate = readValue(map, "Rotate", DEFAULT.isRotateMedia(), Boolean.class);
	    	categoryFlags = readValue(map, "CatFlag", DEFAULT.getCategoryFlags(), Integer.class);
	    	force = readValue(map, "Force", DEFAULT.isForceAudio(), Boolean.class);
	    	reduce = readValue(map, "Reduce", DEFAULT.isReduceIfLarge(), Boolean.class);
	    	wordPic = readValue(map, "WordPic", DEFAULT.isWordWithPicture(), Boolean.class);
	    	wordVid = readValue(map, "WordVid", DEFAULT.isWordWithVideo(), Boolean.class);
            mOpt = readValue(map, "MOpt", DEFAULT.mOpt, Integer.class);

            // A PicWord value, when present, sets both word flags
            if( map.containsKey("PicWord") ) {
                // This runs after the WordPic and WordVid reads, so it overrides them. For
                // example, WordPic true, WordVid true and PicWord false leave both flags false.
                boolean val = readValue(map, "PicWord", true, Boolean.class);
                wordPic = val;
                wordVid = val;
            }
            if( reduce == false )
                setReduceIfLarge(true);

	    	// Without BColor, the current background object is kept. Without BMColor, the media
	    	// color is instead rebuilt from DEFAULT's index and mode.
	    	if( map.containsKey("BColor") )
	        	bgColor = ParametersColor.create(getListener(), map.get("BColor"));
	    	if( map.containsKey("BMColor") )
	        	bgMatchColor = ParametersColor.create(getListener(), map.get("BMColor"));
	        else
		        bgMatchColor = ParametersColor.create(getListener(), DEFAULT.getBackMediaColor().getIndex(), DEFAULT.getBackMediaColor().getMode());
	    	// Without Mode, the current slideMode stays.
	    	if( map.containsKey("Mode") )
	            slideMode = ParametersList.create(getListener(), map.get("Mode"));
		}
	}
	
	@Override
    protected void reset() {
    	copyFrom(DEFAULT, false);
    }
	
  	void copyFrom(PlaybackSettings pl, boolean notify) {
  		// Anything that is not a SlideSettings, including null, is ignored, because the two masks
  		// are read through the concrete type.
  		if( !(pl instanceof SlideSettings) )
  			return;
  		
  		slides = pl.getSlidesCount();
  		order = pl.getWordsOrder();
  		rotate = pl.isRotateMedia();
        SlideSettings st = (SlideSettings)pl;
  		categoryFlags = st.getCategoryFlags();
 		force = pl.isForceAudio();
 		wordPic = pl.isWordWithPicture();
 		wordVid = pl.isWordWithVideo();
 		reduce = pl.isReduceIfLarge();
        mOpt = st.mOpt;

 		// New ParametersColor objects are created from the source's index and mode with this
 		// instance's listener.
 		bgColor = ParametersColor.create(getListener(), pl.getBackColor().getIndex(), pl.getBackColor().getMode());
        bgMatchColor = ParametersColor.create(getListener(), pl.getBackMediaColor().getIndex(), pl.getBackMediaColor().getMode());
        slideMode = ParametersList.create(getListener());
  		
  		// notifyChanged fires only when notify is true, and reset passes false.
  		if( notify )
        	notifyChanged();
  	}
	
	private boolean hasCategory(ChatEnums.MediaFlags flag) {
		// True only if every bit of flag.flag is set in categoryFlags. With categoryFlags 6 and a
		// flag value of 2, 6 & 2 = 2, so true; with a flag value of 8, 6 & 8 = 0, so false.
		return (categoryFlags & flag.flag) == flag.flag;
	}

	private void setCategory(ChatEnums.MediaFlags flag, boolean value) {
		// Returns early when the bits already match value. Otherwise it ORs the flag in or ANDs
		// with its complement; for example, clearing 2 from 6 gives 6 & ~2 = 4.
		if (value == true && (categoryFlags & flag.flag) == flag.flag
				|| value == false && (categoryFlags & flag.flag) != flag.flag)
			return;

		if (value == true) {
			int mask = flag.flag;
			categoryFlags |= mask;
		} else {
			int mask = ~flag.flag;
			categoryFlags &= mask;
		}
    }

    private boolean hasOption(ChatEnums.VoiceOption flag) {
        // Same all-bits test as hasCategory, applied to mOpt.
        return (mOpt & flag.flag) == flag.flag;
    }

    private void setOption(ChatEnums.VoiceOption flag, boolean value) {
        // Same early return and OR / AND-with-complement update as setCategory, applied to mOpt.
        if (value == true && (mOpt & flag.flag) == flag.flag
                || value == false && (mOpt & flag.flag) != flag.flag)
            return;

        if (value == true) {
            int mask = flag.flag;
            mOpt |= mask;
        } else {
            int mask = ~flag.flag;
            mOpt &= mask;
        }
    }

    @Override
    public void copyFrom(PlaybackSettings pl) {
    	getPlayMode().copyFrom(pl.getPlayMode());
        setSlidesCount(pl.getSlidesCount());
        setWordsOrder(pl.getWordsOrder());
        setRotateMedia(pl.isRotateMedia());
        setAllowSound(pl.isAllowSound());
        setAllowPicSound(pl.isAllowPicSound());
        setAllowVideo(pl.isAllowVideo());
        setAllowPicture(pl.isAllowPicture());
        getBackColor().copyFrom(pl.getBackColor());
        getBackMediaColor().copyFrom(pl.getBackMediaColor());
        setWordWithPicture(pl.isWordWithPicture());
        setWordWithVideo(pl.isWordWithVideo());
        setReduceIfLarge(pl.isReduceIfLarge());
        setForceAudio(pl.isForceAudio());
        setKeepVoice(pl.isKeepVoice());
    }

	public int getFormatVersion() {
		return 1;
	}
		
	public static final SlideSettings DEFAULT;
    static {
        // ParametersList.DEFAULT.getNext() must return a ParametersList, or the cast throws during
        // class initialization.
        SlideNode mode = ParametersList.DEFAULT.getNext();
        // The constructor turns this single ALL_CATEGORIES entry into the category mask.
        EnumSet<ChatEnums.MediaFlags> flags = EnumSet.of(ChatEnums.MediaFlags.ALL_CATEGORIES);
        DEFAULT = new SlideSettings((ParametersList) mode, 1, ChatEnums.ChoiceOrder.ACCORDING, true, flags, ParametersColor.WHITE, true, true, true, EnumSet.of(ChatEnums.VoiceOption.NONE));
    }
}
