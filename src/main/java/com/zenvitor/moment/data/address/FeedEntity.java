/*
 * A MomentRequest that receives its feed items as one JSONArray.
 */
package com.zenvitor.moment.data.address;

import com.zenvitor.moment.d.a.request.MomentRequest;

import org.json.JSONArray;

public interface FeedEntity extends MomentRequest {

    void setFeedItems(JSONArray datas);
}
