/*
 * Holds the current authorization state and hands each result to it; the state picks its successor
 * through setState, so isEmpty is true until the first authorize call.
 */
package com.zenvitor.language.android.authorize.flow;

import com.zenvitor.android.common.json.model.MessageItem;

public class AuthorizeContext {
	private AuthorizeState m_state;

	public AuthorizeState getState() {
		return m_state;
	}

	void setState(AuthorizeState state) {
		m_state = state;
	}

	/**
	 * Разбор ошибок при авторизации
	 *
	 * @param result
	 */
	public void authorize(MessageItem result) {
		if (m_state == null)
			m_state = new IdleState();
		m_state.apply(this, result);
	}

	public boolean isEmpty() {
		return m_state == null;
	}
}
