/*
 * Callback fired with a product name once that product has been received.
 */
package com.zenvitor.language.android.servers.central;

public interface ReceivedListener {
	void onReceived(String productName);
}
