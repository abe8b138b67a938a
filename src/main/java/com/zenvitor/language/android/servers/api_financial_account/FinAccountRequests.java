/*
 * Signs outgoing request parameters and checks the signatures on replies for the financial-account
 * endpoints, whose URLs come from the profile's account config. createRequest fills in the uid, a
 * fresh random rt, the caller's params and the from block, then signs the result last. request
 * sends the parameters and returns the parsed body only if the call succeeded and the body's own
 * sign matches the recomputed one. A signature mismatch yields a retry error, and any other
 * failure or exception yields a server error. The signature is the uppercase MD5 hex of sorted
 * key=value pairs, with the signing key appended last.
 */
package com.zenvitor.language.android.servers.api_financial_account;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.json.JsonWrapper;
import com.zenvitor.android.common.http.response.HttpResponse;
import com.zenvitor.language.android.core.AccountConfig;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.servers.api_financial_account.model.ApiResponse;
import com.zenvitor.language.android.servers.api_financial_account.model.ErrorResponse;
import com.zenvitor.language.android.servers.api_financial_account.http.FinancialRequest;
import com.zenvitor.language.android.servers.api_financial_account.http.FinancialRequestParams;
import com.zenvitor.language.android.servers.api_financial_account.http.FinancialResponse;

import java.security.MessageDigest;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Financial account API methods
 */
public final class FinAccountRequests {

	/**
	 * Joined as the final key=... pair of every signature string, for requests and for responses
	 * alike.
	 */
	private static final String key = "YOUR_SIGNING_KEY";
	/**
	 * Leaves out "sign" so a signature never covers itself; the same set is used when checking
	 * replies.
	 */
	private static final Set<String> excludedParams = new HashSet<String>();
	static {
		excludedParams.add("sign");
	}

	public static FinancialRequestParams createRequest(ProfileSession profile, JsonWrapper params, JsonWrapper from) {
		FinancialRequestParams result = new FinancialRequestParams();
		result.setUid(profile.getKey());
		// A new random rt per call makes two otherwise identical requests sign differently.
		result.setRt(UUID.randomUUID().toString());
		result.mergeFrom(params);
		result.setFrom(from);
		// Must stay last: a field set after this line would not be covered by the signature.
		result.setSign(signatureOf(result));
		return result;
	}

	private static AccountConfig getConfig(ProfileSession profile) {
		return profile.getSettings().getAccountConfig();
	}

	public static ApiResponse requestActivation(ProfileSession profile, JsonWrapper params) {
		return request(getConfig(profile).getActivationEndpoint(), params);
	}

	public static ApiResponse requestAccounts(ProfileSession profile, JsonWrapper params) {
		return request(getConfig(profile).getAccountsEndpoint(), params);
	}

	public static ApiResponse requestPayment(ProfileSession profile, JsonWrapper params) {
		return request(getConfig(profile).getPaymentEndpoint(), params);
	}

	public static ApiResponse requestDetails(ProfileSession profile, JsonWrapper params) {
		return request(getConfig(profile).getDetailsEndpoint(), params);
	}

	public static ApiResponse requestHistory(ProfileSession profile, JsonWrapper params) {
		return request(getConfig(profile).getHistoryEndpoint(), params);
	}

	public static ApiResponse requestLinkedAccount(ProfileSession profile, JsonWrapper params) {
		return request(getConfig(profile).getLinkedAccountEndpoint(), params);
	}

	public static ApiResponse requestAction(ProfileSession profile, JsonWrapper params) {
		return request(getConfig(profile).getActionEndpoint(), params);
	}

	private static ApiResponse request(String endpoint, JsonWrapper params) {
		try {
			FinancialRequest request = new FinancialRequest(endpoint, params);
			// A result that is not a FinancialResponse throws here and falls into the catch,
			// producing a server error.
			FinancialResponse response = (FinancialResponse) request.execute();
			if (isSuccessful(response)) {
				ApiResponse apiResponse = new ApiResponse(response.getJsonBody());
				// Recomputes over the reply's own fields, excluding its sign, and compares that
				// with the sign it carries.
				if (!signatureOf(apiResponse).equals(apiResponse.getSign()))
					return ErrorResponse.createRetryError();
				return apiResponse;
			}
		} catch (Exception e) {
			AppLogger.logThrowable(e);
		}
		return ErrorResponse.createServerError();
	}

	private static boolean isSuccessful(HttpResponse response) {
		// Counts as success only when a response exists, reports success, and has an empty error
		// body.
		boolean result = response != null && response.isSuccessful();
		return result && StringUtils.isEmpty(response.getErrorBody());
	}

	private static String signatureOf(JsonWrapper params) {
		return buildSignature(params, key, excludedParams);
	}

	private static String buildSignature(JsonWrapper params, String key, Set<String> excludes) {
		List<String> paramKeys = params.listKeys();
		// Sorting makes the signature independent of insertion order: {b=2, a=1, sign=X} always
		// becomes "a=1&b=2&key=" followed by the key.
		Collections.sort(paramKeys);

		StringBuilder signature = new StringBuilder();
		for (String param : paramKeys) {
			if (excludes.contains(param))
				continue;
			Object value = params.getValue(param);
			// Values are appended through their string form, so a null value contributes the text
			// "null".
			signature.append(param).append("=").append(value).append("&");
		}
		signature.append("key").append("=").append(key);
		return md5(signature.toString());
	}

	private static String md5(String r){
		StringBuilder result = new StringBuilder();

		try{
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(r.getBytes("UTF-8"));
			byte[] digest = md.digest();

			for(int i = 0; i < digest.length; ++i) {
				byte val = digest[i];
				// Masks the signed byte to 0..255, for example -1 becomes 255 and then "ff".
				int hexVal = val & 255;

				// Pads single hex digits so every byte gives two characters, for example 10
				// becomes "0a", which keeps the digest at 32 characters.
				if(Integer.toHexString(hexVal).length() == 1) {
					result.append("0").append(Integer.toHexString(hexVal));
				} else {
					result.append(Integer.toHexString(hexVal));
				}
			}

			// Uppercased, so "0a" becomes "0A"; a reply's sign must match in this case.
			return result.toString().toUpperCase();
		} catch (Exception ex){
			AppLogger.logThrowable(ex);
		}

		// Reached only when the digest or string encoding throws.
		return "";
	}
}
