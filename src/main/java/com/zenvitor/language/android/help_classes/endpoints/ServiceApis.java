/*
 * Builds every service endpoint once from an EndpointSet and exposes the payment endpoint through
 * ApiHost. The endpoints are fixed at construction and held in final fields.
 */
package com.zenvitor.language.android.help_classes.endpoints;

import com.zenvitor.language.android.core.ApiHost;
import com.zenvitor.language.android.core.PaymentMethods;

public class ServiceApis implements ApiHost {
	private final AccountSocialApi accountApi;
	private final UserProfileApi userProfileApi;
	private final ApiBase apiRootApi;
	private final ApiV1Api apiV1Api;
	private final DeviceApi deviceApi;
	private final RootApi rootApi;
	private final MomentsApi momentsApi;
	private final ApisV4Api apisV4Api;
	private final PaymentApi paymentApi;

	public ServiceApis(EndpointSet endpointSet)
	{
		// The central URL feeds the account, profile and "/api" endpoints. The files, session and
		// travel URLs feed one endpoint each, and the chat URL feeds the moments, v4 apis and
		// payment endpoints.
		accountApi = new AccountSocialApi(endpointSet.getCentralUrl());
		userProfileApi = new UserProfileApi(endpointSet.getCentralUrl());
		apiRootApi = new ApiBase(endpointSet.getCentralUrl());
		apiV1Api = new ApiV1Api(endpointSet.getFilesUrl());
		deviceApi = new DeviceApi(endpointSet.getSessionUrl());
		rootApi = new RootApi(endpointSet.getTravelUrl());
		momentsApi = new MomentsApi(endpointSet.getChatUrl());
		apisV4Api = new ApisV4Api(endpointSet.getChatUrl());
		paymentApi = new PaymentApi(endpointSet.getChatUrl());
	}

	@Override
	public PaymentMethods getPaymentMethods() {
		return paymentApi;
	}
}
