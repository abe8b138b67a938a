/*
 * Wraps an upload response JSON object. getFiles turns each entry under "files" into another
 * UploadResult, which RemoteUploader uses as the list of reported errors.
 */
package com.zenvitor.language.android.servers.central.cache;

import com.zenvitor.android.common.json.JsonWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

class UploadResult extends JsonWrapper {
    UploadResult(JSONObject value) {
        super(value);
    }

    public List<UploadResult> getFiles() {
        // Both build and createItem return a new wrapper around the entry's JSON; the entry key is
        // ignored.
        return getList("files", new ListFactory() {
            @Override
            public Object build(String key, JSONObject value) {
                return createItem(key, value);
            }

            @Override
            public List<UploadResult> create() {
                return new ArrayList<>();
            }

            public UploadResult createItem(String key, JSONObject value) {
                return new UploadResult(value);
            }
        });
    }

}
