/*
 * Contract for an outgoing request that is set up through setters and then sent. A reused request
 * object can drop values from an earlier call through clearParams. Callers then set the fields the
 * call needs and call send.
 */
package com.zenvitor.moment.d.a.request;

import com.zenvitor.moment.FeedType;
import com.zenvitor.moment.response.MomentResponse;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public interface MomentRequest {
    public void clearParams();
    /**
     * Performs the request. MomentTask.fetchModels treats a null return the same as an
     * unsuccessful response.
     */
    public MomentResponse send() throws IOException;
    public void setIds(List<String> ids);
    public void setItems(JSONArray array);
    public void setTargetId(String value);
    public void setTags(List<String> list);
    public void setMomentIds(JSONArray array);
    public void setSection(FeedType section);
    public void setCommentIds(JSONArray array);
    public void setTagItems(JSONArray array);
    public void setCursor(String value);
    public void setLimit(int value);
    public void setOffset(int value);
    public void setKeys(JSONArray array);
    public void setCount(int value);
    public void setRetries(int value);
    public void setFilter(String value);
    public void setParams(JSONObject object);
    public void setLabel(String value);
    public void setFlags(int value);
    public void setPage(int value);
}
