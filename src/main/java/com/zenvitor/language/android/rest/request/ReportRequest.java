/*
 * Moment request for the "report" endpoint, aimed at the report URL built from the helper;
 * inherited parameters are cleared right after construction.
 */
package com.zenvitor.language.android.rest.request;

import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.rest.request.moment.AbstractMomentRequest;
import com.zenvitor.moment.data.address.MomentEditor;
import com.zenvitor.moment.helpers.MomentTarget;

public class ReportRequest extends AbstractMomentRequest implements MomentEditor {

    public ReportRequest(ProfileSession ctx, MomentTarget helper) {
        super(ctx, helper);
        // Must follow super(), since the parameters it removes are the ones the base constructor
        // left.
        clearParams();
    }

    @Override
    public String getUrl() {
        return getContext().getServerEndpoints().getReportUrl(getHelper());
    }

    @Override
    public String getEndpoint() {
        return "report";
    }
}
