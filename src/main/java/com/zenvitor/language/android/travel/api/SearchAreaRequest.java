/*
 * Builds the GET request for the "SearchArea" action. Server URL, auth token and user id are read
 * from the app context when the request is created. buildSignature must run before the parameters
 * are collected, because getParameters sends whatever the signature field holds at that time.
 * Optional country, province and city filters are set by chaining and added only when non-empty.
 * The reply is parsed into a LocationSearchResponse that carries the search keywords.
 */
package com.zenvitor.language.android.travel.api;

import android.text.TextUtils;

import com.zenvitor.android.common.http.NameValue;
import com.zenvitor.android.common.http.StringNameValue;
import com.zenvitor.language.android.core.AppContext;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.Md5Hasher;
import com.zenvitor.language.android.rest.request.GetRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class SearchAreaRequest extends GetRequest {

    private final ProfileSession profile;
    private final String serverUrl;
    private final String authToken;
    private final String userId;
    private final String localLanguage;
    private final String keywords;
    private String country;
    private String province;
    private String city;
    private String signature;

    public SearchAreaRequest(ProfileSession profile, String local_language, String keywords) {
        super(profile.getAppContext());
        this.profile = profile;
        // The URL comes from the endpoint config's travel-info interface path and is captured
        // once; getUrl returns it and the signature hashes it.
        this.serverUrl = ((AppContext)getHPContext()).getEndpointConfig().getTravelInfo().getInterfacePath();
        this.keywords = keywords;
        this.localLanguage = local_language;
        this.authToken = ((AppContext)getHPContext()).getAuthToken();
        this.userId = ((AppContext)getHPContext()).getUserId();
    }

    public void buildSignature() throws Exception {
        // The hash input joins the URL, the action name, the token and the user id with no
        // separators; keywords, language and filters are not part of it. For example, URL "u",
        // token "t" and user "1" hash "uSearchAreat1".
        signature = new Md5Hasher().hash(serverUrl + "SearchArea" + authToken + userId);
    }

    @Override
    public String getUrl() {
        return serverUrl;
    }

    /**
     * The setters return this so that filters can be chained:
     * setCountry(a).setProvince(b).setCity(c).
     */
    public SearchAreaRequest setCountry(String country) {
        this.country = country;
        return this;
    }

    public SearchAreaRequest setProvince(String province) {
        this.province = province;
        return this;
    }

    public SearchAreaRequest setCity(String city) {
        this.city = city;
        return this;
    }

    @Override
    protected List<NameValue> getParameters() {
        List<NameValue> parameters = new ArrayList<>();
        // Before buildSignature has run, this field is still null.
        parameters.add(new StringNameValue("signature", signature));
        parameters.add(new StringNameValue("action", "SearchArea"));
        parameters.add(new StringNameValue("AuthToken", authToken));
        parameters.add(new StringNameValue("UserId", userId));
        parameters.add(new StringNameValue("LocalLanguage", localLanguage));
        parameters.add(new StringNameValue("keywords", keywords));
        // TextUtils.isEmpty is true for both null and "", so a filter that is unset or blank is
        // left out of the query completely.
        if(!TextUtils.isEmpty(country))
            parameters.add(new StringNameValue("country", country));
        if(!TextUtils.isEmpty(province))
            parameters.add(new StringNameValue("province", province));
        if(!TextUtils.isEmpty(city))
            parameters.add(new StringNameValue("city", city));
        return parameters;
    }

    @Override
    public List<NameValue> getHeaders() {
        // The header list from the parent request is passed to addBundleID before it is returned.
        List<NameValue> headers = super.getHeaders();
        addBundleID(headers);
        return headers;
    }

    @Override
    protected Object createResponse(int result_code, Map headers, byte[] data)
            throws UnsupportedEncodingException, JSONException {
        // Delegates to parseResponse, which narrows the raw header map to the typed signature that
        // LocationSearchResponse expects.
        return parseResponse(result_code, headers, data);
    }

    protected LocationSearchResponse parseResponse(int result_code, Map<String, List<String>> headers, byte[] data)
            throws UnsupportedEncodingException, JSONException {
        // The keywords are passed to the response so that the caller can tell which search a
        // result belongs to.
        return new LocationSearchResponse(profile, keywords, result_code, headers, data);
    }

}
