/*
 * Moment request for the "profiles" endpoint, aimed at the get-profile URL built from the helper.
 */
package com.zenvitor.language.android.rest.request;

import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.rest.request.moment.AbstractMomentRequest;
import com.zenvitor.moment.data.address.ReportEntity;
import com.zenvitor.moment.helpers.MomentTarget;

public class ProfilesRequest extends AbstractMomentRequest implements ReportEntity {

    public ProfilesRequest(ProfileSession ctx, MomentTarget helper) {
        super(ctx, helper);
        // Clears whatever parameters the base constructor set, so only parameters added afterwards
        // remain.
        clearParams();
    }

    @Override
    public String getUrl() {
        return getContext().getServerEndpoints().getProfileUrl(getHelper());
    }

    @Override
    public String getEndpoint() {
        return "profiles";
    }
}
