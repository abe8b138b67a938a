/*
 * Base for settings whose own keys come from two hooks. parse reads the revision, stops if it is
 * above getFormatVersion(), and otherwise splits params and passes the map to fillExtra. serialize
 * collects the output of addExtras and then fillExtraOut into one map and writes it under
 * getFormatVersion().
 */
package com.zenvitor.language.android.entities.settings;

import com.zenvitor.language.android.entities.ChatEnums;
import com.zenvitor.language.android.entities.ParamsSerializer;
import com.zenvitor.language.android.entities.preferences.Tag;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractSettings extends ParametersBase implements Tag {
	private static final ParamsSerializer SEPARATOR = new ParamsSerializer(":", "|");

	@Override
	protected ParamsSerializer getSeparators() {
		return SEPARATOR;
	}

	/**
	 * Revisions newer than getFormatVersion() are ignored. Otherwise fillExtra gets the map and decides
	 * per revision.
	 */
	@Override
	protected void parse(String params) {
		// setVersion runs before the revision check, so a newer revision is still recorded even
		// though nothing else is read.
		int version = getSeparators().parseRevision(params);
		setVersion(version);
		
		if (version > getFormatVersion())
			return;
			
		Map<String, String> map = getSeparators().parse(params);
		fillExtra(map, version);
	}
	
	@Override
	protected void reset() {
		
	}
	 
	@Override
	public String serialize(int level, ChatEnums.FullMode full_mode) {
		HashMap<String, String> map = new HashMap<String, String>();
    	addExtras(map, level, full_mode);
    	// Subclass keys go into the same map, after the base extras.
    	fillExtraOut(map, level);
    	
        return ParamsSerializer.serialize(getFormatVersion(), map, level);
	}
	
	public int getFormatVersion() {
		return 1;
	}
	
	/**
	 * This hook does nothing here. parse calls it only for revisions up to getFormatVersion().
	 */
	protected void fillExtra(Map<String, String> map, int version) {
		
	}
	
	protected void fillExtraOut(Map<String, String> map, int level) {
		
	}
}
