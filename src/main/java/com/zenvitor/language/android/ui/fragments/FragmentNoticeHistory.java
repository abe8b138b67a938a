/*
 * Shows moment notifications as a paged list with pull-to-refresh and load-on-scroll. The swipe
 * gesture and startRefresh both ask for the first page with a null cursor. The scroll listener
 * asks for the next page with a cursor taken from the adapter's items. Every request passes
 * through requestPage, which skips while a load is running, and every response, success or error,
 * reaches showHistory through loadCallback; showHistory converts the entries, hands them to the
 * adapter and calls stop(). The hasMore flag from the latest response gates further scroll loads,
 * and row clicks are forwarded to the NoticeHistoryHost.
 */
package com.zenvitor.language.android.ui.fragments;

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
import com.zenvitor.language.android.chatitem.MomentNotificationItem;
import com.zenvitor.language.android.controllers.MessageHolder;
import com.zenvitor.language.android.controllers.MomentFeedAdapter;
import com.zenvitor.language.android.entities.profile.ProfileBasics;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.moments.items.MomentFactory;
import com.zenvitor.language.android.moments.items.MomentItem;
import com.zenvitor.language.android.servers.chat.conversations.ChatManager;
import com.zenvitor.language.android.ui.custom.AttractionsRecyclerView;
import com.zenvitor.language.android.ui.custom.ScrollDirectionListener;
import com.zenvitor.moment.contract.PagedResultCallback;
import com.zenvitor.moment.model.MomentEntry;
import com.zenvitor.moment.tasks.TaskMomentException;

import java.util.List;

public class FragmentNoticeHistory extends FragmentAbstractFeed implements MessageHolder.MessageListener {
    private MomentsPageAdapter adapter;
    private AttractionsRecyclerView listView;
    private SwipeRefreshLayout refreshLayout;
    private TextView infoText;
    /**
     * Holds whether the latest response reported more pages; it starts false, so no scroll load
     * fires before the first page arrives.
     */
    private boolean hasMore = false;

    /**
     * One callback is shared by every request; onSuccess stores hasMore before rendering, so the
     * scroll listener sees the new value at once.
     */
    private PagedResultCallback<MomentEntry> loadCallback = new PagedResultCallback<MomentEntry>() {
        @Override
        public void onSuccess(List<MomentEntry> items, boolean hasMore) {
            FragmentNoticeHistory.this.hasMore = hasMore;
            showHistory(items, hasMore);
        }

        @Override
        public void onError(TaskMomentException error) {
            super.onError(error);
            // After the base error handling, the failure is rendered as an empty page with hasMore
            // false, which stops scroll loads until a later response sets the flag again.
            onSuccess(null, false);
        }
    };

    @Override
    public FragmentCallbacks getCallbacks() {
        // Goes through getNoticeHistoryHost, so a host that does not implement NoticeHistoryHost
        // fails here with a ClassCastException.
        return getNoticeHistoryHost();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_momentsnotice, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // startRefresh uses refreshLayout without a null check, so the views must already be bound
        // when this runs.
        startRefresh();
    }

