/*
 * Shows the followers or followings of the user whose id is in the arguments, with the argument
 * "Type" choosing the header texts and which ChatManager request is made. loadMoments is guarded
 * by a loading flag. Results come back to loadCallback, which stores hasMore and passes the data
 * to showMoments; that method converts it with MomentFactory, updates the adapter and always
 * clears the flag. The initial refreshList and pull-to-refresh request with null ids, while the
 * scroll listener pages on with create dates of items found in the adapter. Event 300 can drop
 * users from the list.
 */
package com.zenvitor.language.android.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.MomentsUpdateAdapter;
import com.zenvitor.language.android.controllers.FollowerItemFactory;
import com.zenvitor.language.android.controllers.ProfileItemHolder;
import com.zenvitor.language.android.entities.profile.ProfileBasics;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.Pausable;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.ToggleFlag;
import com.zenvitor.language.android.chatitem.MomentChatItem;
import com.zenvitor.language.android.moments.items.MomentFactory;
import com.zenvitor.language.android.moments.items.MomentHeader;
import com.zenvitor.language.android.servers.chat.conversations.ChatManager;
import com.zenvitor.language.android.ui.custom.AttractionsRecyclerView;
import com.zenvitor.language.android.ui.custom.ScrollDirectionListener;
import com.zenvitor.moment.contract.Timestamped;
import com.zenvitor.moment.contract.ResultCallback2;
import com.zenvitor.moment.tasks.TaskMomentException;

import java.util.ArrayList;
import java.util.List;

public class FragmentFollows extends HPFragment implements View.OnClickListener, ProfileItemHolder.ProfileClickListener {

    public interface FollowsCallbacks {
        void onFollowsOpened(Fragment fragment);
        void onUserSelected(ProfileBasics profile);
    }

    private AttractionsRecyclerView list;
    private MomentsUpdateAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;
    private View backButton;
    /**
     * Created in onViewCreated before the first load, because loadMoments reads it.
     */
    private Pausable loadingState;
    /**
     * Taken from the latest result; once false, the scroll listener stops paging.
     */
    private boolean hasMore;

    @Override
    public Object getCallbackTarget() {
        return getListener();
    }

    /**
     * Arguments must carry "Type" and "UserId". Type 0 loads followers and 1 followings; any other
     * value leaves the headers unset and sends no request.
     */
    private int getType() {
        return getArguments().getInt("Type");
    }

