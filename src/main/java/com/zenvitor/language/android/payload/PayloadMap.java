/*
 * Tracks sync state for payloads, keyed by payload type, and converts it to and from a JSON object
 * whose keys are the type numbers as text. Each PayloadInfo pairs a local hash and a remote hash
 * with an attempt count and a revision, written under the short keys cm, sm, it and r. The map
 * passed to the constructor is kept, and getOrCreate changes it in place.
 */
package com.zenvitor.language.android.payload;

import android.util.SparseArray;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.chat.util.DateUtils2;
import com.zenvitor.language.android.help_classes.AppLogger;

import java.util.Date;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class PayloadMap {
    private final SparseArray<PayloadInfo> states;

    public PayloadMap(SparseArray<PayloadInfo> map) {
        this.states = map;
    }

    /**
     * When the key is absent, this adds a fresh entry with empty hashes, so repeated calls for the
     * same key return the same mutable object.
     */
    public PayloadInfo getOrCreate(int key) {
        PayloadInfo state = this.states.get(key);
        if (state == null) {
            state = new PayloadInfo();
            this.states.put(key, state);
        }
        return state;
    }

    /**
     * A null or empty string gives an empty map. A JSONException ends parsing but keeps the
     * entries already read. A key that is not a decimal integer makes Integer.valueOf throw
     * NumberFormatException, which this catch does not handle.
     */
    public static PayloadMap parse(String json) {
        SparseArray<PayloadInfo> result = new SparseArray<>();
        try {
            if (!StringUtils.isEmpty(json)) {
                JSONObject jo = new JSONObject(json);
                Iterator<String> it = jo.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    // Each value must be an object, e.g. {"1":{"sm":"a","cm":"b","it":2,"r":5}}
                    // gives type 1 with remote hash a, local hash b, 2 attempts and revision 5.
                    JSONObject jhash = jo.getJSONObject(key);
                    result.put(Integer.valueOf(key), PayloadInfo.fromJson(jhash));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new PayloadMap(result);
    }

    /**
     * A failure on one entry is logged and only that entry is left out.
     */
    public JSONObject toJson() {
        JSONObject result = new JSONObject();

        for (int iCounter = 0; iCounter < this.states.size(); iCounter++) {
            int key = this.states.keyAt(iCounter);
            try {
                result.put(String.valueOf(key), states.get(key).toJson());
            } catch (JSONException e) {
                AppLogger.logThrowable(e);
            }
        }

        return result;
    }

    public static class PayloadInfo {
        private String localHash;
        private String remoteHash;
        private int attempts;
        private int revision;

        /**
         * Hashes start as "" rather than null so that isChanged and isEmpty can call methods on
         * them; the counts start at 0.
         */
        public PayloadInfo() {
            this.localHash = "";
            this.remoteHash = "";
        }

        public PayloadInfo(String remoteHash, int revision, String localHash, int attempts) {
            this.localHash = localHash;
            this.attempts = attempts;
            this.remoteHash = remoteHash;
            this.revision = revision;
        }

        public String getRemoteHash() {
            return remoteHash;
        }

        public void setRemoteHash(String remoteHash) {
            this.remoteHash = remoteHash;
        }

        public String getLocalHash() {
            return localHash;
        }

        public int getRevision() {
            return revision;
        }

        public void setRevision(int revision) {
            this.revision = revision;
        }

        public void setLocalHash(String localHash) {
            this.localHash = localHash;
        }

        public int getAttempts() {
            return attempts;
        }

        public void setAttempts(int attempts) {
            this.attempts = attempts;
        }

        /**
         * Missing fields read as "" for the hashes and 0 for the counts.
         */
        public static PayloadInfo fromJson(JSONObject jhash) {
            return new PayloadInfo(jhash.optString("sm"), jhash.optInt("r"), jhash.optString("cm"), jhash.optInt("it"));
        }

        /**
         * True when the local and remote hashes differ; two empty hashes count as unchanged.
         */
        public boolean isChanged() {
            return !localHash.equals(remoteHash);
        }

        /**
         * True only when neither hash has been set, as in an entry fresh from getOrCreate.
         */
        public boolean isEmpty() {
            return localHash.isEmpty() && remoteHash.isEmpty();
        }

        /**
         * PhrasesPayload uses this timestamp as the new local hash when it uploads.
         */
        public static String currentTimestamp() {
            return DateUtils2.fileStampFormat.format(new Date());
        }

        public JSONObject toJson() throws JSONException {
            JSONObject result = new JSONObject();
            result.put("sm", this.getRemoteHash());
            result.put("cm", this.getLocalHash());
            result.put("it", this.getAttempts());
            result.put("r", this.getRevision());
            return result;
        }
    }
}
