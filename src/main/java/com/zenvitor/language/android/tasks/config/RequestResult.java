/*
 * Read-only view of a request outcome: the loaded data and whether it counts as cached.
 */
package com.zenvitor.language.android.tasks.config;

import com.zenvitor.language.android.chatitem.CentralPronunciation;

public interface RequestResult {
	CentralPronunciation getData();
	boolean isCached();
}
