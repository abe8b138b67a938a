/*
 * Turns feed, post, comment, history, user-search, report and place-lookup requests into
 * configured tasks on one shared context, and starts them. Feed requests first build a filter from
 * the role's int code and the feed type. A filter matching FeedFilter.Me goes to a question task
 * with a token; the rest go to feed or latest tasks. Place lookups go through an EQ-target
 * MomentCache that merges concurrent requests for one key. Social actions and read marks are not
 * tasks: they are sent as the codes 1000 to 1003 to the context's result callback.
 */
package com.zenvitor.moment;

import org.json.JSONArray;

import com.zenvitor.moment.contract.MomentFactory;
import com.zenvitor.moment.contract.MomentFilter;
import com.zenvitor.moment.contract.MomentKey;
import com.zenvitor.moment.contract.MomentRecord;
import com.zenvitor.moment.contract.PlaceInfo;
import com.zenvitor.moment.contract.Refreshable;
import com.zenvitor.moment.contract.ResultCallback2;
import com.zenvitor.moment.contract.info.MomentCollection;
import com.zenvitor.moment.data.address.Identity;
import com.zenvitor.moment.data.address.MomentContext;
import com.zenvitor.moment.data.address.PostDetails;
import com.zenvitor.moment.helpers.MomentTarget;
import com.zenvitor.moment.model.Audio;
import com.zenvitor.moment.model.Moment;
import com.zenvitor.moment.model.MomentContent;
import com.zenvitor.moment.model.MomentEntry;
import com.zenvitor.moment.model.MomentSection;
import com.zenvitor.moment.tasks.CommentListTask;
import com.zenvitor.moment.tasks.CommentsTask;
import com.zenvitor.moment.tasks.CommentsTask2;
import com.zenvitor.moment.tasks.DerivedMomentTask;
import com.zenvitor.moment.tasks.FeedTask;
import com.zenvitor.moment.tasks.FollowersTask;
import com.zenvitor.moment.tasks.GroupTask;
import com.zenvitor.moment.tasks.ItemFetchTask;
import com.zenvitor.moment.tasks.ItemTask;
import com.zenvitor.moment.tasks.LatestTask;
import com.zenvitor.moment.tasks.PostTask;
import com.zenvitor.moment.tasks.QuestionTask;
import com.zenvitor.moment.tasks.StatusTask;

import java.util.List;

public class MomentTasks {
	private MomentContext config;
	private MomentFactory dataSource;
	private MomentCache cache;

	MomentTasks(MomentContext config, MomentFactory source) {
		this.config = config;
		this.dataSource = source;
		// The EQ target makes this cache load through MomentListTask, separate from the MOMENT
		// cache the manager builds.
		this.cache = new MomentCache(config, MomentTarget.EQ);
	}

	private MomentContext getConfig() {
		return config;
	}

	public void fetchFeed(final MomentContent content, final ResultCallback2<Moment> listener, final UserRole role, final String query, final int index, final int length, final int offset,
						  final List<String> langSource, final List<String> tags) {
		// The publish is wrapped in a Refreshable so loadPosts decides when it runs. isLoggedIn is
		// therefore read when refresh runs, not when fetchFeed is called.
		Refreshable action = new Refreshable() {
			@Override
			public void refresh() {
				// query becomes the lng value. index, length and offset fill publishMoment's
				// pitch, tone and languageIndex slots, in that order.
				MomentTasks.this.publishMoment(content, listener, role, query, index, length, offset,
						langSource, tags, MomentTasks.this.getConfig().isLoggedIn());
			}
		};

		getConfig().loadPosts(action, listener);
	}

	public void fetchFeedPage(UserRole stateMode, FeedType fType, int offset, String search, ResultCallback2<Moment> listener) {
		MomentFilter query = buildQuery(stateMode.getValue(), fType);
		// A Me filter skips FeedTask and goes to a question task with the context's stored token.
		// The offset and search are passed through unchanged.
		if (isMeFilter(query)) {
			fetchWithQuery(query, stateMode, fType, offset, search, listener);
		} else {
			new FeedTask(this.getConfig(), fType, listener)
					.applyFilter(query)
					.setPageSize(offset)
					.setSearchText(search)
					.start();
		}
	}

	private MomentFilter buildQuery(int stateMode, FeedType fType) {
		return getConfig().buildItem(stateMode, fType);
	}

	public void fetchFeedAll(UserRole stateMode, FeedType fType, ResultCallback2<Moment> listener) {
		MomentFilter query = buildQuery(stateMode.getValue(), fType);
		// The Me case here uses a fixed page of 10 and an empty search.
		if (isMeFilter(query)) {
			// The Me filter here always uses a page of 10 and an empty search.
			fetchWithQuery(query, stateMode, fType, 10, "", listener);
		} else {
			new LatestTask(this.getConfig(), fType, listener)
					.applyFilter(query)
					.setFollowedOnly(true)
					.start();
		}
	}

