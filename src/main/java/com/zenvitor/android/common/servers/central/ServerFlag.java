/*
 * Named single-bit ServerFlag instances, built through the BitFlags constructor; each FLAG_n holds
 * the value n, e.g. FLAG_8 is 1 << 3 = 8, and NONE holds 0. The constants are created once, so
 * code can share them instead of building new instances.
 */
package com.zenvitor.android.common.servers.central;

import com.zenvitor.android.common.help_classes.BitFlags;

public class ServerFlag extends BitFlags<ServerFlag> {
	
	public ServerFlag(int flags){
		super(flags);
	}
	
	public static final ServerFlag NONE = new ServerFlag(0);
	public static final ServerFlag FLAG_1 = new ServerFlag(1 << 0);
	public static final ServerFlag FLAG_2 = new ServerFlag(1 << 1);
	public static final ServerFlag FLAG_4 = new ServerFlag(1 << 2);
	public static final ServerFlag FLAG_8 = new ServerFlag(1 << 3);
	public static final ServerFlag FLAG_16 = new ServerFlag(1 << 4);
	public static final ServerFlag FLAG_32 = new ServerFlag(1 << 5);
	public static final ServerFlag FLAG_64 = new ServerFlag(1 << 6);
	public static final ServerFlag FLAG_128 = new ServerFlag(1 << 7);
	public static final ServerFlag FLAG_256 = new ServerFlag(1 << 8);
	public static final ServerFlag FLAG_512 = new ServerFlag(1 << 9);
	public static final ServerFlag FLAG_1024 = new ServerFlag(1 << 10);
	public static final ServerFlag FLAG_2048 = new ServerFlag(1 << 11);

	// Sign-in account types, the same bits as LoginPlatformFlags (WeChat signs in with FLAG_4).
	public static final ServerFlag FACEBOOK = FLAG_1;
	/**
	 * GOOGLE and FACEBOOK are the very same objects as FLAG_2 and FLAG_1, not copies, so reference
	 * comparison between them holds.
	 */
	public static final ServerFlag GOOGLE = FLAG_2;
}
