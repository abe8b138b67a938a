/*
 * Deletes the pending session token on the remote side; with no token it sends nothing, and a
 * failure is only logged, so the task returns null in every case.
 */
package com.zenvitor.chat.dispatch;

import android.text.TextUtils;

import com.zenvitor.chat.api_client.ApiLogger;

class CloseChatTask extends ChatTask<SyncManager, Void, Void> {
	CloseChatTask(SyncManager engine) {
		super("close", engine);
	}

	@Override
	protected Void execute(Void param) {
		try {
			String token = getHost().getPendingToken();
			if (TextUtils.isEmpty(token))
				return null;

			getSession().getRemote().delete(token);

		} catch (Exception e) {
			ApiLogger.logError(e);
		}
		return null;
	}
}
