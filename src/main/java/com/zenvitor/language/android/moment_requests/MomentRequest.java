/*
 * Posts request built from a profile and a moment target. The feed section is set only when one is
 * given; a null section keeps whatever the superclass uses.
 */
package com.zenvitor.language.android.moment_requests;

import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.rest.request.PostsRequest;
import com.zenvitor.moment.FeedType;
import com.zenvitor.moment.helpers.MomentTarget;

public class MomentRequest extends PostsRequest {
    public MomentRequest(ProfileSession profile, FeedType section, MomentTarget helper) {
        super(profile, helper);

        if (section != null)
            setSection(section);
    }
}
