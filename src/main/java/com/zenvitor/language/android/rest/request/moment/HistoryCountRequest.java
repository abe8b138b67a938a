package com.zenvitor.language.android.rest.request.moment;

import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.moment.data.address.AnswerEntity;
import com.zenvitor.moment.helpers.MomentTarget;

/**
 * Counts the caller's unseen notices (method getcounthistoryforme); reply key historycount.
 */
public class HistoryCountRequest extends AbstractMomentRequest implements AnswerEntity {

    public HistoryCountRequest(ProfileSession ctx, MomentTarget helper) {
        super(ctx, helper);
        clearParams();
    }

    @Override
    public String getUrl() {
        return getContext().getServerEndpoints().getHistoryCountUrl(getHelper());
    }

    @Override
    public String getEndpoint() {
        return "historycount";
    }
}
