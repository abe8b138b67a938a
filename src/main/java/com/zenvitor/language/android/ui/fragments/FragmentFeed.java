/*
 * Shows a paged feed of moments in a RecyclerView with pull-to-refresh and loads more pages as the
 * user scrolls down. loadFeed starts the first request. loadPage blocks overlapping requests and
 * passes a cursor to requestPage. pageCallback hands each result to showPosts, which builds items
 * with MomentFactory and gives them to the adapter as a page. The hasMorePages flag, set from each
 * result, gates loading on scroll, and results from started activities either remove one post by
 * id or reload the whole feed.
 */
package com.zenvitor.language.android.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.MomentsPageAdapter;
import com.zenvitor.language.android.chatitem.MomentItem2;
import com.zenvitor.language.android.controllers.MomentFeedAdapter;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.feed.FeedCards;
import com.zenvitor.language.android.moments.items.MomentFactory;
import com.zenvitor.language.android.moments.items.MomentItem;
import com.zenvitor.language.android.servers.chat.conversations.ChatManager;
import com.zenvitor.language.android.ui.custom.AttractionsRecyclerView;
import com.zenvitor.language.android.ui.custom.ScrollDirectionListener;
import com.zenvitor.moment.contract.ResultCallback2;
import com.zenvitor.moment.model.Moment;
import com.zenvitor.moment.tasks.TaskMomentException;

import java.util.List;

public class FragmentFeed extends FragmentAbstractFeed {

    private MomentsPageAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;
    private AttractionsRecyclerView recyclerView;
    private TextView infoText;
    /**
     * Updated by every result; an error sets it false, which stops scroll paging until a later
     * result reports more pages.
     */
    private boolean hasMorePages = false;
    private ResultCallback2<Moment> pageCallback = new ResultCallback2<Moment>() {
        @Override
        public void onResults(List<Moment> momentList, boolean hasMore) {
            hasMorePages = hasMore;

            showPosts(momentList, hasMore);
        }

        // An error is delivered as an empty result with no more pages, so showPosts still clears
        // the refresh spinner and runs stop().
        @Override
        public void onError(TaskMomentException ex) {
            super.onError(ex);
            onResults(null, false);
        }
    };
    private ScrollDirectionListener scrollListener = new ScrollDirectionListener() {
        @Override
        protected void onVisibleItemsChanged(RecyclerView view, int firstVisible, int lastVisible) {
            if (!isScrollingUp() && hasMorePages) {
                // Loads the next page once the last visible position reaches three before the last
                // item: with 20 items the threshold is 19 - 3 = 16, so position 16 triggers it. A
                // one-item list never triggers, while 2 to 4 items give a threshold of 0 or below,
                // so any position does.
                int threshold = view.getLayoutManager().getItemCount() - 1;
                if (threshold > 0) {
                    // request the next page once the last visible item is close to the end
                    threshold -= 3;
                    if (lastVisible >= threshold && hasMorePages)
                        loadPage(getLastCursor());
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_eqfeeds, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts the first load as soon as the view exists.
        loadFeed();
    }

    @Override
    protected void initView(View view) {
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        recyclerView = (AttractionsRecyclerView) view.findViewById(R.id.list);
        infoText = (TextView) view.findViewById(R.id.txtInfo);

        if (swipeRefresh != null) {
            swipeRefresh.setColorSchemeResources(R.color.lrp_purple2);
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A pull refresh requests with a null cursor, meaning the first page; scroll
                    // paging passes the cursor from getLastCursor instead.
                    loadPage(null);
                }
            });
        }

        adapter = new MomentsPageAdapter(new MomentFeedAdapter(getProfileSession(), FragmentFeed.this));

        LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext());
        recyclerView.setLayoutManager(layoutManager);

