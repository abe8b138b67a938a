/*
 * Creates a profile's ProfileSync and PhoneAttachController once in the package-private
 * constructor, both from getProfile(). getPhoneAttacher and getAttachController return the same
 * controller.
 */
package com.zenvitor.language.android.entities.profile;

import com.zenvitor.language.android.core.ServiceBase;
import com.zenvitor.language.android.help_classes.attach_phone.PhoneAttachController;

public class ProfileHub extends ServiceBase {
	ProfileHub(ProfileSession app) {
		super(app);
		profileSync = new ProfileSync(getProfile());
		phoneAttacher = new PhoneAttachController(getProfile());
	}

	private PhoneAttachController phoneAttacher;
	public PhoneAttachController getPhoneAttacher() {
		return phoneAttacher;
	}

	private ProfileSync profileSync;
	public ProfileSync getProfileSync() {
		return profileSync;
	}


	public PhoneAttachController getAttachController() {
		return phoneAttacher;
	}
}
