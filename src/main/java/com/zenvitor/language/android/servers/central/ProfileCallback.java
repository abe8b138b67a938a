/*
 * Callback that receives one profile's details once they are available.
 */
package com.zenvitor.language.android.servers.central;

import com.zenvitor.language.android.entities.profile.ProfileDetails;

public interface ProfileCallback {
	void onProfileReceived(ProfileDetails profileDetails);
}
