/*
 * Shared base for the GetArea queries: each subclass chooses a numeric flag and a response type,
 * and may fill the package-level id fields before sending. The constructor captures the profile
 * and reads the interface path, token and user id from the profile's AppContext. computeSignature
 * must be called before getParameters, because the signature field stays null until then.
 * createResponse hands the raw reply to the subclass's parseResponse, which builds the typed
 * response.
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

public abstract class TravelRequest<T extends ApiResponse> extends GetRequest {
    private final ProfileSession profile;
    private final String url;
    private final String localLanguage;
    private final String authToken;
    private final String userId;
    /**
     * Selects which area list the server returns: the country list uses 1, the region list 2,
     * ProvinceListRequest 4 and CityListRequest 8.
     */
    private final int flag;
    private String signature;

    /**
     * Optional filters set by subclass constructors and setters. Each is sent only when non-empty,
     * as "id", "country", "province" and "city" respectively.
     */
    String areaId;
    String countryId;
    String provinceId;
    String cityId;

    TravelRequest(ProfileSession p, String localLanguage, int flag) {
        super(p.getAppContext());
        this.profile = p;
        url = ((AppContext) getHPContext()).getEndpointConfig().getTravelInfo().getInterfacePath();
        this.localLanguage = localLanguage;
        authToken = ((AppContext) getHPContext()).getAuthToken();
        userId = ((AppContext) getHPContext()).getUserId();
        this.flag = flag;
    }

    protected ProfileSession getProfile() {
        return profile;
    }

    // Signs url, action, token and user id together
    public void computeSignature() throws Exception {
        // The action name is the fixed "GetArea" for every flag, so all subclasses share one
        // signature for a given user.
        signature = new Md5Hasher().hash(url + "GetArea" + authToken + userId);
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    protected List<NameValue> getParameters() {
        // Six parameters are always present. For example, a CountryListRequest with language "en"
        // sends exactly signature, action, AuthToken, UserId, flag=1 and LocalLanguage=en.
        List<NameValue> params = new ArrayList<>();
        params.add(new StringNameValue("signature", signature));
        params.add(new StringNameValue("action", "GetArea"));
        params.add(new StringNameValue("AuthToken", authToken));
        params.add(new StringNameValue("UserId", userId));
        params.add(new StringNameValue("flag", String.valueOf(flag)));
        params.add(new StringNameValue("LocalLanguage", localLanguage));
        if (!TextUtils.isEmpty(areaId))
            params.add(new StringNameValue("id", areaId));
        if (!TextUtils.isEmpty(countryId))
            params.add(new StringNameValue("country", countryId));
        if (!(TextUtils.isEmpty(provinceId)))
            params.add(new StringNameValue("province", provinceId));
        if (!TextUtils.isEmpty(cityId))
            params.add(new StringNameValue("city", cityId));
        return params;
    }

    @Override
    public List<NameValue> getHeaders() {
        List<NameValue> headers = super.getHeaders();
        addBundleID(headers);
        return headers;
    }

    @Override
    protected Object createResponse(int statusCode, Map headers, byte[] body) throws UnsupportedEncodingException, JSONException {
        return parseResponse(statusCode, headers, body);
    }

    protected abstract T parseResponse(int statusCode, Map<String, List<String>> headers, byte[] body) throws UnsupportedEncodingException, JSONException;
}