    private String getUserId() {
        return getArguments().getString("UserId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_follows, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadingState = new ToggleFlag();
        initViews(view);
        setupList(view);
        refreshList();
    }

    protected void initViews(View view) {
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        list = (AttractionsRecyclerView) view.findViewById(R.id.list);
        backButton = view.findViewById(R.id.btnBack);
    }

    protected void setupList(View view) {
        view.getContext();
        swipeRefresh.setColorSchemeResources(R.color.lrp_purple2);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMoments(null, null);
            }
        });

        TextView txtInfo = (TextView) view.findViewById(R.id.txtInfo);
        TextView txtHeader = (TextView) view.findViewById(R.id.txtHeader);
        int type = getType();
        if(type == 0) {
            txtHeader.setText(ProgramAccess.getStringById(R.string.followers));
            txtInfo.setText(ProgramAccess.getStringById(R.string.this_user_doesnt_have_followers));
        } else if(type == 1) {
            txtHeader.setText(ProgramAccess.getStringById(R.string.following));
            txtInfo.setText(ProgramAccess.getStringById(R.string.this_user_doesnt_have_followings));
        }

        adapter = new MomentsUpdateAdapter(new FollowerItemFactory(getProfileSession(), this));
        LinearLayoutManager layoutManager = new LinearLayoutManager(list.getContext());
        list.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(list.getContext(), layoutManager.getOrientation());
        dividerItemDecoration.setDrawable(ProgramAccess.getDrawableById(R.drawable.divider_fans));
        list.addItemDecoration(dividerItemDecoration);
        list.setEmptyView(txtInfo);
        list.setAdapter(adapter);
        list.addOnScrollListener(scrollListener);
        list.setItemViewCacheSize(4);

        backButton.setOnClickListener(this);
    }

    public void startLoading() {
        loadingState.initialize();
    }

    public boolean isLoading() {
        return loadingState.isRunning();
    }

    public void stopLoading() {
        loadingState.stop();
    }

    /**
     * An error is reported as an empty result with no more pages, so the loading flag is still
     * cleared and paging stops.
     */
    private ResultCallback2<Timestamped> loadCallback = new ResultCallback2<Timestamped>() {
        @Override
        public void onResults(List<Timestamped> data, boolean hasMore) {
            FragmentFollows.this.hasMore = hasMore;
            showMoments(data, hasMore);
        }

        @Override
        public void onError(TaskMomentException error) {
            super.onError(error);
            onResults(null, false);
        }
    };

    /**
     * The refresh state is read before the spinner is turned off and is passed to updateItems.
     * stopLoading sits in finally, so a throw during conversion or update cannot leave later loads
     * blocked.
     */
    private void showMoments(List<Timestamped> moments, boolean hasMore) {
        try {
            boolean isRefreshing = swipeRefresh.isRefreshing();
            if(isRefreshing)
                swipeRefresh.setRefreshing(false);
            List<MomentHeader> items = MomentFactory.createFileItems(getProfileSession(), moments);
            adapter.updateItems(isRefreshing, items, hasMore);
        } finally {
            stopLoading();
        }
    }

    /**
     * Does nothing before the views exist; turning the spinner on first makes showMoments see this
     * load as a refresh.
     */
    private void refreshList() {
        if(swipeRefresh == null)
            return;
        swipeRefresh.setRefreshing(true);
        loadMoments(null, null);
    }

    /**
     * Null ids request the first page; calls made while a load is running are dropped.
     */
    private void loadMoments(String firstId, String lastId) {
        if(isLoading())
            return;
        startLoading();

        int type = getType();
        ProfileSession profile = getProfileSession();
        if(type == 0)
            ChatManager.requestItems(profile, getUserId(), firstId, lastId, loadCallback);
        else if(type == 1)
            ChatManager.requestItemsAsync(profile, getUserId(), firstId, lastId, loadCallback);
    }

    // Loads the next page when the list is scrolled close to its end
    private ScrollDirectionListener scrollListener = new ScrollDirectionListener() {
        // count is the last adapter index, so with 20 items a dy of 16 or more requests the next
        // page using the current items' ids.
        @Override
        protected void onVisibleItemsChanged(RecyclerView recyclerView, int dx, int dy) {
            if(isScrollingUp())
                return;
            if(!hasMore)
                return;

            int countOffset = 3;
            int count = recyclerView.getLayoutManager().getItemCount() - 1;
            if(count > 0 && dy >= count - countOffset) {
                if(hasMore)
                    loadMoments(getFirstMomentId(), getLastMomentId());
            }
        }
    };

    /**
     * Uses the create date of the item returned by findLastByPosition(100), or an empty string
     * when none is found; the item must be a MomentChatItem or the cast fails.
     */
    private String getFirstMomentId() {
        MomentHeader item = (MomentHeader) adapter.findLastByPosition(100);
        return item == null ? "" :  ((MomentChatItem)item).getCreateDate();
    }

    private String getLastMomentId() {
        MomentHeader item = (MomentHeader) adapter.findByPosition(100);
        return item == null ? "" :  ((MomentChatItem)item).getCreateDate();
    }

    public FollowsCallbacks getListener() {
        return (FollowsCallbacks) super.getCallbackTarget();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == backButton.getId()) {
            getListener().onFollowsOpened(this);
        }
    }

    @Override
    public void onProfileClick(ProfileBasics profile) {
        getListener().onUserSelected(profile);
    }

    /**
     * Events are ignored once detached or without a view, since the list and adapter are set up
     * with the view. Event 300 with 3 in its "Types" list removes the users listed under "Users"
     * through filterBy.
     */
    @Override
    public void dispatchEvent(int type, Bundle data) {
        super.dispatchEvent(type, data);
        if (isDetached() || getView() == null)
            return;
        if (type == 300) {
            ArrayList<Integer> actions = data.getIntegerArrayList("Types");
            if (actions != null && actions.contains(3)) {
                List<String> userIds = data.getStringArrayList("Users");
                adapter.filterBy(userIds);
            }
        }
    }
}
