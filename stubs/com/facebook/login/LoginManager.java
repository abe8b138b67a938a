// Stand-in for com.facebook.login.LoginManager of the Facebook SDK. There is no Facebook app or
// server here: logInWithReadPermissions(activity, permissions) answers on the main thread with a
// cancelled login, or with the result a test set through setNextResult. logOut() logs out.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
	private static final LoginManager instance = new LoginManager();
	private FacebookCallback<LoginResult> callback;
	private LoginResult nextResult;
	private LoginResult loggedIn;

	public static LoginManager getInstance() {
		return instance;
	}

	/** For tests: the next login succeeds with this result (null: it is cancelled). */
	public synchronized void setNextResult(LoginResult result) {
		nextResult = result;
	}

	public synchronized void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		this.callback = callback;
	}

	public synchronized void logOut() {
		loggedIn = null;
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		final FacebookCallback<LoginResult> target;
		final LoginResult result;
		synchronized (this) {
			target = callback;
			result = nextResult;
			nextResult = null;
			loggedIn = result;
		}
		if (target == null)
			return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (result != null)
					target.onSuccess(result);
				else
					target.onCancel();
			}
		});
	}
}
