/*
 * Shows a paged, pull-to-refresh list of moment notices for one HistoryType, fetched through the
 * profile session's moment manager. When the profile is ready, loadFeed requests a first page.
 * feedCallback hands results to applyItems, which puts rows in place of a progress row, appends
 * them, or shows an empty-message row. Scrolling to the bottom while more remains appends a
 * progress row and asks for the next page, using the last notification row's date as cursor. The
 * loading flag blocks overlapping requests, and a handler re-posts a task each minute that
 * refreshes visible notification rows until onPause cancels it.
 */
package com.zenvitor.language.android.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Toast;

import com.zenvitor.android.common.help_classes.AppUtils;
import com.zenvitor.android.common.text.Positioned;
import com.zenvitor.android.common.text.StyledText;
import com.zenvitor.android.common.ui.controls.ControlSpriteAnimator;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.MultiTypeRecyclerAdapter;
import com.zenvitor.language.android.chatitem.CopyableHolder;
import com.zenvitor.language.android.chatitem.NotificationItem;
import com.zenvitor.language.android.controllers.InfoListItem;
import com.zenvitor.language.android.controllers.NoticeView;
import com.zenvitor.language.android.controllers.ProgressItemView;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.DividerItemDecoration2;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.SpriteAnimatorPreset;
import com.zenvitor.language.android.ui.custom.ScrollDirectionListener;
import com.zenvitor.moment.HistoryType;
import com.zenvitor.moment.contract.ResultCallback2;
import com.zenvitor.moment.model.MomentEntry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FragmentMomentsNotice extends FragmentProfileRemote {

    /**
     * Implemented by a parent fragment to receive notices tapped in feeds other than FOLLOWS;
     * onViewCreated picks it up.
     */
    public interface  UserSelectListener {
        void onUserSelected(NotificationItem item);
    }

    /**
     * Shared by all instances: a feed type in this set makes the next onProfileReady of a fragment
     * of that type scroll to the top and reload, and that call then removes the type.
     */
    public static Set<HistoryType> refreshTypes = new HashSet<>();

    private View progressView;
    private RecyclerView recyclerView;
    private MultiTypeRecyclerAdapter adapter;
    private HistoryType feedType;
    private SwipeRefreshLayout swipeLayout;
    /**
     * The progress row copy standing at the list's end while a page loads; applyItems puts results
     * at its index, then sets this back to null.
     */
    private CopyableHolder pendingPaging;
    /**
     * These templates carry codes 0 (progress), 1 (notification) and 2 (empty); the getCode checks
     * in this class rely on those codes.
     */
    private CopyableHolder loadingItem;
    private NotificationItem itemFactory;
    private StyledText emptyItem;
    private UserSelectListener parentListener;
    /**
     * True while refreshTask should keep re-posting itself; cancelRefresh clears it so a run
     * already dequeued returns at once.
     */
    private boolean refreshScheduled;

    private boolean hasMore = false;
    private boolean loading = false;
    private ControlSpriteAnimator progressAnimator;
    /**
     * True during a pull-to-refresh load: applyItems clears all rows before adding results, and
     * the swipe layout stays enabled meanwhile.
     */
    private boolean reloadAll;
    private ViewStub progressStub;
    /**
     * Set when the view is created so the following onProfileReady loads the feed once even
     * without a refresh request; reset there.
     */
    private boolean viewCreated = false;
    private Handler handler = new Handler();

    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if (!refreshScheduled)
                return;

            LinearLayoutManager layoutManager  = ((LinearLayoutManager) recyclerView.getLayoutManager());
            int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
            int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            // Both positions are -1 when nothing is laid out, which skips the loop.
            if (firstVisibleItem >= 0 && lastVisibleItem >= 0) {
                List<Positioned> list = adapter.getItems();
                for (int i = firstVisibleItem; i <= lastVisibleItem; ++i) {
                    // Guards against positions past the end of the adapter's item list.
                    if (i >= list.size())
                        continue;

                    Positioned item = list.get(i);
                    // Only notification rows are refreshed; progress and empty rows are skipped.
                    if (item.getCode() == 1)
                        ((NotificationItem)item).refreshList();
                }
            }

            // Re-posting here is what makes the refresh repeat every minute.
            if (refreshScheduled)
                scheduleRefresh();
        }
    };

    private NoticeView.NoticeActionListener userItemListener = new NoticeView.NoticeActionListener() {
        @Override
        public void onAvatarClick(NotificationItem item) {
            openUserProfile(item);
        }

        @Override
        public void onNoticeClick(NotificationItem item) {
            // In the FOLLOWS feed a tap on the notice opens the user's profile, as the avatar
            // does; other feeds pass the item to the parent listener, if any.
            if (feedType == HistoryType.FOLLOWS) {
                openUserProfile(item);
            } else {
                if (parentListener != null)
                    parentListener.onUserSelected(item);
            }
        }
    };

    private void openUserProfile(NotificationItem item) {
        // A banned item shows a toast instead; otherwise the item body is passed to loadProfile.
        if (item.isBanned()) {
            Toast.makeText(ProgramAccess.getAppContext(), ProgramAccess.getString(R.string.user_was_deleted_or_banned), Toast.LENGTH_SHORT).show();
        } else {
            loadProfile(item.getBody());
        }
    }

    private ResultCallback2<MomentEntry> feedCallback = new ResultCallback2<MomentEntry>() {
        @Override
        public void onResults(List<MomentEntry> list, boolean hasMore) {
            // Stores the flag the scroll listener checks before requesting another page.
            FragmentMomentsNotice.this.hasMore = hasMore;
            applyItems(list);
        }
    };

    private ScrollDirectionListener scrollListener = new ScrollDirectionListener() {
        @Override
        protected void onVisibleItemsChanged(RecyclerView recycleView, int firstVisiblePosition, int lastVisiblePosition) {
            // Pages only when scrolling down, with no load in flight and more results available.
            // Example: with 20 items, the last visible position must reach 19 before a page is
            // requested.
            if (!isScrollingUp() && !canReport() && hasMore) {
                int last = recycleView.getLayoutManager().getItemCount();
                if (lastVisiblePosition < last - 1)
                    return;

                if (lastVisiblePosition >= last - 1 && hasMore) {
                    setListLoading(true);
                    // The appended progress row is kept as pendingPaging so applyItems can put the
                    // page's rows in its place.
                    adapter.addItem(pendingPaging = loadingItem.copy());
                    // Asks for the next 10 entries after the last notification row's cursor, not
                    // forced.
                    requestFeed(10, lastCursor(), false);
                }
            }
        }
    };

    //region ACTIVITY LIFECYCLE


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return inflater.inflate(R.layout.fragment_momentsnotice, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // restore
        if (savedInstanceState != null && savedInstanceState.containsKey("FeedType"))
            feedType = HistoryType.fromString(savedInstanceState.getString("FeedType"));

        Fragment parentFragment = getParentFragment();
        // Only a parent implementing the interface gets notice taps; otherwise parentListener
        // stays null.
        if (parentFragment instanceof FragmentMomentsNotice.UserSelectListener)
            parentListener = (UserSelectListener)parentFragment;

        viewCreated = true;

        // Views must be bound first, since setupList uses swipeLayout and recyclerView.
        bindViews(view);
        setupList(view);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the periodic refresh; the next onProfileReady schedules it again.
        cancelRefresh();
    }

    @Override
    protected void onProfileReady(ProfileSession profile) {
        super.onProfileReady(profile);
        scheduleRefresh();
        // Nothing loads while a request is in flight. A requested refresh scrolls to the top and
        // reloads; otherwise a load happens only right after view creation, so later calls do not
        // refetch.
        if (!canReport()) {
            if (refreshTypes.contains(feedType)) {
                recyclerView.smoothScrollToPosition(0);
                loadFeed(false);
            } else if (viewCreated) {
                loadFeed(false);
            }
        }
        // Consumes both triggers so the next call loads only if asked again.
        refreshTypes.remove(feedType);
        viewCreated = false;
    }

    @Override
    protected void showLoading() {
        // The stub is inflated on first use only; later calls reuse that view and its animator.
        if (progressView == null) {
            progressView = progressStub.inflate();
            progressAnimator = ((ControlSpriteAnimator) progressView.findViewById(R.id.progress));
            progressAnimator.setProgressStyle(SpriteAnimatorPreset.createDefault());
        }

        progressView.setVisibility(View.VISIBLE);
        progressAnimator.start();
    }

    @Override
    protected void hideLoading() {
        if (progressView != null)
            progressView.setVisibility(View.GONE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved only when set; onViewCreated leaves feedType unchanged when the key is absent.
        if (feedType != null)
            outState.putString("FeedType", feedType.toString());
    }

    //endregion

    protected void bindViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        progressStub = (ViewStub) view.findViewById(R.id.viewStubProgressInProcess);
    }

    protected void setupList(View view) {
        Context context = view.getContext();
        swipeLayout.setColorSchemeResources(R.color.lrp_purple2);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull during another load is refused, and setRefreshing(false) stops the
                // spinner the gesture started.
                if (!canReport()) {
                    swipeLayout.setRefreshing(true);
                    // With reload true the current rows stay visible until results arrive, then
                    // applyItems clears them.
                    loadFeed(true);
                } else {
                    swipeLayout.setRefreshing(false);
                }
            }
        });

        adapter = new MultiTypeRecyclerAdapter(context);
        adapter.registerFactory(loadingItem = new CopyableHolder(0), new ProgressItemView(context, R.layout.layout_transparency_progress));
        adapter.registerFactory(itemFactory = new NotificationItem(getProfileSession(), 1), new NoticeView(context, getProfileSession(), userItemListener));
        adapter.registerFactory(emptyItem = new StyledText(2), new InfoListItem(context));

        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        DividerItemDecoration2 itemDecoration = new DividerItemDecoration2(context, LinearLayoutManager.VERTICAL);
        itemDecoration.setDivider(AppUtils.getDrawableById(R.drawable.divider_momentnotice));
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * Returns the loading flag: true means a feed request is still waiting for its results.
     */
    private boolean canReport() {
        return loading;
    }

    private void setListLoading(boolean value) {
        loading = value;
        // A normal load disables the swipe gesture; a pull-to-refresh leaves it enabled because
        // its own spinner is already running.
        if (loading) {
            if (!reloadAll)
                swipeLayout.setEnabled(!value);
        } else {
            swipeLayout.setEnabled(true);
        }
    }

    private void applyItems(List<MomentEntry> list) {
        // Results arriving when no load is in flight are dropped; only the loading flag is reset
        // below.
        if (canReport()) {
            if (swipeLayout.isRefreshing())
                swipeLayout.setRefreshing(false);
            if (reloadAll) {
                reloadAll = false;
                adapter.clearItems();
            }
            // The pending progress row is reused only while its stored index is still inside the
            // adapter's item count.
            boolean pagingRequired = pendingPaging != null && pendingPaging.getIndex() < adapter.getItemCount();

            boolean empty = true;
            // With no new entries, an empty-message row appears only if no notification row is
            // left; otherwise the progress row is just removed.
            if (list == null || list.isEmpty()) {
                List<Positioned> items = adapter.getItems();
                for (Positioned positioned : items) {
                    if (positioned.getCode() == 1) {
                        empty = false;
                        break;
                    }
                }
                if (empty) {
                    if (pagingRequired) {
                        adapter.setItem(pendingPaging.getIndex(), emptyItem.withText(emptyMessage()));
                    } else {
                        adapter.addItem(emptyItem.withText(emptyMessage()));
                    }
                } else if (pagingRequired) {
                    adapter.removeItem(pendingPaging.getIndex());
                }
            } else {
                List<Positioned> itemList = new ArrayList<>(list.size());
                for (MomentEntry notice : list) {
                    // itemFactory builds the row for each entry via setMoment.
                    Positioned viewItem = itemFactory.setMoment(notice);
                    itemList.add(viewItem);
                }

                if (pagingRequired) {
                    // Rows take the progress row's place at its index; without a pending row they
                    // are appended.
                    adapter.replaceItems(pendingPaging.getIndex(), itemList);
                } else {
                    adapter.addItems(itemList);
                }
            }

            // Clearing the marker keeps a stale index from being used by the next result.
            pendingPaging = null;
        }

        // Runs even for dropped results, which re-enables the swipe gesture.
        setListLoading(false);
    }

    private String emptyMessage() {
        // Feed types without their own case get the generic message.
        switch (feedType) {
            case FOLLOWS:
                return ProgramAccess.getString(R.string.there_no_followings);
            case LIKES:
                return ProgramAccess.getString(R.string.there_no_likes);
            case COMMENTS:
                return ProgramAccess.getString(R.string.there_no_comments);
            default:
                return ProgramAccess.getString(R.string.there_no_items);
        }
    }

    private void scheduleRefresh() {
        // Cancelling first keeps at most one refreshTask queued.
        cancelRefresh();
        refreshScheduled = true;
        // 60 * 1000 ms is one minute.
        handler.postDelayed(refreshTask, 60 * 1000);
    }

    private void cancelRefresh() {
        refreshScheduled = false;
        handler.removeCallbacks(refreshTask);
    }

    private void loadFeed(boolean reload) {
        // One request at a time; a call during a load does nothing.
        if (canReport()) {
            return;
        }
        this.reloadAll = reload;
        setListLoading(true);
        // A non-pull load clears the list and shows one progress row as pendingPaging; a pull
        // reload keeps the old rows visible until results come.
        if (!reloadAll) {
            List<Positioned> list = new ArrayList<>();
            list.add(pendingPaging = loadingItem.copy());
            adapter.clearItems();
            adapter.addItems(list);
        }
        // The empty cursor starts from the beginning, and forced mirrors reload.
        requestFeed(10, "", reload);
    }



    /**
     * Sets the loading flag itself, so each caller's request blocks overlapping loads until
     * applyItems clears it.
     */
    private void requestFeed(int size, String lastAvatarURL, boolean forced) {
        setListLoading(true);
        getProfileSession().getMomentChatConnection().getMomentManager().loadHistory(
feedType, size, lastAvatarURL, forced, feedCallback);
    }

    /**
     * The cursor is the last date of the last notification row, searched from the end. With no
     * such row it returns the same empty cursor that loadFeed passes.
     */
    private String lastCursor() {
        List<Positioned> items = adapter.getItems();
        // Scanning backward skips trailing progress or empty rows.
        for (int i = items.size() - 1; i >= 0; --i) {
            Positioned positioned = items.get(i);
            if (positioned.getCode() == 1)
                return ((NotificationItem) positioned).getLastDateText();
        }
        return "";
    }
}
