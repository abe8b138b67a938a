/*
 * Requests one Moment in the ALL section by sending that Moment's JSON as the only moment id.
 * Before any network request, the caller's own Moment is handed to the listener.
 */
package com.zenvitor.moment.tasks;

import com.zenvitor.android.common.help_classes.collections.CollectionUtils;
import com.zenvitor.moment.FeedType;
import com.zenvitor.moment.contract.ResultCallback2;
import com.zenvitor.moment.d.a.request.MomentRequest;
import com.zenvitor.moment.data.address.MomentContext;
import com.zenvitor.moment.model.Moment;

import java.util.List;

import org.json.JSONArray;

public class MomentSingleTask extends SectionedMomentTask<Moment> {

    private final Moment moment;

    public MomentSingleTask(MomentContext context, Moment moment,
                            ResultCallback2<Moment> callback) {
        super(context, callback, FeedType.ALL);
        this.moment = moment;
    }

    @Override
    protected boolean isValid() {
        // The listener receives the local moment before the request is built. Returning true then
        // lets the load continue. With no listener, the load just proceeds.
        ResultCallback2<Moment> listener = getListener();
        if(listener != null)
            listener.onResults(CollectionUtils.singletonList(moment));
        return true;
    }

    @Override
    protected MomentRequest buildRequest() {
        MomentRequest afs = super.buildRequest();
        JSONArray array = new JSONArray();
        array.put(moment.toJsonWithData());
        afs.setMomentIds(array);
        return afs;
    }

    @Override
    List<Moment> convert(List<Moment> models) {
        // Server moments pass through unchanged, after the superclass parseResponse has merged
        // them into the moment cache.
        return models;
    }
}
