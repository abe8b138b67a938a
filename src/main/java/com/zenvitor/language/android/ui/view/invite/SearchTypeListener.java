package com.zenvitor.language.android.ui.view.invite;

public interface SearchTypeListener {
	/**
	 * SearchTypePicker only ever sends SEARCH or PRACTICE_BOT.
	 */
	public void onSearchTypeSelected(SearchTypePicker.SearchType searchType);
}
