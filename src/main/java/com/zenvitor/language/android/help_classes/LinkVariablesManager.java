/*
 * Keeps a JSON document of link addresses and media limits in a local file, loads it on a
 * background thread and exposes it through typed wrappers that read each key once and fall back to
 * built-in defaults. The constructor starts loadVariables, which parses the stored file after
 * checking its checksum against the one kept in AppConfig, and restores a copy from a raw resource
 * when the file is missing or rejected. update records the latest revision and link source. Once
 * no load is running, it downloads a fresh file when the revision differs from the document's
 * marker, and the download's completion starts another load.
 */
package com.zenvitor.language.android.help_classes;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.json.JsonWrapper;
import com.zenvitor.android.common.servers.central.FileItem;
import com.zenvitor.android.common.servers.central.ResultHandler;
import com.zenvitor.android.common.servers.central.download.DownloadItem;
import com.zenvitor.android.common.servers.central.download.FlaggedDownloadItem;
import com.zenvitor.language.android.R;
import com.zenvitor.language.android.core.Phrasebook;
import com.zenvitor.language.android.core.ThumbnailSpec;
import com.zenvitor.language.android.core.VideoSpec;
import com.zenvitor.language.android.data_access_layer.phrases.ResourceLoader;
import com.zenvitor.language.android.help_classes.endpoints.AppConfig;
import com.zenvitor.language.android.servers.BackgroundExecutors;
import com.zenvitor.language.android.servers.central.cache.AppFileCache;
import com.zenvitor.language.android.servers.central.cache.FileCacheEntry;

