/*
 * Describes the payment script endpoint and hands its method names to callers through
 * PaymentMethods. The constructor passes the base URL and "v4/apis/payment.php" to
 * buildUrlWithQuery. Each field carries a UrlPart annotation that pairs the query key "method"
 * with one operation, and its getter returns the field as it stands after construction. The
 * constructor is package-private, so only code in this package, such as ServiceApis, can create
 * it.
 */
package com.zenvitor.language.android.help_classes.endpoints;

import com.zenvitor.android.common.help_classes.config.UrlBuilder;
import com.zenvitor.android.common.help_classes.config.UrlPart;
import com.zenvitor.language.android.core.PaymentMethods;

public class PaymentApi extends UrlBuilder implements PaymentMethods {

    /**
     * This class never assigns these fields, so their values depend entirely on what the
     * UrlBuilder base does with the UrlPart annotations.
     */
    @UrlPart(queryKey = "method", queryValue = "bindaccount")
    private String bindAccountMethod;

    @UrlPart(queryKey = "method", queryValue = "accountstats")
    private String accountStatsMethod;

    @UrlPart(queryKey = "method", queryValue = "transfer")
    private String transferMethod;

    @UrlPart(queryKey = "method", queryValue = "transferanswer")
    private String transferAnswerMethod;

    @UrlPart(queryKey = "method", queryValue = "paymenthistory")
    private String paymentHistoryMethod;

    @UrlPart(queryKey = "method", queryValue = "getlink")
    private String getLinkMethod;

    @UrlPart(queryKey = "method", queryValue = "unbindaccount")
    private String unbindAccountMethod;

    PaymentApi(String baseUrl) {
        buildUrlWithQuery(this, baseUrl, "v4/apis/payment.php");
    }

    @Override
    public String getBindAccountMethod() {
        return bindAccountMethod;
    }

    @Override
    public String getAccountStatsMethod() {
        return accountStatsMethod;
    }

    @Override
    public String getTransferMethod() {
        return transferMethod;
    }

    @Override
    public String getTransferAnswerMethod() {
        return transferAnswerMethod;
    }

    @Override
    public String getPaymentHistoryMethod() {
        return paymentHistoryMethod;
    }

    @Override
    public String getGetLinkMethod() {
        return getLinkMethod;
    }

    @Override
    public String getUnbindAccountMethod() {
        return unbindAccountMethod;
    }
}
