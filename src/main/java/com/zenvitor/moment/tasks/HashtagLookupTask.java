/*
 * Runs one of two status requests for a list of ids, chosen by the flag given at construction.
 * Without the flag it sends a like request keyed by the ids. With the flag it sends a follow
 * request carrying status entries built from the ids. setIds or setId must be called before the
 * task runs. buildRequest reads the ids and stores the entries, and parseResponse reads the first
 * of those entries. On success, the first entry's uid is passed either to setLanguage or to
 * saveToken on the context.
 */
package com.zenvitor.moment.tasks;

import com.zenvitor.android.common.help_classes.collections.CollectionUtils;
import com.zenvitor.android.common.json.JsonUtils;
import com.zenvitor.android.common.json.JsonWrapper;
import com.zenvitor.moment.contract.MomentStatus;
import com.zenvitor.moment.contract.ResultCallback2;
import com.zenvitor.moment.contract.Timestamped;
import com.zenvitor.moment.d.a.request.MomentRequest;
import com.zenvitor.moment.data.address.MomentContext;
import com.zenvitor.moment.helpers.MomentTarget;
import com.zenvitor.moment.model.ActivityStats;
import com.zenvitor.moment.model.MomentStatusInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HashtagLookupTask extends ListenerTask<Timestamped> {

    private final boolean remove;
    private List<String> ids;
    /**
     * Filled by buildRequest, so it stays null until a request has been built.
     */
    private List<MomentStatus> tags;

    public HashtagLookupTask(MomentContext context, boolean isPass,
                             ResultCallback2<Timestamped> callback) {
        super(context, callback);
        remove = isPass;
    }

    @Override
    void deliverResults(ResultCallback2<Timestamped> callback, List<Timestamped> results) {
        callback.onResults(results);
    }

    @Override
    protected MomentRequest buildRequest() {
        tags = getManager().getDataSource().buildGroups(ids);
        // At least one id is required; an empty list throws here.
        String id = ids.get(0);
        MomentRequest afs;
                if (!remove) {
                    afs = getContext().getTaskFactory().createLikeTask(MomentTarget.EQ);
                    afs.setKeys(JsonUtils.toJsonStringArray(ids));
                } else {
                    afs = getContext().getTaskFactory().createFollowTask(MomentTarget.EQ);
                    // The follow request also carries the config status as its offset.
                    afs.setOffset(getConfig().getStatus());
                    afs.setItems(JsonUtils.toJsonArray(tags));
                }
        return afs;
    }

    @Override
    protected List<Timestamped> parseResponse(ActivityStats slot) throws TaskMomentException {
        MomentStatus tag = tags.get(0);
        List tagsDest = new ArrayList<>();
        // With the flag set, the response items are parsed into status entries. A non-empty result
        // sets the context language to the first uid.
        if (remove) {
            JSONArray header = slot.getItems();
            tagsDest.addAll(parseJsonArray(header, createParser()));
            if (!tagsDest.isEmpty())
                getContext().setLanguage(tag.getUid());
            else {
                // When no items came back, the first uid is looked up in the cbg object. A code of
                // 5 throws a failure with code 1. Any other code, including a missing key read as
                // 0, returns an empty list.
                JSONObject items = slot.getCbg();
                if (items != null) {
                    int code = items.optInt(tag.getUid(), 0);
                    if (code != 0) {
                        if (code == 5)
                            throw TaskMomentException.createFailure();
                    }
                }
            }
        } else {
            // Without the flag, a missing or empty cbg object means success. The built entries are
            // returned and the first uid is saved as the token. Any content in cbg returns an
            // empty list.
            JSONObject hashtags = slot.getCbg();
            if (hashtags == null || hashtags.length() == 0) {
                tagsDest = new ArrayList<>(tags);
                getContext().saveToken(tag.getUid());
            }
        }
        return tagsDest;
    }

    /**
     * Each item in the items array becomes a MomentStatusInfo; the id argument is not used.
     */
    protected JsonWrapper.ListFactory<Timestamped> createParser() {
        return new JsonWrapper.ListFactory<Timestamped>() {
            @Override
            public Timestamped build(String id, JSONObject item) {
                return parseItem(id, item);
            }
            @Override
            public List<Timestamped> create() {
                return new ArrayList<>();
            }
            public Timestamped parseItem(String id, JSONObject item) {
                return new MomentStatusInfo(item);
            }
        };
    }

    public HashtagLookupTask setIds(List<String> ids) {
        this.ids = ids;
        return this;
    }

    public HashtagLookupTask setId(String id) {
        // Wraps the single id in a one-element list.
        return setIds(CollectionUtils.singletonList(id));
    }
}
