/*
 * Sends financial-account requests for one profile session and reports each result to a caller's
 * callback. Each entry point first checks the session's client token, and if it is empty answers
 * the callback at once, on the calling thread, with a no-account-key error. Otherwise the work is
 * queued on a single background executor. There a do method builds a header from the token and a
 * provider id, pairs it with a body through FinAccountRequests, sends it, and turns a successful
 * reply into a wallet model. The result, or a server error if anything throws, goes back through
 * runOnMainThread, which holds the callback only weakly; activation also publishes a syncer in
 * pendingRequest for pollResult.
 */
package com.zenvitor.language.android.servers.api_financial_account;

import com.zenvitor.android.common.help_classes.collections.CollectionUtils;
import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.json.JsonWrapper;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.servers.ServerEntry;
import com.zenvitor.language.android.servers.api_financial_account.model.AccountInfo;
import com.zenvitor.language.android.servers.api_financial_account.model.AccountLinkRequest;
import com.zenvitor.language.android.servers.api_financial_account.model.ApiResponse;
import com.zenvitor.language.android.servers.api_financial_account.model.EmptyRequest;
import com.zenvitor.language.android.servers.api_financial_account.model.ErrorResponse;
import com.zenvitor.language.android.servers.api_financial_account.model.HistoryRequest;
import com.zenvitor.language.android.servers.api_financial_account.model.PaymentRequest;
import com.zenvitor.language.android.servers.api_financial_account.http.FinancialRequestParams;
import com.zenvitor.language.android.servers.web.catalog.CountryTranslation;
import com.zenvitor.language.android.wallet.activate.PhoneNumber;
import com.zenvitor.language.android.wallet.home.BalanceGroups;
import com.zenvitor.language.android.wallet.home.TransferItemList;
import com.zenvitor.language.android.wallet.home.TransferSection;
import com.zenvitor.language.android.wallet.home.WalletBalanceSource;
import com.zenvitor.language.android.wallet.home.WalletEntry;
import com.zenvitor.language.android.wallet.home.WalletGroupSource;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

class FinancialAccountClient implements ServerEntry {
    /**
     * There is one worker thread, so queued requests run one after another in submission order,
     * and a slow request delays every request behind it.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();
    private final ProfileSession profile;
    /**
     * Holds the latest activation started by doActivate. The worker thread sets it and pollResult
     * reads it from another thread, which is why it is an atomic reference.
     */
    private AtomicReference<FinAccountSyncer> pendingRequest = new AtomicReference<>();

    FinancialAccountClient(ProfileSession profile) {
        this.profile = profile;
    }

    @Override
    public ProfileSession getProfile() {
        return profile;
    }

    // Returns the pending activation's status and forgets the activation once it is terminal.
    PollStatus pollResult() {
        // This is null when no activation has been started, or when the last one reached a
        // terminal status and was already cleared.
        FinAccountSyncer activation = pendingRequest.get();
        if (activation == null) {
            return null;
        }
        PollStatus status = activation.currentStatus();
        if (status.isTerminal()) {
            // compareAndSet is used instead of set so that, if a newer activation replaced this
            // one meanwhile, the newer one is kept and only the finished one is dropped.
            pendingRequest.compareAndSet(activation, null);
        }
        return status;
    }

    /**
     * The session's client token serves as the account key; every entry point treats an empty
     * value as having no account.
     */
    private String getAccountKey() {
        return getProfile().getApiContext().getClientToken();
    }

    /**
     * Combines a header with a body, which is null for payment, details, orders and history, into
     * request parameters for the current profile.
     */
    private FinancialRequestParams buildRequest(JsonWrapper header, JsonWrapper body) {
        return FinAccountRequests.createRequest(getProfile(), header, body);
    }

    private HistoryRequest newRequest() {
        return newRequestWithType(getAccProvider());
    }

    /**
     * Every request header starts with these two fields, provider type and account key, and the
     * callers then add their own fields.
     */
    private HistoryRequest newRequestWithType(int accType) {
        HistoryRequest request = new HistoryRequest();
        request.setAccProvider(accType);
        request.setAccountKey(getAccountKey());
        return request;
    }

    private int getAccProvider() {
        // Takes the provider id of the first level only. An empty level list throws here, and
        // because this runs inside the do methods' try blocks, the caller sees a server error.
        return getProfile().getProfileInfo().getLevelList().getLevels().get(0).getProviderId();
    }

