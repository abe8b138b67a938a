/*
 * Drives a search header that, when opened, hides and disables other views, takes typed queries
 * and reports them to a SearchListener, with a suggestion dropdown fed by SearchSuggestions. The
 * constructor finds the input and cancel button inside the header and wires all listeners, so the
 * header must contain both. open and dismissSearch switch between the two states, guarded by the
 * searching flag. Every text change, including the clears done by open and cancel, sends a trimmed
 * lowercase query to the listener. saveToHistory records the current query in the suggestions.
 */
package com.zenvitor.language.android.controllers;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.zenvitor.android.common.help_classes.ViewUtils;
import com.zenvitor.android.common.ui.controls.ControlSearchCompleteTextView;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.SearchSuggestions;
import com.zenvitor.language.android.entities.profile.ProfileSession;

public class SearchBoxController implements OnClickListener {
	/**
	 * Input is cut to 30 characters by the length filter set in setupListeners.
	 */
	private final int maxLength = 30;
	private final View header;
	private final View[] hiddenViews;
    private final View[] disabledViews;
	private final View searchButton;
	private final SearchSuggestions searchSuggestions;
	private final Context context;
	private ControlSearchCompleteTextView searchInput;
	private View cancelButton;
	private SearchListener listener;
    private boolean searching;

	public interface SearchListener {
		void onQuery(String search);
		void onClosed();
	}
	
	public SearchBoxController(ProfileSession profileSession, Context context, View header, View searchButton, View[] hiddenViews, View[] disabledViews, int suggestCount) {
		this.context = context;
		this.header = header;
		this.searchButton = searchButton;
		this.hiddenViews = hiddenViews;
        this.disabledViews = disabledViews;
		searchSuggestions = new SearchSuggestions(suggestCount, profileSession);
		bindViews(this.header);
		setupListeners();
	}
	
	public boolean isSearching() {
		return searching;
	}
	
	public void setListener(SearchListener value) {
		listener = value;
	}
	
	private void bindViews(View view) {
		searchInput = (ControlSearchCompleteTextView) view.findViewById(R.id.txtSearch);
		cancelButton = view.findViewById(R.id.imgCancel);
	}
	
	private void setupListeners() {
		searchInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
		cancelButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		searchInput.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the IME search action is consumed: the query goes to the listener, then the
				// keyboard and dropdown are hidden. Other actions return false so the default
				// handling runs.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String text = searchInput.getText().toString().trim().toLowerCase();
					if (listener != null)
						listener.onQuery(text);
					showKeyboard(false);
					searchInput.dismissDropDown();
					return true;
				}
				return false;
			}
		});

		searchInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				// Fires on every edit, so the listener gets each intermediate query, e.g. "a" then
				// "ab". The dropdown is closed once there is text, so it stays open only for an
				// empty field.
				String text = searchInput.getText().toString().trim().toLowerCase();
				if (listener != null)
					listener.onQuery(text);
				if (text.length() > 0 && searchInput.isPopupShowing())
					searchInput.dismissDropDown();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
		
		searchInput.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
					searchInput.requestFocus();
			}
		});

		// Suggestions are loaded right after the adapter is attached, and the keyboard starts
		// hidden.
		searchInput.setAdapter(searchSuggestions.getAdapter(context));
		searchSuggestions.loadSuggestions();
		showKeyboard(false);
	}
	
	public void saveToHistory() {
        if (searchInput != null) {
            String query = searchInput.getText().toString().trim();
            if (!TextUtils.isEmpty(query))
                searchSuggestions.search(query);
        }
    }

	@Override
	public void onClick(View v) {
		// A first cancel clears a non-empty query and keeps the keyboard up; a cancel on the empty
		// field closes search and notifies the listener.
		if (v.getId() == cancelButton.getId()) {
			if (!TextUtils.isEmpty(searchInput.getText())) {
				searchInput.setText("");
				searchInput.requestFocus();
				showKeyboard(true);
			} else
				dismissSearch(true);
		} else if (v.getId() == searchButton.getId())
			open();
	}

	/**
	 * Opens search if it is closed, then sets the text, which triggers the text watcher and so
	 * reports the query.
	 */
	public void setQuery(String query) {
		if (!searching)
			open();
		searchInput.setText(query);
	}
	
	private void open() {
		if (searching)
			return;
		// Clearing the field here reports an empty query through the text watcher before searching
		// is set.
		searchInput.setText("");
		searchInput.requestFocus();
		header.setVisibility(View.VISIBLE);
		if (hiddenViews != null) {
            for (View view : hiddenViews) {
                view.setVisibility(View.GONE);
            }
		}
        if (disabledViews != null) {
            for (View view : disabledViews) {
                ViewUtils.enableView(view, false);
            }
        }
		showKeyboard(true);
		searching = true;
	}
	
	public void reset() {
		dismiss(true);
	}
	
	/**
	 * The flag is passed on as invokeListener: true clears the text and calls onClosed, false does
	 * neither, and the keyboard is hidden either way.
	 */
	public void dismiss(boolean hideKeyboard) {
		dismissSearch(hideKeyboard);
		
	}
	
	private void dismissSearch(boolean invokeListener) {
		if (!searching)
			return;
		if (invokeListener)
			searchInput.setText("");
		// INVISIBLE keeps the header's layout space, unlike the GONE used for the hidden views.
		header.setVisibility(View.INVISIBLE);
		if (hiddenViews != null) {
            for (View view : hiddenViews) {
                view.setVisibility(View.VISIBLE);
            }
        }
        if (disabledViews != null) {
            for (View view : disabledViews) {
                ViewUtils.enableView(view, true);
            }
        }
		showKeyboard(false);
		if (invokeListener && listener != null)
			listener.onClosed();
		searching = false;
	}
	
	public void showKeyboard(boolean visible) {
		if (visible)
			((InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
		else
			((InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
