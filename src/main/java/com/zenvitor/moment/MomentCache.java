/*
 * Caches place info by key and merges concurrent requests for the same key. The first fetch for a
 * key starts a server task. Later fetches for that key only join its waiter list until the result
 * arrives through listener. Each loaded entry is stored with the current time, and every waiter
 * for its key is called once and dropped. Entries whose stamp falls outside the last ttl
 * milliseconds are evicted after each load and on lookup.
 */
package com.zenvitor.moment;

import android.util.Pair;

import com.zenvitor.moment.contract.PlaceInfo;
import com.zenvitor.moment.contract.ResultCallback2;
import com.zenvitor.moment.data.TaskBase;
import com.zenvitor.moment.data.address.MomentContext;
import com.zenvitor.moment.helpers.MomentTarget;
import com.zenvitor.moment.tasks.MomentListTask;
import com.zenvitor.moment.tasks.MomentMapTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class MomentCache extends TaskBase {
	/**
	 * Key to the callbacks waiting for that key's server result. A key is present only while a
	 * request for it is outstanding.
	 */
	private final Map<String, List<ResultCallback2<PlaceInfo>>> waiters;
	/**
	 * Key to the pair (load time in milliseconds, item).
	 */
	private final Map<String, Pair<Long, PlaceInfo>> entries;
	private final MomentTarget type;
	private final ResultCallback2<PlaceInfo> listener = new ResultCallback2<PlaceInfo>() {
		@Override
		public void onResultMap(Map<String, PlaceInfo> args) {
			super.onResultMap(args);
			MomentCache.this.onLoaded(args);
		}
	};
	/**
	 * Static, so every cache instance shares one value. Each new instance overwrites it with its
	 * config's getTime.
	 */
	private static long ttl;

	MomentCache(MomentContext config, MomentTarget type) {
		super(config);
		this.type = type;
		ttl = this.getContext().getTime();
		this.waiters = new HashMap<String, List<ResultCallback2<PlaceInfo>>>();
		this.entries = new HashMap<String, Pair<Long, PlaceInfo>>();
	}

	private void onLoaded(Map<String, PlaceInfo> map) {
		// A null or empty result still runs eviction. Waiters for keys that are missing from the
		// result stay queued.
		if (map != null && !map.isEmpty()) {
			long now = System.currentTimeMillis();
			for (Map.Entry<String, PlaceInfo> item : map.entrySet()) {
				this.entries.put(item.getKey(), new Pair<Long, PlaceInfo>(now, item.getValue()));
				// The entry is stored before waiters are called, so a waiter that fetches the same
				// key again gets the cached item.
				notifyWaiters(item);
			}
		}
		evictExpired();
	}

	private void notifyWaiters(Map.Entry<String, PlaceInfo> entry) {
		List<ResultCallback2<PlaceInfo>> waits = this.waiters.get(entry.getKey());
		if (waits == null || waits.isEmpty())
			return ;
		Map<String, PlaceInfo> collection = new HashMap<>();
		collection.put(entry.getKey(), entry.getValue());

		// The loop walks from the end, so remove(index) leaves the lower indices valid. Callbacks
		// therefore run in reverse order of registration.
		for (int index = waits.size() - 1; index >= 0; index--) {
			ResultCallback2<PlaceInfo> callback = waits.get(index);
			if (callback != null)
				callback.onResultMap(collection);
			// A null callback is skipped but still removed.
			waits.remove(index);
		}
		this.waiters.remove(entry.getKey());
	}

	private void evictExpired() {
		long now = System.currentTimeMillis();
		long minLeft = now - ttl;
		List<Pair<Long, PlaceInfo>> list = new ArrayList<>(this.entries.values());
		for (Pair<Long, PlaceInfo> it : list) {
			// An entry is kept only while its stamp lies in [now - ttl, now]. For example, with
			// ttl 60000 and now 100000, stamps 40000 through 100000 stay. A stamp later than now
			// is evicted.
			if (now >= it.first && it.first >= minLeft)
				continue;
			// The removal uses the item's getName, not the map key, so it hits the entry only when
			// the two are equal.
			this.entries.remove(it.second.getName());
		}
	}

	/**
	 * Answers at once from a fresh entry. Otherwise it queues the listener and asks the server
	 * only if no request for this key is already pending.
	 */
	void fetch(String key, ResultCallback2<PlaceInfo> listener, boolean ignoreCache) {
		// A null listener returns without touching the cache or starting a request.
		if (listener == null)
			return ;
		if (ignoreCache){
			// Dropping the entry forces a miss. If a request for the key is already pending, this
			// listener still only joins it, and no new request starts.
			this.entries.remove(key);
		}

		Pair<Long, PlaceInfo> entry = this.entries.get(key);
		if (entry != null) {
			long now = System.currentTimeMillis();
			long minLeft = now - ttl;
			// Same freshness window as evictExpired. A stale entry is removed and falls through to
			// a server request.
			if (now >= entry.first && entry.first >= minLeft) {
				Map<String, PlaceInfo> collection = new HashMap<>();
				collection.put(entry.second.getName(), entry.second);
				listener.onResultMap(collection);
				return;
			} else {
				this.entries.remove(entry.second.getName());
			}
		}
		// pending means the key already had a waiter list, so a request is in flight.
		boolean pending = true;

		List<ResultCallback2<PlaceInfo>> records = this.waiters.get(key);
		if (records == null) {
			pending = false;
			records = new ArrayList<>();
			this.waiters.put(key, records);
		}
		// A listener already waiting on this key is not added twice, so it is called once per
		// result.
		if (!records.contains(listener))
			records.add(listener);
		if (!pending) {
			requestFromServer(key);
		}
	}

	private void requestFromServer(String key) {
		// Only MOMENT and EQ start a task. For any other type no request is made, and the waiters
		// stay queued.
		if (this.type == MomentTarget.MOMENT)
			new MomentMapTask(this.getContext(), listener).withKey(key).start();
		if (this.type == MomentTarget.EQ)
			new MomentListTask(this.getContext(), listener).withKey(key).start();
	}
}
