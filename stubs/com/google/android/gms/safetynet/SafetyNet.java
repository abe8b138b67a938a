// Stand-in for com.google.android.gms.safetynet.SafetyNet of Google Play services (see
// SafetyNetApi: attestations fail here).
package com.google.android.gms.safetynet;

import com.google.android.gms.common.api.Api;

public class SafetyNet {
	public static final Api API = new Api("SafetyNet.API");
	public static final SafetyNetApi SafetyNetApi = new SafetyNetApi();
}
