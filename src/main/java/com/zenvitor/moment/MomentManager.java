/*
 * Starts moment requests from one context. It builds the data factory, a MOMENT-target cache and
 * the MomentTasks object for that context, then starts single tasks for profiles, history,
 * comments and entries. enqueue holds a task in a queue while the context has no user id. Once
 * there is one, enqueue runs the task on the context's executor. flushPending drains the queue
 * onto that executor. A local broadcast receiver, registered for an action named after the app
 * name, restores the context's state from broadcast extras until unregister is called.
 */
package com.zenvitor.moment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.zenvitor.android.common.help_classes.AppUtils;
import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.logging.AppLog;
import com.zenvitor.moment.contract.MomentKey;
import com.zenvitor.moment.contract.MomentRecord;
import com.zenvitor.moment.contract.ResultCallback2;
import com.zenvitor.moment.contract.Timestamped;
import com.zenvitor.moment.data.address.MomentContext;
import com.zenvitor.moment.helpers.MomentTarget;
import com.zenvitor.moment.model.Moment;
import com.zenvitor.moment.model.MomentEntry;
import com.zenvitor.moment.tasks.FeedTask2;
import com.zenvitor.moment.tasks.MomentByIdTask;
import com.zenvitor.moment.tasks.MomentLoadTask;
import com.zenvitor.moment.tasks.MomentsTask;
import com.zenvitor.moment.tasks.RunnableTask;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class MomentManager {
	/**
	 * A concurrent queue, so enqueue and flushPending may run on different threads without
	 * locking.
	 */
	private final Queue<RunnableTask> pendingTasks = new ConcurrentLinkedQueue<RunnableTask>();
	private final com.zenvitor.moment.contract.MomentFactory dataSource;
	private final MomentTasks requests;
	private MomentCache momentCache;
	private MomentContext config;

	public MomentManager(MomentContext config) {
		this.config = config;
		this.dataSource = new com.zenvitor.moment.helpers.MomentFactory(config);
		this.momentCache = new MomentCache(config, MomentTarget.MOMENT);
		this.requests = new MomentTasks(config, this.dataSource);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(getConfig().getAppName());
		// Registering in the constructor keeps this manager referenced by the broadcast manager
		// until unregister runs.
		LocalBroadcastManager.getInstance(AppUtils.getApplication()).registerReceiver(broadcastReceiver, intentFilter);
	}

	public MomentTasks getRequests() {
		return requests;
	}

	private MomentContext getConfig() {
		return config;
	}

	public com.zenvitor.moment.contract.MomentFactory getDataSource() {
		return dataSource;
	}

	public void loadProfile(String id, int version, String token, ResultCallback2<Moment> listener) {
		// The version goes to withType and the token to withQuery. The cache is always allowed for
		// profiles.
		new MomentByIdTask(this.getConfig(), id, listener).withType(version).withQuery(token).withIgnoreCache(false).start();
	}

	public void loadHistory(HistoryType type, int page, String token, boolean filtering, ResultCallback2<MomentEntry> listener) {
		// page becomes the limit, and token becomes the last-date cursor. filtering sets the
		// ignore-cache flag.
		new MomentsTask(this.getConfig(), listener, type).withLastDate(token).withLimit(page).withIgnoreCache(filtering).start();
	}

	public void loadComments(String id, ResultCallback2<Timestamped> listener, int page, String token, String searchText) {
		// Comments and replies are built the same way and differ only in the mode set before
		// start.
		buildCommentTask(id, listener, page, token, searchText).setModeDefault().start();
	}

	public void loadReplies(String id, ResultCallback2<Timestamped> listener, int page, String token, String searchText) {
		buildCommentTask(id, listener, page, token, searchText).setModeAlt().start();
	}

	private FeedTask2 buildCommentTask(String id, ResultCallback2<Timestamped> listener, int page, String token, String searchText) {
		return new FeedTask2(this.getConfig(), listener)
				.withQuery(id)
				.withOffset(page)
				.withFilter(token)
				.withSearch(searchText);
	}

	public void loadEntry(int priority, MomentRecord record, ResultCallback2<MomentKey> listener) {
		// The priority is stored on the record before buildRecord, called with mode 0, reads it.
		record.setPriority(priority);
		new MomentLoadTask(this.getConfig(), dataSource.buildRecord(priority, record, 0), record, listener).start();
	}

	public void setFeedType(FeedType fType) {
		getConfig().getSettings().getMomentCache().reset(fType);
	}

	public void enqueue(RunnableTask task) {
		// getUserLocale returns the context's user id. While that id is null or empty, the task is
		// held instead of run.
		if (StringUtils.isEmpty(getUserLocale())) {
			this.pendingTasks.add(task);
		} else {
			this.getConfig().getExecutor().getExecutorService().execute(task);
		}
	}

	private RunnableTask pollPending() {
		return this.pendingTasks.poll();
	}

	public void flushPending() {
		// Polls until the queue is empty. A task added by another thread before the poll returns
		// null is drained in the same pass.
		for (;;) {
			RunnableTask task = pollPending();
			if (task == null)
				break;
			this.getConfig().getExecutor().getExecutorService().execute(task);
		}
	}

	private String getUserLocale() {
		return getConfig().getUserId();
	}

	private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle extras = intent.getExtras();
			// Broadcasts without extras are ignored.
			if (extras == null)
				return;

			getConfig().restoreState(extras);
		}
	};

	public void unregister() {
		try {
			LocalBroadcastManager.getInstance(AppUtils.getApplication()).unregisterReceiver(broadcastReceiver);
		} catch (Exception ex) {
			AppLog.logError(ex);
		}
	}
}
