/*
 * Builds and reads the launch intent for ActivityBrowser, storing each option as an extra under a
 * fixed key. Setters return this so calls can be chained, except setReferenceName and
 * setOpenExternal, which return void. Getters fall back to defaults when a key is absent: back
 * button shown, external opening off, show type DEFAULT. The static openLoginBrowser puts these
 * together to start the browser from an activity.
 */
package com.zenvitor.language.android.intents;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zenvitor.android.common.intents.IntentLauncher;
import com.zenvitor.language.android.analytics2.Analytics;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.ui.activities.ActivityBrowser;
import com.zenvitor.language.android.urls.UrlBuilder;

import java.util.HashMap;
import java.util.Map;

public class BrowserIntent extends IntentLauncher {

	/**
	 * Each constant is stored in the intent by its int code, so the codes must stay distinct for
	 * fromCode to map them back.
	 */
	public enum ShowType {
		DEFAULT(0),
		TUTORIAL(1),
		NEWS(2),
		LEARNING_LANGUAGE(3);

		private ShowType(int code) {
			this.code = code;
		}
		public final int code;

		/**
		 * Scans all constants for a matching code; an unknown code such as 7 throws
		 * IllegalArgumentException rather than returning null.
		 */
		public static ShowType fromCode(int code) {
			ShowType showType = null;
			for (ShowType showTypeIn : ShowType.values()) {
				if (showTypeIn.code == code) {
					showType = showTypeIn;
					break;
				}
			}

			if (showType == null)
				throw new IllegalArgumentException("EShowType - fromInt");

			return showType;
		}
	}

	/**
	 * Key names shared by each setter and getter pair; a setter and its getter must use the same
	 * field for a value to round-trip.
	 */
	private final String extraUrl = "url";
	private final String extraHeaderText = "headerText";
	private final String extraShowBackButton = "showBackButton";
	private final String extraShowType = "showType";
	private final String extraReferenceName = "referenceName";
	private final String extraOpenExternal = "openExternal";

	public BrowserIntent(Context context) {
		super(context);
	}

	public BrowserIntent(Intent intent) {
		super(intent);
	}

	@Override
	protected Class getActivityClass() {
		return ActivityBrowser.class;
	}

	@Override
	public String getAction() {
		// No action is set, so the intent is resolved by the class from getActivityClass.
		return null;
	}

	public BrowserIntent setUrl(String url) {
		getLaunchIntent().putExtra(extraUrl, url);
		return this;
	}

	public String getUrl() {
		return getLaunchIntent().getStringExtra(extraUrl);
	}

	public BrowserIntent setHeaderText(String headerText) {
		getLaunchIntent().putExtra(extraHeaderText, headerText);
		return this;
	}

	public String getHeaderText() {
		return getLaunchIntent().getStringExtra(extraHeaderText);
	}

	public BrowserIntent setShowBackButton(boolean value) {
		getLaunchIntent().putExtra(extraShowBackButton, value);
		return this;
	}

	public boolean isShowBackButton() {
		// Defaults to true, so the back button shows unless a caller turns it off.
		return getLaunchIntent().getBooleanExtra(extraShowBackButton, true);
	}

	public BrowserIntent setShowType(ShowType showType) {
		getLaunchIntent().putExtra(extraShowType, showType.code);
		return this;
	}

	public ShowType getShowType() {
		// When no show type was stored the default code 0 is read, which maps to DEFAULT instead
		// of throwing.
		return ShowType.fromCode(getLaunchIntent().getIntExtra(extraShowType, ShowType.DEFAULT.code));
	}

	public String getReferenceName() {
		return getLaunchIntent().getStringExtra(extraReferenceName);
	}

	public void setReferenceName(String name) {
		getLaunchIntent().putExtra(extraReferenceName, name);
	}

	public void setOpenExternal(boolean value) {
		getLaunchIntent().putExtra(extraOpenExternal, value);
	}

	public boolean isOpenExternal() {
		return getLaunchIntent().getBooleanExtra(extraOpenExternal, false);
	}

	public static void openLoginBrowser(String url, String action, String headerText,
											   Activity activity, String refUrl) {

		// A blocked program returns before anything is logged or launched.
		if (ProgramAccess.getProgramController().isBlocked(true))
			return;

		// An empty or null url does nothing at all; the analytics event is sent only when there is
		// a url and an action.
		if (!TextUtils.isEmpty(url)) {
			if (action != null) {
				Map<String, String> params = new HashMap<>();
				params.put("Action", action);
				Analytics.logEventWithParams("Action Login", params);
			}

			BrowserIntent intentActivity = new BrowserIntent(activity);
			// The final url comes from UrlBuilder combining refUrl and url; the page opens inside
			// the app with a back button.
			intentActivity.setUrl(UrlBuilder.buildUrl(refUrl, url));
			intentActivity.setOpenExternal(false);
			intentActivity.setHeaderText(headerText);
			intentActivity.setShowBackButton(true);
			activity.startActivity(intentActivity.getIntent());
		}
	}
}