	public void fetchFriends(UserRole stateMode, ResultCallback2<MomentCollection> listener, boolean ignoreCache) {
		// The codes 447, 16 and 32 are passed to ItemFetchTask as they are. Friends use 0 as the
		// fourth argument, and popular and comments use Integer.MAX_VALUE.
		new ItemFetchTask(this.getConfig(), 447, stateMode, 0, listener, ignoreCache).start();
	}

	public void fetchPopular(UserRole stateMode, ResultCallback2<MomentCollection> listener, boolean ignoreCache) {
		new ItemFetchTask(this.getConfig(), 16, stateMode, Integer.MAX_VALUE, listener, ignoreCache).start();
	}

	public void fetchComments(UserRole stateMode, ResultCallback2<MomentCollection> listener, boolean ignoreCache) {
		new ItemFetchTask(this.getConfig(), 32, stateMode, Integer.MAX_VALUE, listener, ignoreCache).start();
	}

	public void fetchPost(Moment summary, ResultCallback2<Moment> listener) {
		// A null role is passed, whereas publishMoment passes its stateMode.
		new PostTask(this.getConfig(), null, summary, listener).start();
	}

	public void publishMoment(MomentContent content, ResultCallback2<Moment> listener, UserRole stateMode, String content1,
							  int pitch, int tone, int languageIndex, List<String> langSource, List<String> tags, boolean loggedIn) {
		// buildRange receives pitch and tone as given and takes the flags from the content itself.
		Moment summary = dataSource.buildRange(this.getConfig(), content, pitch, tone, content.getFlags());
		summary.setLng(content1);
		summary.setTagList(tags);
		JSONArray tagList = new JSONArray(langSource);
		// An empty language list becomes ["all"], so the ask languages are never an empty array.
		if (tagList.length() == 0)
			tagList.put("all");
		summary.setAskLanguages(tagList);
		summary.setMode(stateMode.getValue());
		if (loggedIn)
			summary.addState(16);
		new PostTask(this.getConfig(), stateMode, summary, listener).start();
	}

	public void fetchHistory(String id, int page, long offset, String search, ResultCallback2<MomentSection> listener) {
		new CommentsTask(this.getConfig(), id, listener).setTimestamp(offset).setPageSize(page).setSearchText(search).start();
	}

	public void fetchUserHistory(String userId, String filter, ResultCallback2<MomentSection> listener) {
		// The same filter string is used as both the sort and the cursor, with a fixed limit of 1
		// and an offset of -1.
		new CommentsTask2(this.getConfig(), userId, listener).withSort(filter).withCursor(filter).withLimit(1).withOffset(-1).start();
	}

	public void fetchById(String id, ResultCallback2<Moment> listener) {
		new FollowersTask(this.getConfig(), listener).withKey(id).start();
	}

	public void fetchWithQuery(MomentFilter query, UserRole state, FeedType feed, int offset, String search, ResultCallback2<Moment> listener) {
		// Uses the context's stored token. fetchFeedQuery takes the same path with a token from
		// the caller.
		fetchWithSource(getConfig().getToken(), query, state, feed, offset, search, listener);
	}

	public void fetchFeedQuery(String jwt, UserRole stateMode, FeedType fType, int offset, String search, ResultCallback2<Moment> listener) {
		MomentFilter query = buildQuery(stateMode.getValue(), fType);
		fetchWithSource(jwt, query, stateMode, fType, offset, search, listener);
	}

	private void fetchWithSource(String jwt, MomentFilter query, UserRole stateMode, FeedType fType, int offset, String search, ResultCallback2<Moment> listener) {
		// Both Me-filter paths end here. The offset is again applied as the page size.
		new QuestionTask(this.getConfig(), stateMode, fType, jwt, listener)
				.setFilter(query)
				.setPageSize(offset)
				.setSearchText(search)
				.start();
	}

	public void sendFeedback(Audio audio, Identity identity, int state, String data, ResultCallback2<MomentSection> listener) {
		Moment summary = dataSource.buildSummary(this.getConfig(), audio, identity, data);
		// The mode is set after buildSummary, so it overrides any mode the factory set.
		summary.setMode(state);
		new CommentListTask(this.getConfig(), summary, listener).start();
	}

	public void loadEntry(int priority, MomentRecord record, ResultCallback2<MomentKey> listener) {
		loadEntryInternal(priority, 0, record, listener);
	}

