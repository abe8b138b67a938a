/*
 * Loads translations for a product and answers whether a language id is available.
 */
package com.zenvitor.android.common.text.translation;

import com.zenvitor.android.common.list.ProductInfo;

public interface TranslationSource {
	void load(ProductInfo pi);
	boolean isAvailable(String langId);
}
