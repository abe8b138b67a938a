/*
 * Callback for a loaded product list. EMPTY is a do-nothing instance for callers that need no
 * notice.
 */
package com.zenvitor.language.android.servers.central;

import com.zenvitor.language.android.chatitem.PackItem;

import java.util.List;

public abstract class ProductListCallback {
	public static final ProductListCallback EMPTY = new ProductListCallback(){};
	public void onProductsLoaded(List<PackItem> products) {};
}