    @Override
    protected void initView(View view) {
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        listView = (AttractionsRecyclerView) view.findViewById(R.id.list);
        infoText = (TextView) view.findViewById(R.id.txtInfo);
        // A null swipe container only skips the colour and refresh-listener setup.
        if (refreshLayout != null) {
            refreshLayout.setColorSchemeResources(R.color.lrp_purple2);
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A null cursor asks for the first page; because the swipe has left the
                    // spinner on, showHistory passes refresh=true to the adapter.
                    FragmentNoticeHistory.this.requestPage(null);
                }
            });
        }
        MomentFeedAdapter feedAdapter = new MomentFeedAdapter(getProfileSession(), this);
        adapter = new MomentsPageAdapter(feedAdapter);
        LinearLayoutManager llm = new LinearLayoutManager(listView.getContext());
        listView.setLayoutManager(llm);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(listView.getContext(),
                llm.getOrientation());
        dividerItemDecoration.setDrawable(ProgramAccess.getDrawable(R.drawable.divider_momentnotice));
        listView.addItemDecoration(dividerItemDecoration);
        // infoText doubles as the list's empty view, and showHistory resets its message on every
        // response.
        listView.setEmptyView(infoText);
        listView.setAdapter(adapter);
        listView.addOnScrollListener(scrollListener);
        // Keeps up to four off-screen rows bound, so short scroll reversals reuse them without
        // rebinding.
        listView.setItemViewCacheSize(4);
    }

    private void showHistory(List<MomentEntry> allMessages, boolean hasMore){
        try {
            this.infoText.setText(getReportSender());
            // The spinner state at response time picks the adapter mode: true after a swipe or
            // startRefresh, false after a scroll load, which never turns the spinner on.
            boolean refresh = refreshLayout.isRefreshing();
            // Any response, including a failed load, ends the refresh indicator.
            if (refresh)
                refreshLayout.setRefreshing(false);
            List<MomentItem> list = MomentFactory.createSimpleItems(getProfileSession(), allMessages);
            adapter.setPage(refresh, list, hasMore);
        }catch (Exception e){
            AppLogger.logThrowable(e);
        }finally {
            // stop() is in finally, so it still runs when item creation or the adapter update
            // throws; it pairs with initialize() in requestPage.
            stop();
        }
    }

    /**
     * Protected so a subclass can supply its own empty-list message.
     */
    protected String getReportSender() {
        return ProgramAccess.getString(R.string.no_notifications);
    }

    private ScrollDirectionListener scrollListener = new ScrollDirectionListener(){

        @Override
        protected void onVisibleItemsChanged(RecyclerView recyclerView, int firstVisibleItemPosition, int lastVisibleItemPosition) {
            if (isScrollingUp() || !hasMore)
                return;
            // This is the index of the last row. With 20 rows it is 19, so a load starts once row
            // 16 or later is visible, which is within the last four rows. A one-row list gives 0
            // and never triggers a load.
            int itemCount = recyclerView.getLayoutManager().getItemCount() - 1;
            if (itemCount > 0 && lastVisibleItemPosition >=  itemCount - 3) {
                if (hasMore)
                    requestPage(getLastMessageId());
            }
        }

    };

    private void requestPage(String historyId){
        // Drops the call while isRunning() reports a load, so repeated scroll callbacks near the
        // end issue one request at a time.
        if (isRunning())
            return;
        initialize();
        requestHistory(historyId, loadCallback);
    }

    /**
     * Protected so a subclass can fetch from another source; it must invoke the given callback,
     * because showHistory and stop() run only from there.
     */
    protected void requestHistory(String historyId, PagedResultCallback<MomentEntry> callback){
        ChatManager.requestList(getProfileSession(), getRole(), historyId, callback);
    }

    private String getLastMessageId(){
        // The next-page cursor is the last-date text of the item that findLastByPosition(3)
        // returns, or an empty string when there is none. The cast assumes the rows are
        // MomentNotificationItem instances.
        MomentItem momentItem = (MomentItem)adapter.findLastByPosition(3);
        return momentItem == null ? "" : ((MomentNotificationItem)momentItem).getLastDateText();
    }

    public void startRefresh(){
        // The spinner is switched on first, so showHistory treats this response as a refresh.
        refreshLayout.setRefreshing(true);
        requestPage(null);
    }

    @Override
    protected RecyclerView getRecyclerView() {
        return listView;
    }

    public NoticeHistoryHost getNoticeHistoryHost(){
        // Calls the base getCallbacks directly, because this class overrides getCallbacks to route
        // back here.
        return (NoticeHistoryHost)super.getCallbacks();
    }

    @Override
    public void onProfileClicked(ProfileBasics profile) {
        getNoticeHistoryHost().onProfileClicked(profile);
    }

    @Override
    public void onMessageClicked(MomentNotificationItem item) {
        getNoticeHistoryHost().onMessageClicked(item);
    }

    public interface NoticeHistoryHost extends FragmentCallbacks {
        void onProfileClicked(ProfileBasics profile);
        void onMessageClicked(MomentNotificationItem item);
    }
}