	public void loadEntryAlt(int priority, MomentRecord record, ResultCallback2<MomentKey> listener) {
		loadEntryInternal(priority, 1, record, listener);
	}

	/**
	 * buildRecord gets mode 0 from loadEntry and mode 1 from loadEntryAlt. The priority is stored
	 * on the record before that call, so buildRecord reads it.
	 */
	private void loadEntryInternal(int priority, int mode, MomentRecord record, ResultCallback2<MomentKey> listener) {
		record.setPriority(priority);
		new GroupTask(this.getConfig(), dataSource.buildRecord(priority, record, mode), record, listener).start();
	}

	public void loadCached(String key, ResultCallback2<PlaceInfo> listener) {
		// Uses a fresh cached entry if there is one. Passing ignoreCache true to loadCachedOrFetch
		// drops that entry first.
		loadCachedOrFetch(key, listener, false);
	}

	public void loadCachedOrFetch(String key, ResultCallback2<PlaceInfo> listener, boolean ignoreCache) {
		cache.fetch(key, listener, ignoreCache);
	}

	public void searchUsers(int offset, int state, String search, boolean filtering, ResultCallback2<MomentEntry> listener) {
		HistoryType type;
		// STUDENT (0) searches LEARN_EQ and TEACHER (1) searches TEACH_EQ. Any other int,
		// including BOTH's 2 and NONE's -1, searches BOTH.
		if (state == UserRole.STUDENT.getValue())
			type = HistoryType.LEARN_EQ;
		else if (state == UserRole.TEACHER.getValue())
			type = HistoryType.TEACH_EQ;
		else
			type = HistoryType.BOTH;
		new ItemTask(this.getConfig(), state, listener, type)
				.withLastDate(search)
				.withOffset(offset)
				.withIgnoreCache(filtering)
				.start();
	}

	public void sendFeedItem(Moment item, FeedType fType, ResultCallback2<Moment> listener) {
		// A null item is ignored, and the listener is never called.
		if (item == null)
			return ;
		// State 2 is added to the caller's own item before the task starts.
		item.addState(2);
		new StatusTask(this.getConfig(), fType, listener).setMoment(item).start();
	}

	private boolean isMeFilter(MomentFilter filter) {
		return filter.matches(FeedFilter.Me);
	}

	public void submitReport(String id, String summary, int state, String ext, int total, int length, String json) {
		// Offset and status come from the context's current post details, not from the arguments.
		// length goes to setCount and json to setText.
		PostDetails details = config.getDetails();
		int offset = details.getOffset();
		int status = details.getStatus();
		new DerivedMomentTask(this.getConfig(), null).setMomentId(id).setAuthorId(summary).setReportType(state).setNote(ext).setOffset(offset).setStatus(status).setTotal(total).setCount(length).setText(json).start();
	}

	public void sendSocialAction(String type, String id) {
		// Action uses code 1002 and undo uses 1003. The type argument goes first and the id last.
		getConfig().getResultCallback().onResultCode(type, 1002, id);
	}

	public void sendSocialUndo(String type, String id) {
		getConfig().getResultCallback().onResultCode(type, 1003, id);
	}

	/** Marks a question read up to the stamp: action 1002, the code ChatNotifier counts questions by. */
	public void updateQuestionTime(String momentId, String stamp) {
		// momentId fills the type slot and stamp fills the id slot of the callback.
		sendSocialAction(momentId, stamp);
	}

	/** Marks an exercise read up to the stamp: action 1003, the exercise replies' code. */
	public void updateExerciseTime(String momentId, String stamp) {
		sendSocialUndo(momentId, stamp);
	}

	public void sendAllActions(String action) {
		// Sends all four codes with one action, in the order 1000, 1002, 1001, 1003.
		getConfig().getResultCallback().onError(1000, action);
		getConfig().getResultCallback().onError(1002, action);
		getConfig().getResultCallback().onError(1001, action);
		getConfig().getResultCallback().onError(1003, action);
	}

	public void sendRoleActions(UserRole mode, String action) {
		// STUDENT gets 1000 and 1002, and TEACHER gets 1001 and 1003. BOTH and NONE send nothing.
		if (mode == UserRole.STUDENT) {
			getConfig().getResultCallback().onError(1000, action);
			getConfig().getResultCallback().onError(1002, action);
		} else if (mode == UserRole.TEACHER) {
			getConfig().getResultCallback().onError(1001, action);
			getConfig().getResultCallback().onError(1003, action);
		}
	}

	public void unsupported(Moment item, FeedType fType, ResultCallback2<Moment> listener) {
		try {
			throw new Exception("NOT IMPLEMENTED");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
