package com.zenvitor.android.common.help_classes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import com.zenvitor.android.common.logging.AppLog;

import java.util.Locale;

/**
 * Facts about the installed app (package, version, store) and the device (screen, density, ids),
 * and the intents that leave the app (links, store pages, settings, share sheet). Everything reads
 * the application context set in AppUtils.
 */
public class AppInfo {

	public static final AppInfo instance = new AppInfo();
	public static final DeviceInfo deviceInfo = DeviceInfo.instance;
	public static final DeviceInfo screen = deviceInfo;
	public static final Separator SEPARATOR = new Separator(" \u2022 ");

	protected AppInfo() {
	}

	public enum ScreenType {
		PHONE, PHONE_HD, TABLET, TABLET_HD
	}

	/** Device type codes sent to the server. */
	public enum DeviceType {
		PHONE(1), TABLET(2);

		public final int value;

		DeviceType(int value) {
			this.value = value;
		}
	}

	/** The text put between two joined parts, such as a phrase's section and its content. */
	public static class Separator {
		private final String value;

		public Separator(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}

		public static String get() {
			return SEPARATOR.getValue();
		}
	}

	/**
	 * A zero-width direction mark matching the current locale, put before a date label so it
	 * keeps its direction inside text of the other direction.
	 */
	public String getPrefix() {
		return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL ? "\u200F" : "\u200E";
	}

	public static String getAppVersion() {
		return ActivityHelper.getAppVersion();
	}

	public static String getBundleId() {
		return ActivityHelper.getBundleId();
	}

	public static class Current {
		/** The app's label as the launcher shows it. */
		public static String getName() {
			Context context = AppUtils.getAppContext();
			ApplicationInfo info = context.getApplicationInfo();
			return String.valueOf(info.loadLabel(context.getPackageManager()));
		}
	}

	public static class DeviceInfo {
		public static final DeviceInfo instance = new DeviceInfo();

		public enum RingerMode {
			Normal, Vibrate, Silent
		}

		private static DisplayMetrics metrics() {
			return AppUtils.getAppContext().getResources().getDisplayMetrics();
		}

		public static int getScreenWidth() {
			return metrics().widthPixels;
		}

		public static int getScreenHeight() {
			return metrics().heightPixels;
		}

		public static int getWidth() {
			return getScreenWidth();
		}

		public static int getHeight() {
			return getScreenHeight();
		}

		public static int getScreenSize() {
			return getScreenWidth();
		}

		public static int getScreenWidthDp() {
			return AppUtils.getAppContext().getResources().getConfiguration().screenWidthDp;
		}

		public static float getDensity() {
			return metrics().density;
		}

		/** The diagonal in inches, from the pixel size and the physical dpi. */
		public static double getScreenInches() {
			DisplayMetrics dm = metrics();
			double x = dm.widthPixels / (double) dm.xdpi;
			double y = dm.heightPixels / (double) dm.ydpi;
			return Math.sqrt(x * x + y * y);
		}

		/** xhdpi (320 dpi) and above. */
		public static boolean isHighDensity() {
			return metrics().densityDpi >= DisplayMetrics.DENSITY_XHIGH;
		}

		public static boolean isHdDevice() {
			return isHighDensity();
		}

		/** Smallest width of 600 dp and more. */
		public static boolean isTablet(Context context) {
			return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
		}

		public static boolean isTablet() {
			return isTablet(AppUtils.getAppContext());
		}

		public static ScreenType getScreenType() {
			boolean hd = isHdDevice();
			if (isTablet())
				return hd ? ScreenType.TABLET_HD : ScreenType.TABLET;
			return hd ? ScreenType.PHONE_HD : ScreenType.PHONE;
		}

		public static DeviceType getDeviceType() {
			return isTablet() ? DeviceType.TABLET : DeviceType.PHONE;
		}

		/** The device tier code of the screen type (DeviceTier). */
		public static int current() {
			return DeviceTier.getTierCode(getScreenType());
		}

		/** Sprites are decoded no larger than the shorter screen side. */
		public static int getSpriteSize() {
			DisplayMetrics dm = metrics();
			return Math.min(dm.widthPixels, dm.heightPixels);
		}

		public static int getStatusBarHeight() {
			Context context = AppUtils.getAppContext();
			int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
			return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
		}

		public static int toPixels(int dp) {
			return Math.round(dp * getDensity());
		}

		public static int dpToPx(int dp) {
			return toPixels(dp);
		}

		public static int getCoresCount() {
			return Runtime.getRuntime().availableProcessors();
		}

		public static int getProcessorCount() {
			return getCoresCount();
		}

