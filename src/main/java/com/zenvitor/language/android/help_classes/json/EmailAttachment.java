/*
 * Carries an email, a password and an attach-fragment type. fromJson builds one from a JSON
 * string, and the getters and setters read and replace the fields directly.
 */
package com.zenvitor.language.android.help_classes.json;

import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.ui.activities.ActivityAttachEmail;

import org.json.JSONObject;

public class EmailAttachment {

	private String email;
	private String password;
	private ActivityAttachEmail.AttachFragmentType fragment;

	public ActivityAttachEmail.AttachFragmentType getFragment() {
		return fragment;
	}

	public void setFragment(ActivityAttachEmail.AttachFragmentType attachNext) {
		this.fragment = attachNext;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public static EmailAttachment fromJson(String jobject) {
		EmailAttachment ret = new EmailAttachment();
		try {
			JSONObject json = new JSONObject(jobject);
			// optString gives an empty string rather than null when a key is absent.
			ret.email = json.optString("email");
			ret.password = json.optString("password");
			// A missing fragment key makes optInt return 0, so fromCode receives 0.
			ret.fragment = ActivityAttachEmail.AttachFragmentType.fromCode(json.optInt("fragment"));

		} catch (Exception ex) {
			// If parsing fails, the error is logged and the object is still returned, with the
			// fields not yet read left null.
			AppLogger.logThrowable(ex);
		}
		return ret;
	}
}
