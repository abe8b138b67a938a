package com.zenvitor.language.android.servers.chat.counters;

/**
 * A state and a total read from one message (WalletMessage prefers them to the payment's own
 * state code and quantity). Written from its caller; the original is not in the sources.
 */
public interface Counter {

	int getState();

	int getTotal();
}
