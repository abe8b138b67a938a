/*
 * Shows either a sticky-header list or a BottomSheetListView, whichever the adapter selects,
 * beside a column of section letters and a vertical seek bar for jumping between sections.
 * setAdapter calls applyAdapter to pick the mode. In sticky mode, rebuildSections fills the letter
 * column from the adapter's sections. It runs when the adapter reports changed data, and 10 ms
 * after the column's height changes. The nested SectionalListAdapter keeps the items, groups them
 * into sections by first-seen label, and supplies header views and ids. Seek bar progress is a
 * section index, mapped to that section's first item position.
 */
package com.zenvitor.language.android.ui.custom;

import android.animation.AnimatorSet;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;
import com.zenvitor.android.common.help_classes.animation.AnimationHelper;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.LanguageHelper;
import com.zenvitor.language.android.help_classes.ProgramAccess;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class SectionalListView extends LinearLayout implements SeekBar.OnSeekBarChangeListener {

    private StickyListHeadersListView stickyList;
    private BottomSheetListView bottomSheetList;
    private VerticalSeekBar seekBar;
    private LinearLayout sectionsLayout;
    /**
     * Last column height acted on by sectionsLayoutListener. Only a different height triggers a
     * rebuild.
     */
    public int lastSectionsHeight = 0;
    /**
     * Fade-in started by the last rebuild. It is cancelled before the column is cleared for the
     * next one.
     */
    public AnimatorSet sectionsAnimator = null;
    private FrameLayout innerContainer;
    /**
     * Copied from the adapter in applyAdapter. It decides which list receives setSelection and
     * whether seek bar moves do anything.
     */
    private boolean stickyMode;
    private SectionalListAdapter adapter;
    private Handler handler = new Handler();
    private Runnable rebuildRunnable = new Runnable() {
        @Override
        public void run() {
            rebuildSections();
        }
    };

    /**
     * The adapter's own sections list: each label paired with the position of the first item in
     * that section.
     */
    private List<Pair<CharSequence, Integer>> sectionLabels;

    public SectionalListView(Context context) {
        super(context);
        initViews();
    }

    public SectionalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SectionalListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    @TargetApi(21)
    public SectionalListView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initViews();
    }

    private static TextView createLetterView(LayoutInflater inflater, CharSequence label) {
        // Inflated without a parent, so the layout params given to addView are what apply.
        TextView letterView = (TextView) inflater.inflate(R.layout.layout_sectional_letter, null);
        letterView.setText(label);
        return letterView;
    }

    private void initViews() {
        setOrientation(LinearLayout.HORIZONTAL);

        stickyList = new StickyListHeadersListView(getContext());
        stickyList.setVerticalScrollBarEnabled(false);
        stickyList.setFastScrollEnabled(false);
        stickyList.setFastScrollAlwaysVisible(false);
        stickyList.setVisibility(View.GONE);
        // Both lists share these weight-1 params and fill the width left beside the fixed-width
        // letter container. Only one of them is made visible at a time.
        LayoutParams stickyLP = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        addView(stickyList, stickyLP);

        bottomSheetList = new BottomSheetListView(getContext(), null);
        bottomSheetList.setVerticalScrollBarEnabled(false);
        bottomSheetList.setFastScrollEnabled(false);
        bottomSheetList.setFastScrollAlwaysVisible(false);
        bottomSheetList.setVisibility(View.GONE);
        addView(bottomSheetList, stickyLP);

        innerContainer = (FrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.sectional_list_inner_container, null);
        // Letter container has the fixed indent_30 width and the full height.
        LayoutParams iLP = new LayoutParams(ProgramAccess.getResources().getDimensionPixelSize(R.dimen.indent_30), LayoutParams.MATCH_PARENT);
        addView(innerContainer, iLP);
        seekBar = (VerticalSeekBar) innerContainer.findViewById(R.id.innerSeekBar);
        seekBar.setOnSeekBarChangeListener(this);
        sectionsLayout = (LinearLayout) innerContainer.findViewById(R.id.innerSectionsLayout);
    }

    public void setDivider(Drawable drawable) {
        stickyList.setDivider(drawable);
        bottomSheetList.setDivider(drawable);
    }

    public void setChoiceMode(int mode) {
        stickyList.setChoiceMode(mode);
        bottomSheetList.setChoiceMode(mode);
    }

    public void setOnItemClickListener(SectionItemClickListener listener) {
        // Bound to both lists so clicks reach the listener in either mode.
        listener.bindStickyListView(stickyList);
        listener.bindListView(bottomSheetList);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags in sticky mode jump. For example, progress 2 with sections
        // [(A,0),(B,4),(C,9)] selects item 9.
        if (fromUser && stickyMode && sectionLabels != null && sectionLabels.size() > progress) {
            stickyList.setSelection(sectionLabels.get(progress).second);
        }
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(SectionalListAdapter adapter) {
        this.adapter = adapter;
        applyAdapter();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    private void rebuildSections() {
        // Requires a non-null adapter.
        if (adapter.isSectionsHidden())
            return;

        // Recalculate the sections
        sectionsLayout.removeAllViews();
        // Zero height with weight 1 makes every letter row share the column height equally.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f);
        sectionLabels = adapter.getSections();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        if (sectionLabels.isEmpty()) {
            seekBar.setMax(0);
        } else {
            // The height of one letter, measured from the first label, is used as the row height
            // for every label.
            TextView measureView = createLetterView(inflater, sectionLabels.get(0).first);
            measureView.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            int desiredHeight = measureView.getMeasuredHeight();
            // When every label fits, one row per section is shown.
            if (sectionLabels.size() * desiredHeight <= sectionsLayout.getHeight()) {
                for (int i = 0; i < sectionLabels.size(); i++) {
                    TextView sectionLetterView = createLetterView(inflater, sectionLabels.get(i).first);
                    sectionsLayout.addView(sectionLetterView, lp);
                }
            } else {
                // Otherwise rows are limited to an odd count. For example, a 500 px column with 40
                // px rows and 26 sections gives 12, then 11.
                int visible = sectionsLayout.getHeight() / desiredHeight;
                if (visible % 2 == 0)
                    visible--;
                if (visible > 0) {
                    // One row shows a lone "*". A count of zero becomes -1, so nothing is added
                    // when not even one row fits.
                    if (visible == 1)
                        sectionsLayout.addView(createLetterView(inflater, "*"), lp);
                    else {
                        // Even rows show evenly spaced labels and odd rows show bullets. In the
                        // example above, row 2 shows label 26/11*2 = 4.7, truncated to index 4,
                        // and row 10 shows index 23.
                        for (int i = 0; i < visible; i++) {
                            int sequential = i + 1;
                            if (sequential >= sectionLabels.size()) {
                                sectionsLayout.addView(createLetterView(inflater, sectionLabels.get(sectionLabels.size() - 1).first), lp);
                            } else if (i % 2 == 0) {
                                float bulletCount = sectionLabels.size();
                                float finalIndex = bulletCount / visible * i;
                                sectionsLayout.addView(createLetterView(inflater, sectionLabels.get((int) finalIndex).first), lp);
                            } else {
                                sectionsLayout.addView(createLetterView(inflater, "•"), lp);
                            }
                        }
                    }
                }
            }
            // The maximum stays at one step per section however many letters are drawn, so
            // progress always maps directly to a section index.
            seekBar.setMax(sectionLabels.size() - 1);
        }
        sectionsAnimator = AnimationHelper.fadeInAnimator(sectionsLayout, null);
    }

    private ViewTreeObserver.OnGlobalLayoutListener sectionsLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Acts only on a real height change while the column is shown.
            if (sectionsLayout.getHeight() != lastSectionsHeight && sectionsLayout.isShown()) {
                lastSectionsHeight = sectionsLayout.getHeight();
                try {
                    if (sectionsAnimator != null) {
                        sectionsAnimator.cancel();
                        sectionsAnimator = null;
                    }
                } catch (Exception e) {
                    AppLogger.logThrowable(e);
                }
                sectionsLayout.removeAllViews();
                // Clearing now and posting the rebuild after removing any pending one means a
                // burst of layout passes causes a single rebuild, after the new height has
                // settled.
                handler.removeCallbacks(rebuildRunnable);
                handler.postDelayed(rebuildRunnable, 10L);
            }
        }
    };

    private void applyAdapter() {
        if (adapter != null) {
            // The mode is read once per setAdapter call, so later changes to the adapter's
            // language info take effect only on the next setAdapter.
            stickyMode = adapter.isStickyEnabled();

            if (stickyMode) {
                bottomSheetList.setVisibility(View.GONE);
                stickyList.setAdapter(adapter);
                stickyList.setVisibility(View.VISIBLE);
                if (adapter.isSectionsHidden()) {
                    innerContainer.setVisibility(View.GONE);
                } else {
                    innerContainer.setVisibility(View.VISIBLE);
                    // Height changes of the letter column now schedule rebuilds through
                    // sectionsLayoutListener.
                    sectionsLayout.getViewTreeObserver().addOnGlobalLayoutListener(sectionsLayoutListener);
                }
                // Data changes rebuild the letter column immediately. rebuildSections itself still
                // returns early if the adapter now hides sections.
                adapter.setDataChangedListener(new DataChangedListener() {
                    @Override
                    public void onDataChanged() {
                        rebuildSections();
                    }
                });
            } else {
                stickyList.setVisibility(View.GONE);
                // List mode stops height-driven rebuilds and hides the letter column and seek bar.
                sectionsLayout.getViewTreeObserver().removeOnGlobalLayoutListener(sectionsLayoutListener);
                innerContainer.setVisibility(View.GONE);
                bottomSheetList.setAdapter(adapter);
                bottomSheetList.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setSelection(int position) {
        if (stickyMode)
            stickyList.setSelection(position);
        else
            bottomSheetList.setSelection(position);
    }

    /**
     * Holds two lists. filteredItems is the full list given to setItems; items is what
     * getVisibleItems, getCount and the headers use, and it is replaced on every rebuildSections
     * call.
     */
    public static abstract class SectionalListAdapter<T extends SectionItem> extends BaseAdapter
            implements StickyListHeadersAdapter {
        /**
         * Shared by every sectionless item or item with an empty sort key, so they all fall into
         * one section.
         */
        private static final CharSequence emptyLabel = "";

        /**
         * Label plus the position of the first item carrying it, in list order. Rebuilt by
         * rebuildSections.
         */
        protected final List<Pair<CharSequence, Integer>> sections = new ArrayList<>();
        /**
         * Used only while rebuilding, to skip labels already seen. Non-adjacent equal labels merge
         * into the first section: items A, B, A give (A,0), (B,1).
         */
        protected final Set<CharSequence> seenLabels = new HashSet<>();
        private List<T> items = new ArrayList<>();
        private List<T> filteredItems = new ArrayList<>();
        private DataChangedListener dataChangedListener;

        protected abstract String getCategoryKey();

        @Override
        public Object getItem(int i) {
            return getItemAt(i);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void filter(String query) {
            // Always filters from the full list, not the current display, so successive queries
            // don't narrow each other. Matching is a case-insensitive substring test, an empty
            // query keeps everything, and a null query throws.
            query = query.toLowerCase();

            List<T> filteredItems = new ArrayList<>();
            for (T item : this.filteredItems) {
                if (item.getSearchText().toLowerCase().contains(query))
                    filteredItems.add(item);
            }

            rebuildSections(filteredItems);
            notifyDataSetChanged();
        }

        protected boolean isStickyEnabled() {
            // Sticky mode requires LanguageHelper to return info for getCategoryKey() that is
            // enabled.
            LanguageHelper.LanguageInfo li = LanguageHelper.getLanguageInfo(getCategoryKey());
            return li != null && li.isEnabled();
        }

        protected boolean isSectionsHidden() {
            // The exact negation of isStickyEnabled, so the letter column shows exactly when
            // sticky mode is on, as long as the language info doesn't change between calls.
            return !isStickyEnabled();
        }

        protected boolean isHeaderVisible() {
            LanguageHelper.LanguageInfo li = LanguageHelper.getLanguageInfo(getCategoryKey());
            return li != null && li.isEnabled();
        }

        /**
         * Private, but reachable from the enclosing SectionalListView because this class is nested
         * in it.
         */
        private void setDataChangedListener(DataChangedListener listener) {
            dataChangedListener = listener;
        }

        protected final List<Pair<CharSequence, Integer>> getSections() {
            // Returns the adapter's own list, not a copy. rebuildSections clears and refills it,
            // so the view's sectionLabels always sees the latest sections.
            return sections;
        }

        /////////////////////////////////////////////////////////////////////////////////////////////
        /////////////////////////////////////// HEADERS /////////////////////////////////////////////
        /////////////////////////////////////////////////////////////////////////////////////////////

        @Override
        public View getHeaderView(int i, View view, ViewGroup viewGroup) {
            HeaderViewHolder holder;

            if (view == null) {
                holder = new HeaderViewHolder();
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.sectional_list_header, viewGroup, false);
                holder.text = (TextView) view.findViewById(R.id.innerHeaderText);
                view.setTag(holder);
            } else {
                holder = (HeaderViewHolder) view.getTag();
            }

            // Label of the displayed item at position i, chosen by the same rules as section
            // grouping.
            CharSequence headerText = getSectionLabel(getVisibleItems().get(i));
            holder.text.setText(headerText);
            // When headers are hidden the view is still returned, but marked GONE.
            view.setVisibility(isHeaderVisible() ? View.VISIBLE : View.GONE);
            return view;
        }

        @Override
        public long getHeaderId(int i) {
            // The id is the char code of the sort key's first character, or 0. For example, sort
            // key "apple" gives 97. Header text is not used here.
            return getSectionId(getVisibleItems().get(i));
        }

        protected List<T> getFilteredItems() {
            return filteredItems;
        }

        protected List<T> getVisibleItems() {
            return items;
        }

        public void setItems(List<T> data) {
            // Null becomes an empty list. Otherwise the caller's list is kept as given.
            filteredItems = data == null ? new ArrayList<T>() : data;
            rebuildSections(filteredItems);
        }

        public void reapplyFilter() {
            // Runs setItems on the full list again, which shows every item and drops any query
            // applied by filter.
            setItems(filteredItems);
        }

        @Override
        public int getCount() {
            return getVisibleItems().size();
        }

        public T getItemAt(int index) {
            List<T> items = getVisibleItems();
            // An index past the end returns null instead of throwing. A negative index still
            // throws from get.
            if (items.size() > index)
                return items.get(index);
            return null;
        }

        protected void rebuildSections(List<T> items) {
            // The given list becomes the displayed list before sections are computed from it.
            this.items = items;
            seenLabels.clear();
            sections.clear();
            for (int i = 0; i < items.size(); i++) {
                T item = items.get(i);
                CharSequence s = getSectionLabel(item);
                if (seenLabels.add(s)) {
                    sections.add(new Pair<>(s, i));
                }
            }

            // Runs after sections are refilled, so a rebuild triggered in the view reads
            // up-to-date labels.
            if (dataChangedListener != null)
                dataChangedListener.onDataChanged();

            notifyDataSetChanged();
        }

        private long getSectionId(T item) {
            String sortKey = item.getSortKey();
            // Sectionless items and empty or null sort keys share id 0.
            return TextUtils.isEmpty(sortKey) || item.isSectionless() ? 0 : sortKey.charAt(0);
        }

        private CharSequence getSectionLabel(T item) {
            String headerText = item.getHeaderText();
            if (!TextUtils.isEmpty(headerText))
                return headerText;

            // Header text wins. Otherwise a sectionless item or an empty sort key gets the shared
            // empty label, and any other item gets the sort key's first char, as the header id does.
            String sortKey = item.getSortKey();
            return item.isSectionless() || TextUtils.isEmpty(sortKey) ? emptyLabel : sortKey.substring(0, 1);
        }

        public class HeaderViewHolder {
            public TextView text;
        }
    }

    public interface DataChangedListener {
        void onDataChanged();
    }

    public interface SectionItem {
        String getSearchText();

        String getSortKey();

        String getHeaderText();

        boolean isSectionless();
    }

    /**
     * Forwards item clicks from either list to onItemClicked. The sticky list passes its own
     * StickyListHeadersAdapter, and the plain list passes the AdapterView's adapter.
     */
    public static abstract class SectionItemClickListener {

        public abstract void onItemClicked(Adapter adapter, View view, int position, long id);

        private void bindListView(final ListView listView) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    onItemClicked(adapterView.getAdapter(), view, i, l);
                }
            });
        }

        private void bindStickyListView(final StickyListHeadersListView stickyListView) {
            stickyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    StickyListHeadersAdapter headersAdapter = stickyListView.getAdapter();
                    onItemClicked(headersAdapter, view, i, l);
                }
            });
        }
    }
}
