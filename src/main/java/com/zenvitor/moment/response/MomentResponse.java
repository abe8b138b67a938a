/*
 * An HTTP response whose body is parsed into JSON once, at construction. getData reads the "data"
 * object and, inside it, the key given to the constructor.
 */
package com.zenvitor.moment.response;

import com.zenvitor.android.common.http.response.HttpResponse;
import com.zenvitor.moment.model.ActivityStats;

import org.json.JSONObject;

public class MomentResponse extends HttpResponse
{
    private JSONObject json;
    private final String dataKey;

    public MomentResponse(int statusCode, byte[] result, String dataKey) {
        super(statusCode, result);
        // If the body fails to parse, json stays null. getData then returns an empty ActivityStats
        // and isSuccessful returns false, instead of throwing.
        try {
            json = toJson();
        } catch (Exception e) {
        }
        this.dataKey = dataKey;
    }

    public ActivityStats getData() {
        JSONObject jsonData = json == null ? null : json.optJSONObject("data");
        ActivityStats stats = new ActivityStats();
        if (jsonData != null) {
            // A missing key yields ActivityStats built from an empty object. A missing "data"
            // object yields the no-argument ActivityStats instead.
            JSONObject jsonString = jsonData.optJSONObject(dataKey);
            stats = new ActivityStats(jsonString == null
                    ? new JSONObject()
                    : jsonString);
        }
        return stats;
    }

    public boolean hasError() {
        return json != null && json.optInt("err", 0) > 0;
    }

    @Override
    public boolean isSuccessful() {
        // Success needs the HTTP status check, a parsed body and an err value of zero or less.
        return super.isSuccessful() && json != null && !hasError();
    }
}
