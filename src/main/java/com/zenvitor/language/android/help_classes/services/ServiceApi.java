/*
 * Contract for enabling and querying per-type chat services. ServiceHelper implements it by
 * handing each call to a strategy chosen from the owner profile.
 */
package com.zenvitor.language.android.help_classes.services;

import android.os.Bundle;

import com.zenvitor.language.android.entities.profile.ProfileDetails;

public interface ServiceApi {
	
	public void enable(int type);

	public boolean isPrimaryEnabled();

	public boolean isSecondaryEnabled();

	public boolean isTertiaryEnabled();
	
	public boolean isAvailable();

	public void onStateUpdate(String event, Bundle data);

	public ProfileDetails getProfileFor(int service);
}
