/*
 * Keeps a list of recent search keywords, backed by a suggestion table and shown through an
 * adapter. search saves the keyword on a background pool and then reloads the list.
 * loadSuggestions runs a ChatListTask with this object as the listener, and onItems replaces the
 * list and refills the adapter. getAdapter must be called before any results arrive, because
 * refreshAdapter uses the adapter without a null check. Without a profile there is no table, and
 * both search and loadSuggestions do nothing.
 */
package com.zenvitor.language.android.chatitem;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ArrayAdapter;

import com.zenvitor.android.common.data.LabeledItem;
import com.zenvitor.android.common.exceptions.DBaseException;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.android.common.data.SimpleItem;
import com.zenvitor.android.common.text.ItemsListener;
import com.zenvitor.language.android.adapters.AdapterSearch;
import com.zenvitor.language.android.data_access_layer.tables.SuggestionTable;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.loaders.ChatListTask;
import com.zenvitor.language.android.servers.BackgroundExecutors;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchSuggestions implements ItemsListener {
	
	private final int limit;
	private List<LabeledItem> suggestions = new ArrayList<>();
	private ArrayAdapter<LabeledItem> adapter;
	private SuggestionTable dataSource;
	private ProfileSession profile;
	
	public SearchSuggestions(int limit, ProfileSession profile) {
		this.limit = limit;
        this.profile = profile;
        if (this.profile != null)
        	dataSource = profile.getDatabase().getSuggestionTable();
	}
	
	public int getLimit() {
		return limit;
	}
	
	public List<LabeledItem> getSuggestions() {
		return suggestions;
	}
	
	public void setSuggestions(List<LabeledItem> items) {
		suggestions = items;
	}
	
	public void search(final String keyword) {
		// The trim test also rejects blank keywords such as "  ", besides null and empty ones.
		if (dataSource == null || TextUtils.isEmpty(keyword) || TextUtils.isEmpty(keyword.trim()))
			return;
		
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
				List<LabeledItem> list = getSuggestions();
				if (list.size() > 0)
					dataSource.removeAll(list);
				SimpleItem item = new SimpleItem(keyword, limit);
				// A repeated keyword, as judged by SimpleItem equality, is moved to the front
				// instead of being added twice.
				if (list.contains(item))
					list.remove(item);
				list.add(0, item);
				// The cap is a fixed 10, apart from limit. For example, 10 stored keywords plus a
				// new one make 11, and the oldest is dropped. With 10 or fewer, trimmed is the
				// held list itself, so the reverse below also reorders the list that
				// getSuggestions returns.
				List<LabeledItem> trimmed = list.size() > 10 ? new ArrayList<>(list.subList(0, 10)) : list;
				// After the reverse, the newest keyword is saved last.
				Collections.reverse(trimmed);
				dataSource.saveAll((Iterable) trimmed);
				} catch (DBaseException e) {
					AppLogger.logThrowable(e);
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// Runs on the main thread and reloads even after a failed save, since the database
				// exception is caught and logged.
				loadSuggestions();
			}
		}.executeOnExecutor(BackgroundExecutors.pool);
	}
	
	private void refreshAdapter() {
		adapter.clear();
		adapter.addAll(getSuggestions());
		adapter.notifyDataSetChanged();
	}

    public ArrayAdapter<LabeledItem> getAdapter(Context context) {
        if (adapter == null)
            adapter = new AdapterSearch(context);
        return adapter;
    }
	
	public void loadSuggestions() {
		if (dataSource == null)
			return;
		new ChatListTask(this, dataSource, limit).executeOnExecutor(BackgroundExecutors.pool);
	}
	
	@Override
	public void onItems(List<LabeledItem> items) {
		setSuggestions(items);
		refreshAdapter();
	}
}
