// Stand-in for vc908.stickerfactory.StickersManager of the StickerPipe sticker keyboard SDK (not
// served on Maven Central). There is no StickerPipe server here: the stickers are the packs that
// lie on the device, one folder a pack under <files>/stickers/, one picture (.png, .webp, .gif or
// .jpg) a sticker. A sticker's code is "[[<pack>_<name>]]". The emoji are the ones the app
// registers with setEmojiSettingsBuilder. with(context).loadSticker(code).into(view) shows a
// sticker through the app's image loader (Universal Image Loader); openShop and showPackInfoByPackName show
// the packs there are.
package vc908.stickerfactory;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class StickersManager {
	private static final String[] EXTENSIONS = {".png", ".webp", ".gif", ".jpg"};
	private static final int MAX_RECENT = 24;

	/** The tab the sticker keyboard opens on: "emoji_tab", "recent_tab" or a pack's name. */
	public static String defaultTab = "emoji_tab";

	private static volatile Context appContext;
	private static volatile String apiKey;
	private static volatile EmojiSettingsBuilder emojiSettings = new EmojiSettingsBuilder();
	private static volatile String contentLocalization;
	private static volatile String userLocalization;
	private static volatile String userId;

	public static void initialize(String key, Context context) {
		apiKey = key;
		appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static void setEmojiSettingsBuilder(EmojiSettingsBuilder settings) {
		emojiSettings = settings;
	}

	public static EmojiSettingsBuilder getEmojiSettings() {
		return emojiSettings;
	}

	public static void setCustomContentLocalization(String language) {
		contentLocalization = language;
	}

	public static void setUserLocalization(String language) {
		userLocalization = language;
	}

	public static void setUserID(String id) {
		userId = id;
	}

	/** The stand-in downloads nothing, so there is no downloaded content to drop. */
	public static void clearCache() {
	}

	public static File getStickersDir() {
		return new File(context().getFilesDir(), "stickers");
	}

	/** The packs on the device, by name. */
	public static List<String> getPacks() {
		String[] names = getStickersDir().list();
		if (names == null)
			return Collections.emptyList();
		List<String> packs = new ArrayList<String>();
		for (String name : names)
			if (new File(getStickersDir(), name).isDirectory())
				packs.add(name);
		Collections.sort(packs);
		return packs;
	}

	/** The codes of a pack's stickers. */
	public static List<String> getStickers(String pack) {
		String[] names = new File(getStickersDir(), pack).list();
		if (names == null)
			return Collections.emptyList();
		Arrays.sort(names);
		List<String> codes = new ArrayList<String>();
		for (String name : names) {
			for (String extension : EXTENSIONS)
				if (name.toLowerCase().endsWith(extension)) {
					codes.add("[[" + pack + "_" + name.substring(0, name.length() - extension.length()) + "]]");
					break;
				}
		}
		return codes;
	}

	/** The picture of a sticker code, or null when no pack holds it. */
	public static File getStickerFile(String code) {
		if (code == null)
			return null;
		String id = code.startsWith("[[") && code.endsWith("]]") ? code.substring(2, code.length() - 2) : code;
		int split = id.indexOf('_');
		if (split <= 0)
			return null;
		File packDir = new File(getStickersDir(), id.substring(0, split));
		for (String extension : EXTENSIONS) {
			File file = new File(packDir, id.substring(split + 1) + extension);
			if (file.isFile())
				return file;
		}
		return null;
	}

	/** The drawable of a registered emoji, or 0 when it has none. */
	public static int getEmojiResource(String code) {
		String asset = emojiSettings.getCustomEmojiMap().get(code);
		if (asset == null)
			return 0;
		Context context = context();
		return context.getResources().getIdentifier(asset, "drawable", context.getPackageName());
	}

	/** The codes picked last, newest first. */
	public static List<String> getRecent() {
		String saved = prefs().getString("recent", "");
		if (saved.length() == 0)
			return new ArrayList<String>();
		return new ArrayList<String>(Arrays.asList(saved.split("\n")));
	}

	public static void addRecent(String code) {
		List<String> recent = getRecent();
		recent.remove(code);
		recent.add(0, code);
		while (recent.size() > MAX_RECENT)
			recent.remove(recent.size() - 1);
		prefs().edit().putString("recent", TextUtils.join("\n", recent)).apply();
	}

	public static void openShop(Activity activity) {
		List<String> packs = getPacks();
		List<String> lines = new ArrayList<String>();
		for (String pack : packs)
			lines.add(pack + " (" + getStickers(pack).size() + ")");
		new AlertDialog.Builder(activity)
				.setTitle("Sticker packs")
				.setMessage(lines.isEmpty() ? "There are no sticker packs on this device." : TextUtils.join("\n", lines))
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}

	public static void showPackInfoByPackName(Activity activity, String packName) {
		boolean found = getPacks().contains(packName);
		new AlertDialog.Builder(activity)
				.setTitle(packName)
				.setMessage(found ? getStickers(packName).size() + " stickers" : "This sticker pack is not on this device.")
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}

	public static StickerLoader with(Context context) {
		if (appContext == null)
			initialize(apiKey, context);
		return new StickerLoader();
	}

	private static Context context() {
		Context context = appContext;
		if (context == null)
			throw new IllegalStateException("StickersManager.initialize was not called");
		return context;
	}

	private static SharedPreferences prefs() {
		String user = userId == null ? "" : "_" + userId;
		return context().getSharedPreferences("stickers" + user, Context.MODE_PRIVATE);
	}

	/** with(context).loadSticker(code).into(view). */
	public static class StickerLoader {
		private String code;

		public StickerLoader loadSticker(String stickerCode) {
			code = stickerCode;
			return this;
		}

		/** Shows the sticker; a code that no pack holds clears the view. */
		public void into(ImageView view) {
			File file = getStickerFile(code);
			if (file == null) {
				// the empty uri also drops a load still running for this view
				ImageLoader.getInstance().displayImage("", view, (DisplayImageOptions) null);
				view.setImageDrawable(null);
				return;
			}
			ImageLoader.getInstance().displayImage("file://" + file.getAbsolutePath(), view, (DisplayImageOptions) null);
		}
	}
}
