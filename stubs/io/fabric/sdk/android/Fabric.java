// Stand-in for io.fabric.sdk.android.Fabric of the Fabric SDK: with(context, kits) starts each
// kit. No report leaves the device.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
	public static void with(Context context, Kit... kits) {
		for (Kit kit : kits)
			kit.start(context);
	}

	public abstract static class Kit {
		protected abstract void start(Context context);
	}
}
