/*
 * Waiting state entered on code 1: it stays in place until a maintenance notice or a success
 * arrives.
 */
package com.zenvitor.language.android.authorize.flow;

import com.zenvitor.android.common.json.model.MessageItem;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.SessionManager;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.authorize.AuthorizationManager;

public class RetryState extends AuthorizeState {

	public RetryState(MessageItem result) {
		super(result);
	}

	@Override
	public void apply(AuthorizeContext context, MessageItem result) {
		AuthorizeState state = null;

		// A maintenance result becomes a new retry state holding it; the notice text is published
		// to the app config and the current profile's session task, if any, is refreshed.
		if (result.isMaintenance()) {
			state = new RetryState(result);
			AppConfig.getInstance().setMaintenance(result.toString());

			ProfileSession profile = SessionManager.currentProfile();
			if (profile != null && profile.getSessionTask() != null)
				profile.getSessionTask().refresh();
		} else if (result.isSuccess() || (result.getCode() == -11 && !result.isValid())) {
			// Success, or code -11 without a valid result, ends the retry only once a level is
			// set; otherwise the context keeps this state.
			if (AuthorizationManager.isLevelSet()) {
				state = new IdleState();
				AppConfig.getInstance().setMaintenance("");
			}
		}

		if (state != null)
			context.setState(state);
	}
}