        DividerItemDecoration itemDecor = new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation());
        itemDecor.setDrawable(ProgramAccess.getDrawableById(R.drawable.divider_moments));
        recyclerView.addItemDecoration(itemDecor);

        // infoText serves as the empty view, and showPosts sets its text before each page.
        recyclerView.setEmptyView(infoText);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);
        // Keeps up to 4 off-screen item views cached for reuse.
        recyclerView.setItemViewCacheSize(4);
    }

    private void showPosts(List<Moment> list, boolean hasMore) {
        try {
            infoText.setText(getEmptyMessage());
            // Whether the spinner was up is passed to setPage as its first argument, so pages
            // loaded during a refresh are told apart from scroll pages; the spinner is stopped
            // first.
            boolean showing = swipeRefresh.isRefreshing();
            if (showing)
                swipeRefresh.setRefreshing(false);

            List<MomentItem> items = MomentFactory.createBlocks(getProfileSession(), list, getType());
            adapter.setPage(showing, items, hasMore);
        }
        finally {
            // stop() sits in finally so it runs even if building the items or setting the page
            // throws.
            stop();
        }
    }

    /**
     * Picks the empty text in priority order: the all-visible feed state first, then an active
     * filter, then the plain no-posts text.
     */
    private String getEmptyMessage() {
        if (FeedCards.isAllVisible(getFeedProvider().getFeedState()))
            return ProgramAccess.getStringById(R.string.feature_temporarily_unavailable_please_update_your_app);

        if (getFeedProvider().isFiltered())
            return ProgramAccess.getStringById(R.string.there_are_no_posts_who_match_your_filter);

        return ProgramAccess.getStringById(R.string.there_no_posts);
    }

    private void loadPage(String cursor) {
        // A running request blocks a second one, so repeated scroll events or a refresh during
        // paging do not overlap.
        if (isRunning())
            return;
        initialize();
        requestPage(cursor, pageCallback);
    }

    /**
     * Overridable request step; this version asks ChatManager for the feed with this fragment's
     * role and type.
     */
    protected void requestPage(String cursor, ResultCallback2<Moment> pageCallback) {
        ChatManager.requestFeed(getProfileSession(), getRole(), getType(), cursor, pageCallback);
    }

    private String getLastCursor() {
        // Returns an empty string when the adapter finds no item; otherwise returns the cursor of
        // the found item, which must be a MomentItem2.
        MomentItem item = (MomentItem) adapter.findLastByPosition(10);
        return item == null ? "" : ((MomentItem2)item).getCursor();
    }

    public void loadFeed() {
        // In the all-visible feed state no request is made, and an empty page shows the
        // update-your-app message. Without a bound SwipeRefreshLayout nothing loads.
        if (FeedCards.isAllVisible(getFeedProvider().getFeedState())) {
            showPosts(null, false);
        }
        else {
            if (swipeRefresh == null)
                return;
            swipeRefresh.setRefreshing(true);
            loadPage(null);
        }
    }

    /**
     * Handles two results: the pageStep request removes one post, and request code 2 reloads the
     * whole feed only when create_eq_result in the Result bundle equals RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result matching pageStep and currentPage removes the post with the returned id; a
        // missing bundle or the default Id of -1 leaves the list untouched.
        if (requestCode == pageStep) {
            if (resultCode == currentPage) {
                Bundle bundle = data.getBundleExtra("Result");
                if (bundle != null) {
                    long id = bundle.getLong("Id", -1);
                    if (id >= 0) {
                        adapter.removeItemById(id);
                    }
                }
            }
        } else if (requestCode == 2 && data != null && data.getBundleExtra("Result") != null)
            if (data.getBundleExtra("Result").getInt("create_eq_result") == Activity.RESULT_OK)
                loadFeed();
    }

    @Override
    protected RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * Removes the deleted post's row by its stable id after the base handling.
     */
    @Override
    protected void onPostDeleted(MomentItem2 post) {
        super.onPostDeleted(post);

        adapter.removeItemById(post.getStableId());
    }
}
