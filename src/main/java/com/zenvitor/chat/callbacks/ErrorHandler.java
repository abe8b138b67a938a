/*
 * Logger extension that adds a handler for a bare Throwable with no message.
 */
package com.zenvitor.chat.callbacks;

import com.zenvitor.android.common.logging.Logger;

public interface ErrorHandler extends Logger {

	@Override
	void error(String str, Throwable e);

	void onException(Throwable e);
}
