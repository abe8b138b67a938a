package com.zenvitor.language.android.controllers.headerListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that stacks a ListView and, over its top edge, a container holding the header of
 * the section whose rows are currently under that area.
 */
public class HeaderListView extends RelativeLayout {

    private RelativeLayout headerContainer;
    private InternalListView listView;
    private SectionAdapter adapter;


    public HeaderListView(Context context) {
        super(context);
        setupViews(context, null);
    }

    public HeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews(context, attrs);
    }

    /**
     * Sets up the content of the child views of this view including a ListView
     * and a RelativeLayout which is above the ListView and which contains the
     * currently pinned row header.
     *
     * @param context the context of this view
     */
    private void setupViews(Context context, AttributeSet attrs) {
        // The list gets this layout's attributes, so list attributes set on this view in XML apply
        // to the inner ListView.
        listView = new InternalListView(getContext(), attrs);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.addRule(ALIGN_PARENT_TOP);
        listView.setLayoutParams(lp);
        // All header pinning is driven from this listener; the list's own scrollbar is turned off.
        listView.setOnScrollListener(new HeaderScrollListener());
        listView.setVerticalScrollBarEnabled(false);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Clicks before setAdapter are dropped; afterwards the adapter turns the flat
                // position into section and row.
                if(adapter != null)
                    adapter.onItemClick(adapterView, view, position, id);
            }
        });

        // The header container is added after the list, so it is drawn on top of it; both are
        // aligned to the top.
        addView(listView);

        headerContainer = new RelativeLayout(getContext());
        LayoutParams lpHContainer = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lpHContainer.addRule(ALIGN_PARENT_TOP);
        headerContainer.setLayoutParams(lpHContainer);
        headerContainer.setGravity(Gravity.BOTTOM);
        addView(headerContainer);
    }

    /**
     * Must be called before the user scrolls: onScroll uses the adapter without a null check.
     */
    public void setAdapter(SectionAdapter sa) {
        adapter = sa;
        listView.setAdapter(sa);
    }


    /**
     * Scroll listener that handles the pinning and animating of the section headers.
     */
    private class HeaderScrollListener implements AbsListView.OnScrollListener {

        /**
         * The last visible position (of the underlying data of the adapter, not layout-wise)
         */
        private int previousLastVisible = -1;

        /**
         * Value the rows have been scrolled. Positive value means moved up, negative
         * value means moved down. A value of 0 means not scrolled at all (counted by
         * row scroll, not pixel scroll).
         */
        private int rowDelta = 0;

        /**
         * Section in which the currently last visible row is in.
         */
        private int currentSection = 0;

        /**
         * If true, sticky header will be enabled.
         */
        private boolean stickyEnabled = false;

        /**
         * Is true in case the two headers are currently animating.
         */
        private boolean animating = false;

        /**
         * Section for which the header is currently pinned.
         */
        private int pinnedSection = -1;


        /**
         * Height of the section header that is moving in. Taken from the list row
         * when rows moved up, from the previous section's header when rows moved down.
         */
        private int nextHeaderHeight;

        /**
         * The current height of the already inflated section header.
         */
        private int currentHeaderHeight;

        /**
         * The already inflated header view if it exists (only valid if {@code stickyEnabled} is true).
         */
        private View currentHeader;

        /**
         * The header view of the previous section, inflated when rows move down and
         * that section is not pinned yet.
         */
        private View nextHeader;

        /**
         * If this view is currently in a "stop pin" state. This means, that pinned
         * views will be scrolled out of the screen with the upcoming header view.
         */
        private boolean stopPinning = false;


        /**
         * Set once the scroll state changed; scroll events before that are ignored.
         */
        private boolean userScrolled = false;


        /**
         * {@inheritDoc}
         */
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Scroll callbacks that arrive before the first state change are ignored.
            userScrolled = true;
        }

        /**
         * The onScroll method is called every time the list is scrolled. It handles
         * all the pinning, animating and removal of views.
         *
         * @param view             the list view
         * @param firstVisibleItem position of the first visible item
         * @param visibleItemCount count of all visible items
         * @param totalItemCount   count of all items in the list
         */
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             final int totalItemCount) {

            if(!userScrolled)
                return;

            // Converts to a data position; a negative value means a list header view is at the
            // top, so no section header is shown.
            final int first = firstVisibleItem - listView.getHeaderViewsCount();
            if(first < 0) {
                headerContainer.removeAllViews();
                return;
            }


            // first visible item changed => new first section
            if(visibleItemCount > 0 && first == 0 && headerContainer.getChildAt(0) == null) {
                inflateHeader(0);
                pinnedSection = 0;
            }

            final int lastVisible = lastVisiblePosition(first, visibleItemCount);

            // Section state is recomputed only when the last row under the header area changes.
            // Example: previousLastVisible 4, lastVisible 5 gives rowDelta 1 (rows moved up); the
            // first pass starts from -1.
            if(totalItemCount > 0 && previousLastVisible != lastVisible) {

                rowDelta = lastVisible - previousLastVisible;

                currentSection = adapter.sectionForPosition(lastVisible);

                boolean lastVisibleIsHeader = adapter.isHeaderPosition(lastVisible);
                // These lookups use currentSection - 1 and + 1, so the adapter's hasHeader and
                // getRowCount must accept -1 and the section count.
                boolean beforeLastVisibleIsHeader = adapter.hasHeader(currentSection - 1);
                boolean afterLastVisibleIsHeader = adapter.hasHeader(currentSection + 1);
                boolean lastVisibleIsRealHeader = adapter.hasHeader(currentSection);
                boolean lastVisibleIsLastInSection =
                        adapter.positionInSection(lastVisible) == adapter.getRowCount(currentSection) - 1;
                boolean lastSectionNotEmpty = adapter.getRowCount(currentSection - 1) > 0;

                // next header will be seen pretty soon in this case, but not yet
                boolean rowShouldMoveUpHeader = adapter.positionInSection(lastVisible) == 0
                        && !lastVisibleIsRealHeader && beforeLastVisibleIsHeader && lastVisible != first;

                // row should be still pinned but removed slowly from top screen
                // (because last section has no more items than the screen can display)
                boolean rowsShouldMoveDownHeader = lastVisibleIsLastInSection && lastVisibleIsRealHeader
                        && !afterLastVisibleIsHeader && lastVisible == first
                        && Math.abs(listView.getChildAt(0).getTop())
                        >= listView.getChildAt(0).getHeight() / 2;

                // Cleared only when the last visible row changes; otherwise the previous state
                // carries over.
                stopPinning = false;
                // Only the first matching branch runs, so the order of these conditions decides
                // the pinning.
                if(lastVisibleIsHeader && !beforeLastVisibleIsHeader && first >= 0) {
                    pinSection(rowDelta < 0 ? currentSection - 1 : currentSection);
                } else if(lastVisibleIsHeader && first > 0 || rowShouldMoveUpHeader) {
                    if(!lastSectionNotEmpty)
                        pinSection(currentSection - 1);
                    enableSticky();

                } else if(rowsShouldMoveDownHeader) {
                    stopPinning = true;

                } else if(pinnedSection != currentSection) {
                    pinSection(currentSection);
                }
                previousLastVisible = lastVisible;
            }

            if(stickyEnabled) {

                // Top of the last visible row
                int top = lastVisible >= first ? listView.getChildAt(lastVisible - first).getTop() : 0;

                // If this flag is false, the measurements have not been done yet
                if(!animating) {
                    measureHeader(lastVisible, first);
                }


                // if pinned header exists...
                int currentHeight = 0;
                // Example with rowDelta 1, current 40, next 60: top 0 gives 60, top -20 gives
                // (40-60)*1*20/40+60 = 50, top -40 gives 40. Larger row jumps scale the step by
                // rowDelta.
                if(animating) {
                    // Interpolate between the heights of the two headers
                    currentHeight = (currentHeaderHeight - nextHeaderHeight) * rowDelta * Math.abs(top)
                            / (rowDelta < 0 ? nextHeaderHeight : currentHeaderHeight)
                            + (rowDelta > 0 ? nextHeaderHeight : currentHeaderHeight);
                }
                // Scrolls the container up by how far the row's top sits above currentHeight.
                // Example: top 30, height 50 scrolls by 20; at or below 50 it scrolls by 0.
                headerContainer.scrollTo(0, -Math.min(0, top - currentHeight));

                // Layout is requested only when the height actually changes, not on every scroll
                // event.
                if(animating && currentHeight != headerContainer.getLayoutParams().height) {

                    // Update the top margin of the moving header accordingly.
                    View animatedHeader = rowDelta < 0 ? nextHeader : currentHeader;

                    LayoutParams lp = ((LayoutParams) animatedHeader.getLayoutParams());
                    lp.topMargin = currentHeight - animatedHeader.getMeasuredHeight();

                    headerContainer.getLayoutParams().height = currentHeight;
                    headerContainer.requestLayout();
                }
            }

            // Header part is pinned, will be removed once scrolled out of screen
            if(stopPinning) {
                if(pinnedSection != currentSection) {
                    inflateHeader(currentSection);
                    pinnedSection = currentSection + 1;
                }

                // Bottom edge of the first visible row; scrolling by height minus this value keeps
                // the header's bottom on that edge. Example: height 50, bottom 30 scrolls by 20.
                int pinnedViewTop = listView.getChildAt(0).getHeight()
                        + listView.getChildAt(0).getTop();
                headerContainer.scrollTo(0, headerContainer.getLayoutParams().height - pinnedViewTop);
            }
        }

        /**
         * Enables the row header pinning for section headers.
         */
        private void enableSticky() {
            // pinnedSection -1 makes a downward scroll inflate the previous section's header;
            // animating false forces a new measurement.
            stickyEnabled = true;
            animating = false;
            pinnedSection = -1;
        }

        /**
         * Sets the header for a given section as pinned section header at the top.
         *
         * @param sectionIndex the section index
         */
        private void pinSection(int sectionIndex) {
            // A pinned header stays static until enableSticky switches the animation on again.
            stickyEnabled = false;
            inflateHeader(sectionIndex);
            headerContainer.requestLayout();
            pinnedSection = sectionIndex;
        }

        /**
         * Measures both the current pinned header and the to be pinned header
         *
         * @param yet the position of the currently last visible element
         * @param ftp the position of the currently first visible element
         */
        private void measureHeader(int yet, int ftp) {

            // Rows moved up: the incoming header is the last visible row
            if(rowDelta > 0) {
                // Height of the list row entering the header area; 0 when that row lies above the
                // first visible one.
                nextHeaderHeight = yet >= ftp ? listView.getChildAt(yet - ftp).getMeasuredHeight() : 0;
            }

            currentHeader = headerContainer.getChildAt(0);

            if(currentHeader != null) {
                currentHeaderHeight = currentHeader.getMeasuredHeight();
            } else {
                // With no header view, the container's current height stands in.
                currentHeaderHeight = headerContainer.getHeight();
            }

            if(rowDelta < 0) {
                // Replaces the container's child with the previous section's header (section 0 at
                // the top) and scrolls it up by the current height, so it starts hidden.
                if(pinnedSection != currentSection - 1) {
                    inflateHeader(Math.max(0, currentSection - 1));

                    nextHeader = headerContainer.getChildAt(0);
                }

                nextHeaderHeight = headerContainer.getChildCount() > 0 ? headerContainer.getChildAt(0).getMeasuredHeight() : 0;
                headerContainer.scrollTo(0, currentHeaderHeight);
            }

            // Animation runs only when both heights are known and positive; otherwise the
            // container only scrolls.
            animating = currentHeader != null && currentHeaderHeight > 0 && nextHeaderHeight > 0;
        }

        /**
         * Inflates the header view for the specified section and puts in in into the
         * header frame.
         *
         * @param sectionIndex index of the section
         */
        private void inflateHeader(int sectionIndex) {
            // The container holds at most one header view, always at index 0.
            if(headerContainer.getChildAt(0) != null)
                headerContainer.removeViewAt(0);

            // Without a header the container's height is 0, so it covers nothing.
            if(adapter.hasHeader(sectionIndex)) {
                View v = adapter.getHeaderView(sectionIndex, null, null);
                v.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                // Measured at the container's exact width with unbounded height, so its height is
                // known before layout; an unlaid-out container gives width 0.
                v.measure(
                        MeasureSpec.makeMeasureSpec(headerContainer.getWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

                headerContainer.getLayoutParams().height = v.getMeasuredHeight();
                v.scrollTo(0, 0);
                headerContainer.scrollTo(0, 0);
                headerContainer.addView(v, 0);
            } else {
                headerContainer.getLayoutParams().height = 0;
                headerContainer.scrollTo(0, 0);
            }
        }

        /**
         * Determines the position of the last visible item that still overlaps the
         * header area.
         *
         * @param first           position of the first visible view
         * @param visibleItemCount count of items visible in the list view
         * @return position of that view relative to the data adapter position
         */
        private int lastVisiblePosition(int first, int visibleItemCount) {
            // Sums child heights from the top until the header area's bottom is reached. Example:
            // header 50, first child top -10 and height 40, second 40: the total reaches 70 after
            // two children, giving first + 1. The result is never below first.
            if(visibleItemCount == 0)
                return -1;

            int vi = 0;
            int top = listView.getChildAt(0).getTop();

            while(vi < visibleItemCount && top < headerContainer.getHeight()) {
                top += listView.getChildAt(vi).getHeight();
                vi++;
            }

            int position = first + vi - 1;

            return Math.max(first, position);
        }
    }

    protected class InternalListView extends ListView {

        public InternalListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }


        @Override
        protected int computeVerticalScrollExtent() {
            return super.computeVerticalScrollExtent();
        }

        @Override
        protected int computeVerticalScrollOffset() {
            return super.computeVerticalScrollOffset();
        }

        @Override
        protected int computeVerticalScrollRange() {
            return super.computeVerticalScrollRange();
        }
    }
}