    public void activate(PhoneNumber phone, FinAccountServer.Callback callback) {
        // The check and the early callback happen synchronously on the caller's thread, before
        // anything is queued.
        if (StringUtils.isEmpty(getAccountKey())) {
            callback.onStarted(ErrorResponse.createNoAccountKeyError());
            return;
        }
        final ProfileSession session = getProfile();
        // Activation does not use the first level's provider id; it sends 1 when session.q().A()
        // returns true and 2 otherwise.
        int accType = session.q().A() ? 1 : 2;
        // Only a weak reference crosses to the worker, so a pending request does not keep the
        // callback alive; if it has been collected, the result is dropped.
        WeakReference<FinAccountServer.Callback> ref = new WeakReference<>(callback);
        executor.execute(() -> doActivate(session, phone, accType, ref));
    }

    private void doActivate(ProfileSession session, PhoneNumber phone, int accType, WeakReference<FinAccountServer.Callback> ref) {
        try {
            FinAccountSyncer activation = new FinAccountSyncer(session, phone);
            // Published before the request goes out, so pollResult can see the activation while
            // the call is still in flight; a later activate call replaces it.
            pendingRequest.set(activation);
            HistoryRequest header = newRequestWithType(accType);
            JsonWrapper body = activation.buildRequest();
            // The body comes from the syncer, and the header carries the accType chosen in
            // activate.
            ApiResponse response = FinAccountRequests.requestActivation(session, buildRequest(header, body));
            runOnMainThread(ref, (cb) -> deliverResult(response, cb));
        } catch (Exception e) {
            AppLogger.logThrowable(e);
            runOnMainThread(ref, (cb) -> deliverResultError(cb));
        }
    }

    private static void deliverResult(ApiResponse response, FinAccountServer.Callback callback) {
        callback.onStarted(response);
    }

    private static void deliverResultError(FinAccountServer.Callback callback) {
        callback.onStarted(ErrorResponse.createServerError());
    }


    /**
     * Fetches the accounts for requestId and turns them into balance groups; an empty key gives
     * the shared empty groups together with the error.
     */
    void fetchAccounts(String requestId, FinAccountServer.Callback callback) {
        if (StringUtils.isEmpty(getAccountKey())) {
            callback.onFailed(ErrorResponse.createNoAccountKeyError(), BalanceGroups.emptyGroups);
            return;
        }
        WeakReference<FinAccountServer.Callback> ref = new WeakReference<>(callback);
        executor.execute(() -> doFetchAccounts(requestId, ref));
    }

    private void doFetchAccounts(String requestId, WeakReference<FinAccountServer.Callback> ref) {
        try {
            AccountLinkRequest body = new AccountLinkRequest();
            body.setAccountId(requestId);
            ApiResponse response = FinAccountRequests.requestAccounts(getProfile(), buildRequest(newRequest(), body));
            WalletBalanceSource model;
            if (response.isSuccess()) {
                List<AccountInfo> list = response.getAccounts();
                // The currencies are passed to fillFromAccounts as a map keyed by
                // CountryTranslation code.
                List<CountryTranslation> countries = getProfile().getDataRepository().getCurrencies();
                model = new BalanceGroups(getProfile());
                ((BalanceGroups) model).fillFromAccounts(list, CollectionUtils.toMap(countries, CountryTranslation::getCode));
            } else {
                // A non-success reply still reaches the callback, paired with the shared empty
                // groups, so the caller gets the status code either way.
                model = BalanceGroups.emptyGroups;
            }
            // Copied into an effectively final local because model is assigned in two branches,
            // and the lambda below can only capture a final value.
            WalletBalanceSource finalModel = model;
            runOnMainThread(ref, (cb) -> deliverAccounts(response, finalModel, cb));
        } catch (Exception e) {
            AppLogger.logThrowable(e);
            runOnMainThread(ref, (cb) -> deliverAccountsError(cb));
        }
    }

    private static void deliverAccounts(ApiResponse response, WalletBalanceSource finalModel, FinAccountServer.Callback callback) {
        callback.onFailed(response, finalModel);
    }

    private static void deliverAccountsError(FinAccountServer.Callback callback) {
        callback.onFailed(ErrorResponse.createServerError(), BalanceGroups.emptyGroups);
    }

