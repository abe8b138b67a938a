/*
 * Applies new item lists to the adapter one at a time. Each list is queued, diffed against the
 * current items on a background pool, and the result is applied and dispatched on the handler's
 * thread. The deque's head is the list in flight, and each finished diff starts the next one.
 * NotifyingDiffCallback passes getMinPosition to an optional listener once a diff has been
 * dispatched.
 */
package com.zenvitor.language.android.adapters;

import android.os.Handler;
import android.support.v7.util.DiffUtil;
import android.support.v7.util.ListUpdateCallback;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.zenvitor.language.android.controllers.ItemView;
import com.zenvitor.language.android.controllers.ViewTypeFactory;
import com.zenvitor.language.android.servers.BackgroundExecutors;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

public class AsyncDiffAdapter<TView extends ItemView<TModel>, TViewFactory extends ViewTypeFactory, TModel extends StableItem>
	extends BaseListAdapter<TView, TViewFactory, TModel> {

	/**
	 * Non-empty means a diff is running. The head is that diff's list, and any later entries are
	 * waiting.
	 */
	private final ArrayDeque<List<TModel>> pendingUpdates = new ArrayDeque<>();
	private final Handler handler;


	AsyncDiffAdapter(Handler handler, TViewFactory viewFactory, int countLimit){
		super(viewFactory, countLimit);
		this.handler = handler;
	}

	protected static class NotifyingDiffCallback extends MinPositionCallback implements DiffUpdateCallback {

		private final PositionListener listener;

		public NotifyingDiffCallback(RecyclerView.Adapter adapter, boolean oldFirst, PositionListener listener){
			super(adapter, oldFirst);
			this.listener = listener;
		}

		@Override
		public void onDiffDispatched() {
			if (listener!=null){
				listener.onPosition(getMinPosition());
			}
		}
	}

	public interface DiffUpdateCallback extends ListUpdateCallback {
		void onDiffDispatched();
	}

	public interface PositionListener {
		void onPosition(int position);
	}

	public Handler getHandler(){
		return handler;
	}

	public void enqueueUpdate(final List<TModel> items, final DiffUpdateCallback updateCallback, final boolean detectMoves){
		pendingUpdates.add(items);
		// A diff starts here only when nothing else is queued. Otherwise processNext starts the
		// waiting list after the current diff is applied.
		if(pendingUpdates.size() == 1){
			dispatchDiff(items, updateCallback, detectMoves);
		}
	}

	private void dispatchDiff(final List<TModel> items, final DiffUpdateCallback updateCallback, final boolean detectMoves){
		// The current items are read on the calling thread and copied inside the background task
		// before diffing.
		final List<TModel> oldItems = getItems();
		BackgroundExecutors.pool.submit(
				new java.lang.Runnable() {
					@Override
					public void run() {
						final DiffUtil.DiffResult result = DiffUtil.calculateDiff(
								createDiffCallback(new ArrayList<>(oldItems), items), detectMoves);
						handler.postDelayed(new java.lang.Runnable() {
							@Override
							public void run() {
								setItemsSilently(items);
								// With no callback, the diff notifies this adapter directly.
								if (updateCallback ==null){
									result.dispatchUpdatesTo(AsyncDiffAdapter.this);
								} else {
									result.dispatchUpdatesTo(updateCallback);
									updateCallback.onDiffDispatched();
								}
								processNext(updateCallback, detectMoves);
							}
						}, 1);
					}
				});
	}

	private void processNext(final DiffUpdateCallback updateCallback, final boolean detectMoves){
		pendingUpdates.remove();
		if (!pendingUpdates.isEmpty()) {
			// Skip up-to most recent change.
			if (pendingUpdates.size() > 1) {
				// Only the newest waiting list is kept. For example, if B and C wait after A is
				// applied, B is dropped and C is diffed against the items set from A.
				List<TModel> latest = pendingUpdates.peekLast();
				pendingUpdates.clear();
				pendingUpdates.add(latest);
			}
			dispatchDiff(pendingUpdates.peek(), updateCallback, detectMoves);
		}
	}

	@Override
	protected TView createView(ViewGroup parent) {
		return null;
	}
}
