/*
 * Loads one moment by id as a paged task, using either a given feed kind or NONE. The request is
 * taken from the base buildRequest once at construction. withType and withQuery write into that
 * request, and this class's buildRequest adds the id as the filter and 1 as the flags on each run.
 * When ignoreCache is false, loadCached answers from the moment cache if the id is found there.
 */
package com.zenvitor.moment.tasks;

import com.zenvitor.moment.FeedType;
import com.zenvitor.moment.contract.ResultCallback2;
import com.zenvitor.moment.data.address.MomentContext;
import com.zenvitor.moment.d.a.request.MomentRequest;
import com.zenvitor.moment.model.ActivityStats;
import com.zenvitor.moment.model.Moment;

import java.util.ArrayList;
import java.util.List;

public class MomentByIdTask extends PagedTask<Moment>{
	
	public MomentByIdTask(MomentContext momentContext, FeedType kind, String moment, ResultCallback2<Moment> callback) {
		super(momentContext, kind, callback);
		momentId = moment;
		initRequest();
	}	
	
	public MomentByIdTask(MomentContext momentContext, String moment, ResultCallback2<Moment> callback) {
		super(momentContext, FeedType.NONE, callback);
		momentId = moment;
		initRequest();
	}	
	
	protected void initRequest(){
		// Calls super.buildRequest explicitly to get the base request without the filter and flags
		// that this class's buildRequest adds later.
		request = super.buildRequest();		
	}
	
	protected MomentRequest request;
	protected final String momentId;
	/**
	 * Defaults to true, so the cache is bypassed unless withIgnoreCache(false) is called.
	 */
	private boolean ignoreCache = true;

	/** The type sent with the request. */
	public MomentByIdTask withType(int type) {
		request.setCount(type);
		return this;
	}

	/** The token sent as the request label. */
	public MomentByIdTask withQuery(String token) {
		request.setLabel(token);
		return this;
	}

	/**
	 * With false, a moment already in the moment cache is delivered without a request.
	 */
	public MomentByIdTask withIgnoreCache(boolean value) {
		ignoreCache = value;
		return this;
	}

	@Override
	List<Moment> loadCached() {
		if (ignoreCache)
			return null;
		// Searches every cached feed, not only the feed of this task's kind.
		Moment cached = getCache().getMomentCache().findInAll(momentId);
		if (cached == null)
			return null;
		List<Moment> list = new ArrayList<Moment>();
		list.add(cached);
		return list;
	}	
	
	@Override
	protected List<Moment> parseResponse(final ActivityStats stats){
		final List<Moment> list = parseJsonArray(stats.getItems(), createParser());
		// Parsed moments are sorted with the false flag and returned. Unlike MomentPageTask, this
		// method neither merges them into the cache nor dispatches them.
		sortPosts(list, false);
		setDescending(stats.hasHotItems());
		
		if(list.isEmpty()){
		}
		return list;
	}	

	@Override
	protected MomentRequest buildRequest() {
		request.setFilter(momentId);
		request.setFlags(1);
		return request;
	}
}