    /**
     * Sends a payment and reports the created order as a one-item transfer list; with no key the
     * caller gets the shared empty list.
     */
    void submitPayment(final PaymentRequest body, FinAccountServer.Callback callback) {
        if (StringUtils.isEmpty(getAccountKey())) {
            callback.onCompleted(ErrorResponse.createNoAccountKeyError(), TransferItemList.emptyItems);
            return;
        }
        WeakReference<FinAccountServer.Callback> ref = new WeakReference<>(callback);
        executor.execute(() -> doSubmitPayment(body, ref));
    }

    private void doSubmitPayment(final PaymentRequest body, WeakReference<FinAccountServer.Callback> ref) {
        try {
            HistoryRequest req = newRequest();
            // The header is merged with the payment request, and this combined header is sent with
            // a null body.
            req.mergeFrom(body);
            ApiResponse response = FinAccountRequests.requestPayment(getProfile(), buildRequest(req, null));
            // On success the reply's order is wrapped as a single-element list; on failure the
            // shared empty list is used instead of null.
            WalletEntry payment = response.isSuccess() ? new TransferItemList(getProfile(), CollectionUtils.singletonList(response.getOrder())) :
                    TransferItemList.emptyItems;
            runOnMainThread(ref, (cb) -> deliverPayment(response, payment, cb));
        } catch (Exception e) {
            AppLogger.logThrowable(e);
            runOnMainThread(ref, (cb) -> deliverPaymentError(cb));
        }
    }

    private static void deliverPayment(ApiResponse response, WalletEntry payment, FinAccountServer.Callback callback) {
        callback.onCompleted(response, payment);
    }

    private static void deliverPaymentError(FinAccountServer.Callback callback) {
        callback.onCompleted(ErrorResponse.createServerError(), TransferItemList.emptyItems);
    }


    /**
     * Follows the same flow as submitPayment, but the caller's raw JsonWrapper is merged into the
     * header and only the reply is delivered.
     */
    void fetchDetails(final JsonWrapper body, FinAccountServer.Callback callback) {
        if (StringUtils.isEmpty(getAccountKey())) {
            callback.onPaused(ErrorResponse.createNoAccountKeyError());
            return;
        }
        WeakReference<FinAccountServer.Callback> ref = new WeakReference<>(callback);
        executor.execute(() -> doFetchDetails(body, ref));
    }

    private void doFetchDetails(final JsonWrapper body, WeakReference<FinAccountServer.Callback> ref) {
        try {
            HistoryRequest req = newRequest();
            req.mergeFrom(body);
            ApiResponse response = FinAccountRequests.requestDetails(getProfile(), buildRequest(req, null));
            runOnMainThread(ref, (cb) -> deliverDetails(response, cb));
        } catch (Exception e) {
            AppLogger.logThrowable(e);
            runOnMainThread(ref, (cb) -> deliverDetailsError(cb));
        }
    }

    private static void deliverDetails(ApiResponse response, FinAccountServer.Callback callback) {
        callback.onPaused(response);
    }

    private static void deliverDetailsError(FinAccountServer.Callback callback) {
        callback.onPaused(ErrorResponse.createServerError());
    }


    void fetchOrders(final String lastId, FinAccountServer.Callback callback) {
        if (StringUtils.isEmpty(getAccountKey())) {
            callback.onPaused(ErrorResponse.createNoAccountKeyError());
            return;
        }
        WeakReference<FinAccountServer.Callback> ref = new WeakReference<>(callback);
        executor.execute(() -> doFetchOrders(lastId, ref));
    }

    private void doFetchOrders(final String lastId, WeakReference<FinAccountServer.Callback> ref) {
        try {
            HistoryRequest req = newRequest();
            // The caller's lastId is sent under start_date, and the count limits each page to 20
            // entries.
            req.setStartDate(lastId);
            req.setCount(20);
            ApiResponse response = FinAccountRequests.requestHistory(getProfile(), buildRequest(req, null));
            // The history list and the hasMoreHistory flag are both passed to the section; a
            // failed reply gives the shared empty section.
            WalletGroupSource model = response.isSuccess() ? new TransferSection(getProfile(),
                    response.getPaymentHistory(), response.hasMoreHistory()) : TransferSection.emptySection;
            runOnMainThread(ref, (cb) -> deliverOrders(response, model, cb));
        } catch (Exception e) {
            AppLogger.logThrowable(e);
            runOnMainThread(ref, (cb) -> deliverOrdersError(cb));
        }
    }

