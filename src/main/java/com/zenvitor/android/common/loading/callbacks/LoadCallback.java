package com.zenvitor.android.common.loading.callbacks;

import com.zenvitor.android.common.text.translation.TranslationSource;

import java.util.List;

/**
 * Receives the entries a search or section load found; an empty list when nothing matched.
 */
public interface LoadCallback {
	void onLoaded(List<TranslationSource> items);
}
