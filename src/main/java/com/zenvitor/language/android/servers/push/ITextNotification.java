/*
 * The text of a notification together with its dlink value.
 */
package com.zenvitor.language.android.servers.push;

public interface ITextNotification {
	String getText();
	String getDlink();
}
