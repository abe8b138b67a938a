/*
 * Tracks one phone activation for a profile. It builds the link request from the phone number and
 * a timestamp fixed at construction, and reports polling progress by elapsed time. The first
 * currentStatus call starts the clock. Once elapsed time turns terminal, it submits a single
 * background save of the profile key to the wallet cache and keeps reporting status 4 until that
 * save finishes. The fields are read and written without locking.
 */
package com.zenvitor.language.android.servers.api_financial_account;

import com.zenvitor.chat.util.DateUtils2;
import com.zenvitor.android.common.help_classes.collections.CollectionUtils;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.servers.BackgroundExecutors;
import com.zenvitor.language.android.servers.api_financial_account.model.AccountLinkRequest;
import com.zenvitor.language.android.servers.api_financial_account.model.PhoneRequest;
import com.zenvitor.language.android.wallet.activate.PhoneNumber;

import java.text.DateFormat;
import java.util.Date;
import java.util.concurrent.Future;

class FinAccountSyncer {
	private final ProfileSession profile;
	private PhoneNumber activation;
	private Long startedAt;
	private Future<?> syncTask;
	private final String timestamp;

	FinAccountSyncer(ProfileSession profile, PhoneNumber phoneNumber) {
		this.profile = profile;
		this.activation = phoneNumber;
		DateFormat format = DateUtils2.createDefaultFormat();
		// Captured once, so every request built by this instance carries the same marker.
		timestamp = format.format(new Date());
	}

	public String getTimestamp(){
		return timestamp;
	}

	public AccountLinkRequest buildRequest() {
		PhoneRequest builder = new PhoneRequest();
		builder.setMarker(getTimestamp());
		builder.setPhone(activation.fullNumber);
		builder.setCountryCode(activation.countryCode);
		builder.setCode2(activation.regionCode);
		AccountLinkRequest result = new AccountLinkRequest();
		result.setPhoneInfo(builder);
		return result;
	}
	
	public PollStatus currentStatus() {
		// The first poll starts the clock, so elapsed time counts from polling, not from
		// construction.
		if (startedAt == null)
			startedAt = System.nanoTime();

		PollStatus status = PollStatus.fromElapsed(startedAt);
		if (status.isTerminal()) {
			if (syncTask == null) {
				// Submitted only once; later terminal polls check this same future.
				syncTask = BackgroundExecutors.pool.submit(() -> syncAccount());
				// While the save is pending, terminal status 6 is held back and 4 is reported
				// instead.
				return new PollStatus(4);
			}
			if (!syncTask.isDone()) {
				return new PollStatus(4);
			}
		}

		// After the save completes, the terminal code 6 is finally returned.
		return status;
	}

	private void syncAccount() {
		try {
			// Failures are only logged, so the future still completes and polling can reach 6.
			profile.getWalletStore().getCache().save(CollectionUtils.singletonList(profile.getKey()));
		} catch (Exception e) {
			AppLogger.logThrowable(e);
		}
	}
}
