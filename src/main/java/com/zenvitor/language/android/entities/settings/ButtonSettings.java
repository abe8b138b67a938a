/*
 * Holds one set of display options behind the PullToRefreshSettings interface: on state, theme
 * type, size, color, click and auto-start flags, movement and delay. parse reads the revision 1
 * keys into the fields, serialize writes them back next to the base extras, and reset copies
 * DEFAULT in without notifying. The color is a nested ParametersColor stored under Clr, one level
 * deeper than the outer map. Of the two copyFrom overloads, one rebuilds the color and can notify,
 * and the other sets each value through the setters and updates the existing color object.
 */
package com.zenvitor.language.android.entities.settings;

import com.zenvitor.android.common.data.dispatch.Dispatcher;
import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.entities.ParamsSerializer;
import com.zenvitor.language.android.entities.preferences.NodeState;
import com.zenvitor.language.android.entities.preferences.PullToRefreshSettings;

import java.util.HashMap;
import java.util.Map;

public class ButtonSettings extends ParametersBase implements PullToRefreshSettings {
	private static final ParamsSerializer SEPARATOR = new ParamsSerializer(":", "|");

	private ChatEnums.ThemeOption type;
	private ChatEnums.FontSize size;
	private ParametersColor color;
	private boolean extClick;
	private boolean atStart;
	private boolean forPicture;
	private ChatEnums.SaveMode movement = ChatEnums.SaveMode.AUTO;
	private int delay;
	private boolean state;		// false - Off, true - On

	public ButtonSettings() {
	}
	
	/**
	 * Only DEFAULT uses this constructor. Color is not a parameter and is always set to
	 * ParametersColor.BLACK.
	 */
	private ButtonSettings(boolean state, ChatEnums.ThemeOption type, ChatEnums.FontSize size, boolean extClick, boolean atStart, boolean forPicture, ChatEnums.SaveMode movement, int delay) {
		this.state = state;
		this.type = type;
		this.size = size;
        this.color = ParametersColor.BLACK;
		this.extClick = extClick;
		this.atStart = atStart;
		this.forPicture = forPicture;
		this.movement = movement;
		this.delay = delay;
	}

	/**
	 * Builds an empty instance and hands it, with the dispatcher and params, to attach. The
	 * one-argument overload passes an empty string.
	 */
	public static ButtonSettings create(Dispatcher handler, String params) {
    	return attach(new ButtonSettings(), handler, params);
    }
	
	public static ButtonSettings create(Dispatcher handler) {
		return create(handler, "");
	}

	@Override
	public ChatEnums.ThemeOption getType() {
		return type;
	}

	@Override
	public void setType(ChatEnums.ThemeOption type) {
		this.type = type;
	}

	@Override
	public boolean isOn() {
		return state;
	}

	@Override
	public void setOn(boolean state) {
		this.state = state;
	}

	@Override
	public ChatEnums.FontSize getSize() {
		return size;
	}

	@Override
	public void setSize(ChatEnums.FontSize size) {
		this.size = size;
	}

    @Override
    public NodeState getColor() {
        return getColorValue();
    }

	@Override
	public boolean isExtraClick() {
		return extClick;
	}

	@Override
	public void setExtraClick(boolean extClick) {
		this.extClick = extClick;
	}

	@Override
	public boolean isAutoStart() {
		return atStart;
	}

	@Override
	public void setAutoStart(boolean atStart) {
		this.atStart = atStart;
	}

	@Override
	public boolean isShowForMedia() {
		return forPicture;
	}

	@Override
	public void setShowForMedia(boolean forPicture) {
		this.forPicture = forPicture;
	}

	@Override
	public ChatEnums.SaveMode getMovement() {
		return movement;
	}

	@Override
	public void setMovement(ChatEnums.SaveMode movement) {
		this.movement = movement;
	}

	@Override
	public int getAutoDelay() {
		return delay;
	}

	@Override
	public void setAutoDelay(int delay) {
		this.delay = delay;
	}
	
	public ParametersColor getColorValue() {
		return color;
	}
	
	@Override
	protected ParamsSerializer getSeparators() {
		return SEPARATOR;
	}