    /**
     * Orders reach the callback as a reply plus a section; the error variant below sends a server
     * error with the empty section, so the list is never null.
     */
    private static void deliverOrders(ApiResponse response, WalletGroupSource list, FinAccountServer.Callback callback) {
        callback.onUpdated(response, list);
    }

    private static void deliverOrdersError(FinAccountServer.Callback callback) {
        callback.onUpdated(ErrorResponse.createServerError(), TransferSection.emptySection);
    }


    /**
     * An empty key is reported through the callback at once; otherwise the lookup runs on the
     * worker.
     */
    void fetchLinkedAccount(final String filter, FinAccountServer.Callback callback) {
        if (StringUtils.isEmpty(getAccountKey())) {
            callback.onStopped(ErrorResponse.createNoAccountKeyError());
            return;
        }
        WeakReference<FinAccountServer.Callback> ref = new WeakReference<>(callback);
        executor.execute(() -> doFetchLinkedAccount(filter, ref));
    }

    private void doFetchLinkedAccount(final String account, WeakReference<FinAccountServer.Callback> ref) {
        try {
            AccountLinkRequest body = new AccountLinkRequest();
            // Falls back to the user id when no account is given.
            body.setAccountId(StringUtils.isEmpty(account) ? getProfile().getUserId() : account);
            // The header comes from newRequest, so here the first level's provider id applies,
            // unlike in activation.
            ApiResponse response = FinAccountRequests.requestLinkedAccount(getProfile(), buildRequest(newRequest(), body));
            runOnMainThread(ref, (cb) -> deliverLinkedAccount(response, cb));
        } catch (Exception e) {
            AppLogger.logThrowable(e);
            runOnMainThread(ref, (cb) -> deliverLinkedAccountError(cb));
        }
    }

    private static void deliverLinkedAccount(ApiResponse response, FinAccountServer.Callback callback) {
        callback.onStopped(response);
    }

    private static void deliverLinkedAccountError(FinAccountServer.Callback callback) {
        callback.onStopped(ErrorResponse.createServerError());
    }


    /**
     * validateFunction becomes the header's type field, and the body is sent as given.
     */
    void performAction(final int validateFunction, EmptyRequest body, FinAccountServer.Callback callback) {
        if (StringUtils.isEmpty(getAccountKey())) {
            callback.onResumed(ErrorResponse.createNoAccountKeyError());
            return;
        }
        WeakReference<FinAccountServer.Callback> ref = new WeakReference<>(callback);
        executor.execute(() -> doPerformAction(validateFunction, body, ref));
    }

    private void doPerformAction(final int accFunction, EmptyRequest body, WeakReference<FinAccountServer.Callback> ref) {
        try {
            HistoryRequest req = newRequest();
            // The action number travels in the header's type field, next to the provider and the
            // key.
            req.setType(accFunction);
            ApiResponse response = FinAccountRequests.requestAction(getProfile(), buildRequest(req, body));
            runOnMainThread(ref, (cb) -> deliverActionResult(response, cb));
        } catch (Exception e) {
            AppLogger.logThrowable(e);
            runOnMainThread(ref, (cb) -> deliverActionError(cb));
        }
    }

    private static void deliverActionResult(ApiResponse response, FinAccountServer.Callback callback) {
        callback.onResumed(response);
    }

    private static void deliverActionError(FinAccountServer.Callback callback) {
        callback.onResumed(ErrorResponse.createServerError());
    }

    // Delivers on the profile's handler only while the callback is still referenced.
    private void runOnMainThread(WeakReference<FinAccountServer.Callback> wrCurrent, CollectionUtils.Action<FinAccountServer.Callback> action) {
        // Checked on the worker thread: if the caller's callback has been collected, nothing is
        // posted.
        FinAccountServer.Callback currentCallback = wrCurrent.get();
        if (currentCallback == null) {
            return;
        }
        ProfileSession session = getProfile();
        // When the session is no longer active nothing is posted and the result is silently dropped.
        if (session.isEnabled()) {
            // The posted lambda holds a strong reference, so once posted the callback stays alive
            // until the handler runs it.
            session.getHandler().post(() -> runCallback(action, currentCallback));
        }
    }

    /**
     * Because this method is static, the posted lambda captures only the action and the callback,
     * not this client.
     */
    private static void runCallback(CollectionUtils.Action<FinAccountServer.Callback> action, FinAccountServer.Callback currentCallback) {
        action.run(currentCallback);
    }
}
