/*
 * Common request header for every financial-account call: the client fills in the account key and
 * provider, and single calls add a start date, count or type.
 */
package com.zenvitor.language.android.servers.api_financial_account.model;

import com.zenvitor.android.common.json.JsonWrapper;

public class HistoryRequest extends JsonWrapper {

    public void setAccountKey(String accountKey) {
        putObject("ct", accountKey);
    }

    public void setAccProvider(int accProvider) {
        putInt("acc_prov", accProvider);
    }

    public void setStartDate(String startDate) {
        putObject("start_date", startDate);
    }

    public void setCount(int count) {
        putInt("count", count);
    }

    public void setType(int type) {
        putInt("type", type);
    }
}
