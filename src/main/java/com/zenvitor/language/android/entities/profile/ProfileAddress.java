/*
 * Holds a four-part address (country, province, city, county) read from a JSON object. toJson
 * writes it back under the same keys.
 */
package com.zenvitor.language.android.entities.profile;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileAddress {
    private String country;
    private String province;
    private String city;
    private String county;

    public ProfileAddress() {
    }

    public ProfileAddress(JSONObject json) {
        // A null object leaves all four fields null. A missing key gives an empty string, because
        // optString returns "" by default.
        if (json != null) {
            country = json.optString("country");
            province = json.optString("province");
            city = json.optString("city");
            county = json.optString("county");
        }
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCounty() {
        return county;
    }

    public JSONObject toJson() throws JSONException {
        // With org.json, putting a null value removes the key, so a default-constructed address
        // serializes to {}.
        JSONObject json = new JSONObject();
        json.put("country", getCountry());
        json.put("province", getProvince());
        json.put("city", getCity());
        json.put("county", getCounty());
        return json;
    }
}
