/*
 * Fetches one moment by key. It checks the moment cache first and otherwise sends an edit-task
 * request, parsing the response items into Moment objects. withKey must be called before the task
 * runs, because it sets both the cache lookup key and the one-element feed item array sent in the
 * request. Delivery passes the parsed list to the callback with the more flag set to false.
 */
package com.zenvitor.moment.tasks;

import com.zenvitor.android.common.json.JsonUtils;
import com.zenvitor.android.common.json.JsonWrapper.ListFactory;
import com.zenvitor.moment.contract.ResultCallback2;
import com.zenvitor.moment.data.address.FeedEntity;
import com.zenvitor.moment.data.address.MomentContext;
import com.zenvitor.moment.d.a.request.MomentRequest;
import com.zenvitor.moment.helpers.MomentTarget;
import com.zenvitor.moment.model.ActivityStats;
import com.zenvitor.moment.model.Moment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CachedMomentTask extends ListenerTask<Moment>{
	
	public CachedMomentTask(MomentContext momentContext, ResultCallback2<Moment> callback) {
		super(momentContext, callback);
		// The request has to exist before withKey runs, since withKey writes the feed items into
		// it.
		initRequest();
	}
	
	protected void initRequest(){
		request = getContext().getTaskFactory().createEditTask(MomentTarget.MOMENT);
	}
	
	protected FeedEntity request;
	private String cacheKey;

	@Override
	protected List<Moment> parseResponse(ActivityStats stats){
		return parseJsonArray(stats.getItems(), createParser());
	}
	
	@Override
	List<Moment> loadCached(){
		// Searches every cached feed. A hit is wrapped in a one-item list, and a miss returns null
		// rather than an empty list.
		final Moment moment = getCache().getMomentCache().findInAll(cacheKey);
		List<Moment> list = null;
		if(moment != null){
			list = new ArrayList<Moment>();
			list.add(moment);
		}
		return list;
	}

	@Override
	protected MomentRequest buildRequest() {
		// Returns the same request object on each call; its feed items are whatever withKey last
		// set.
		return request;
	}
	
	@Override
	void deliverResults(ResultCallback2<Moment> callback, List<Moment> list) {
		callback.onResults(list, false);
	}		

	protected ListFactory<Moment> createParser(){
		return new ListFactory<Moment>() {
			@Override
			public Moment build(String key, JSONObject json) {
				return parseItem(key, json);
			}	
			@Override
			public List<Moment> create() {
				return new ArrayList<Moment>();
			}

			public Moment parseItem(String key, JSONObject json) {
				// Every item becomes a Moment built from its JSON, and the key argument is not
				// used.
				return new Moment(json);
			}
		};
	}
	
	/* Setters / Getters */
	public CachedMomentTask withKey(String feedKey){
		cacheKey = feedKey;
		request.setFeedItems(JsonUtils.singletonArray(feedKey));
		return this;
	}
	/* Setters / Getters */	
}
