/*
 * Lists translation summaries as PhraseBookItemView rows, sorted with a PhraseBookRanker built for
 * the current profile. Each bind gets the product map from getItemsByKey. That map loads every
 * product from the profile's data access once and is kept, keyed by title, until invalidate or
 * setItems clears it. The listener and server go into each row when its holder is created, so they
 * should be set before rows are laid out.
 */
package com.zenvitor.language.android.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zenvitor.language.android.controllers.PhraseBookItemView;
import com.zenvitor.language.android.entities.products.PackProduct;
import com.zenvitor.language.android.entities.phrase.TranslationSummary;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.servers.api.PhraseBookRanker;
import com.zenvitor.language.android.servers.web.catalog.LanguageInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserListAdapter extends RecyclerView.Adapter {

    private final Context context;

	private LanguageInfo server;
    private List<TranslationSummary> items = new ArrayList<>();
    private ProfileSession profile;
    /**
     * Products keyed by title, built lazily; null means rebuild on the next getItemsByKey.
     */
    private Map<String, PackProduct> cache;
    private PhraseBookRanker comparator;

    /**
     * Read only in onCreateViewHolder, so holders created earlier keep the listener they were
     * given.
     */
    private PhraseBookItemView.ItemActionListener listener;

    public void setListener(PhraseBookItemView.ItemActionListener listener) {
        this.listener = listener;
    }

    public UserListAdapter(Context context, LanguageInfo server, ProfileSession profile) {
        this.context = context;
        this.server = server;
        this.profile = profile;
        this.comparator = new PhraseBookRanker(context, this.profile);
    }

    public LanguageInfo getServer() {
        return server;
    }

    public List<TranslationSummary> getItems() {
        return items;
    }

    public void setItems(List<TranslationSummary> items) {
        this.items.clear();
        this.items.addAll(items);
        // Sorting happens only here; later calls do not reorder the list.
        Collections.sort(this.items, comparator);
        invalidate();
    }

    public void setServer(LanguageInfo server) {
        this.server = server;
    }

    public void invalidate() {
        // Dropping the cache makes the next bind reload products from the DAO.
        cache = null;
        notifyDataSetChanged();
    }

    public Map<String, PackProduct> getItemsByKey() {
        if (cache == null) {
            cache = new HashMap<>();
            for(PackProduct item : profile.getDataAccess().getProductsDao().loadAll())
                cache.put(item.getTitle(), item);
        }
        return cache;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        PhraseBookItemView holder = new PhraseBookItemView(context, profile, server);
        holder.setListener(listener);
        View v = holder.getView();
        v.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the row view.
        return new RecyclerView.ViewHolder(v) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        // getItemsByKey is cached, so binding many rows loads the products only once.
        PhraseBookItemView phraseBookView = (PhraseBookItemView)holder.itemView.getTag();
        phraseBookView.bind(items.get(pos), getItemsByKey());
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void addItem(TranslationSummary item) {
        // Records the use with the ranker and redraws; items is neither changed nor re-sorted
        // here.
        comparator.recordUsage(item);
        notifyDataSetChanged();
    }
}
