/*
 * Keeps the LocalBroadcastManager for the given context and passes the config up to the task base.
 * The class declares no method of its own that uses the manager.
 */
package com.zenvitor.moment;

import android.content.Context;
import android.support.v4.content.LocalBroadcastManager;

import com.zenvitor.moment.data.TaskBase;
import com.zenvitor.moment.data.address.MomentContext;

public class MomentBroadcaster extends TaskBase {
	private final LocalBroadcastManager broadcastManager;

	public MomentBroadcaster(Context context, MomentContext config) {
		super(config);
		this.broadcastManager = LocalBroadcastManager.getInstance(context);
	}
}
