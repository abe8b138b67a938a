package com.zenvitor.language.android.core;

import com.zenvitor.android.common.json.JsonWrapper;

import org.json.JSONObject;

/**
 * The wallet's financial-account URLs, as the session start answer carries them under "finacc".
 * The endpoints are in the order FinAccountRequests calls them: activation, accounts, payment,
 * details, history, linked account, action. A missing URL reads as "".
 */
public class AccountConfig extends JsonWrapper {

    public AccountConfig(JSONObject json) {
        super(json);
    }

    public AccountConfig(String json) {
        super(json);
    }

    public String getActivationEndpoint() {
        return getString("activation");
    }

    public String getAccountsEndpoint() {
        return getString("accounts");
    }

    public String getPaymentEndpoint() {
        return getString("payment");
    }

    public String getDetailsEndpoint() {
        return getString("details");
    }

    public String getHistoryEndpoint() {
        return getString("history");
    }

    public String getLinkedAccountEndpoint() {
        return getString("linked");
    }

    public String getActionEndpoint() {
        return getString("action");
    }
}
