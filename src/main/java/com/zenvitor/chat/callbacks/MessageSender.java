/*
 * Single-call contract that sends using an owner, a token and an integer id.
 */
package com.zenvitor.chat.callbacks;

public interface MessageSender {

	void send(String owner, String token, int id);
}
