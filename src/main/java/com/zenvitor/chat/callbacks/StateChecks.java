/*
 * Two boolean state queries, active and paused, with no setters.
 */
package com.zenvitor.chat.callbacks;

public interface StateChecks {
	boolean isActive();
	boolean isPaused();
}
