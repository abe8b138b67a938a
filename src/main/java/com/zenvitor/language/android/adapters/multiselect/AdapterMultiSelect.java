/*
 * Backs a sectional list in which the user may pick up to maxSelection rows, tracking picks as a
 * set of item keys. A row click toggles that row's holder, whose check change calls validate here.
 * validate updates the key set, redraws all rows when the limit is reached or left, and reports
 * the counts to the listener. A saved copy of the set is restored whenever the filter is
 * reapplied.
 */
package com.zenvitor.language.android.adapters.multiselect;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

import com.zenvitor.language.android.ui.custom.SectionalListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class AdapterMultiSelect<T extends SelectableItem & SectionalListView.SectionItem> extends SectionalListView.SectionalListAdapter<T> implements CheckValidator {

    protected final Context context;
    /**
     * Snapshot restored by reapplyFilter; set by saveSelection and setSelectedIds, but not by
     * clearSelection or validate.
     */
    private Set<String> savedSelection = new HashSet<>();
    private Set<String> selection = new HashSet<>();
    private final int maxSelection;
    private SelectionListener selectionListener;
    private SectionalListView.SectionItemClickListener itemClickListener = new SectionalListView.SectionItemClickListener() {
        @Override
        public void onItemClicked(Adapter adapter, View itemView, int position, long id) {
            // Clicks on unselected rows are ignored once the limit is reached, while selected rows
            // can still be clicked to unselect them.
            if (selection.size() < maxSelection ||
                    selection.contains(getItemAt(position).getKey())) {
                Object tag = itemView.getTag();
                if (tag instanceof SelectableViewHolder)
                    ((SelectableViewHolder) tag).toggle();
            }
        }
    };

    public AdapterMultiSelect(Context context, int maxSelection) {
        this.context = context;
        this.maxSelection = maxSelection;
    }

    public int getMaxSelection() {
        return maxSelection;
    }

    public AdapterMultiSelect setSelectionListener(SelectionListener listener) {
        selectionListener = listener;
        return this;
    }

    public AdapterMultiSelect bindListView(SectionalListView listView) {
        listView.setOnItemClickListener(itemClickListener);
        return this;
    }

    public void saveSelection() {
        savedSelection = new HashSet<>(selection);
    }

    @Override
    public void reapplyFilter() {
        // Any change made since the last saveSelection is discarded before the filter runs again.
        selection = new HashSet<>(savedSelection);
        super.reapplyFilter();
    }

    public List<T> getSelectedItems() {
        List<T> selectedItems = new ArrayList<>();
        if (selection.size() > 0) {
            // Result order follows the filtered items, keys with no filtered match are left out,
            // and the loop stops once every key is matched.
            for (T item : getFilteredItems()) {
                if (selection.contains(item.getKey())) {
                    selectedItems.add(item);
                    if (selection.size() == selectedItems.size())
                        break;
                }
            }
        }
        return selectedItems;
    }

    public void setSelectedIds(Set<String> ids) {
        // Example: five ids with a limit of three keep the first three in the set's iteration
        // order, and a limit of zero or less keeps none.
        if (ids.size() > getMaxSelection()) {
            Set<String> newSelection = new HashSet<>();
            if (getMaxSelection() > 0) {
                int i = 0;
                for (String id : ids) {
                    i++;
                    newSelection.add(id);

                    if (i == getMaxSelection())
                        break;
                }
            }
            ids = newSelection;
        }
        // When no trimming happened, the passed set itself becomes the selection, so later checks
        // and clears change that set.
        this.selection = ids;
        saveSelection();
        notifyDataSetChanged();
    }

    public void clearSelection() {
        selection.clear();
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SelectableItem item = getItemAt(position);
        SelectableViewHolder holder;
        // A new row gets a holder wired to validate and stored as the view's tag, which reused
        // rows read back.
        if (convertView == null) {
            holder = item.createHolder(context);
            holder.setCheckListener(this);
            holder.getItemView().setTag(holder);
        } else
            holder = (SelectableViewHolder) convertView.getTag();
        // The last argument marks the row disabled whenever the limit is reached, whether or not
        // the row is selected.
        holder.bind(item, position, selection.contains(item.getKey()), selection.size() == maxSelection);
        return holder.getItemView();
    }

    public int getFirstSelectedPosition() {
        if (selection.size() > 0) {
            List<T> simpleItems = getVisibleItems();
            for (int i = 0; i < simpleItems.size(); i++) {
                if (selection.contains(simpleItems.get(i).getKey()))
                    return i;
            }
        }
        // Also returned when nothing is selected or no visible item matches, so it reads the same
        // as a match at index 0.
        return 0;
    }

    public Pair<Integer, Integer> getSelectionCount() {
        return new Pair<>(selection.size(), maxSelection);
    }

    @Override
    public boolean validate(int position, boolean checked) {
        SelectableItem item = getItemAt(position);
        if (checked) {
            // Example with a limit of three: a third pick fills the set and redraws every row as
            // disabled. Picks made at the limit are not added.
            if (selection.size() < maxSelection) {
                selection.add(item.getKey());
                if (selection.size() == maxSelection)
                    notifyDataSetChanged();
            }
        } else {
            selection.remove(item.getKey());
            // Redraws so that rows disabled at the limit become enabled again.
            if (selection.size() < maxSelection)
                notifyDataSetChanged();
        }
        if (selectionListener != null)
            selectionListener.onSelectionChanged(getSelectionCount());
        // A false result makes the holder revert its button.
        return selection.size() <= maxSelection;
    }
}
