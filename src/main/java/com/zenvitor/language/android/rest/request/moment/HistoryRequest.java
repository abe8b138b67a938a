package com.zenvitor.language.android.rest.request.moment;

import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.moment.data.address.ExerciseEntity;
import com.zenvitor.moment.helpers.MomentTarget;

/**
 * Reads the caller's notices (method gethistoryforme), paged by offset/limit.
 */
public class HistoryRequest extends AbstractMomentRequest implements ExerciseEntity {

    public HistoryRequest(ProfileSession ctx, MomentTarget helper) {
        super(ctx, helper);
        clearParams();
    }

    @Override
    public String getUrl() {
        return getContext().getServerEndpoints().getHistoryUrl(getHelper());
    }

    @Override
    public String getEndpoint() {
        return "history";
    }

    @Override
    public void setDifficulty(int option) {
        putInt("difficulty", option);
    }
}
