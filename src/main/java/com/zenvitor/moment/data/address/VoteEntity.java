/*
 * A MomentRequest that receives its votes as one JSONArray.
 */
package com.zenvitor.moment.data.address;

import com.zenvitor.moment.d.a.request.MomentRequest;

import org.json.JSONArray;

public interface VoteEntity extends MomentRequest {

    void setVotes(JSONArray datas);
}
