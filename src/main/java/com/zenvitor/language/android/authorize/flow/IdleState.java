/*
 * Starting state with an empty result; it moves straight to whatever nextState picks for the
 * incoming result.
 */
package com.zenvitor.language.android.authorize.flow;

import com.zenvitor.android.common.json.model.MessageItem;

public class IdleState  extends AuthorizeState {
	public IdleState() {
		super(MessageItem.EMPTY);
	}

	@Override
	public void apply(AuthorizeContext context, MessageItem result) {
		context.setState(nextState(result));
	}
}
