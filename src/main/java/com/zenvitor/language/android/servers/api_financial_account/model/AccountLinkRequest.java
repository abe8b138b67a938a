/*
 * Request body that names an account by acc_id, with optional phone fields taken from a
 * PhoneRequest.
 */
package com.zenvitor.language.android.servers.api_financial_account.model;

import com.zenvitor.android.common.json.JsonWrapper;

public class AccountLinkRequest extends JsonWrapper {

    public void setPhoneInfo(PhoneRequest req) {
        putObject("phone_num", req.getPhone());
        // phone_model holds the whole PhoneRequest as a JSON object, while phone_num repeats only
        // its phone string.
        putObject("phone_model", req.toJObject());
    }

    public void setAccountId(String accountId) {
        putObject("acc_id", accountId);
    }
}
