package com.zenvitor.language.android.help_classes;

/**
 * Short access to the process-wide AppConfig.
 */
public final class AppSession {
	private AppSession() {
	}

	public static com.zenvitor.language.android.help_classes.endpoints.AppConfig getInstance() {
		return com.zenvitor.language.android.help_classes.endpoints.AppConfig.getInstance();
	}

	public static com.zenvitor.language.android.help_classes.endpoints.AppConfig getConfig() {
		return getInstance();
	}

	/**
	 * Reached as AppSession.AppConfig.getInstance().
	 */
	public static final class AppConfig {
		private AppConfig() {
		}

		public static com.zenvitor.language.android.help_classes.endpoints.AppConfig getInstance() {
			return AppSession.getInstance();
		}
	}
}
