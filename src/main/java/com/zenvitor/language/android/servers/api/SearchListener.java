/*
 * Callback base for search progress. Every method is an empty default, so a subclass overrides
 * only the events it needs: results, messages, updates, errors, cancellation or the final finish.
 */
package com.zenvitor.language.android.servers.api;

import com.zenvitor.android.common.list.Product;

import java.util.Collection;

public abstract class SearchListener
{
	public void onResults(SearchResult searchResult) {
	}

	public void onMessage(String message, Collection<Product> products) {
	}

	public void onError(SearchResult searchResult) {
	}

	public void onUpdate(SearchResult searchResult) {
	}

	public void onCancel(SearchResult searchResult) {
	}

	public void onFinished(SearchResult searchResult) {
	}
}