	/**
	 * Revisions newer than getFormatVersion() are ignored. Clr replaces color only when present.
	 */
	@Override
	protected void parse(String params) {
		int version = getSeparators().parseRevision(params);
    	setVersion(version);
    	
    	// A newer revision keeps every field as it was, though the version has already been
    	// stored.
    	if( getFormatVersion() < version )
    		return;
    	
    	Map<String, String> map = getSeparators().parse(params);
    	
    	// Only revision 1 has a layout, so lower revisions read nothing. Each read passes the
    	// matching DEFAULT value as readValue's default argument.
    	if( version == 1 ) {
			state = readValue(map, "State", DEFAULT.isOn(), Boolean.class);
			type = readValue(map, "Type", DEFAULT.getType(), ChatEnums.ThemeOption.class);
			size = readValue(map, "Size", DEFAULT.getSize(), ChatEnums.FontSize.class);
			// Without Clr, the current color object is kept rather than replaced.
			if( map.containsKey("Clr") )
				color = ParametersColor.create(getListener(), map.get("Clr"));
			extClick = readValue(map, "ExtClk", DEFAULT.isExtraClick(), Boolean.class);
			atStart = readValue(map, "AtSt", DEFAULT.isAutoStart(), Boolean.class);
			forPicture = readValue(map, "ForPic", DEFAULT.isShowForMedia(), Boolean.class);
			movement = ChatEnums.SaveMode.AUTO;
			delay = readValue(map, "Delay", DEFAULT.getAutoDelay(), Integer.class);
    	}
	}

	@Override
    protected void reset() {
    	// Restores the DEFAULT values without calling notifyChanged.
    	copyFrom(DEFAULT, false);
    }

	@Override
	public String serialize(int level, ChatEnums.FullMode full_mode) {
		Map<String, String> pars = new HashMap<String, String>();
    	addExtras(pars, level, full_mode);
    	
    	writeValue(pars, "State", isOn(), DEFAULT.isOn());
    	writeValue(pars, "Type", getType(), DEFAULT.getType());
    	writeValue(pars, "Size", getSize(), DEFAULT.getSize());
    	// Clr is always put, and color must already be non-null here. The nested color is
    	// serialized at level + 1, so a call at level 0 writes the color at level 1.
    	pars.put("Clr", color.serialize(level + 1, full_mode));
    	writeValue(pars, "ExtClk", isExtraClick(), DEFAULT.isExtraClick());
    	writeValue(pars, "AtSt", isAutoStart(), DEFAULT.isAutoStart());
    	writeValue(pars, "ForPic", isShowForMedia(), DEFAULT.isShowForMedia());
    	writeValue(pars, "Movement", getMovement(), DEFAULT.getMovement());
    	writeValue(pars, "Delay", getAutoDelay(), DEFAULT.getAutoDelay());

        return ParamsSerializer.serialize(getFormatVersion(), pars, level);
	}

	/**
	 * Copies every value from rs straight into the fields, and a null rs leaves this instance
	 * unchanged. A new color is created from rs's index and mode with this instance's listener.
	 */
	public void copyFrom(PullToRefreshSettings rs, boolean notify) {
  		if( rs == null )
  			return;
  		
  		state = rs.isOn();
  		type = rs.getType();
  		size = rs.getSize();
 		color = ParametersColor.create(getListener(), rs.getColor().getIndex(), rs.getColor().getMode());
 		extClick = rs.isExtraClick();
 		atStart = rs.isAutoStart();
 		forPicture = rs.isShowForMedia();
 		movement = rs.getMovement();
 		delay = rs.getAutoDelay();
  		
  		// notifyChanged fires only when notify is true, and reset passes false.
  		if( notify )
        	notifyChanged();
  	}

    @Override
    public void copyFrom(PullToRefreshSettings rs) {
        if( rs == null )
            return;

        setOn(rs.isOn());
        setType(rs.getType());
        setSize(rs.getSize());
        getColorValue().copyFrom(rs.getColor());
        setExtraClick(rs.isExtraClick());
        setAutoStart(rs.isAutoStart());
        setShowForMedia(rs.isShowForMedia());
        setMovement(rs.getMovement());
        setAutoDelay(rs.getAutoDelay());
    }

	public int getFormatVersion() {
		return 1;
	}

	/**
	 * Reference values for parse, serialize and reset. Its color is BLACK from the private
	 * constructor, and its delay is 0.
	 */
	public static final ButtonSettings DEFAULT = new ButtonSettings(true, ChatEnums.ThemeOption.DEFAULT, ChatEnums.FontSize.SIZE_8, true, true, false, ChatEnums.SaveMode.AUTO, 0);
}
