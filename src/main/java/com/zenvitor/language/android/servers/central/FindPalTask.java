/*
 * Searches for other users on a background thread and hands the resulting page to a
 * FragmentFindPal. doInBackground builds a ChannelRequest from the session's auth, the profile's
 * computed score, gender and age, plus the caller's filter and query. It runs the request
 * synchronously and turns a successful reply into a FindPalResult of ProfileItem2 entries. Each
 * returned profile is also written into the profile cache. Back on the main thread, the result
 * reaches the fragment only if the fragment still exists and is attached.
 */
package com.zenvitor.language.android.servers.central;

import android.os.AsyncTask;

import com.zenvitor.language.android.data_access_layer.tables.UserProfileCache;
import com.zenvitor.language.android.entities.profile.HasCounter;
import com.zenvitor.language.android.entities.profile.ProfileDetails;
import com.zenvitor.language.android.entities.profile.ProfileHelper;
import com.zenvitor.language.android.entities.profile.ProfileInfo;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.UserSearchFilter;
import com.zenvitor.language.android.chatitem.ProfileItem2;
import com.zenvitor.language.android.moments.items.ComparableItem;
import com.zenvitor.language.android.rest.request.ChannelRequest;
import com.zenvitor.language.android.rest.response.FindUsersResponse;
import com.zenvitor.language.android.ui.fragments.FragmentFindPal;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FindPalTask extends AsyncTask<FindPalTask.FindPalRequest, Void, FindPalTask.FindPalResult> {

	private final ProfileSession profile;
	/**
	 * Held weakly, so a pending search does not keep a closed fragment alive.
	 */
	private final WeakReference<FragmentFindPal> fragmentRef;

	public FindPalTask(FragmentFindPal fragment, ProfileSession profileSession) {
		this.profile = profileSession;
		fragmentRef = new WeakReference<FragmentFindPal>(fragment);
	}

	public ProfileSession getProfile() {
		return profile;
	}

	@Override
	protected FindPalResult doInBackground(FindPalRequest... findPalRequests) {
		return loadProfile(findPalRequests);
	}

	protected FindPalResult loadProfile(FindPalRequest... findPalRequests) {
		try {
			// Only the first request is read; any extra ones are ignored.
			FindPalRequest params = findPalRequests[0];
			ProfileInfo profileInfo = profile.getInfo();
			// The profile info must also implement HasCounter. A ClassCastException here, like any
			// other failure in this block, ends in the catch below.
			ChannelRequest request = new ChannelRequest(profile.getAuth(),
					ProfileHelper.computeScore((HasCounter) profileInfo),
					String.valueOf(profileInfo.getGender()),
					profileInfo.getAge(),
					params.getFilter(),
					params.getQuery(), false);
			FindUsersResponse result = (FindUsersResponse) request.execute();
			// A null reply, a failed call or a non-ok error code each give an empty result with
			// hasMore false and status 0. isOnline reads status 0 as false.
			return result != null && result.isSuccessful() && result.getError().isOk() ? buildResult(result, params.getFilter()) : new FindPalResult(false, 0);
		}
		catch (Exception ex) {
			AppLogger.logThrowable(ex);
		}
		return new FindPalResult(false, 0);
	}

	private FindPalResult buildResult(FindUsersResponse response, UserSearchFilter filter) {
		String cursor = "";
		boolean hasMore = false;
		List<ProfileDetails> users = response.getUsers();
		List<ComparableItem> items = new ArrayList<ComparableItem>();
		FindPalResult result = new FindPalResult(response.getMeta().getStatus());
		// With no users, the result keeps an empty cursor, an empty list and hasMore false, while
		// its status still comes from the reply's meta.
		if (users != null && users.size() > 0) {
			cursor = response.getMeta().getCursor();
			hasMore = response.getMeta().hasMore();
			items = new ArrayList<ComparableItem>(users.size());
			UserProfileCache cache = getProfile().getDataAccess().getProfileCache();
			for (ProfileDetails user : users) {
				cache.cacheProfile(user);
				items.add(new ProfileItem2(profile, user));
			}
		}
		result.cursor = cursor;
		result.moments = items;
		result.hasMore = hasMore;
		return result;
	}

	@Override
	protected void onPostExecute(FindPalResult result) {
		deliverResult(result);
	}

	protected void deliverResult(FindPalResult result) {
		super.onPostExecute(result);
		FragmentFindPal fragment = fragmentRef.get();
		// isAdded and isDetached keep the result from reaching a fragment that is no longer part
		// of its activity.
		if (fragment != null && fragment.isAdded() && !fragment.isDetached()) {
			fragment.onSearchResult(result);
		}
	}

	public static class FindPalRequest {
		private String query;
		private int offset;
		private int limit;
		private final UserSearchFilter filter;

		public FindPalRequest(String query, UserSearchFilter filter, int offset, int limit) {
			this.query = query;
			this.offset = offset;
			this.limit = limit;
			this.filter = filter;
			this.filter.setTake(offset);
			this.filter.setSkip(limit);
		}

		public String getQuery() {
			return query;
		}

		public UserSearchFilter getFilter() {
			return filter;
		}
	}

	/**
	 * The single-argument constructor leaves cursor and moments null, and buildResult fills them
	 * right after creating it.
	 */
	public static class FindPalResult {
		private String cursor;
		private List<ComparableItem> moments;
		private boolean hasMore;
		private final int status;

		public FindPalResult(int status) {
			this.status = status;
		}

		public FindPalResult(boolean hasMore, int status) {
			this.cursor = "";
			this.moments = new ArrayList<ComparableItem>();
			this.status = status;
			this.hasMore = hasMore;
		}

		public boolean hasMore() {
			return hasMore;
		}

		public String getCursor() {
			return cursor;
		}

		public List<ComparableItem> getMoments() {
			return moments;
		}

		/**
		 * Status 1 means online; both failure paths use 0.
		 */
		public boolean isOnline() {
			return status == 1;
		}
	}
}