import io.fabric.sdk.android.services.concurrency.AsyncTask;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LinkVariablesManager {
	private final Context context;
	/**
	 * Replaced from the background loader while other threads read it through getVariables, hence
	 * volatile. It starts as an empty document, so every getter returns its default before the
	 * first load ends.
	 */
	private volatile LinkVariables variables;
	private final File userFile;
	private final File defaultFile;
	/**
	 * Latest revision passed to update. The loader's completion replays it, and fetchRemote clears
	 * it once a download starts, so that replay does not fetch the same revision again.
	 */
	private volatile String pendingRevision;
	/**
	 * Base address for building download URLs. It is only overwritten with non-empty values, so
	 * the last usable source is kept.
	 */
	private String pendingLinkSource;
	/**
	 * Non-null while a background load runs. update skips fetching while it is set, and
	 * onPostExecute clears it.
	 */
	private AsyncTask<File, Integer, File> asyncLoader;

	public LinkVariablesManager(Context context) {
		this.context = context;
		variables = new LinkVariables();
		// File storage
		userFile = new File(StoragePaths.getVarInfoPath(), "link_variables.json");
		defaultFile = new File(StoragePaths.getDevPath(), "link_variables.json");

		// Load async
		loadVariables();
	}

	/**
	 * Does nothing while a load is already running, so overlapping calls collapse into the running
	 * load.
	 */
	private void loadVariables() {
		if (asyncLoader == null) {
			asyncLoader = new AsyncTask<File, Integer, File>() {
				@Override
				protected File doInBackground(File... params) {
					File file = params[0];
					if (file.exists()) {
						try {
							// parseFile throws on a checksum mismatch as well as on bad JSON. If
							// delete returns false, nothing is restored and the previous variables
							// stay in place.
							parseFile(file);
						} catch (Exception e) {
							AppLogger.logThrowable(e);
							if (file.delete()) // Restore the bundled copy when the stored one can't be used
								copyAndParse(file);
						}
					} else
						copyAndParse(file);

					return file;
				}

				@Override
				protected void onPostExecute(File result) {
					super.onPostExecute(result);

					// Must be cleared before the update call below, because update only fetches
					// when asyncLoader is null.
					asyncLoader = null;

					// Replays the revision and link source that update stored while the load was
					// running.
					update(pendingRevision, pendingLinkSource);
				}
			};

			asyncLoader.executeOnExecutor(BackgroundExecutors.pool, userFile);
		}
	}

	private void fetchRemote(String revision, String linkSource) {
		if (TextUtils.isEmpty(revision))
			return;

		try {
			String url = buildUrl(String.format("/%s/%s", "varinfo", "link_variables.json"), linkSource);
			if (!TextUtils.isEmpty(url)) {
				url = String.format("%s?rev=%s", url, pendingRevision);
				userFile.delete();
				pendingRevision = null;

				ResourceLoader.loadResourceAsync(
					new DownloadItem(new AppFileCache(url, "link_variables.json")),
					new ResultHandler() {
						@Override
						public void onResult(DownloadItem info) {
							super.onResult(info);
							// loadVariables always reads userFile, so this reload sees whatever
							// the download left there.
							loadVariables(); // Reload variables after download
						}
					});
			}
		} catch (Exception e) {
			AppLogger.logThrowable(e);
		}
	}
	
	/**
	 * A non-empty link source is recorded even when revision is empty. While a load runs, the
	 * revision is only stored, and onPostExecute repeats the call with it.
	 */
	public synchronized void update(String revision, String linkSource) {
		if (!StringUtils.isEmpty((CharSequence) linkSource)) {
			pendingLinkSource = linkSource;
		}

		if (TextUtils.isEmpty(revision))
			return;

		pendingRevision = revision;
		if (asyncLoader == null) {
			if (!variables.getMarker().equals(revision)) {
				fetchRemote(revision, pendingLinkSource);
			}
			// Icons are requested on every call that has a revision once idle, even when no fetch
			// starts. They come from the current document, which is still the old one while a
			// fetch is under way.
			applyMarker(pendingLinkSource);
		}
	}

	/**
	 * A parse failure here is only logged, so variables keeps its previous document.
	 */
	private void copyAndParse(File file) {
		copyFromRaw(file);
		try {
			parseFile(file);
		} catch (Exception e) {
			AppLogger.logThrowable(e);
		}
	}

	/**
	 * Overwrites the file with the bundled resource and stores its checksum in AppConfig, so the
	 * parseFile that follows accepts it. If the copy throws, the checksum is not updated.
	 */
	private void copyFromRaw(File file) {
		try {
			FileUtils.copyInputStreamToFile(context.getResources().openRawResource(R.raw.link_variables), file);
			AppConfig.getInstance().setStLong(checksum(file));
		} catch (Exception e) {
			AppLogger.logThrowable(e);
		}
	}

	/**
	 * The expected value comes from AppConfig, which copyFromRaw updates after each copy. Only the
	 * given file is checked; in dev mode with defaultFile present, defaultFile is read unchecked,
	 * and the checked file is read only if that JSON fails. A failure reading the checked file
	 * still propagates.
	 */
	private void parseFile(File file) throws Exception {
		String st = checksum(file);
		if (!AppConfig.getInstance().getStLong().equals(st)) {
			throw new Exception("Invalid cast st");
		}

		if (!AppConfig.getInstance().getLocalSettings().isDevMode() ||
			!defaultFile.exists()) {
			variables = new LinkVariables(FileUtils.readFileToString(file));
		} else {
			try {
				variables = new LinkVariables(FileUtils.readFileToString(defaultFile));
			} catch (Exception ex) {
				variables = new LinkVariables(FileUtils.readFileToString(file));
			}
		}
	}

	/**
	 * Hashes the file's contents with Md5Hasher, then hashes that digest placed between two fixed
	 * strings. The result depends only on the file's bytes.
	 */
	public static String checksum(File file) throws Exception {
		Md5Hasher hasher = new Md5Hasher();
		return hasher.hash("1cG'7" + hasher.hashFile(file) + "1Kd3~");
	}

	private void applyMarker(String linkSource) {
		variables.downloadIcons(linkSource);
	}
	
	/**
	 * Values starting with "http" (which includes "https") are used as full URLs; any other value
	 * is treated as a path under linkSource. An empty or absent value downloads nothing.
	 * loadResourceIfMissing is used, so an icon already present is not fetched again.
	 */
	private void downloadLink(String linkData, String linkSource, FileItem handler) {
		try {
			String url;
			if (!TextUtils.isEmpty(linkData)) {
				if (linkData.startsWith("http")) {
					url = linkData;
					ResourceLoader.loadResourceIfMissing(new FlaggedDownloadItem(new FileCacheEntry(url, new File(StoragePaths.getVarInfoPath()))).setFlagged(false), handler);
				} else {
					url = buildUrl(linkData, linkSource);
					if (!TextUtils.isEmpty(url)) {
						ResourceLoader.loadResourceIfMissing(new FlaggedDownloadItem(new FileCacheEntry(url, new File(StoragePaths.getVarInfoPath()))).setFlagged(false), handler);
					}
				}
			}
		} catch (Exception e) {
			AppLogger.logThrowable(e);
		}
	}

	private String buildUrl(String linkData, String linkSource) {
		if (!StringUtils.isEmpty((CharSequence) linkSource)) {
			try {
				Uri uri = Uri.parse(linkSource);
				return uri.buildUpon().path(linkData.toLowerCase()).build().toString();
			} catch (Exception ex) {
				AppLogger.logThrowable(ex);
			}
		}

		return null;
	}

	public LinkVariables getVariables() {
		return variables;
	}

	/**
	 * Inner class so its icon downloads can reach the manager's downloadLink and
	 * pendingLinkSource. The wrapped JSON is never changed after construction, so each getter
	 * reads its key once and keeps the value; each load builds a new instance.
	 */
	public class LinkVariables extends JsonWrapper {
		private String marker;
		private VariableValues values;
		private int onlinePeriod;
		private LinkUrls links;

		private LinkVariables() {
			super(new JSONObject());
		}

		private LinkVariables(String jsonBody) throws JSONException {
			super(new JSONObject(jsonBody));
		}

		/**
		 * update compares this value with the incoming revision to decide whether a download is
		 * needed.
		 */
		public String getMarker() {
			if (marker == null) {
				marker = getStringOr("marker", "");
			}

			return marker;
		}

		/**
		 * A missing "links" object becomes an empty one, so a LinkUrls is always returned.
		 */
		public LinkUrls getLinks() {
			if (links == null) {
				JSONObject json = getJsonObject("links");
				
				if (json == null)
					json = new JSONObject();
				
				links = new LinkUrls(json);
			}

			return links;
		}
		public VariableValues getValues() {
			if (values == null) {
				JSONObject json = getJsonObject("values");
				
				if (json == null)
					json = new JSONObject();
				
				values = new VariableValues(json);
			}

			return values;
		}
		
		/**
		 * Zero marks "not yet read", so an explicit 0 in the JSON is read again on each call and
		 * still gives 0. The default is 5.
		 */
		public int getOnlinePeriod() {
			if (onlinePeriod == 0) {
				onlinePeriod = getIntOr("online_period", 5);
			}

			return onlinePeriod;
		}
		
		private void downloadIcons(String linkSource) {
			getLinks().downloadIcons(linkSource);
		}
		
		/**
		 * These getters read the JSON on every call and keep nothing. The community guidelines
		 * address is fixed in code, not taken from the document.
		 */
		public class LinkUrls extends JsonWrapper {
			LinkUrls(JSONObject json) {
				super(json);
			}

			public String getTudouVideoUrl() {
				return getString("rc_vid_tudou");
			}

			public String getTudouCnVideoUrl() {
				return getString("rc_vid_tudou_cn");
			}

			public String getYoutubeVideoUrl() {
				return getString("rc_vid_youtube");
			}
			
			public String getYoutubeCnVideoUrl() {
				return getString("rc_vid_youtube_cn");
			}
			
			public String getTermOfUse() {
				return getString("term_of_use");
			}
			
			public String getPrivacyPolicy() {
				return getString("privacy_policy");
			}
			
			public String getCommunityGuidelinesUrl() {
				return "http://app.example/community-guidelines/";
			}
			
			public String getWhaleBankAgreement() {
				return getString("whale_bank_agreement");
			}
			
			/**
			 * The single-icon methods use pendingLinkSource at the moment of the call, while
			 * downloadIcons uses the source that applyMarker passes in.
			 */
			public void downloadYoutubeIcon(FileItem handler) {
				downloadLink(getString("rc_ic_youtube"), pendingLinkSource, handler);
			}
			
			public void downloadYoutubeCnIcon(FileItem handler) {
				downloadLink(getString("rc_ic_youtube_cn"), pendingLinkSource, handler);
			}
			
			public void downloadTudouIcon(FileItem handler) {
				downloadLink(getString("rc_ic_tudou"), pendingLinkSource, handler);
			}
			
			public void downloadTudouCnIcon(FileItem handler) {
				downloadLink(getString("rc_ic_tudou_cn"), pendingLinkSource, handler);
			}

			private void downloadIcons(String linkSource) { // Download all the icons at once
				// Each of the four icon keys gets an empty FileItem, so nothing beyond the
				// download happens on completion.
				downloadLink(getString("rc_ic_youtube"), linkSource, new FileItem() {
				});
				downloadLink(getString("rc_ic_youtube_cn"), linkSource, new FileItem() {
				});
				downloadLink(getString("rc_ic_tudou"), linkSource, new FileItem() {
				});
				downloadLink(getString("rc_ic_tudou_cn"), linkSource, new FileItem() {
				});
			}
		}
		
		//values Object
		public class VariableValues extends JsonWrapper {
			/**
			 * Integer fields, so null marks "not yet read"; unlike onlinePeriod, an explicit 0 is
			 * kept.
			 */
			private Integer tsMax;
			private Integer tsGood;
			private Integer tsPerfect;
			private Integer tsDef;
			private Integer tsEmail;
			private Integer tsPhone;
			private Integer tsDoc;
			private PostSettings postSettings;
			private EqPostSettings eqPostSettings;
			private ChatMediaSettings chatMediaSettings;
			private AvatarSettings avatarsSettings;
			
			public VariableValues(JSONObject json) {
				super(json);
			}

			public PostSettings getPostSettings() {
				if(postSettings == null){
					// A missing object becomes empty JSON, so each sub-settings getter falls back
					// to its defaults.
					JSONObject json = getJsonObject("postsettings");
					
					if (json == null)
						json = new JSONObject();
					
					postSettings = new PostSettings(json);
				}
				return postSettings;
			}
			public EqPostSettings getEqPostSettings() {
				if(eqPostSettings == null){
					JSONObject json = getJsonObject("eqpostsettings");
					
					if (json == null)
						json = new JSONObject();
					
					eqPostSettings = new EqPostSettings(json);
				}
				return eqPostSettings;
			}
			public ChatMediaSettings getChatMediaSettings() {
				if(chatMediaSettings == null){
					JSONObject json = getJsonObject("chatmediasettings");
					
					if (json == null)
						json = new JSONObject();
					
					chatMediaSettings = new ChatMediaSettings(json);
				}
				return chatMediaSettings;
			}
			public AvatarSettings getAvatarsSettings() {
				if(avatarsSettings == null){
					// This key is in camel case, unlike the lowercase keys of the other three
					// settings objects.
					JSONObject json = getJsonObject("avatarsSettings");

					if (json == null)
						json = new JSONObject();

					avatarsSettings = new AvatarSettings(json);
				}
				return avatarsSettings;
			}
			public int getTsMax() {
				if (tsMax == null) {
					tsMax = getIntOr("ts_max", 7);
				}
				return tsMax;
			}
			public int getTsGood() {
				if (tsGood == null) {
					tsGood = getIntOr("ts_good", 3);
				}
				return tsGood;
			}
			public int getTsPerfect() {
				if (tsPerfect == null) {
					tsPerfect = getIntOr("ts_perfect", 6);
				}
				return tsPerfect;
			}
			public int getTsDef() {
				if (tsDef == null) {
					tsDef = getIntOr("ts_def", 1);
				}
				return tsDef;
			}
			public int getTsEmail() {
				if (tsEmail == null) {
					tsEmail = getIntOr("ts_email", 1);
				}
				return tsEmail;
			}
			public int getTsPhone() {
				if (tsPhone == null) {
					tsPhone = getIntOr("ts_phone", 2);
				}
				return tsPhone;
			}
			public int getTsDoc() {
				if (tsDoc == null) {
					tsDoc = getIntOr("ts_doc", 3);
				}
				return tsDoc;
			}
			
			/**
			 * Common base type, used as the value type of the MediaSettingsSet maps. It adds no
			 * members of its own.
			 */
			public class MediaSettings extends JsonWrapper {
				MediaSettings(JSONObject json) {
					super(json);
				}
			}
			// Media settings by type: 1 audio, 2 video, 3 photo
			public class MediaSettingsSet extends JsonWrapper {
				/**
				 * cache holds the resolved settings per type, so each type is resolved only once.
				 * m_overrides holds the defaults in code registered through putSettings.
				 */
				private Map<Integer, MediaSettings> cache = new HashMap<> ();
				private Map<Integer, MediaSettings> m_overrides = new HashMap<> ();
				MediaSettingsSet(JSONObject json) {
					super(json);
				}

				MediaSettingsSet putSettings(int type, MediaSettings settings) {
					m_overrides.put(type, settings);
					return this;
				}

				/**
				 * The JSON key is the type number as a string, such as "1"; a missing key gives an
				 * empty object.
				 */
				private JSONObject getRawSettings(int type) {
					JSONObject json = parseJsonObject(String.valueOf(type));
					return json != null ? json : new JSONObject();
				}

				/**
				 * Resolution order: the JSON object for type 1 if it is non-empty, else the
				 * override, else a wrapper of empty JSON with the class defaults. Example:
				 * {"1":{"x":1}} is non-empty, so the result is built from it with the one-argument
				 * default of 15 seconds, and the override's 120 is ignored. putSettings must be
				 * given an AudioSettings for type 1, a VideoSettings for type 2 and a
				 * PhotoSettings for type 3, or these casts throw ClassCastException.
				 */
				public Phrasebook getAudioSettings() {
					AudioSettings audioSettings = null;
					audioSettings = (AudioSettings) cache.get(1);
					if (audioSettings == null) {
						audioSettings = null;
						JSONObject json = getRawSettings(1);
						if (json.length() == 0 && m_overrides.containsKey(1))
							audioSettings = (AudioSettings) m_overrides.get(1);
						if (audioSettings == null)
							audioSettings = new AudioSettings(json);
						cache.put(1, audioSettings);
					}
					return audioSettings;
				}
				
				/**
				 * Same resolution as the audio case, for type 2.
				 */
				public VideoSpec getVideoSettings() {
					VideoSettings videoSettings = null;
					videoSettings = (VideoSettings) cache.get(2);
					if (videoSettings == null) {
						videoSettings = null;
						JSONObject json = getRawSettings(2);
						if (json.length() == 0 && m_overrides.containsKey(2))
							videoSettings = (VideoSettings) m_overrides.get(2);
						if (videoSettings == null)
							videoSettings = new VideoSettings(json);
						cache.put(2, videoSettings);
					}
					return videoSettings;
				}
				
				/**
				 * Same resolution as the audio case, for type 3.
				 */
				public ThumbnailSpec getPhotoSettings() {
					PhotoSettings photoSettings = null;
					photoSettings = (PhotoSettings) cache.get(3);
					if (photoSettings == null) {
						photoSettings = null;
						JSONObject json = getRawSettings(3);
						if (json.length() == 0 && m_overrides.containsKey(3))
							photoSettings = (PhotoSettings) m_overrides.get(3);
						if (photoSettings == null)
							photoSettings = new PhotoSettings(json);
						cache.put(3, photoSettings);
					}
					return photoSettings;
				}
			}
			public class PostSettings extends JsonWrapper{
				private MediaSettingsSet settings;
				private Integer followsLimit;

				PostSettings(JSONObject json) {
					super(json);
				}
				/**
				 * Defaults in code, used only where the JSON lacks that type: photos at 1920x1080
				 * with a 400x400 "_small" thumbnail, audio of 120 seconds, and video at 640x480
				 * and 10 seconds with the same thumbnail.
				 */
				public MediaSettingsSet getSettings() {
					if(settings == null){
						JSONObject json = getJsonObject("settings");

						if (json == null)
							json = new JSONObject();

						settings = new MediaSettingsSet(json);

						settings.putSettings(3, new PhotoSettings(new JSONObject(), 1920 , 1080, "")
							.putThumbnail(1, new PhotoSettings(new JSONObject(), 400, 400, "_small" )));
						settings.putSettings(1, new AudioSettings(new JSONObject(), 120));
						settings.putSettings(2, new VideoSettings(new JSONObject(), 640 , 480, 10)
							.putThumbnail(1, new PhotoSettings(new JSONObject(), 400, 400, "_small" )));
					}
					return settings;
				}
				public int getFollowsLimit() {
					if(followsLimit == null){
						followsLimit = getInt("followslimit");
					}
					return followsLimit;
				}
			}
			public class EqPostSettings extends JsonWrapper{
				private MediaSettingsSet settings;
				private Integer textLimit;
				private Integer commentLimit;
				private Integer notesLimit;
				private Integer tagsLimit;

				EqPostSettings(JSONObject json) {
					super(json);
				}
				/**
				 * Registers the same defaults as PostSettings.getSettings.
				 */
				public MediaSettingsSet getSettings() {
					if(settings == null){
						JSONObject json = getJsonObject("settings");

						if (json == null)
							json = new JSONObject();

						settings = new MediaSettingsSet(json);

						settings.putSettings(3, new PhotoSettings(new JSONObject(), 1920 , 1080, "")
							.putThumbnail(1, new PhotoSettings(new JSONObject(), 400, 400, "_small" )));
						settings.putSettings(1, new AudioSettings(new JSONObject(), 120));
						settings.putSettings(2, new VideoSettings(new JSONObject(), 640 , 480, 10)
							.putThumbnail(1, new PhotoSettings(new JSONObject(), 400, 400, "_small" )));
					}
					return settings;
				}
				public int getTextLimit() {
					if(textLimit == null){
						textLimit = getIntOr("textlimit", 200);
					}
					return textLimit;
				}
				public int getNotesLimit() {
					if(notesLimit == null){
						notesLimit = getIntOr("noteslimit", 200);
					}
					return notesLimit;
				}
				public int getTagsLimit() {
					if(tagsLimit == null){
						tagsLimit = getIntOr("tagslimit", 100);
					}
					return tagsLimit;
				}
				public Integer getCommentLimit() {
					if(commentLimit == null){
						commentLimit = getIntOr("commentlimit", 200);
					}
					return commentLimit;
				}
			}
			public class ChatMediaSettings extends JsonWrapper{
				private MediaSettingsSet settings;
				
				ChatMediaSettings(JSONObject json) {
					super(json);
				}
				/**
				 * Same audio and photo sizes as posts, but with smaller thumbnails: 200x200
				 * "_small" for photos and 150x150 "_thumb" for video.
				 */
				public MediaSettingsSet getSettings() {
					if(settings == null){
						JSONObject json = getJsonObject("settings");
						
						if (json == null)
							json = new JSONObject();
						
						settings = new MediaSettingsSet(json);

						settings.putSettings(3, new PhotoSettings(new JSONObject(), 1920 , 1080, "")
							.putThumbnail(1, new PhotoSettings(new JSONObject(), 200 , 200, "_small" )));
						settings.putSettings(1, new AudioSettings(new JSONObject(), 120));
						settings.putSettings(2, new VideoSettings(new JSONObject(), 640, 480, 10)
						.putThumbnail(1, new PhotoSettings(new JSONObject(), 150, 150, "_thumb" )));

					}
					return settings;
				}
			}

			public class AvatarSettings extends JsonWrapper {
				private MediaSettingsSet settings;

				AvatarSettings(JSONObject json) {
					super(json);
				}

				/**
				 * Only a photo default is registered here, so the audio and video of this set come
				 * from JSON or the class defaults.
				 */
				private MediaSettingsSet loadSettings() {
					if (settings == null) {
						JSONObject json = getJsonObject("settings");

						if (json == null)
							json = new JSONObject();

						settings = new MediaSettingsSet(json);
						settings.putSettings(3, new PhotoSettings(new JSONObject(), 1920, 1080, "")
							.putThumbnail(1, new PhotoSettings(new JSONObject(), 200, 200, "_avatar200")));
					}
					return settings;
				}

				public ThumbnailSpec getAvatarImage() {
					return loadSettings().getPhotoSettings();
				}
			}

			/**
			 * A wrapper built from JSON alone defaults to 15 seconds; the overrides in the
			 * settings classes use 120.
			 */
			public class AudioSettings extends MediaSettings implements Phrasebook {
				private Integer duration;
				private int defaultDuration = 15;

				AudioSettings(JSONObject json) {
					super(json);
				}

				public AudioSettings(JSONObject json, int defaultDuration) {
					super(json);
					this.defaultDuration = defaultDuration;
				}

				public int getDuration() {
					if (duration == null) {
						duration = getIntOr("duration", defaultDuration);
					}

					return duration;
				}

				/**
				 * The longest recording, in seconds: the duration.
				 */
				@Override
				public int getCount() {
					return getDuration();
				}
			}
			/**
			 * A wrapper built from JSON alone defaults to 800x600 and 10 seconds; the overrides
			 * use 640x480 and 10.
			 */
			public class VideoSettings extends MediaSettings implements VideoSpec {
				private JSONObject m_thumbnails;
				private Integer duration;
				private Integer width;
				private Integer height;
				private int defaultWidth = 800;
				private int defaultHeight = 600;
				private int defaultDuration = 10;
				private Map<Integer, ThumbnailSpec> thumbnailCache = new HashMap<> ();
				private Map<Integer, ThumbnailSpec> thumbnailOverrides = new HashMap<> ();

				VideoSettings(JSONObject json) {
					super(json);
				}

				public VideoSettings(JSONObject json, int defaultWidth, int defaultHeight, int defaultDuration) {
					super(json);
					this.defaultWidth = defaultWidth;
					this.defaultHeight = defaultHeight;
					this.defaultDuration = defaultDuration;
				}

				VideoSettings putThumbnail(int type, ThumbnailSpec settings) {
					thumbnailOverrides.put(type, settings);
					return this;
				}

				@Override
				public int getDuration() {
					if (duration == null) {
						duration = getIntOr("duration", defaultDuration);
					}

					return duration;
				}

				@Override
				public int getWidth() {
					if (width == null) {
						width = getIntOr("width", defaultWidth);
					}

					return width;
				}

				@Override
				public int getHeight() {
					if (height == null) {
						height = getIntOr("height", defaultHeight);
					}

					return height;
				}

				@Override
				public ThumbnailSpec getThumbnail() {
					return findThumbnail(1);
				}

				/**
				 * A JSON thumbnails entry for the type wins and is wrapped with the PhotoSettings
				 * defaults of 1280x1280 and an empty suffix; otherwise the override is used. The
				 * result is cached even when it is null, and containsKey is tested, so a cached
				 * null is not resolved again.
				 */
				private ThumbnailSpec findThumbnail(int type) {
					ThumbnailSpec settings;
					if (thumbnailCache.containsKey(type))
						settings = thumbnailCache.get(type);
					else {
						JSONObject json = thumbnailJson(type);
						if (json != null)
							thumbnailCache.put(type, (settings = new PhotoSettings(json)));
						else
							thumbnailCache.put(type, (settings = thumbnailOverrides.get(type)));
					}
					return settings;
				}

				private JSONObject thumbnailJson(int type) {
					JSONObject json = getThumbnailsJson();
					return json != null ? json.optJSONObject(String.valueOf(type)) : null;
				}

				/**
				 * A missing thumbnails object leaves m_thumbnails null, so the lookup is repeated
				 * on the next call.
				 */
				public JSONObject getThumbnailsJson() {
					if (m_thumbnails == null) {
						m_thumbnails = parseJsonObject("thumbnails");
					}
					return m_thumbnails;
				}
			}
			/**
			 * The one-argument constructor uses 1280x1280 and an empty suffix as defaults.
			 */
			public class PhotoSettings extends MediaSettings implements ThumbnailSpec {
				private JSONObject m_thumbnails;
				private Integer width;
				private Integer height;
				private Integer quality;
				private String suffix;
				private final int defaultWidth;
				private final int defaultHeight;
				private final String defaultSuffix;
				private Map<Integer, ThumbnailSpec> thumbnailCache = new HashMap<> ();
				private Map<Integer, ThumbnailSpec> thumbnailOverrides = new HashMap<> ();

				public PhotoSettings(JSONObject json) {
					super(json);
					defaultWidth = 1280;
					defaultHeight = 1280;
					defaultSuffix = "";
				}

				public PhotoSettings(JSONObject json, int defaultWidth, int defaultHeight, String defaultSuffix) {
					super(json);
					this.defaultWidth = defaultWidth;
					this.defaultHeight = defaultHeight;
					this.defaultSuffix = defaultSuffix;
				}

				PhotoSettings putThumbnail(int type, ThumbnailSpec settings) {
					thumbnailOverrides.put(type, settings);
					return this;
				}

				@Override
				public int getWidth() {
					if (width == null) {
						width = getIntOr("width", defaultWidth);
					}

					return width;
				}

				@Override
				public int getHeight() {
					if (height == null) {
						height = getIntOr("height", defaultHeight);
					}

					return height;
				}

				@Override
				public int getQuality() {
					if (quality == null) {
						// The JSON holds a fraction and the value is truncated to a whole percent,
						// for example 0.5 gives 50. The default is 0.95.
						quality = (int) (getFloatOr("quality", 0.95f) * 100f);
					}

					return quality;
				}

				
				@Override
				public String getSuffix() {
					if (suffix == null) {
						suffix = getStringOr("suffix", defaultSuffix);
					}

					return suffix;
				}

				@Override
				public ThumbnailSpec getSmallThumbnail() {
					return findThumbnail(1);
				}

				/**
				 * Same lookup as in VideoSettings: JSON first, then the override, with null also
				 * cached.
				 */
				private ThumbnailSpec findThumbnail(int type) {
					ThumbnailSpec settings;
					if (thumbnailCache.containsKey(type))
						settings = thumbnailCache.get(type);
					else {
						JSONObject json = thumbnailJson(type);
						if (json != null)
							thumbnailCache.put(type, (settings = new PhotoSettings(json)));
						else
							thumbnailCache.put(type, (settings = thumbnailOverrides.get(type)));
					}
					return settings;
				}

				private JSONObject thumbnailJson(int type) {
					JSONObject json = getThumbnailsJson();
					return json != null ? json.optJSONObject(String.valueOf(type)) : null;
				}

				private JSONObject getThumbnailsJson() {
					if (m_thumbnails == null) {
						m_thumbnails = parseJsonObject("thumbnails");
					}
					return m_thumbnails;
				}
			}
		}
	}
}
