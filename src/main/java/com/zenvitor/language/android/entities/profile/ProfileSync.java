/*
 * Fetches the account's data from the server and passes the outcome to weakly held listeners.
 * refresh sends the request on a background pool. When the response arrives, a success code makes
 * applyResponse turn the returned profile into a session, and then a NotifyTask is posted to the
 * session's main handler. That task calls this object's notifyChanged, which forwards the key and
 * the error code to every listener still alive and drops the dead ones. Listeners can be added and
 * removed only from the main thread.
 */
package com.zenvitor.language.android.entities.profile;

import android.os.Looper;

import com.zenvitor.language.android.core.Task;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.rest.request.SetNicknameRequest;
import com.zenvitor.language.android.rest.response.AccountInfoResponse;
import com.zenvitor.language.android.servers.BackgroundExecutors;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProfileSync extends ProfileListener {
	public ProfileSync(ProfileSession app) {
		this.app = app;
		userId = app.getCurrentProfile().getUserId();
	}

	private ProfileSession app;

	private String userId;

	public String getUserId() {
		return userId;
	}

	private int version = 1;
	/**
	 * Entries are keyed by getUuid, so adding the same listener twice keeps a single entry. The
	 * weak references let a listener be garbage-collected without being removed first.
	 */
	private final Map<String, WeakReference<ProfileListener>> listeners = new HashMap<String, WeakReference<ProfileListener>>();

	/**
	 * Calls from any other thread are ignored without error, here and in removeListener.
	 */
	public void addListener(ProfileListener listener) {
		if (isMainThread())
			listeners.put(listener.getUuid(), new WeakReference<ProfileListener>(listener));
	}

	public void removeListener(ProfileListener listener) {
		if (isMainThread())
			listeners.remove(listener.getUuid());
	}

	/**
	 * Passes this object as the listener, so the result arrives in notifyChanged below and from
	 * there reaches the registered listeners.
	 */
	public void refresh(final String userId) {
		executeRequest(userId, this);
	}

	private void executeRequest(final String userId, final ProfileListener listener) {
		new VerifyPhoneTask() {
			@Override
			protected void onPostExecute(AccountInfoResponse.AccountData result) {
				handleResponse(result);
			}

			protected void handleResponse(AccountInfoResponse.AccountData account) {
				super.onPostExecute(account);
				// A failed request (null) notifies nobody.
				if (account == null)
					return;
				try {
					// On a success code the profile is applied and then listeners receive the
					// code. On any other code they receive it without anything being applied.
					if (ProfileErrors.isSuccess(account.errorCode))
						applyResponse(account);
					postNotification(userId, account.errorCode, version, listener);
				} catch (Exception e) {
					// If applying throws, the error is logged and listeners are notified only for
					// a non-success code, keyed by this object's own user id.
					AppLogger.logThrowable(e);
					if (!ProfileErrors.isSuccess(account.errorCode))
						postNotification(getUserId(), account.errorCode, version, listener);
				}
			}
		}.executeOnExecutor(BackgroundExecutors.pool, new SetNicknameRequest(getContext().getRequestContext(), userId));
	}

	/**
	 * Threads with no Looper get null from myLooper, so they count as not main.
	 */
	private boolean isMainThread() {
		return Looper.getMainLooper() == Looper.myLooper();
	}

	private static class NotifyTask extends Task<Void> {
		NotifyTask(ProfileSession app, String key, int version, ProfileListener listener) {
			super(app);
			this.listener = listener;
			this.key = key;
			this.version = version;
		}

		private final String key;
		private final int version;
		private final ProfileListener listener;

		@Override
		public void onValue(Void value) {
			listener.notifyChanged(key, version);
		}
	}

	private void postNotification(String key,int errorCode, int version, ProfileListener listener) {
		ProfileSession app = getContext();
		// The error code goes into NotifyTask's version slot, so listeners receive it as the
		// second argument of notifyChanged. The task runs on the session's main-thread scheduler;
		// the version counter is not passed on.
		app.getMainHandler().postTask(new NotifyTask(app, key, errorCode, listener));
	}

	private ProfileSession getContext() {
		return app;
	}

	private boolean applyResponse(AccountInfoResponse.AccountData response) {
		String userId = response.userId;
		ProfileInfo profile = response.userProfile != null ? UserProfile.fromJson(response.userProfile) : null;
		// Only a profile for the session's current user, as given by app.getUserId(), is applied.
		// For example, a response carrying a different user id returns false and changes nothing.
		if (userId == null || profile == null || !app.getUserId().equals(userId))
			return false;
		return SessionManager.matchProfile(SessionManager.createSession(profile)) != null;
	}

	@Override
	public void notifyChanged(String key, int errorCode) {
		List<String> trash = null;
		for (Map.Entry<String, WeakReference<ProfileListener>> entry : listeners.entrySet()) {
			ProfileListener listener = entry.getValue().get();
			if (listener != null) {
				listener.notifyChanged(key, errorCode);
				continue;
			}
			if (trash == null)
				trash = new ArrayList<>();
			trash.add(entry.getKey());
		}
		// Dead entries are removed after the loop, because removing them while iterating entrySet
		// would throw ConcurrentModificationException.
		if (trash != null) {
			for (String t : trash)
				listeners.remove(t);
		}
	}
}
