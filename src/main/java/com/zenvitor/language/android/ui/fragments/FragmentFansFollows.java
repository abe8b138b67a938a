/*
 * Shows a paged list of the followers or followings of one user, picked by itemsType (0 or 1) and
 * userId, which newInstance sets and the saved state restores. loadData starts a first page or a
 * swipe refresh, and the scroll listener asks for each next page near the bottom. Both add a
 * progress row as pendingItem and call requestMoments. momentsCallback then hands the page to
 * updateList, which puts user rows or an empty-list message in place of that row. The loading
 * flag, read through canReport, is true while a request runs, blocks new requests and disables
 * swipe refresh.
 */
package com.zenvitor.language.android.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvitor.android.common.text.Positioned;
import com.zenvitor.android.common.text.StyledText;
import com.zenvitor.android.common.ui.controls.ControlSpriteAnimator;
import com.zenvitor.android.common.ui.dialogs.DialogHolder;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.adapters.MultiTypeRecyclerAdapter;
import com.zenvitor.language.android.chatitem.CopyableHolder;
import com.zenvitor.language.android.chatitem.MomentItemHolder;
import com.zenvitor.language.android.controllers.FansFollowsCell;
import com.zenvitor.language.android.controllers.InfoListItem;
import com.zenvitor.language.android.controllers.ProgressItemView;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.DividerItemDecoration2;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.SpriteAnimatorPreset;
import com.zenvitor.language.android.ui.activities.ActivityMomentsUser;
import com.zenvitor.language.android.ui.custom.ScrollDirectionListener;
import com.zenvitor.language.android.ui.grp_exercise_question.ChatRestrictions;
import com.zenvitor.moment.MomentManager;
import com.zenvitor.moment.contract.Marker;
import com.zenvitor.moment.contract.ResultCallback2;
import com.zenvitor.moment.contract.Timestamped;
import com.zenvitor.moment.tasks.TaskMomentException;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class FragmentFansFollows extends FragmentProfileRemote implements View.OnClickListener {

    /**
     * Implemented by whatever the host ActivityMomentsUser returns from getSettings; onClick calls
     * it when the back button is pressed.
     */
    public interface OnBackClickListener {
        void onBackClick();
    }

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ViewStub progressStub;
    private View progressView;
    private TextView headerText;
    private String userId;
    private ControlSpriteAnimator progressAnimator;
    private MultiTypeRecyclerAdapter adapter;
    /**
     * progressItem, userItem and messageItem are prototypes registered with the adapter under
     * codes 0, 1 and 2; list rows are copies of them.
     */
    private CopyableHolder progressItem;
    private MomentItemHolder userItem;
    private StyledText messageItem;
    /**
     * The progress row shown for the request in flight; null when no request added one.
     */
    private CopyableHolder pendingItem;

    private View backButton;
    private OnBackClickListener backListener;
    private DialogHolder activeDialog;

    // 0 - followers, 1 - following
    private int itemsType;
    /**
     * Set from each page result and read by the scroll listener; false stops paging.
     */
    private boolean hasMore = false;
    /**
     * True from setListLoading(true) until updateList finishes; canReport returns it.
     */
    private boolean loading = false;
    /**
     * True for a swipe refresh, so updateList clears the old rows only once the new page arrives.
     */
    private boolean refreshing = false;
    private boolean firstLoad = false;

    private final Marker momentCallback = new Marker() {
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fansfollows, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Casts the host, so this fragment can only be hosted by ActivityMomentsUser, or it throws
        // ClassCastException.
        backListener = ((ActivityMomentsUser) getActivity()).getSettings();

        // userId and itemsType are plain fields, so after recreation they come only from the keys
        // written in onSaveInstanceState.
        if(savedInstanceState != null){
            if(savedInstanceState.containsKey("UserId"))
                userId = savedInstanceState.getString("UserId");
            if(savedInstanceState.containsKey("ItemsType"))
                itemsType = savedInstanceState.getInt("ItemsType");
        }
        // Makes the next onProfileReady do the initial load instead of just rebinding.
        firstLoad = true;

        initViews(view);
        setupViews(view);
    }

    protected void initViews(View view) {
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        progressStub = (ViewStub) view.findViewById(R.id.viewStubProgressInProcess);
        backButton = view.findViewById(R.id.btnBack);
        headerText = (TextView) view.findViewById(R.id.txtHeader);
    }

    protected void setupViews(View view) {
        Context ctx = view.getContext();
        refreshLayout.setColorSchemeResources(R.color.lrp_purple2);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Starts a refresh only when no request is running; otherwise it drops the spinner
                // at once.
                if (!canReport()) {
                    refreshLayout.setRefreshing(true);
                    loadData(true);
                } else {
                    refreshLayout.setRefreshing(false);
                }
            }
        });

        adapter = new MultiTypeRecyclerAdapter(ctx);
        // Codes 0, 1 and 2 tell the adapter which view factory builds each row; updateList and
        // getPagingKeys treat code 1 as a user row.
        progressItem = new CopyableHolder(0);
        adapter.registerFactory(progressItem, new ProgressItemView(ctx, R.layout.layout_transparency_progress));

        userItem = new MomentItemHolder(getProfileSession(), 1);
        adapter.registerFactory(userItem, new FansFollowsCell(ctx, getProfileSession(), userActionListener).setSelectable(false));

        messageItem = new StyledText(2);
        adapter.registerFactory(messageItem, new InfoListItem(ctx));

        recyclerView.setLayoutManager(new LinearLayoutManager(ctx));
        final DividerItemDecoration2 decor = new DividerItemDecoration2(ctx, LinearLayoutManager.VERTICAL);
        decor.setDivider(ProgramAccess.getDrawableById(R.drawable.divider_fans));
        recyclerView.addItemDecoration(decor);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);

        backButton.setOnClickListener(this);

        // Any other itemsType leaves the header as the layout has it.
        if(itemsType == 0)
            headerText.setText(ProgramAccess.getStringById(R.string.followers));
        else if(itemsType == 1)
            headerText.setText(ProgramAccess.getStringById(R.string.following));
    }

    // <editor-fold desc="List">
    private FansFollowsCell.FansFollowsCallback userActionListener = new FansFollowsCell.FansFollowsCallback() {
        @Override
        public void onItemClick(MomentItemHolder sender) {

        }

        @Override
        public void onAvatarClick(MomentItemHolder sender) {
            // Banned or deleted users get a toast instead of a profile load.
            if (sender.isBanned()) {
                Toast.makeText(ProgramAccess.getContext(), ProgramAccess.getStringById(R.string.user_was_deleted_or_banned) , Toast.LENGTH_SHORT).show();
            } else {
                loadProfile(sender.getUserKey());
            }
        }

        @Override
        public boolean isFollowAllowed() {
            Activity activity = ProgramAccess.getProgramController().getCurrentActivity();
            // Following is allowed only with a live current activity, no open dialog, and posting
            // permitted without a prompt.
            return activity != null && activeDialog == null && ChatRestrictions.canPostNoPrompt(activity, getProfileSession());

        }
    };

    private ResultCallback2<Timestamped> momentsCallback = new ResultCallback2<Timestamped>() {

        @Override
        public void onResults(final List<Timestamped> list, final boolean has_more) {
            // Stored before updateList so the scroll listener sees the new value once loading is
            // cleared.
            hasMore = has_more;
            updateList(list);
        }

        @Override
        public void onError(TaskMomentException e) {
            super.onError(e);
            // An error is handled as an empty last page: paging stops and the list shows the empty
            // message or drops the progress row.
            onResults(null, false);
        }

    };

    private void updateList(List<Timestamped> list) {
        // Only edits rows while a request is marked running; in every case it ends by clearing the
        // loading flag.
        if (canReport()) {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            if (refreshing) {
                refreshing = false;
                adapter.clearItems();
            }
            // the progress row added before the request is still in the list
            final boolean bPendingAdded = pendingItem != null && pendingItem.getIndex() < adapter.getItemCount();
            if (list == null || list.isEmpty()) {
                boolean bEmpty = true;
                // The empty message is shown only if no user row (code 1) exists, so an empty
                // later page never hides rows already listed.
                for (Positioned item : adapter.getItems()) {
                    if (item.getCode() == 1) {
                        bEmpty = false;
                        break;
                    }
                }
                if (bEmpty) {
                    if(itemsType == 0) {
                        if (bPendingAdded) {
                            // Example: first load of a user with no followers turns the list
                            // [progress] into [message].
                            adapter.setItem(pendingItem.getIndex(), messageItem.withText(ProgramAccess.getStringById(R.string.this_user_doesnt_have_followers)));
                        } else {
                            adapter.addItem(messageItem.withText(ProgramAccess.getStringById(R.string.this_user_doesnt_have_followers)));
                        }
                    }else if(itemsType == 1){
                        if(bPendingAdded){
                            adapter.setItem(pendingItem.getIndex(), messageItem.withText(ProgramAccess.getStringById(R.string.this_user_doesnt_have_followings)));
                        }else {
                            adapter.addItem(messageItem.withText(ProgramAccess.getStringById(R.string.this_user_doesnt_have_followings)));
                        }
                    }
                } else {
                    if (bPendingAdded) {
                        // A next page with nothing in it just removes the progress row.
                        adapter.removeItem(pendingItem.getIndex());
                    }
                }
            } else {
                final List<Positioned> items = new ArrayList<>(list.size());
                for (Timestamped item : list) {
                    // Each result becomes a copy of the userItem prototype carrying that entry.
                    items.add(userItem.copyWithMomentItem(item));
                }
                if (bPendingAdded) {
                    // The new rows take the progress row's position, so the list keeps its order.
                    adapter.replaceItems(pendingItem.getIndex(), items);
                } else {
                    adapter.addItems(items);
                }
            }
            // Cleared so the next request adds its own progress row.
            pendingItem = null;
        }
        setListLoading(false);
    }

    private ScrollDirectionListener scrollListener = new ScrollDirectionListener() {
        @Override
        protected void onVisibleItemsChanged(RecyclerView r, int firstVisibleItem, int lastVisibleItem) {
            // Pages only while scrolling down, with no request running and more data reported.
            if (!isScrollingUp() && !canReport() && hasMore) {
                // reached the end of the list: show a progress row and request the next page
                if (lastVisibleItem >= r.getLayoutManager().getItemCount() - 1 && hasMore) {
                    setListLoading(true);

                    // A fresh copy so the pending row is its own list item.
                    pendingItem = progressItem.copy();
                    adapter.addItem(pendingItem);

                    // Next page of 10, keyed by the dates of the rows already shown.
                    requestMoments(10, getPagingKeys(), false);
                }
            }
        }
    };

    @Override
    protected void onProfileReady(ProfileSession profile) {
        super.onProfileReady(profile);

        // The first ready profile triggers the load; later ones only rebind rows, for example
        // after a profile change.
        if (!canReport()) {
            if (firstLoad) {
                loadData(false);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
        firstLoad = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("UserId", userId);
        outState.putInt("ItemsType", itemsType);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Does nothing while a request runs. A plain load replaces every row with one progress row. A
     * refresh keeps the old rows visible until updateList clears them.
     */
    private void loadData(boolean refreshing) {
        if (canReport()) {
            return;
        }
        this.refreshing = refreshing;
        setListLoading(true);
        if (!this.refreshing) {
            List<Positioned> items = new ArrayList<>();
            pendingItem = progressItem.copy();
            items.add(pendingItem);
            adapter.clearItems();
            adapter.addItems(items);
        }
        // Empty paging keys and reset true ask for the first page of 10.
        requestMoments(10, new Pair<>("",""), true);
    }

    private boolean canReport() {
        return loading;
    }
    /**
     * During a plain load the swipe layout is disabled so no refresh can start. During a refresh
     * it stays enabled so its spinner keeps showing. Clearing the flag always re-enables it.
     */
    private void setListLoading(boolean loading) {
        this.loading = loading;
        if (this.loading) {
            if (!this.refreshing) {
                refreshLayout.setEnabled(false);
            }
        } else {
            refreshLayout.setEnabled(true);
        }
    }

    private void requestMoments(int limit, Pair<String, String> pagingKeys, boolean reset) {
        setListLoading(true);
        MomentManager mm = getProfileSession().getMomentChatConnection().getMomentManager()
;
        // itemsType 0 calls loadComments and 1 calls loadReplies, both passing the top key then
        // the bottom key. Any other type sends no request, so loading stays true.
        if(itemsType == 0)
            mm.loadComments(userId, momentsCallback, limit, pagingKeys.first, pagingKeys.second);
        else if(itemsType == 1)
            mm.loadReplies(userId, momentsCallback, limit, pagingKeys.first, pagingKeys.second);
    }

    // keys of the last and the first user rows in the list
    public Pair<String,String> getPagingKeys() {
        String topKey = "";
        String bottomKey = "";

        final List<Positioned> items = adapter.getItems();
        // Example: user rows A, B, C in order give (C's create date, A's create date).
        for (int i = items.size() - 1; i >= 0 ; i--) {
            final Positioned item = items.get(i);
            if (item.getCode() == 1) {
                // Code 1 rows are built from userItem, a MomentItemHolder, so the cast matches.
                final MomentItemHolder videoItem = (MomentItemHolder) item;
                topKey = videoItem.getCreateDate();
                break;
            }
        }
        // The forward scan runs only when the last user row had a date; otherwise both keys stay
        // as initialised.
        if (!TextUtils.isEmpty(topKey)) {
            for (int i = 0; i < items.size(); i++) {
                final Positioned item = items.get(i);
                if (item.getCode() == 1) {
                    final MomentItemHolder momentItem = (MomentItemHolder) item;
                    bottomKey = momentItem.getCreateDate();
                    break;
                }
            }
        }

        return new Pair<>(topKey, bottomKey);
    }
    //</editor-fold>

    @Override
    protected void showLoading() {
        // The stub inflates once; later calls reuse the view and animator found then.
        if (progressView == null) {
            progressView = progressStub.inflate();
            progressAnimator = (ControlSpriteAnimator) progressView.findViewById(R.id.progress);
            progressAnimator.setProgressStyle(SpriteAnimatorPreset.createDefault());
        }
        progressView.setVisibility(View.VISIBLE);
        progressAnimator.start();
    }

    @Override
    protected void hideLoading() {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the fields directly; onSaveInstanceState carries them across recreation.
     */
    public static FragmentFansFollows newInstance(String userId, int itemsType){
        FragmentFansFollows cf = new FragmentFansFollows();
        cf.userId = userId;
        cf.itemsType = itemsType;
        return cf;
    }

    // <editor-fold desc="Listeners">
    @Override
    public void onClick(View v) {
        // Matches by view id.
        if(v.getId() == backButton.getId()){
            if(backListener != null)
                backListener.onBackClick();
        }
    }
    // </editor-fold>
}
