/*
 * Describes one server: its address, name, type, location, compatibility bits and an optional list
 * of Endpoint mirrors. The JSON constructor reads the keys toJson writes, so copy yields a
 * separate instance by serializing and reparsing. Location values 1 and 3 answer isLocationOne and
 * isLocationThree. Type -1 marks an automatic server whose label starts with "Auto".
 */
package com.zenvitor.android.common.help_classes.config;

import android.text.TextUtils;

import com.zenvitor.android.common.json.JsonUtils;
import com.zenvitor.android.common.json.JsonWrapper;
import com.zenvitor.android.common.logging.AppLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerConfig {
    /**
     * Used with JsonUtils.toList: create supplies the result list and build turns each JSON object
     * into an Endpoint. build ignores the key.
     */
    public static final JsonWrapper.ListFactory<Endpoint> parser = new JsonWrapper.ListFactory<Endpoint>() {
        @Override
        public List<Endpoint> create() {
            return new ArrayList<>();
        }
        @Override
        public Endpoint build(String key, JSONObject data) {
            return createEndpoint(key, data);
        }
        public Endpoint createEndpoint(String key, JSONObject data) {
            return new Endpoint(data);
        }
    };
    private String address;
    private String name;
    /**
     * 0 unless given; -1 means automatic.
     */
    private int type = 0;
    private String label;
    private int location;
    private int compatibilities;
    private List<Endpoint> endpoints;

    public ServerConfig(String name, String address, int location) {
        // The short constructors leave compatibilities at 0 and endpoints null.
        this(name, address, location, 0);
    }

    public ServerConfig(String name, String address, int location, int type) {
        this.address = address;
        this.name = name;
        this.type = type;
        this.location = location;
    }

    /**
     * Missing keys fall back to "" or 0. If parsing throws, the error is logged and fields not yet
     * set keep their defaults (null strings, zero ints), so hasAddress is false.
     */
    public ServerConfig(String json) {
        try {
            final JSONObject parsed = new JSONObject(json);
            address = parsed.optString("address", "");
            name = parsed.optString("name", "");
            type = parsed.optInt("type", 0);
            compatibilities = parsed.optInt("compatibilities", 0);
            location = parsed.optInt("location", 0);
            final JSONArray list = parsed.optJSONArray("endpoints");
            if (list != null) {
                // Without an "endpoints" array the list stays null rather than empty.
                endpoints = JsonUtils.toList(list, parser);
            }
        } catch (Exception e) {
            AppLog.logError(e);
        }
    }

    public List<Endpoint> getEndpoints() {
        return endpoints;
    }

    public boolean isAutomatic() {
        return getType() == -1;
    }

    public int getType() {
        return type;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLabel(){
        // Computed once and cached; setAddress does not reset it. With type -1, name "" gives
        // "Auto" and "eu" gives "Auto (eu)". Any other type with "eu" gives "Endpoint eu".
        if(label == null) {
            final String n = getName();
            if(isAutomatic())
                label = TextUtils.isEmpty(n) ? "Auto" : String.format("Auto (%s)", n);
            else
                label = String.format("Endpoint %s", n);
        }
        return label;
    }

    public int getCompatibilities() {
        return compatibilities;
    }

    public void setCompatibilities(int compatibilities) {
        this.compatibilities = compatibilities;
    }

    public void setEndpoints(List<Endpoint> endpoints) {
        this.endpoints = endpoints;
    }

    public boolean hasAddress(){
        return !TextUtils.isEmpty(getAddress());
    }

    public String getName() {
        return name;
    }

    public boolean isLocationOne() {
        return location == 1;
    }

    public boolean isLocationThree() {
        return location == 3;
    }

    public int getLocation() {
        return location;
    }

    /**
     * Returns "" after logging if building the JSON throws. "endpoints" is written only for a
     * non-null list, so the constructor restores null when it is absent.
     */
    public String toJson(){
        String result = "";
        try {
            final JSONObject json = new JSONObject();
            json.put("address", getAddress());
            json.put("name", getName());
            json.put("type", getType());
            json.put("compatibilities", getCompatibilities());
            json.put("location", getLocation());
            if(endpoints != null) {
                final JSONArray endpointList = new JSONArray();
                for(Endpoint endpoint : endpoints) {
                    endpointList.put(endpoint.toJsonObject());
                }
                json.put("endpoints", endpointList);
            }
            result = json.toString();
        }
        catch(Exception e){
            AppLog.logError(e);
        }
        return result;
    }

    /**
     * The cached label is not serialized, so the copy recomputes it.
     */
    public ServerConfig copy() {
        return new ServerConfig(toJson());
    }

    /**
     * Immutable mirror description built from one JSON object. Its compatibility bits are wrapped
     * in LoginPlatformFlags and written back through getValue.
     */
    public static class Endpoint {
        private final LoginPlatformFlags compatibility;
        private final int id;
        private final String name;
        private final String mirrorServer;
        private final String mirrorCdn;
        private final String storage;
        private final String storageCdn;

        public Endpoint(JSONObject data) {
            compatibility = new LoginPlatformFlags(data.optInt("compatibilities", 0));
            id = data.optInt("id", 0);
            // optString without a default gives "" for a missing key, so these string fields are
            // not null.
            name = data.optString("name");
            mirrorServer = data.optString("mirrorServer");
            mirrorCdn = data.optString("mirrorCdn");
            storage = data.optString("storage");
            storageCdn = data.optString("storageCdn");
        }

        /**
         * Writes the same keys the constructor reads, so an Endpoint survives the round trip
         * through ServerConfig.toJson.
         */
        public JSONObject toJsonObject() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("compatibilities", compatibility.getValue());
            json.put("id", id);
            json.put("name", name);
            json.put("mirrorServer", mirrorServer);
            json.put("mirrorCdn", mirrorCdn);
            json.put("storage", storage);
            json.put("storageCdn", storageCdn);
            return json;
        }

        @Override
        public String toString() {
            // Falls back to "" if serialization throws.
            String result = "";
            try {
                result = toJsonObject().toString();
            }catch(Exception e) {
                AppLog.logError(e);
            }
            return result;
        }

        public LoginPlatformFlags getCompatibility() {
            return compatibility;
        }

        public int getId() {
            return id;
        }

        public String getMirrorServer() {
            return mirrorServer;
        }

        public String getMirrorCdn() {
            return mirrorCdn;
        }

        public String getStorage() {
            return storage;
        }

        public String getStorageCdn() {
            return storageCdn;
        }
    }
}
