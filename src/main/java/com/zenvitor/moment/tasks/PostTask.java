/*
 * Publishes one moment. The constructor adds the post to the first cached dashboard of the given
 * role. isValid flags that role's dashboard so the next ItemFetchTask skips its cache. The request
 * carries the post's JSON, with data, in a one-element array.
 */
package com.zenvitor.moment.tasks;

import com.zenvitor.android.common.logging.AppLog;
import com.zenvitor.moment.UserRole;
import com.zenvitor.moment.contract.ResultCallback2;
import com.zenvitor.moment.contract.info.MomentCollection;
import com.zenvitor.moment.d.a.request.MomentRequest;
import com.zenvitor.moment.data.address.MomentContext;
import com.zenvitor.moment.model.Moment;

import java.util.List;

import org.json.JSONArray;

public class PostTask extends MomentSingleTask {
    private UserRole role;
    private Moment post;

    public PostTask(MomentContext momentContext, final UserRole role, final Moment post, ResultCallback2<Moment> listener) {
        super(momentContext, post, listener);
        this.post = post;
        this.role = role;
        attachPost();
    }

    @Override
    protected boolean isValid() {
        // Sets the flag to 1 and accepts the task unconditionally.
        getCache().getDashboardCache().setFlag(role, 1);
        return true;
    }

    private void attachPost() {
        try {
            // A null role skips the cache update; any exception while reading the dashboard is
            // logged, not thrown.
            if(role != null) {
                final List row =  getCache().getDashboardCache().getAll(role);
                MomentCollection dashboard = (MomentCollection) row.get(0);
                if(dashboard != null) {
                    dashboard.addItem(post);
                }
            }
        } catch (Exception e) {
            AppLog.logError(e);
        }
    }

    @Override
    protected MomentRequest buildRequest() {
        MomentRequest request = getContext().getTaskFactory().createRefreshTask();
        final JSONArray json = new JSONArray();
        // The place is resolved before the post is serialized.
        post.getLocation().getPlace().resolve();
        json.put(post.toJsonWithData());
        request.setMomentIds(json);
        return request;
    }
}
