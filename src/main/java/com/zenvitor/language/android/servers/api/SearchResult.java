/*
 * Plain holder for one page of a search, with an item list per category plus the query and the
 * paging numbers.
 */
package com.zenvitor.language.android.servers.api;

import com.zenvitor.android.common.content.text.TextContent;
import com.zenvitor.android.common.list.BookItem;
import com.zenvitor.language.android.entities.phrasebook.PhraseBookItem;
import com.zenvitor.language.android.entities.phrase.PhraseNode;

import java.util.List;

public class SearchResult {
	public List<PhraseNode> profileItems;
	public List<PhraseBookItem> languageItems;
	public List<BookItem> photoItems;
	public List<TextContent> tagItems;
	public List<BookItem> userItems;
	public String query;
	public int pageCount, pageIndex;

	/**
	 * Tests only for null, so an empty list still counts as present. hasUsers follows the same
	 * rule.
	 */
	public boolean hasProfiles() {
		return profileItems != null;
	}

	public boolean hasUsers() {
		return userItems != null;
	}
}
