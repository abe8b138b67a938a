/*
 * Wraps JSON parsed from a string and reads its "orderName". The name is looked up again on each
 * call only while it is still null.
 */
package com.zenvitor.android.common.servers.language;

import org.json.JSONException;

import com.zenvitor.android.common.json.JsonWrapper;

public class Ordering extends JsonWrapper {
	
	public Ordering(String data) throws JSONException {
		super(data);
	}
	
	public Ordering() {
		super();
	}
	
	private String orderName;
	public String getOrderName() {
		if (orderName == null) {
			orderName = getString("orderName");
		}
		return orderName;
	}
}
