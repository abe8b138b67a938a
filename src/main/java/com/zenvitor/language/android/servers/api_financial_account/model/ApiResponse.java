/*
 * Wraps a server reply for the financial-account calls. Status handling comes from ApiResult, and
 * typed getters pull out accounts, payment history, the more-history flag and an order.
 */
package com.zenvitor.language.android.servers.api_financial_account.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.zenvitor.android.common.json.JsonUtils;
import com.zenvitor.android.common.json.JsonWrapper;
import com.zenvitor.language.android.servers.api_financial_account.ApiResult;

public class ApiResponse extends JsonWrapper implements ApiResult {

    public ApiResponse(JSONObject object) {
        super(object);
    }

    public ApiResponse() {
        super();
    }

    public String getSign() {
        return getString("sign");
    }

    @Override
    public int getStatusCode() {
        // A reply without status_code reads as 0 and therefore counts as a success; for example,
        // {} gives isSuccess() true.
        return getIntOr("status_code", 0);
    }

    /**
     * Package-private, so only model classes such as ErrorResponse can set the code.
     */
    void setStatusCode(int statusCode){
        putInt("status_code", statusCode);
    }

    @Override
    public String getNextUrl() {
        return getString("next_url");
    }

    @Override
    public boolean isSuccess() {
        return getStatusCode() == 0;
    }

    private JSONObject getData(){
        return parseJsonObject("data");
    }

    public List<AccountInfo> getAccounts(){
        JSONObject dataJson = getData();
        // Accounts sit under data.accs, while payment history is read from the top-level
        // payment_history array.
        JSONArray accsJson = dataJson.optJSONArray("accs");
        return JsonUtils.toList(accsJson, new JsonWrapper.ListFactory<AccountInfo>() {
            @Override
            public List<AccountInfo> create() {
                return new ArrayList<>();
            }

            @Override
            public AccountInfo build(String key, JSONObject object) {
                return new AccountInfo(object);
            }
        });
    }

    public List<PaymentHistoryItem> getPaymentHistory(){
        return JsonUtils.toList(parseJsonArray("payment_history"), new JsonWrapper.ListFactory<PaymentHistoryItem>() {
            @Override
            public List<PaymentHistoryItem> create() {
                return new ArrayList<>();
            }

            @Override
            public PaymentHistoryItem build(String key, JSONObject object) {
                return new PaymentHistoryItem(object);
            }
        });
    }

    public boolean hasMoreHistory() {
        // Any positive hm value gives true; a missing key reads as 0 and gives false.
        return getIntOr("hm", 0) > 0;
    }

    public PaymentDetail getOrder(){
        // The order field is read as a string and handed to PaymentDetail's string constructor.
        return new PaymentDetail(getString("order"));
    }
}
