/*
 * Describes an invite entry by a display name and an icon resource id.
 */
package com.zenvitor.language.android.ui.view.invite;

public interface InviteItem {

	public String getName();
	
	public int getIconResId();
}
