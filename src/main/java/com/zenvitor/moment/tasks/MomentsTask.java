/*
 * Loads history entries of one HistoryType through a vote-task request, with the type cache as a
 * first source. buildRequest clears the request and then writes the stored limit and offset, the
 * target's value as difficulty, the date text of the first cached entry as target id, and lastDate
 * as label. loadCached returns the cached entries for the target unless ignoreCache is set or
 * lastDate rules them out. parseResponse sets hasMore from the response and passes the display
 * names and tags of the parsed entries to the settings. deliverResults hands hasMore to the
 * callback.
 */
package com.zenvitor.moment.tasks;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.json.JsonWrapper.ListFactory;
import com.zenvitor.android.common.logging.AppLog;
import com.zenvitor.moment.HistoryType;
import com.zenvitor.moment.contract.Keyed;
import com.zenvitor.moment.contract.ResultCallback2;
import com.zenvitor.moment.data.address.ExerciseEntity;
import com.zenvitor.moment.data.address.MomentContext;
import com.zenvitor.moment.d.a.request.MomentRequest;
import com.zenvitor.moment.helpers.MomentTarget;
import com.zenvitor.moment.model.ActivityStats;
import com.zenvitor.moment.model.MomentEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class MomentsTask extends ListenerTask<MomentEntry>{
	private final HistoryType target;

	public MomentsTask(MomentContext momentContext, ResultCallback2<MomentEntry> callback, HistoryType target) {
		super(momentContext, callback);

		this.target = target;
		initRequest();
	}
	
	protected void initRequest(){
		request = getContext().getTaskFactory().createVoteTask(MomentTarget.MOMENT);
	}
	
	protected ExerciseEntity request;
	private boolean hasMore;
	private String lastDate;
	private boolean ignoreCache;
	/**
	 * Boxed so that null means not set, in which case buildRequest leaves the value off the
	 * request after clearing it. The same applies to offset.
	 */
	private Integer limit;
	private Integer offset;

	@Override
	void deliverResults(ResultCallback2<MomentEntry> callback, List<MomentEntry> list) {
		callback.onResults(list, getHasMore());
	}

	@Override
	protected MomentRequest buildRequest() {	
		// Clearing erases what withLimit and withOffset wrote directly into the request. That is
		// why both values are also kept in fields and written again here.
		request.clearParams();
		if(limit != null)
			request.setLimit(limit);
		if(offset != null)
			request.setOffset(offset);
		request.setDifficulty(getTarget().getValue());
		final MomentEntry newest = getCache().getTypeCache().getFirst(getTarget());
		// The target id is set only when the type cache holds an entry for this target; otherwise
		// it stays cleared.
		if(newest != null)
			request.setTargetId(newest.getLastDateText());
		// Applied even when lastDate is null.
		request.setLabel(lastDate);
		return request;
	}

    protected HistoryType getTarget(){
		return target;
	}

	@Override
	List<MomentEntry> loadCached(){
		List<MomentEntry> list = null;
		try {
			final List<MomentEntry> cached = getCache().getTypeCache().getAll(getTarget());
			// With ignoreCache set, or with an empty or missing cache, the method returns null and
			// leaves hasMore unchanged.
			if(cached != null && !cached.isEmpty() && !ignoreCache){
                String lastDate = getLastDate();
                boolean isEmptyLastDate = StringUtils.isEmpty(lastDate);
                // the cache is used only when no date is set or its last entry is older than it
                if(isEmptyLastDate || cached.get(cached.size()-1).getLastDateText().compareTo(lastDate) < 0){
					list = cached;
				}
				// Becomes true when the cache is used and false when lastDate rules it out.
				setHasMore(list != null);
			}
		} catch (Exception e) {
			// Exceptions are logged and not rethrown; the list as assigned up to that point is
			// returned.
			AppLog.logError(e);
		}
		return list;
	}

	@Override
	protected List<MomentEntry> parseResponse(ActivityStats stats){
		final List<MomentEntry> list = parseJsonArray(stats.getItems(), createParser());
		if(list != null) {
            // A null parse result skips both steps, so hasMore keeps its previous value.
            setHasMore(stats.hasHotItems());
			persistNames(list);
        }
		return list;
	}
	
	protected ListFactory<MomentEntry> createParser(){
		return new ListFactory<MomentEntry>() {
			@Override
			public MomentEntry build(String key, JSONObject json) {
				return parseItem(key, json);
			}	
			@Override
			public List<MomentEntry> create() {
				return new ArrayList<MomentEntry>();
			}

			public MomentEntry parseItem(String key, JSONObject json) {
				return new MomentEntry(json);
			}
		};
	}		

	/* Setters / Getters */
	public MomentsTask withLastDate(String momentLastDate){
		lastDate = momentLastDate;		
		return this;
	}

	public MomentsTask withLimit(int limit){
		this.limit = limit;
		request.setLimit(limit);
		return this;
	}

	public MomentsTask withOffset(int offset){
		this.offset = offset;
		request.setOffset(offset);
		return this;
	}

	public boolean getHasMore() {
		return hasMore;
	}

	protected void setHasMore(boolean value) {
		hasMore = value;
	}

	String getLastDate(){
		return lastDate;
	}
	/* Setters / Getters */
	
	private void persistNames(Collection<MomentEntry> list) {
		// An empty list, or entries with no usable names, leaves the stored selection untouched
		// because setSelected is never called.
		if(!list.isEmpty()){
			Collection<String> nameList = collectIds(list);
			if(nameList.size() > 0)
				getSettings().setSelected(nameList);
		}
	}

	@Override
	<V extends Keyed> Collection<String> collectIds( final Collection<V> deviceInfoList){
		// The set drops duplicates and empty strings. Example: an entry with display name "x" and
		// tags "x", "y" and "" contributes only x and y.
		final Set<String> names = new HashSet<String>();		
		
		for (final V item : deviceInfoList) {
			final String displayName = item.getDisplayName();
			if(!StringUtils.isEmpty(displayName))
				names.add(displayName);
			
			Collection<String> tags = item.getTags();
			if(tags != null)
				for (final String tag : tags)
					if(!StringUtils.isEmpty(tag))
						names.add(tag);						
		}
		
		return names;
	}	
	
	public MomentsTask withIgnoreCache(boolean value){
		// Defaults to false, so loadCached consults the type cache unless this is set.
		ignoreCache = value;		
		return this;
	}
}
