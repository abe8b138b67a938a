package com.zenvitor.language.android.servers.central.clients;

import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.core.ServiceBase;

/**
 * Per-profile client of the central server's event feed, created by ProfileSession2 at login and
 * returned by getCentralEvents.
 *
 * Written from its only caller. Nothing in the sources calls the client after creating it, and no
 * event request of the central server appears in the code, so it holds only the profile.
 */
public class CentralEventsClient extends ServiceBase {

	public CentralEventsClient(ProfileSession profile) {
		super(profile);
	}
}
