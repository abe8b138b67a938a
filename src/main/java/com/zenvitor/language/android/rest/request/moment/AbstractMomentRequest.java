package com.zenvitor.language.android.rest.request.moment;

import com.zenvitor.language.android.core.AppContext;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.rest.request.UserAuthRequest;
import com.zenvitor.moment.FeedType;
import com.zenvitor.moment.d.a.request.MomentRequest;
import com.zenvitor.moment.helpers.MomentTarget;
import com.zenvitor.moment.response.MomentResponse;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the moment-server calls (moments.php / lp.php, URL from the subclass through
 * getContext().getServerEndpoints()). The parameters the moment tasks set go into one JSON body,
 * each under the name of its setter without "set" (targetId, ids, items, tags, momentIds,
 * section, commentIds, tagItems, cursor, limit, offset, keys, count, retries, filter, params,
 * label, flags, page, and for edits kind, title, status, body, weight, rank, subject, choice).
 * The section goes as FeedType.toString(), e.g. "feed_ME". Lists go as JSON arrays. The request
 * is sent with the user's authorization headers (UserAuthRequest). The reply is read as a
 * MomentResponse under the subclass's endpoint name ({err, data:{endpoint:{items, hm, count}}}).
 *
 * Tasks reuse one instance, so they call clearParams before setting new values.
 */
public abstract class AbstractMomentRequest extends UserAuthRequest<Object> implements MomentRequest {

    private final ProfileSession session;
    private final MomentTarget helper;

    /** The feed section last set; null until setSection. */
    protected FeedType section;

    protected AbstractMomentRequest(ProfileSession session, MomentTarget helper) {
        super(session.getAppContext());
        this.session = session;
        this.helper = helper;
    }

    /** The key the reply's data sits under, e.g. "posts". */
    public abstract String getEndpoint();

    protected AppContext getContext() {
        return getHPContext();
    }

    protected ProfileSession getSession() {
        return session;
    }

    protected MomentTarget getHelper() {
        return helper;
    }

    @Override
    protected Object createResponse(int status, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
        return parseResponse(status, headers, body);
    }

    public MomentResponse parseResponse(int status, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException {
        return new MomentResponse(status, body, getEndpoint());
    }

    /**
     * Sends the body as it is now. A JSON failure is raised as IOException, which MomentTask
     * treats as a failed load, like a network failure. A reply of another type gives null.
     */
    @Override
    public MomentResponse send() throws IOException {
        try {
            Object result = execute();
            return result instanceof MomentResponse ? (MomentResponse) result : null;
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    @Override
    public void clearParams() {
        Iterator<String> keys = body.keys();
        while (keys.hasNext()) {
            keys.next();
            keys.remove();
        }
        section = null;
    }

    private static JSONArray toArray(List<String> list) {
        JSONArray array = new JSONArray();
        if (list != null) {
            for (String s : list)
                array.put(s);
        }
        return array;
    }

    @Override
    public void setIds(List<String> ids) {
        put("ids", toArray(ids));
    }

    @Override
    public void setItems(JSONArray array) {
        put("items", array);
    }

    @Override
    public void setTargetId(String value) {
        put("targetId", value);
    }

    @Override
    public void setTags(List<String> list) {
        put("tags", toArray(list));
    }

    @Override
    public void setMomentIds(JSONArray array) {
        put("momentIds", array);
    }

    @Override
    public void setSection(FeedType value) {
        section = value;
        put("section", value != null ? value.toString() : JSONObject.NULL);
    }

    @Override
    public void setCommentIds(JSONArray array) {
        put("commentIds", array);
    }

    @Override
    public void setTagItems(JSONArray array) {
        put("tagItems", array);
    }

    @Override
    public void setCursor(String value) {
        put("cursor", value);
    }

    @Override
    public void setLimit(int value) {
        putInt("limit", value);
    }

    @Override
    public void setOffset(int value) {
        putInt("offset", value);
    }

    @Override
    public void setKeys(JSONArray array) {
        put("keys", array);
    }

    @Override
    public void setCount(int value) {
        putInt("count", value);
    }

    @Override
    public void setRetries(int value) {
        putInt("retries", value);
    }

    @Override
    public void setFilter(String value) {
        put("filter", value);
    }

    @Override
    public void setParams(JSONObject object) {
        put("params", object);
    }

    @Override
    public void setLabel(String value) {
        put("label", value);
    }

    @Override
    public void setFlags(int value) {
        putInt("flags", value);
    }

    @Override
    public void setPage(int value) {
        putInt("page", value);
    }

    // Edit fields (MomentEditor) and the poll choice (PollEntity); subclasses that implement
    // those interfaces take them from here.

    public void setKind(int value) {
        putInt("kind", value);
    }

    public void setTitle(String value) {
        put("title", value);
    }

    public void setStatus(int value) {
        putInt("status", value);
    }

    public void setBody(String value) {
        put("body", value);
    }

    public void setWeight(int value) {
        putInt("weight", value);
    }

    public void setRank(int value) {
        putInt("rank", value);
    }

    public void setSubject(String value) {
        put("subject", value);
    }

    public void setChoice(int value) {
        putInt("choice", value);
    }
}
