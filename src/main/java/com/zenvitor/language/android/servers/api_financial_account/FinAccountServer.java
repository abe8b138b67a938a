/*
 * Exposes financial-account operations as static calls on one shared instance that caches one
 * client per profile. Each call fetches that profile's client through getOrCreate, which reaches
 * createEntry and createServer on a miss, and forwards the arguments to it unchanged. Results flow
 * back through the Callback passed in; getStatus instead returns the client's poll result
 * directly.
 */
package com.zenvitor.language.android.servers.api_financial_account;

import com.zenvitor.android.common.json.JsonWrapper;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.servers.ServerCache;
import com.zenvitor.language.android.servers.ServerEntry;
import com.zenvitor.language.android.servers.api_financial_account.model.EmptyRequest;
import com.zenvitor.language.android.servers.api_financial_account.model.PaymentRequest;
import com.zenvitor.language.android.wallet.activate.PhoneNumber;
import com.zenvitor.language.android.wallet.home.WalletBalanceSource;
import com.zenvitor.language.android.wallet.home.WalletEntry;
import com.zenvitor.language.android.wallet.home.WalletGroupSource;

/**
 * The financial account API client
 */
public class FinAccountServer extends ServerCache
{

	/**
	 * Receives lifecycle events, each with an ApiResult; three of them also carry wallet data of a
	 * different type.
	 */
	public interface Callback {
		void onStarted(ApiResult code);

		void onUpdated(ApiResult code, WalletGroupSource data);

		void onFailed(ApiResult code, WalletBalanceSource data);

		void onCompleted(ApiResult code, WalletEntry data);

		void onPaused(ApiResult code);

		void onResumed(ApiResult code);

		void onStopped(ApiResult code);
	}

	/**
	 * The only instance, because the constructor is private; the static methods all go through its
	 * cache.
	 */
	private final static FinAccountServer instance = new FinAccountServer();

	@Override
	protected ServerEntry createEntry(ProfileSession profile) {
		// Called by the cache on a miss; createServer is the overridable step that decides the
		// client type.
		return createServer(profile);
	}

	protected FinancialAccountClient createServer(ProfileSession profile) {
		return new FinancialAccountClient(profile);
	}

	private FinAccountServer() {}

	public static void activate(ProfileSession profile, PhoneNumber phone, Callback callback) {
		getServer(profile).activate(phone, callback);
	}
	
	public static PollStatus getStatus(ProfileSession profile) {
		return getServer(profile).pollResult();
	}

	private static FinancialAccountClient getServer(ProfileSession profile) {
		FinAccountServer server = instance;
		// The cast relies on createEntry producing a FinancialAccountClient for every profile.
		return (FinancialAccountClient)server.getOrCreate(profile);
	}

	public static void syncAll(ProfileSession profile, Callback callback) {
		// The profile's own key is passed as the id of the accounts to fetch.
		getServer(profile).fetchAccounts(profile.getKey(), callback);
	}

	public static void fetch(ProfileSession profile, PaymentRequest data, Callback callback) {
		getServer(profile).submitPayment(data, callback);
	}

	public static void fetch(ProfileSession profile, JsonWrapper data, Callback callback) {
		getServer(profile).fetchDetails(data, callback);
	}

	public static void fetchPage(ProfileSession profile, int page, EmptyRequest data, Callback callback) {
		// The page number and empty request go to performAction, not to a details or history call.
		getServer(profile).performAction(page, data, callback);
	}

	public static void fetchByKey(ProfileSession profile, String uid, Callback callback) {
		getServer(profile).fetchLinkedAccount(uid, callback);
	}

	public static void fetchByName(ProfileSession profile, String uid, Callback callback) {
		// The uid is forwarded to fetchOrders.
		getServer(profile).fetchOrders(uid, callback);
	}
}
