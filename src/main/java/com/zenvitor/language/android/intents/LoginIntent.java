/*
 * Exposes the login activity's extras through the AccountInfo interface, each getter reading a
 * fixed key: getId reads "What", getDisplayName "Title", getLevel "ErrorResponse", getEmail
 * "token", getAvatarUrl "userId" and isLinked "prevHouseKeeping". transferLoginExtras copies those
 * values from another intent, and reset clears part of them so they are not handled twice.
 */
package com.zenvitor.language.android.intents;

import android.content.Context;
import android.content.Intent;

import com.zenvitor.android.common.intents.IntentLauncher;
import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.language.android.help_classes.login.AccountInfo;
import com.zenvitor.language.android.ui.grp_login.ActivityLogin;

public class LoginIntent extends IntentLauncher implements AccountInfo {

	public LoginIntent(Context context) {
		super(context);
	}

	public LoginIntent(Intent intent) {
		super(intent);
	}

	@Override
	protected Class getActivityClass() {
		return ActivityLogin.class;
	}
	
	@Override
	public String getAction() { return null; }

	@Override
	public String getId() {
		return getLaunchIntent().getStringExtra("What");
	}

	@Override
	public String getDisplayName() {
		return getLaunchIntent().getStringExtra("Title");
	}

	@Override
	public int getLevel() {
		// -1 when no error response was stored.
		return getLaunchIntent().getIntExtra("ErrorResponse", -1);
	}

	@Override
	public String getEmail() {
		return getLaunchIntent().getStringExtra("token");
	}

	@Override
	public String getAvatarUrl() {
		return getLaunchIntent().getStringExtra("userId");
	}

	@Override
	public boolean isLinked() {
		return getLaunchIntent().getBooleanExtra("prevHouseKeeping", false);
	}

	/**
	 * When the other intent carries a non-empty "What", all six values are copied and its "What"
	 * is blanked, so a second call with the same intent takes the else branch and copies nothing;
	 * otherwise only the other intent's prevHouseKeeping is forced to false.
	 */
	public Intent transferLoginExtras(Intent other) {
		Intent intent = super.getIntent();
		String token = other.getStringExtra("token");
		String userId = other.getStringExtra("userId");
		boolean prevHouseKeeping = other.getBooleanExtra("prevHouseKeeping", false);
		String what = other.getStringExtra("What");
		if (!StringUtils.isEmpty((CharSequence) what)) {
			String title = other.getStringExtra("Title");
			int errorResponse = other.getIntExtra("ErrorResponse", -1);
			intent.putExtra("Title", title);
			intent.putExtra("What", what);
			intent.putExtra("ErrorResponse", errorResponse);
			intent.putExtra("token", token);
			intent.putExtra("userId", userId);
			intent.putExtra("prevHouseKeeping", prevHouseKeeping);
			other.putExtra("What", "");
		} else {
			other.putExtra("prevHouseKeeping", false);
		}
		return intent;
	}

	@Override
	public void reset() {
		// Only What, ErrorResponse and prevHouseKeeping are removed; Title, token and userId stay
		// on the intent.
		getLaunchIntent().removeExtra("What");
		getLaunchIntent().removeExtra("ErrorResponse");
		getLaunchIntent().removeExtra("prevHouseKeeping");
	}

}
