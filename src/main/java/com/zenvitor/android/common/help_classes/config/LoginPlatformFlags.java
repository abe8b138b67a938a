package com.zenvitor.android.common.help_classes.config;

import com.zenvitor.android.common.help_classes.BitFlags;

/**
 * Bit set of the sign-in platforms a server endpoint supports, as sent under "compatibilities".
 */
public class LoginPlatformFlags extends BitFlags<LoginPlatformFlags> {
	public static final LoginPlatformFlags EMPTY = new LoginPlatformFlags(0);
	public static final LoginPlatformFlags FACEBOOK = new LoginPlatformFlags(1);
	public static final LoginPlatformFlags GOOGLE = new LoginPlatformFlags(1 << 1);
	public static final LoginPlatformFlags WECHAT = new LoginPlatformFlags(1 << 2);

	public LoginPlatformFlags(int value) {
		super(value);
	}

	public int getValue() {
		return getFlags();
	}
}
