/*
 * Maps a screen type to a fixed power-of-two tier code; any type not in the switch yields -1.
 */
package com.zenvitor.android.common.help_classes;

public class DeviceTier {
	public static int getTierCode(AppInfo.ScreenType type) {
 		int tier = -1; 
		switch (type) {
			case PHONE:
				tier = 16;
				break;
			case PHONE_HD:
				tier = 32;
				break;
			case TABLET:
				tier = 64;
				break;
			case TABLET_HD:
				tier = 128;
				break;
		}
		return tier;
	}
}
