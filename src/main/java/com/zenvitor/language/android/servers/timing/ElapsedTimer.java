/*
 * start copies the profile's start time into the timer, or takes System.nanoTime when there is no
 * profile, and stop writes that value back; without a profile, stop does nothing.
 */
package com.zenvitor.language.android.servers.timing;

import com.zenvitor.language.android.entities.profile.ProfileSession;

public class ElapsedTimer extends Timer2 {

	private long startTime = 0;
	
	public ElapsedTimer(ProfileSession profile) {
        super(profile);
	}
	
	@Override
	public void start() {
        ProfileSession profile = getOwnerProfile();
		if(profile != null)
			startTime = profile.getStartTime();
		else
			startTime = System.nanoTime();
	}

	@Override
	public void stop() {
        ProfileSession profile = getOwnerProfile();
        if(profile != null)
            profile.setStartTime(startTime);
	}
}
