// Stand-in for com.google.android.gms.safetynet.SafetyNetApi of Google Play services. Play services
// are not available here: every attestation fails (a status that is not a success, no JWS result).
package com.google.android.gms.safetynet;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class SafetyNetApi {
	SafetyNetApi() {
	}

	public PendingResult<AttestationResult> attest(GoogleApiClient client, byte[] nonce) {
		return new PendingResult<AttestationResult>(new AttestationResult(
				new Status(ConnectionResult.SERVICE_MISSING, "Google Play services are not available"), null));
	}

	public static class AttestationResult implements Result {
		private final Status status;
		private final String jwsResult;

		AttestationResult(Status status, String jwsResult) {
			this.status = status;
			this.jwsResult = jwsResult;
		}

		@Override
		public Status getStatus() {
			return status;
		}

		public String getJwsResult() {
			return jwsResult;
		}
	}
}
