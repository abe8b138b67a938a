/*
 * Shows a paged list of notices in a RecyclerView that holds three kinds of rows: loading
 * placeholders (code 0), notices (code 1) and text messages (code 2). Rows are built by copying
 * the prototype items registered in setupRecycler. A first load or a scroll to the bottom adds a
 * placeholder row and asks for 10 more notices after the date of the last notice. momentCallback
 * passes the results to showItems, which turns the placeholder into notices, a message, or
 * nothing. The loading flag keeps requests from overlapping, and while a profile is active a
 * 60-second timer refreshes the visible notice rows.
 */
package com.zenvitor.language.android.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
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
import com.zenvitor.language.android.chatitem.MomentNotificationItem2;
import com.zenvitor.language.android.controllers.InfoListItem;
import com.zenvitor.language.android.controllers.NoticeListItem;
import com.zenvitor.language.android.controllers.ProgressItemView;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.DividerItemDecoration2;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.help_classes.SpriteAnimatorPreset;
import com.zenvitor.language.android.ui.activities.ActivityEQNotice;
import com.zenvitor.language.android.ui.custom.ScrollDirectionListener;
import com.zenvitor.moment.contract.ResultCallback2;
import com.zenvitor.moment.model.MomentEntry;
import com.zenvitor.moment.tasks.TaskMomentException;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class FragmentEQNotice extends FragmentProfileRemote {
	/**
	 * The swipe layout stays enabled during a pull-to-refresh and is disabled during other loads,
	 * as set by setLoading.
	 */
	private SwipeRefreshLayout swipeRefresh;
	private RecyclerView recyclerView;
	private MultiTypeRecyclerAdapter adapter;
	private CopyableHolder loadingItem;
	/**
	 * The placeholder row of the page now being fetched, or null when no page is pending. Its
	 * index tells showItems which row to replace.
	 */
	private CopyableHolder pendingPage;
	private StyledText messageItem;
	/**
	 * Guards against overlapping requests. canReport returns this flag, and showItems only changes
	 * rows while it is true.
	 */
	private boolean loading = false;
	/**
	 * True while a pull-to-refresh is running. Old rows stay on screen until showItems clears them
	 * when the results arrive.
	 */
	private boolean refreshing;
	private View progressView;
	private ViewStub progressStub;
	private ControlSpriteAnimator progressAnimator;
	private MomentNotificationItem2 noticeFactory;
	private OnNoticeActionListener listener;
	private boolean attached = false;
	private Handler handler = new Handler();
	private boolean refreshScheduled;
	/**
	 * Set from each result. An error sets it to false, which stops further paging until a new
	 * result sets it again.
	 */
	private boolean hasMore;
	/**
	 * Runs on the main-thread handler every 60 seconds while refreshScheduled is set, and re-posts
	 * itself at the end of each run.
	 */
	private Runnable refreshTask = new Runnable() {
		public void run() {
			if (!refreshScheduled)
				return;

			// refresh visible items
			LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
			// The positions can be -1 when no row is visible, so the loop below only runs when
			// both are valid.
			int first = layoutManager.findFirstVisibleItemPosition();
			int last = layoutManager.findLastVisibleItemPosition();
			if (first >=0 && last >=0) {
				List<Positioned> items = adapter.getItems();
				// The size check keeps the loop inside the list if it shrank. For example, with
				// rows 3 to 7 visible and only 5 items, only rows 3 and 4 are refreshed.
				while (first<=last && first < items.size()) {
					Positioned item = items.get(first);
					if (item.getCode() == 1)
						((MomentNotificationItem2) item).refreshList();
					first++;
				}
			}

			// schedule next refresh
			if (refreshScheduled)
				scheduleAutoRefresh();
		}
	};
	private NoticeListItem.NoticeListener noticeCallback = new NoticeListItem.NoticeListener() {
		@Override
		public void onNoticeAvatarClick(MomentNotificationItem2 notice) {
			openNotice(notice);
		}

		@Override
		public void onNoticeClick(MomentNotificationItem2 notice) {
			// Notices of type 1 open the related profile. Any other type goes to the host
			// listener, and is dropped when no listener is set.
			if (notice.getMoment().getNoticeType() == 1) {
				openNotice(notice);
			} else if (listener != null) {
				listener.onNoticeAction(notice);
			}
		}
	};
	private ScrollDirectionListener scrollListener = new ScrollDirectionListener() {
		@Override
		protected void onVisibleItemsChanged(RecyclerView recyclerView, int first, int last) {
			// Paging is skipped while scrolling up, while a request is in flight, or when the last
			// result said there is nothing more.
			if (isScrollingUp() || canReport() || !hasMore)
				return;
			if (last >= recyclerView.getLayoutManager().getItemCount() - 1 && hasMore) {
				// scrolling to the current end of the list, load next set
				setLoading(true);
				// A fresh copy of the placeholder is appended so that showItems can later find and
				// replace it by its index.
				pendingPage = loadingItem.copy();
				adapter.addItem(pendingPage);
				requestPage(10, findLastCursor(), false);
			}
		}
	};
	private ResultCallback2<MomentEntry> momentCallback = new ResultCallback2<MomentEntry>() {
		@Override
		public void onResults(List<MomentEntry> entries, boolean canLoadMore) {
			// The flag for further pages is stored before showItems runs, so the next scroll check
			// sees the new value.
			hasMore = canLoadMore;
			showItems(entries);
		}

		@Override
		public void onError(TaskMomentException exception) {
			super.onError(exception);
			hasMore = false;
			showItems(null);
		}
	};

	public interface OnNoticeActionListener {
		void onNoticeAction(MomentNotificationItem2 notice);
	};

	/**
	 * Banned or deleted users get a short toast instead of a profile. Otherwise the notice body is
	 * passed to loadProfile.
	 */
	private void openNotice(MomentNotificationItem2 notice) {
		if (notice.isBanned()) //user was deleted or banned
			Toast.makeText(ProgramAccess.getAppContext(), ProgramAccess.getString(R.string.user_was_deleted_or_banned), Toast.LENGTH_SHORT).show();
		else
			loadProfile(notice.getBody());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_momentsnotice, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The listeners, adapter and prototype rows are all created here, so any code that touches
		// recyclerView or adapter needs the view to exist first.
		ActivityEQNotice activity = (ActivityEQNotice) getActivity();
		attached = true;
		bindViews(view);
		setupRecycler(view);
	}

	protected void bindViews(View view) {
		recyclerView = (RecyclerView) view.findViewById(R.id.list);
		swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
		progressStub = (ViewStub) view.findViewById(R.id.viewStubProgressInProcess);
	}

	protected void setupRecycler(View view) {
		// setup controls
		Context ctx = view.getContext();
		swipeRefresh.setColorSchemeResources(R.color.lrp_purple2);
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull is ignored while another load is running, and the spinner is turned off
				// at once in that case.
				if (!canReport()) {
					swipeRefresh.setRefreshing(true);
					loadItems(true);
				} else {
					swipeRefresh.setRefreshing(false);
				}
			}
		});

		// create factories
		adapter = new MultiTypeRecyclerAdapter(ctx);
		// Each prototype registered here holds the code that pairs it with its view factory. The
		// same codes 0, 1 and 2 are checked elsewhere through getCode().
		adapter.registerFactory(loadingItem = new CopyableHolder(0), new ProgressItemView(ctx, R.layout.layout_transparency_progress));
		adapter.registerFactory(noticeFactory = new MomentNotificationItem2(getProfileSession(), 1), new NoticeListItem(ctx, getProfileSession(), noticeCallback));
		adapter.registerFactory(messageItem = new StyledText(2), new InfoListItem(ctx));

		// setup recycler
		recyclerView.setLayoutManager(new LinearLayoutManager(ctx));
		DividerItemDecoration2 decor = new DividerItemDecoration2(ctx, LinearLayoutManager.VERTICAL);
		decor.setDivider(AppUtils.getDrawableById(R.drawable.divider_momentnotice));
		recyclerView.addItemDecoration(decor);
		recyclerView.setAdapter(adapter);
		recyclerView.addOnScrollListener(scrollListener);
	}

	private boolean canReport() {
		return loading;
	}

	/**
	 * Passing false always enables the swipe layout again. Passing true disables it only when the
	 * load is not a pull-to-refresh.
	 */
	public void setLoading(boolean loading) {
		this.loading = loading;

		if (this.loading) {
			//if this is refresh - do not disable the button
			if (!refreshing)
				swipeRefresh.setEnabled(!loading);
		} else {
			swipeRefresh.setEnabled(true);
		}
	}

	/**
	 * Results that arrive when no load is marked as running are ignored, apart from the final
	 * reset of the loading flag.
	 */
	private void showItems(List<MomentEntry> entries) {
		if (canReport()) {
			if (swipeRefresh.isRefreshing())
				swipeRefresh.setRefreshing(false);
			if (refreshing) {
				refreshing = false;
				adapter.clearItems();
			}

			// The placeholder still counts as pending only while its stored index lies within the
			// current adapter size.
			boolean hasPendingItems = pendingPage != null && pendingPage.getIndex() < adapter.getItemCount();
			if (entries == null || entries.isEmpty()) {
				// check if content exists in the list
				boolean emptyList = true;
				for (Positioned item : adapter.getItems()) {
					if (item.getCode() == 1) {
						emptyList = false;
						break;
					}
				}
				// The empty message appears only when no notice row is left. With notices already
				// shown, an empty page just removes the placeholder.
				if (emptyList) {
					// show message on empty response
					if (hasPendingItems) {
						adapter.setItem(pendingPage.getIndex(), messageItem.withText(ProgramAccess.getString(R.string.there_no_items)));
					} else {
						adapter.addItem(messageItem.withText(ProgramAccess.getString(R.string.there_no_items)));
					}
				} else if (hasPendingItems) {
					// remove progress bar
					adapter.removeItem(pendingPage.getIndex());
				}
			} else {
				// show entries
				List<Positioned> items = new ArrayList<>(entries.size());
				for (MomentEntry entry : entries) {
					items.add(noticeFactory.copyWithMoment(entry));
				}
				if (hasPendingItems) {
					// replace progress bar with actual entries
					adapter.replaceItems(pendingPage.getIndex(), items);
				} else {
					// append entries
					adapter.addItems(items);
				}
			}
			// The pending page is cleared on every handled response, so a later page starts from a
			// new placeholder.
			pendingPage = null;
		}

		setLoading(false);
	}

	private void scheduleAutoRefresh() {
		// Any earlier post is removed first, so at most one refresh is queued on the handler at a
		// time.
		cancelAutoRefresh();
		refreshScheduled = true;
		handler.postDelayed(refreshTask, 60000);
	}

	private void cancelAutoRefresh() {
		refreshScheduled = false;
		handler.removeCallbacks(refreshTask);
	}

	@Override
	public void onPause() {
		super.onPause();
		cancelAutoRefresh();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		attached = true;
	}

	@Override
	protected void onProfileReady(ProfileSession profile) {
		super.onProfileReady(profile);
		scheduleAutoRefresh();
		attached = false;
	}

	/**
	 * If refresh is true, the old rows stay until results arrive and the cursor is empty.
	 * Otherwise the list is first replaced by a single placeholder, so findLastCursor finds no
	 * notice and also returns an empty cursor.
	 */
	private void loadItems(boolean refresh) {
		if (canReport())
			return;

		// request first page of notifications
		refreshing = refresh;
		setLoading(true);
		String cursor = "";

		if (!refreshing) {
			// replace the list content with a single loading item
			List<Positioned> items = new ArrayList<Positioned>();
			pendingPage = loadingItem.copy();
			items.add(pendingPage);
			adapter.clearItems();
			adapter.addItems(items);
			cursor = findLastCursor();
		}
		requestPage(10, cursor, refresh);
	}

	private void requestPage(int size, String cursor, boolean refresh) {
		setLoading(true);
	}

	@Override
	protected void showLoading() {
		// A ViewStub can be inflated only once, so the progress view and its animator are created
		// on the first call and reused afterwards.
		if (progressView == null) {
			progressView = progressStub.inflate();
			progressAnimator = (ControlSpriteAnimator)progressView.findViewById(R.id.progress);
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

	/**
	 * Walks back from the end to the last loaded notice and uses its last date as the paging
	 * cursor. Returns an empty string when the list holds no notice.
	 */
	private String findLastCursor() {
		List<Positioned> items = adapter.getItems();
		for (int index = items.size()-1; index >= 0; index--) {
			Positioned item = items.get(index);
			if (item.getCode() == 1)
				return ((MomentNotificationItem2)item).getLastDateText();
		}
		return "";
	}
}
