/*
 * Bit constants for server flag words, FLAG_BIT0 to FLAG_BIT24 as 1 << n, named aliases for
 * profile tips bits, and an immutable holder that tests a flag word against them.
 */
package com.zenvitor.android.common.servers.request;

public class ServerFlags {

	public static int FLAG_NONE = 0;
	public static int FLAG_BIT0 = 1 << 0;
	public static int FLAG_BIT1 = 1 << 1;
	public static int FLAG_BIT2 = 1 << 2;
	public static int FLAG_BIT3 = 1 << 3;
	public static int FLAG_BIT4 = 1 << 4;
	public static int FLAG_BIT5 = 1 << 5;
	public static int FLAG_BIT6 = 1 << 6;
	public static int FLAG_BIT7 = 1 << 7;
	public static int FLAG_BIT8 = 1 << 8;
	public static int FLAG_BIT9 = 1 << 9;

	public static int FLAG_BIT10 = 1 << 10;
	public static int FLAG_BIT11 = 1 << 11;
	public static int FLAG_BIT12 = 1 << 12;
	public static int FLAG_BIT13 = 1 << 13;
	public static int FLAG_BIT14 = 1 << 14;
	public static int FLAG_BIT15 = 1 << 15;
	public static int FLAG_BIT16 = 1 << 16;
	public static int FLAG_BIT17 = 1 << 17;
	public static int FLAG_BIT18 = 1 << 18;
	public static int FLAG_BIT19 = 1 << 19;

	public static int FLAG_BIT20 = 1 << 20;
	public static int FLAG_BIT21 = 1 << 21;
	public static int FLAG_BIT22 = 1 << 22;
	public static int FLAG_BIT23 = 1 << 23;
	public static int FLAG_BIT24 = 1 << 24;

	/**
	 * Named bits of the profile's tips flags (tooltips, hints and notices seen). 0x40 and 0x80 are
	 * the travel profile bits (TravelAccessChecker); 0x2000 is the bit the wallet screens set when
	 * opened. The other values are picked as distinct unused bits.
	 */
	public static int DASHBOARD_TOOLTIPS_SEEN = FLAG_BIT0;
	public static int FEED_TOOLTIPS_SEEN = FLAG_BIT1;
	public static int NOTIFICATION_CENTER_SEEN = FLAG_BIT2;
	public static int ME_ICON_TOOLTIP_SEEN = FLAG_BIT3;
	public static int HUD_TOOLTIPS_SEEN = FLAG_BIT4;
	public static int WALLET_HOME_SEEN = FLAG_BIT5;
	public static int FLAG_TRASH_TIP = FLAG_BIT8;
	public static int FLAG_TRASH_MENU_TIP = FLAG_BIT9;
	public static int HINT_LONG_PRESS_SHOWN = FLAG_BIT10;
	/**
	 * Alias of HINT_LONG_PRESS_SHOWN: both are bit 10, value 1024, so setting either one sets the
	 * other.
	 */
	public static int FLAG_HINT_SHOWN = HINT_LONG_PRESS_SHOWN;
	public static int FLAG_HIDE_LOW_USERS = FLAG_BIT11;
	public static int FLAG_HIDE_TRUST = FLAG_BIT12;
	public static int WALLET_TOOLTIP_SEEN = FLAG_BIT13;
	
	/**
	 * Fixed at construction; a changed flag word needs a new ServerFlags.
	 */
	final public int flags;

	public ServerFlags(int flags) {
		this.flags = flags;
	}

	public boolean hasFlag(int flag) {
		// True only if every bit of flag is set, e.g. flags 5 with flag 5 (BIT0|BIT2) is true, but
		// with flag 2 it is false since 5 & 2 = 0; flag 0 always gives true.
		return (flags & flag) == flag;
	}
}
