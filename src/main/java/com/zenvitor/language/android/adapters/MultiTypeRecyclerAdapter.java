/*
 * Keeps a RecyclerView in step with a list of Positioned items. Each mutator edits the list, then
 * rewrites the stored index of every item from the first changed position to the end through
 * updateIndices. It then sends the narrowest RecyclerView notification for that edit.
 * onCreateViewHolder builds row views from the registered prototypes, and onBindViewHolder binds
 * through the ItemView kept in each view's tag. orientation decides which axis every row fills.
 */
package com.zenvitor.language.android.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zenvitor.android.common.text.Positioned;
import com.zenvitor.android.common.view.ItemView;
import com.zenvitor.language.android.help_classes.AppLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each item's code picks the registered ItemView for its view type. Each item also carries its
 * own list index, which is rewritten after every change.
 */
public class MultiTypeRecyclerAdapter extends RecyclerView.Adapter {

    private List<Positioned> items;
    private int orientation = 1; // 1 = vertical, otherwise horizontal
    /**
     * One prototype per code, whose newInstance builds the views for every row of that type.
     */
    private Map<Integer, ItemView> viewFactories;
    private Context context;

    @SuppressLint("UseSparseArrays")
    public MultiTypeRecyclerAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
        viewFactories = new HashMap<>();
    }

    public MultiTypeRecyclerAdapter setOrientation(int orientation) {
        this.orientation = orientation;
        return this;
    }

    /**
     * Registering the same code again replaces the earlier factory.
     */
    public void registerFactory(Positioned type, ItemView factory) {
        viewFactories.put(type.getCode(), factory);
    }

    public List<Positioned> getItems() {
        return items;
    }

    private Positioned getItemAt(int pos) {
        if (items.size() > pos)
            return items.get(pos);

        return null;
    }

    public void setItems(List<Positioned> items) {
        // Accepts a list only while the adapter is empty; call clearItems first or use addItems.
        if (this.items == null || this.items.size() > 0)
            throw new IllegalArgumentException("Invalid current items size. Size must be 0. Use addItems method.");

        // Copies the given list, so later changes go only through this adapter.
        this.items = new ArrayList<>(items);
        updateIndices(0);
        notifyDataSetChanged();
    }

    public void removeItem(int index) {
        items.remove(index);
        // Items after the removed one shift down, so indices are rewritten from there.
        updateIndices(index);
        notifyItemRemoved(index);
    }

    public void setItem(int index, Positioned data) {
        // An index equal to the size passes this check but fails the next, so nothing changes; an
        // index above the size throws.
        if (this.items.size() < index)
            throw new ArrayIndexOutOfBoundsException("Advanced Adapter");

        if (items != null && this.items.size() > index) {
            items.set(index, data);
            updateIndices(index);
            notifyItemChanged(index);
        }
    }

    public void replaceItems(int index, List<Positioned> items) {
        if (this.items != null && this.items.size() > index) {
            // The item at index is replaced by the whole new list, sent as one removal and then
            // one range insert; replacing index 2 with 3 items moves later items down by 2.
            this.items.remove(index);
            notifyItemRemoved(index);
            this.items.addAll(index, items);
            updateIndices(index);
            notifyItemRangeInserted(index, items.size());
        }
    }

    public void insertItem(int index, Positioned values) {
        items.add(index, values);
        updateIndices(index);
        notifyItemInserted(index);
    }

    public void addItem(Positioned values) {
        items.add(values);
        updateIndices(items.size() - 1);
        // updateIndices has just set this to the new last position.
        notifyItemInserted(values.getIndex());
    }

    public void addItems(List<Positioned> values) {
        items.addAll(values);
        // Start of the appended block; with 5 items and 3 added, index is 5 and items 5 to 7 get
        // their indices.
        int index = items.size() - values.size();
        updateIndices(index);
        notifyItemRangeInserted(index, values.size());
    }

    public void insertItems(int index, List<Positioned> values) {
        items.addAll(index, values);
        updateIndices(index);
        notifyItemRangeInserted(index, values.size());
    }

    public void clearItems() {
        // No index rewrite is needed since no items remain.
        items.clear();
        notifyDataSetChanged();
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {

        ItemViewHolder(View v) {
            super(v);
            // Vertical lists stretch each row to the parent's width, horizontal lists to its
            // height.
            if (MultiTypeRecyclerAdapter.this.orientation == 1)
                v.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            else
                v.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.MATCH_PARENT));
        }
    }

    private void updateIndices(int index) {
        for(int i=index; i< items.size(); i++) {
            Positioned s = items.get(i);
            s.setIndex(i);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getCode();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemView itemView = null;
        try {
            // A missing factory or a failing newInstance is logged and gives a blank View, so the
            // RecyclerView still gets a holder.
            itemView = viewFactories.get(viewType).newInstance();
        } catch (Exception e) {
            AppLogger.logThrowable(e);
        }
        if (itemView == null)
            return new ItemViewHolder(new View(parent.getContext()));
        return new ItemViewHolder(itemView.getView());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        Positioned item = getItemAt(pos);
        // Expects the view tag to hold the ItemView.
        ItemView itemView = (ItemView)holder.itemView.getTag();
        // The blank views made in onCreateViewHolder have no tag, so they are left unbound.
        if (itemView == null)
            return;
        itemView.bind(item, pos);
    }

    @Override
    public long getItemId(int pos) {
        // The position serves as the id, so ids follow rows rather than items.
        return pos;
    }

}
