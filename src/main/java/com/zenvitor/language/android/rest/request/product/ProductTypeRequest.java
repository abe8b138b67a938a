package com.zenvitor.language.android.rest.request.product;

import com.zenvitor.android.common.help_classes.AppInfo;
import com.zenvitor.language.android.core.AppContext;
import com.zenvitor.language.android.help_classes.endpoints.ApiEndpoints;
import com.zenvitor.language.android.rest.request.AuthenticatedRequest;
import com.zenvitor.language.android.rest.response.products.ProfileListResponse;

import org.json.JSONException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Asks the product server for the products of one product type. The reply is a JSON array of
 * products (ProfileListResponse).
 */
public class ProductTypeRequest extends AuthenticatedRequest {
	private final ApiEndpoints endpoints;

	public ProductTypeRequest(ApiEndpoints endpoints, AppContext context) {
		super(context);
		this.endpoints = endpoints;
	}

	public void setLanguage(String language) {
		put("language", language);
	}

	/**
	 * The screen the product images are chosen for: size class, width in dp and density.
	 */
	public void setDevice(AppInfo.DeviceInfo device) {
		putInt("screen", AppInfo.DeviceInfo.getScreenSize());
		putInt("widthDp", AppInfo.DeviceInfo.getScreenWidthDp());
		put("density", String.valueOf(AppInfo.DeviceInfo.getDensity()));
	}

	public void setProductType(int productType) {
		putInt("productType", productType);
	}

	@Override
	public String getUrl() {
		return endpoints.getProductUrl();
	}

	@Override
	protected Object createResponse(int code, Map headers, byte[] data) throws UnsupportedEncodingException, JSONException {
		return ProfileListResponse.create(code, headers, data);
	}
}
