/*
 * Wraps a search field with a clear button and an autocomplete dropdown fed by SearchSuggestions,
 * and reports the trimmed, lower-cased query to one OnQueryChangedListener. Each text change
 * dispatches the query, either at once or, when debouncing, one second after the last keystroke.
 * The keyboard search action always dispatches at once and hides the keyboard and dropdown. The
 * field is limited to 30 characters, and the clear button shows only while it holds text.
 */
package com.zenvitor.language.android.controllers;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.zenvitor.android.common.ui.controls.ControlSearchCompleteTextView;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.chatitem.SearchSuggestions;
import com.zenvitor.language.android.entities.profile.ProfileSession;

public class SearchBar implements View.OnClickListener {
	private ControlSearchCompleteTextView searchField;
	private View clearButton;
	private OnQueryChangedListener queryListener;
	private final Context context;
	private final View container;
	/**
	 * When true, the constructor creates the Handler and runnable that delay typed queries. When
	 * false, both stay null and every dispatch is immediate.
	 */
	private final boolean debounce;
	private final SearchSuggestions suggestions;
	private Handler handler;
	private Runnable searchRunnable;
	private final int maxLength = 30;

	public SearchBar(ProfileSession profSession, Context context, View container, int maxAutocompleteVisible) {
		this(profSession, context, container, maxAutocompleteVisible, false);
	}

	public SearchBar(ProfileSession profSession, Context context, View container, int maxAutocompleteVisible, boolean isDebounce) {
		this.context = context;
		this.container = container;
		this.debounce = isDebounce;

		if (debounce) {
			// A Handler built with no arguments binds to the calling thread's Looper, so a
			// debouncing bar must be constructed on a thread that has one, such as the main
			// thread.
			handler = new Handler();
			searchRunnable = new Runnable() {
				@Override
				public void run() {
					handler.removeCallbacks(searchRunnable);
					// The query is read again when the delay ends, and nothing is reported if the
					// container is no longer shown by then.
					if ((SearchBar.this.container.isShown()) && (queryListener != null)) {
						queryListener.onQueryChanged(getNormalizedQuery());
					}
				}
			};
		}

		suggestions = new SearchSuggestions(maxAutocompleteVisible, profSession);
		bindViews(this.container);
		setupListeners();
	}

	public void setQueryListener(OnQueryChangedListener listener) {
		this.queryListener = listener;
	}

	private void bindViews(View container) {
		searchField = (ControlSearchCompleteTextView) container.findViewById(R.id.txtSearch);
		clearButton = container.findViewById(R.id.imgCancel);
	}

	public String getQuery() {
		return searchField.getText().toString().trim();
	}

	public String getNormalizedQuery() {
		return getQuery().toLowerCase();
	}

	private void setupListeners() {
		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0] = new InputFilter.LengthFilter(maxLength);

		searchField.setFilters(FilterArray);

		clearButton.setOnClickListener(this);

		searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// Passing immediate cancels any pending delayed search, so the same text is
					// not reported a second time a second later.
					dispatchQuery(getNormalizedQuery(), true);
					toggleKeyboard(false);
					searchField.dismissDropDown();
					return true;
				}
				return false;
			}
		});

		searchField.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				updateClearButton();
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Setting the text from code, as setQuery and the clear button do, also comes
				// through here and is dispatched like typing.
				String query = getNormalizedQuery();
				dispatchQuery(query, false);
				// Once the field holds text, an open suggestion dropdown is closed.
				if (query.length() > 0)
					if (searchField.isPopupShowing())
						searchField.dismissDropDown();
			}
		});

		searchField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
					searchField.requestFocus();
			}
		});

		searchField.setAdapter(suggestions.getAdapter(context));

		suggestions.loadSuggestions();

		updateClearButton();

		toggleKeyboard(false);
	}

	/**
	 * Empty queries and immediate requests cancel any pending delayed run and dispatch at once.
	 * Non-empty typed text replaces any earlier queued run with a new delayed one.
	 */
	private void dispatchQuery(String query, boolean immediate) {
		if (debounce) {
			handler.removeCallbacks(searchRunnable);
			if (!TextUtils.isEmpty(query) && !immediate)
				handler.postDelayed(searchRunnable, 1000);
			else {
				handler.removeCallbacks(searchRunnable);
				if (queryListener != null)
					queryListener.onQueryChanged(query);
			}
		} else {
			if (queryListener != null)
				queryListener.onQueryChanged(query);
		}
	}

	private void updateClearButton() {
		if (searchField.getText().length() > 0) {
			clearButton.setVisibility(View.VISIBLE);
		} else
			clearButton.setVisibility(View.GONE);
	}

	/**
	 * Passes the trimmed field text to SearchSuggestions.search, skipping empty text.
	 */
	public void submitSuggestion() {
		if (searchField != null) {
			String term = searchField.getText().toString().trim();
			if (!TextUtils.isEmpty(term))
				suggestions.search(term);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == clearButton.getId()) {
			if (!TextUtils.isEmpty(searchField.getText())) {
				// Clearing fires the text watcher, which dispatches the empty query at once even
				// when debouncing. The keyboard is then shown for new input.
				searchField.setText("");
				searchField.requestFocus();
				clearButton.setVisibility(View.GONE);
				toggleKeyboard(true);
			}
		}
	}

	public void setQuery(String query) {
		searchField.setText(query);
	}

	/**
	 * True shows the soft keyboard for the field; false hides it using the field's window token.
	 */
	public void toggleKeyboard(boolean anim) {
		if (anim) {
			((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(searchField, InputMethodManager.SHOW_IMPLICIT);
		} else {
			((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchField.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public void setVisibility(int visibility) {
		container.setVisibility(visibility);
	}

	public interface OnQueryChangedListener {
		void onQueryChanged(String query);
	}
}
