/*
 * Read-only description of a search request: its code, visibility flags, tags, identifiers, count,
 * owning profile session and cache file.
 */
package com.zenvitor.language.android.servers.api;

import com.zenvitor.language.android.entities.phrase.ProfileAware;
import com.zenvitor.language.android.entities.profile.ProfileSession;

import java.io.File;
import java.util.List;

public interface SearchSettings extends ProfileAware
{
	String getCode();
	SearchFlags getVisibility();
	List<String> getTags();
	String getIdentifier();
	Integer getCount();
	@Override
	ProfileSession getProfile();
	File getCacheFile();
	String getId2();
}
