/*
 * State after a handled result: it refreshes the session task when the new result asks for it,
 * then always hands control to nextState.
 */
package com.zenvitor.language.android.authorize.flow;

import com.zenvitor.android.common.json.model.MessageItem;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.entities.profile.SessionManager;

public class SuccessState extends AuthorizeState {

	public SuccessState(MessageItem result) {
		super(result);
	}

	@Override
	public void apply(AuthorizeContext context, MessageItem result) {
		// The refresh needs a non-null, valid result that needs refresh, plus a current profile
		// with a session task.
		if (result != null && result.isValid() && result.needsRefresh()) {
			ProfileSession profile = SessionManager.currentProfile();
			if (profile != null && profile.getSessionTask() != null)
				profile.getSessionTask().refresh();
		}

		context.setState(nextState(result));
	}
}
