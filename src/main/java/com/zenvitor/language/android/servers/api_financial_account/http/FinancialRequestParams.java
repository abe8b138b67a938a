/*
 * JSON request body with the fixed keys data, sign, rt and uid. setFrom stores another wrapper's
 * serialized text as the data value and does nothing when given null.
 */
package com.zenvitor.language.android.servers.api_financial_account.http;

import com.zenvitor.android.common.json.JsonWrapper;

public class FinancialRequestParams extends JsonWrapper
{
	public FinancialRequestParams() {
	}

	public void setFrom(JsonWrapper jsonWrapper)
	{
		if (jsonWrapper != null)
			setData(jsonWrapper.toString());
	}

	public void setData(String data)
	{
		putObject("data", data);
	}

	public void setSign(String sign)
	{
		putObject("sign", sign);
	}

	public void setRt(String sign)
	{
		putObject("rt", sign);
	}

	public void setUid(String uid)
	{
		putObject("uid", uid);
	}
}
