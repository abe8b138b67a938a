/*
 * Parses a login reply body in the constructor and logs the error if parsing fails, leaving json
 * null. isSuccessful requires a parsed body. The getters read fields lazily from json, and the
 * identifier checks test bit pairs in "userIdentifierType". showError maps the error code to a
 * toast or dialog.
 */
package com.zenvitor.language.android.rest.response;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.zenvitor.android.common.logging.AppLog;
import com.zenvitor.android.common.http.response.ApiError;
import com.zenvitor.android.common.http.response.HttpResponse;
import com.zenvitor.android.common.ui.dialogs.DialogHelper;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.ProgramAccess;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LoginResponse extends HttpResponse {

    private JSONObject json;
    private String email;
    private String marker;
    private ApiError error;
    private String id;
    /**
     * Boxed so that null can mean not read yet. The value 0 from JSON is cached like any other.
     */
    private Integer userIdentifierType;

    public LoginResponse(int statusCode, Map<String, List<String>> headers, byte[] body) {
        super(statusCode, headers, body);
        try {
            // A failure here is only logged. The reply still exists, with json null.
            json = parseJson(getBody());
        } catch (Exception e) {
            AppLog.logError(e);
        }
    }

    @Override
    public boolean isSuccessful() {
        // A 2xx-style success from the superclass with an unparsed body still counts as a failure.
        return super.isSuccessful() && json != null;
    }

    /**
     * optString never gives null, so the first call fixes the cached value, an empty string when
     * the key is absent. The email, marker and id getters read json directly, so they need a
     * parsed body, which isSuccessful confirms.
     */
    public String getEmail() {
        if (email == null)
            email = json.optString("email");
        return email;
    }

    public String getMarker() {
        if (marker == null)
            marker = json.optString("marker");
        return marker;
    }

    public String getId() {
        if (id == null)
            id = json.optString("id");
        return id;
    }

    /**
     * Unlike the other getters, this one handles a null json and returns ApiError.EMPTY.
     */
    public ApiError getError() {
        if (error == null) {
            JSONObject jsonError = json != null ? json.optJSONObject("err") : null;
            if (jsonError != null)
                error = new ApiError(jsonError);
            else
                error = ApiError.EMPTY;
        }
        return error;
    }

    public int getUserIdentifierType() {
        if (userIdentifierType == null)
            userIdentifierType = json.optInt("userIdentifierType", 0);

        return userIdentifierType;
    }

    /**
     * True when bit 1 is set together with bit 0, bit 2 or bit 3. For type 7, 7 & 3 is 3, so the
     * result is true. For type 5, the three masks give 1, 4 and 0, so the result is false.
     */
    public boolean hasAnyIdentifier(){
        return checkMaskThree() || checkMaskSix() || checkMaskTen();

    }

    private boolean checkMaskThree(){
        return (getUserIdentifierType() & 3) == 3;
    }

    private boolean checkMaskSix(){
        return (getUserIdentifierType() & 6) == 6;
    }

    private boolean checkMaskTen(){
        return (getUserIdentifierType() & 0xa) == 0xa;
    }

    /**
     * Only the sign is checked here, so a type of 1 passes even though hasAnyIdentifier gives
     * false for it.
     */
    public boolean hasIdentifierType(){
        return getUserIdentifierType() > 0;
    }

    // Shows a message for the server error code; returns whether anything was shown
    public boolean showError(Activity context){

        switch (getError().getCode()){
            // Shows the server text as a toast. When that text is empty, the break leads to return
            // false.
            case 1:{
                String errorMessage = getError().getMessage();
                if (!TextUtils.isEmpty(errorMessage)) {
                    Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
                    return true;
                }
            } break;
            case 2:{
                DialogHelper.showTextDialog(context, null, ProgramAccess.getString(R.string.incorrect_email), ProgramAccess.getString(R.string.ok));
                return true;
            }
            case 3:{
                DialogHelper.showTextDialog(context, null, ProgramAccess.getString(R.string.email_or_password_incorrect), ProgramAccess.getString(R.string.ok));
                return true;
            }
            case 4:{
                DialogHelper.showTextDialog(context, null, ProgramAccess.getString(R.string.already_have_bans), ProgramAccess.getString(R.string.ok));
                return true;
            }
            // Code 5 shows the same message as code 4.
            case 5:{
                DialogHelper.showTextDialog(context, null, ProgramAccess.getString(R.string.already_have_bans), ProgramAccess.getString(R.string.ok));
                return true;
            }
        }
        return false;
    }
}
