/*
 * Mutable outcome that ApiRequestDispatcher fills and hands on as a RequestResult; each setter
 * returns this so calls chain.
 */
package com.zenvitor.language.android.tasks.config;

import com.zenvitor.android.common.models.Maintenance;
import com.zenvitor.language.android.chatitem.CentralPronunciation;

public class RequestResultBuilder implements RequestResult {
	/**
	 * Shared instance with no data, no maintenance and cached false.
	 */
	public static final RequestResultBuilder EMPTY = new RequestResultBuilder();
	/**
	 * Stored by setMaintenance but not exposed through RequestResult.
	 */
	private Maintenance maintenance;
	private CentralPronunciation data;
	private boolean cached;
	
	public RequestResultBuilder setMaintenance(Maintenance maintenance) {
		this.maintenance = maintenance;
		return this;
	}
	@Override
	public CentralPronunciation getData() {
		return data;
	}
	public RequestResultBuilder setData(CentralPronunciation data) {
		this.data = data;
		return this;
	}
	@Override
	public boolean isCached() {
		return cached;
	}
	public RequestResultBuilder setCached(boolean cached) {
		this.cached = cached;
		return this;
	}
}
