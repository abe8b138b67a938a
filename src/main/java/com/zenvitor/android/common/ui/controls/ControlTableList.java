/*
 * A horizontally scrolling strip of text and image items laid out in two rows, with at most one
 * item selected at a time. setEntries copies the list and rebuildRows deals the entries
 * alternately into two horizontal rows, stretching the spacing so both rows come out about equally
 * wide. Each built view is linked to its ViewItem both ways, through the entry's view and the
 * view's tag. A selection arrives either by tap (onClick) or by style and index (selectEntry), and
 * each path repaints the row items through SelectionPainter, stores selectedEntry and reports it
 * to the EntryListener. setEntries must run before selectEntry or any repaint, because entries and
 * itemsByColumn start out null.
 */
package com.zenvitor.android.common.ui.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvitor.android.common.R;
import com.zenvitor.android.common.help_classes.AppInfo;
import com.zenvitor.android.common.help_classes.AppUtils;
import com.zenvitor.android.common.help_classes.BitmapUtils;
import com.zenvitor.android.common.help_classes.ViewItem;
import com.zenvitor.android.common.help_classes.ViewItem.ItemType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ControlTableList extends HorizontalScrollView implements View.OnAttachStateChangeListener, View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Pixel sizes read once from dimension resources and truncated to int. indentLarge is the base
     * gap for each text item and also the scroll margin; indentSmall is the side margin of
     * non-text items.
     */
    private final int indentLarge;
    private final int indentSmall;
    private final int leftColumn = 1;
    private final int rightColumn = 2;
    private LinearLayout rowContainer;
    private List<ViewItem> entries;
    /**
     * Keyed 0 and 1 by entry index modulo 2, and each key holds one horizontal row: even-indexed
     * entries go to the top row and odd-indexed entries to the bottom row.
     */
    private Map<Integer, List<View>> itemsByColumn;
    /**
     * Lives as long as the control, so its tinted-bitmap caches survive later setEntries calls.
     */
    private SelectionPainter selectionPainter = new SelectionPainter();
    /**
     * Null when nothing is selected. onClick compares it with equals against a view's tag to
     * detect a tap on the current selection.
     */
    private ViewItem selectedEntry;
    private EntryListener listener;
    private boolean disableUnSelect;
    /**
     * Last view passed to scrollToView. The delayed retry reads this field when it runs, so a
     * later call replaces the retry's target.
     */
    private View selectedView;

    public interface EntryListener {
        void onTextEntrySelected(ViewItem selectedItem);

        void onImageEntrySelected(ViewItem selectedItem);
    }

    public ControlTableList(Context context) {
        this(context, null);
    }

    public ControlTableList(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.indentLarge = (int) getResources().getDimension(R.dimen.indent_10);
        this.indentSmall = (int) getResources().getDimension(R.dimen.indent_5);

        this.setVerticalScrollBarEnabled(false);
        this.setHorizontalScrollBarEnabled(false);

        rowContainer = new LinearLayout(context);
        rowContainer.setOrientation(LinearLayout.VERTICAL);
        rowContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        rowContainer.setDividerDrawable(AppUtils.getDrawableById(R.drawable.divider7));
        addOnAttachStateChangeListener(this);
        addView(rowContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setDisableUnSelect(boolean disableUnSelect) {
        this.disableUnSelect = disableUnSelect;
    }

    /**
     * Works on a copy, so later changes to entryList don't reach the rows. The ViewItem objects
     * themselves are shared, though, and get their view and position set during the rebuild.
     */
    public void setEntries(List<ViewItem> entryList) {
        entries = new ArrayList<ViewItem>(entryList);
        // The selection is dropped without a listener call, and the final repaint puts every new
        // item in its unselected colors and bitmaps.
        selectedEntry = null;
        rebuildRows();
        updateItemStates(false, null);
    }

    public ViewItem getSelectedEntry() {
        return selectedEntry;
    }

    /**
     * Returns the internal copy itself, so a caller that changes it also changes what selectEntry
     * searches, but not the rows already built.
     */
    public List<ViewItem> getEntries() {
        return entries;
    }

    /**
     * Finds the entry whose index among entries of the same style equals the pair's second value;
     * for example, (IMG, 1) picks the second IMG entry no matter how many text entries lie
     * between. A match is never toggled off here. The listener gets IMG matches through
     * onImageEntrySelected and every other style through onTextEntrySelected. Returns false and
     * leaves the selection alone when nothing matches.
     */
    public boolean selectEntry(Pair<ItemType, Integer> selectionId) {
        ItemType style = selectionId.first;
        Integer position = selectionId.second;

        //find necessary view
        View result = null;
        int defaultIndex = 0;
        for (int i = 0; i < entries.size(); i++) {
            ViewItem item = entries.get(i);
            if (item.getStyle() != style)
                continue;

            // Each same-style entry before the match still calls scrollToView, passing null, which
            // only clears selectedView.
            result = defaultIndex == position ? item.getView() : null;
            ++defaultIndex;
            scrollToView(result);

            if (result == null)
                continue;

            // Unpaint every item first and then paint the match, so exactly one item shows as
            // selected.
            updateItemStates(false, null);
            selectionPainter.applyState(result, true);
            this.selectedEntry = (ViewItem) result.getTag();
            if (listener != null) {
                if (style == ItemType.IMG)
                    listener.onImageEntrySelected(this.selectedEntry);
                else
                    listener.onTextEntrySelected(this.selectedEntry);
            }
            return true;
        }

        return false;
    }

    /**
     * Scrolls only when the view lies outside the window that starts at the current scroll offset
     * and spans the screen width, then puts its left edge indentLarge pixels in from the left.
     * Example: with scrollX 0, a 1080 px screen and a view spanning 1000 to 1200, 1200 is beyond
     * 1080, so the strip scrolls to 1000 minus indentLarge.
     */
    private void scrollToView(View view) {
        selectedView = view;
        if (selectedView != null) {
            // A right edge of 0 or less means the view has not been laid out yet, so its position
            // is still unknown.
            if (selectedView.getRight() > 0) {
                if (selectedView.getRight() - getScrollX() > AppInfo.DeviceInfo.getScreenWidth() || selectedView.getLeft() < getScrollX())
                    scrollTo(selectedView.getLeft() - indentLarge, getScrollY());

            } else {
                // One retry after 50 ms. If the view is still not laid out then, no scroll
                // happens.
                selectedView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (selectedView != null && selectedView.getRight() > 0) {
                            if (selectedView.getRight() - getScrollX() > AppInfo.DeviceInfo.getScreenWidth() || selectedView.getLeft() < getScrollX())
                                scrollTo(selectedView.getLeft() - indentLarge, getScrollY());
                        }
                    }
                }, 50);
            }
        }
    }

    /**
     * @return the type and position of the selected entry, or null if nothing is selected
     */
    public Pair<ItemType, Integer> getSelection() {
        // rebuildRows assigns a position only to DEFAULT entries; for other styles the position is
        // whatever the ViewItem already carried.
        return selectedEntry != null ? new Pair<ItemType, Integer>(selectedEntry.getStyle(), selectedEntry.getPosition()) : null;
    }

    /**
     * Builds both rows from scratch and replaces itemsByColumn, so views from an earlier
     * setEntries no longer get repainted.
     */
    private void rebuildRows() {
        rowContainer.removeAllViews();
        itemsByColumn = new HashMap<Integer, List<View>>();

        int[] columnWidths = new int[2];
        int defaultIndex = 0;
        for (int i = 0; i < this.entries.size(); i++) {
            ViewItem entry = this.entries.get(i);
            // DEFAULT entries are numbered 0, 1, 2… in list order across both rows; entries of
            // other styles don't advance the counter.
            if (entry.getStyle() == ItemType.DEFAULT)
                entry.setPosition(defaultIndex++);

            int column = i % 2;
            if (!itemsByColumn.containsKey(column))
                itemsByColumn.put(column, new ArrayList<View>());

            View view = createItemView(entry);
            // Measured before being attached so that its natural width can feed the row totals
            // below.
            view.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            itemsByColumn.get(column).add(view);
            columnWidths[column] += view.getMeasuredWidth();
        }

        // Rows that come out narrower get wider per-item spacing, so both rows reach about the
        // same total width. Example with indentLarge 10: if row 0 totals 300 px and row 1 totals
        // 240 px over 3 items, row 1 gets 10 + 60/3 = 30 per item while row 0 keeps 10, and with 3
        // items in each row both end near 330 px. This spacing is applied to DEFAULT items only.
        int maxWidth = 0;
        int[] widthWithIndent = new int[itemsByColumn.size()];
        for (int i = 0; i < itemsByColumn.size(); i++)
            maxWidth = Math.max(maxWidth, columnWidths[i]);

        for (int i = 0; i < itemsByColumn.size(); i++) {
            if (columnWidths[i] == maxWidth) {
                widthWithIndent[i] = indentLarge;
            } else {
                int diff = maxWidth - columnWidths[i];
                // Integer division drops the remainder; for example, a 61 px gap over 3 items adds
                // 20 to each.
                widthWithIndent[i] = this.indentLarge + diff / itemsByColumn.get(i).size();
            }
        }

        for (int i = 0; i < itemsByColumn.size(); i++) {
            int height = (int) getContext().getResources().getDimension(R.dimen.table_list_height);
            // Split into equal left and right margins around each DEFAULT item.
            int indentBetweenItems = widthWithIndent[i] / 2;
            List<View> column = itemsByColumn.get(i);
            LinearLayout layout = new LinearLayout(getContext());
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            for (int j = 0; j < column.size(); j++) {
                View view = column.get(j);
                // Items take 80% of the row height and separators 60%, and the row's gravity
                // centers both vertically.
                LinearLayout.LayoutParams lP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (height * 0.8f));
                ViewItem entry = (ViewItem) view.getTag();
                if (entry.getStyle() == ItemType.DEFAULT)
                    lP.setMargins(indentBetweenItems, 0, indentBetweenItems, 0);
                else
                    lP.setMargins(indentSmall, 0, indentSmall, 0);
                layout.addView(view, lP);

                // A thin separator goes only between neighbouring items, never after the last one.
                if (j + 1 != column.size()) {
                    View sep = new View(getContext());
                    sep.setBackgroundResource(R.drawable.divider7);
                    LinearLayout.LayoutParams lpSep = new LinearLayout.LayoutParams((int) getContext().getResources().getDimension(R.dimen.indent_1), (int) (height * 0.6f));
                    layout.addView(sep, lpSep);
                }
            }

            rowContainer.addView(layout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));
        }
    }

    public void setListener(EntryListener listener) {
        this.listener = listener;
    }

    /**
     * Any style other than IMG becomes a text item. The entry keeps its view and the view keeps
     * the entry as its tag: selectEntry goes from entry to view, while click handling and painting
     * go from view to entry.
     */
    private View createItemView(ViewItem entry) {
        View view;
        if (entry.getStyle() != ItemType.IMG)
            view = createTextItem(entry);
        else
            view = createImageItem(entry);

        entry.setView(view);
        return view;
    }

    private View createImageItem(ViewItem entry) {
        View item = LayoutInflater.from(getContext()).inflate(R.layout.control_tablelistitemimg, null);
        item.setOnClickListener(this);
        item.setTag(entry);
        return item;
    }

    private View createTextItem(ViewItem entry) {
        TextView item = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.control_tablelistitem, null);
        item.setText(entry.getTitle());
        item.setOnClickListener(this);
        item.setTag(entry);
        return item;
    }

    @Override
    public void onClick(View v) {
        // A tap on the item that is already selected clears the selection unless disableUnSelect
        // is set. The clear is reported as onTextEntrySelected with null, even when the entry is
        // an image.
        if (selectedEntry != null && selectedEntry.equals(v.getTag())) {
            if (disableUnSelect)
                return;

            selectedEntry = null;
            updateItemStates(false, null);
            if (listener != null)
                listener.onTextEntrySelected(selectedEntry);
        } else {
            // Every other item is unpainted and the tapped one painted as selected. Here DEFAULT
            // entries go to onTextEntrySelected and every other style goes to
            // onImageEntrySelected.
            updateItemStates(false, v);
            selectionPainter.applyState(v, true);
            selectedEntry = (ViewItem) v.getTag();
            if (listener != null) {
                if (selectedEntry.getStyle() == ItemType.DEFAULT)
                    listener.onTextEntrySelected(selectedEntry);
                else
                    listener.onImageEntrySelected(selectedEntry);
            }
        }
    }

    /**
     * Returns true only if something was selected, and reports the clear as onTextEntrySelected
     * with null.
     */
    public boolean clearSelection() {
        if (selectedEntry != null) {
            selectedEntry = null;
            updateItemStates(false, null);
            if (listener != null)
                listener.onTextEntrySelected(selectedEntry);
            return true;
        }

        return false;
    }

    /**
     * Paints every built item with the given state but skips selectedView, so the caller can paint
     * that one separately. This parameter shadows the field of the same name.
     */
    private void updateItemStates(boolean isSelected, View selectedView) {
        for (List<View> column : itemsByColumn.values()) {
            for (View itemView : column) {
                if (selectedView != null && selectedView.equals(itemView))
                    continue;

                selectionPainter.applyState(itemView, isSelected);
            }
        }
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        // Registered on each attach; the handler removes itself after the first layout that has a
        // real width.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
    }

    @Override
    public void onGlobalLayout() {
        // Fixes the minimum width at the first nonzero width, so later content changes cannot
        // shrink the strip below it.
        if (getWidth() > 0) {
            setMinimumWidth(getWidth());
            getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    /**
     * Paints one item's look. Selected means a highlight background plus white text or a
     * white-tinted icon; unselected means a transparent background plus black text or a gray icon.
     * Every non-DEFAULT item is cast to ImageView.
     */
    private class SelectionPainter {
        private Map<Integer, Bitmap> normalBitmaps = new HashMap<Integer, Bitmap>();
        private Map<Integer, Bitmap> selectedBitmaps = new HashMap<Integer, Bitmap>();

        public void applyState(View itemView, boolean isSelected) {
            ViewItem entry = (ViewItem) itemView.getTag();
            if (entry != null) {
                if (entry.getStyle() == ItemType.DEFAULT)
                    applyTextState(itemView, isSelected);
                else
                    applyImageState(entry, itemView, isSelected);
            }
        }

        private void applyImageState(ViewItem entry, View itemView, boolean isSelected) {
            applyBackground(itemView, isSelected);
            ((ImageView) itemView).setImageBitmap(getCachedBitmap(isSelected, entry.getFlags()));
        }

        private void applyTextState(View itemView, boolean isSelected) {
            applyBackground(itemView, isSelected);
            if (isSelected)
                ((TextView) itemView).setTextColor(AppUtils.getColorById(R.color.lrp_white1));
            else
                ((TextView) itemView).setTextColor(AppUtils.getColorById(R.color.lrp_black1));
        }

        private void applyBackground(View itemView, boolean isSelected) {
            itemView.setBackgroundColor(isSelected ? AppUtils.getColorById(R.color.lrp_tableitemselected) : Color.TRANSPARENT);
        }

        /**
         * Uses the entry's flags as a drawable resource id. Each id is decoded and tinted at most
         * once per state, then reused for every item and every later setEntries.
         */
        private Bitmap getCachedBitmap(boolean isSelected, int iconId) {
            Map<Integer, Bitmap> hbitmaps = isSelected ? selectedBitmaps : normalBitmaps;
            if (!hbitmaps.containsKey(iconId)) {
                int color = isSelected ? AppUtils.getColorById(R.color.lrp_white1) : AppUtils.getColorById(R.color.lrp_gray2);
                hbitmaps.put(iconId, BitmapUtils.tintBitmap(color, 255, BitmapFactory.decodeResource(AppUtils.getResources(), iconId)));
            }

            return hbitmaps.get(iconId);
        }
    }
}
