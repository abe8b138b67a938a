/*
 * Base of the authorization states: each keeps the result that created it, and apply moves the
 * context on, mostly through nextState, which maps a result code to the next state.
 */
package com.zenvitor.language.android.authorize.flow;

import com.zenvitor.android.common.json.model.MessageItem;

public abstract class AuthorizeState {
	private final MessageItem m_result;
	
	public AuthorizeState(MessageItem result) {
		m_result = result;
	}

	public abstract void apply(AuthorizeContext context, MessageItem result);
	
	protected AuthorizeState nextState(MessageItem result)
	{
		AuthorizeState state = null;
		// Code 1 leads to RetryState, -1 back to IdleState, and every other code, -10 and -11
		// included, to SuccessState carrying that result.
		switch(result.getCode()) {
			case 1:
				state = new RetryState(result);
				break;
			case -1:
				state = new IdleState();
				break;
			case -10:
			case -11:
				state = new SuccessState(result);
				break;
			default:
				state = new SuccessState(result);
				break;
		}
		return state;
	}

	public MessageItem getResult() {
		return m_result != null && m_result.isValid() ? m_result :  MessageItem.EMPTY;
	}
}