		public static String getDeviceId() {
			return Settings.Secure.getString(AppUtils.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		}

		public static String getDeviceModel() {
			return Build.MODEL;
		}

		/** Manufacturer and model, without the manufacturer twice when the model starts with it. */
		public static String getDeviceName() {
			String manufacturer = Build.MANUFACTURER;
			String model = Build.MODEL;
			if (model != null && manufacturer != null && model.toLowerCase(Locale.US).startsWith(manufacturer.toLowerCase(Locale.US)))
				return model;
			return manufacturer + " " + model;
		}

		public static String getOsVersion() {
			return Build.VERSION.RELEASE;
		}

		public static RingerMode getRingerMode(Context context) {
			AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			if (audio == null)
				return RingerMode.Normal;
			switch (audio.getRingerMode()) {
				case AudioManager.RINGER_MODE_SILENT:
					return RingerMode.Silent;
				case AudioManager.RINGER_MODE_VIBRATE:
					return RingerMode.Vibrate;
				default:
					return RingerMode.Normal;
			}
		}

		public static boolean isPackageInstalled(String packageName, Context context) {
			try {
				context.getPackageManager().getPackageInfo(packageName, 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}

		public static boolean isAppInstalled(String packageName, Context context) {
			return isPackageInstalled(packageName, context);
		}

		/**
		 * Opens the url in the app that handles it, outside this app. False when nothing can
		 * open it.
		 */
		public static boolean openExternal(Context context, String url) {
			if (context == null || TextUtils.isEmpty(url))
				return false;
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			if (!(context instanceof Activity))
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			return startActivity(context, intent);
		}

		public static boolean openUrl(Context context, String url) {
			return openExternal(context, url);
		}

		/** The system share sheet for a text message; false when nothing can share it. */
		public static boolean shareWithChooser(Activity activity, String title, String subject, String message) {
			if (activity == null)
				return false;
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			intent.putExtra(Intent.EXTRA_TEXT, message);
			return startActivity(activity, Intent.createChooser(intent, title));
		}

		static boolean startActivity(Context context, Intent intent) {
			try {
				context.startActivity(intent);
				return true;
			} catch (Exception e) {
				AppLog.logError(e);
				return false;
			}
		}
	}

	public static class ActivityHelper {

		private static PackageInfo packageInfo() {
			Context context = AppUtils.getAppContext();
			try {
				return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				AppLog.logError(e);
				return null;
			}
		}

		public static String getPackageName() {
			return AppUtils.getAppContext().getPackageName();
		}

		public static String getBundleId() {
			return getPackageName();
		}

		public static String getApplicationId() {
			return getPackageName();
		}

		/** The version name, such as "4.2.1"; "" when the package cannot be read. */
		public static String getVersionName() {
			PackageInfo info = packageInfo();
			return info != null && info.versionName != null ? info.versionName : "";
		}

		public static int getVersionCode() {
			PackageInfo info = packageInfo();
			return info != null ? info.versionCode : 0;
		}

		public static String getVersion() {
			return getVersionName();
		}

		public static String getAppVersion() {
			return getVersionName();
		}

		public static String getCurrentVersion() {
			return getVersionName();
		}

		public static String getServerVersion() {
			return getVersionName();
		}

		public static String getName() {
			return getVersionName();
		}

		/** Version name and code, e.g. "4.2.1 (421)". */
		public static String getVersionDetails() {
			return String.format(Locale.US, "%s (%d)", getVersionName(), getVersionCode());
		}

		public static String format(Version version) {
			return version != null ? version.toString() : "";
		}

		/** User agent of this app, e.g. "com.example/4.2.1 (Android 14; Pixel 7)". */
		public static String getCurrent() {
			return String.format(Locale.US, "%s/%s (Android %s; %s)", getPackageName(), getVersionName(), Build.VERSION.RELEASE, Build.MODEL);
		}

		public static String getStoreName() {
			return "Google Play";
		}

		public static boolean isTablet() {
			return DeviceInfo.isTablet();
		}

		/** Sharing needs a live activity to start the share sheet from. */
		public static boolean canShareFrom(Activity activity) {
			return activity != null && !activity.isFinishing();
		}

		/** A rating prompt needs a live activity and a store that can show this app's page. */
		public static boolean canPromptRate(Activity activity) {
			return canShareFrom(activity) && ActivityUtils.isIntentResolvable(activity, storeIntent(getPackageName()));
		}

		private static Intent storeIntent(String packageName) {
			return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
		}

		/**
		 * The store app's page of the package, or the store's web page when no store app is
		 * installed.
		 */
		public static boolean openStore(Activity activity, String packageName) {
			if (activity == null)
				return false;
			Intent intent = storeIntent(packageName);
			if (ActivityUtils.isIntentResolvable(activity, intent))
				return DeviceInfo.startActivity(activity, intent);
			return DeviceInfo.openExternal(activity, "https://play.google.com/store/apps/details?id=" + packageName);
		}

		public static boolean openStorePage(Activity activity, String packageName) {
			return openStore(activity, packageName);
		}

		public static boolean shareWith(Activity activity, String packageName) {
			return openStore(activity, packageName);
		}

		public static boolean openLink(Activity activity, String link) {
			return DeviceInfo.openExternal(activity, link);
		}

		/** A link this app handles itself; falls back to any app that can open it. */
		public static boolean openDeepLink(Activity activity, String link) {
			if (activity == null || TextUtils.isEmpty(link))
				return false;
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
			intent.setPackage(getPackageName());
			if (ActivityUtils.isIntentResolvable(activity, intent))
				return DeviceInfo.startActivity(activity, intent);
			return openLink(activity, link);
		}

		/** The system location settings; false when the device has no such screen. */
		public static boolean openLocationSettings(Activity activity) {
			Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			if (activity == null || !ActivityUtils.isIntentResolvable(activity, intent))
				return false;
			return DeviceInfo.startActivity(activity, intent);
		}

		/** Sends the activity's task to the back, returning to what the user came from. */
		public static boolean returnBack(Activity activity) {
			return activity != null && activity.moveTaskToBack(true);
		}
	}
}
