/*
 * Holds the state of an invite being built: it loads phrase books for a locale, then, once a book
 * is selected, loads that book's lessons and the phrases of the chosen lesson through
 * PhraseLoader. Results are written into a ChatRecord and reported to a WizardCallbacks listener.
 * setSelectedPhrase must run before getTargetLanguage, getBaseLanguage, addUserLanguages or
 * loadLessons, since each of them reads the selected book. Loading is a chain: loadLessons stores
 * the lesson id and number, then fetchPhrases builds per-language phrase lists and the phrase id
 * list and calls onPhraseMapLoaded. Codes gathered by addUserLanguages are reused by reload.
 */
package com.zenvitor.language.android.ui.view.invite;

import android.annotation.SuppressLint;

import com.zenvitor.android.common.audio.AudioPlayer;
import com.zenvitor.android.common.audio.Player;
import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.loading.callbacks.LoadCallback;
import com.zenvitor.android.common.list.BookItem;
import com.zenvitor.android.common.list.PhraseActions;
import com.zenvitor.android.common.list.Product;
import com.zenvitor.android.common.list.Tag;
import com.zenvitor.android.common.list.Translation;
import com.zenvitor.android.common.servers.central.ResultHandler;
import com.zenvitor.chat.data.json.ChatFlags;
import com.zenvitor.chat.lesson.ChatRecord;
import com.zenvitor.language.android.core.ServiceBase;
import com.zenvitor.language.android.entities.phrase.PhraseItem;
import com.zenvitor.language.android.entities.phrase.PhraseNode;
import com.zenvitor.language.android.entities.phrase.TranslationSummary;
import com.zenvitor.language.android.entities.profile.ProfileDetails;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.PhraseLoader;
import com.zenvitor.language.android.help_classes.UserSearchFilter;
import com.zenvitor.language.android.servers.api.SearchFlags;
import com.zenvitor.language.android.servers.api.SearchSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class InvitePresenter extends ServiceBase {
		
	private WizardCallbacks listener;
	
	private List<PhraseNode> lessons;
	private List<TranslationSummary> phrases;
	private PhraseLoader matcher;
	/**
	 * Settings passed to the phrase loader. Only getPlayer, getTags and getProfile return
	 * real values; the rest return null or false.
	 */
	private final SearchSettings callbacks = new SearchSettings() {

		@Override
		public void request(String token, LoadCallback callback) {
			// Do nothing
		}

		public String getToken() {
			return null;
		}

		@Override
		public String getId2() {
			return null;
		}

		@Override
		public String getIdentifier() {
			return null;
		}

		@Override
		public String getTitle() {
			return null;
		}

		@Override
		public PhraseActions getPermissions() {
			return null;
		}

		@Override
		public boolean isVisible() {
			return false;
		}

		@Override
		public boolean isEnabled() {
			return false;
		}

		@Override
		public boolean isLoading() {
			return false;
		}

		@Override
		public Player getPlayer() {
			// cache is read when the loader calls this, after all field initializers have run, so
			// its declaration below this anonymous class does not leave it unset; the same
			// AudioPlayer is returned on every call.
			return cache;
		}

		@Override
		public File getCacheFile() {
			return null;
		}

		@Override
		public void requestWithType(String url, String json, Tag tag, ResultHandler handler) {
		}

		@Override
		public SearchFlags getVisibility() {
			return null;
		}

		@Override
		public String getCode() {
			return null;
		}

		@Override
		public Integer getCount() {
			return null;
		}

		@Override
		public List<String> getTags() {
			// Builds a new list from the values of the chat settings' user-language map, which
			// addUserLanguages or updateSettings fill; codes shared by two users appear twice,
			// since the map values are copied as they are.
			return new ArrayList<String>(InvitePresenter.this.getChatSettings().getUserLanguages()
					.values());
		}

		@Override
		public ProfileSession getProfile() {
			return InvitePresenter.this.getProfile();
		}

	};
	private TranslationSummary selectedPhrase;
	/**
	 * Filled by addUserLanguages and read by reload; being a set, a code shared by both users or
	 * equal to "en" is kept once.
	 */
	private Set<String> languageCodes = new HashSet<String>();
	private AudioPlayer cache = new AudioPlayer();
	/**
	 * Zero-based lesson index into lessons, written by setPhraseIndex and read in both loading
	 * callbacks.
	 */
	private int phraseIndex = 0; // selected level
	private ChatRecord chatSettings;
	private String currentLanguage; // the selected language

	public InvitePresenter(ProfileSession profile) {
		super(profile);
		matcher = new PhraseLoader(profile);
		chatSettings = new ChatRecord();
	}

	public void setListener(WizardCallbacks listener) {
		this.listener = listener;
	}

	public void setLanguage(String mainLocale) {
		// When the locale equals the current non-empty one, the list from the last load is sent
		// again and no load starts; setSelectedPhrase also sets currentLanguage, so the selected
		// book's locale takes this path too.
		if (!StringUtils.isEmpty(currentLanguage) && currentLanguage.equals(mainLocale) ) {
			if (listener != null)
				listener.onPhrasesLoaded(phrases);
			return;
		}
		// Recorded before the asynchronous load, so later calls compare against the requested
		// locale.
		currentLanguage = mainLocale;
		matcher.loadPhraseBook(mainLocale, new PhraseLoader.LoadCallback() {
					@Override
					public void onResult(boolean result, PhraseLoader.LoadTask task) {
						List<TranslationSummary> books = ((PhraseLoader.PhraseBookLoadTask) task)
								.getPhraseBooks();
						List<TranslationSummary> listTriplet = new ArrayList<>();
						for (TranslationSummary item : books) {
							// Only books whose source data type is 3 are kept, and the filtered
							// list replaces phrases as a whole.
							if (item.getSource().getData().getType() == 3) {
								listTriplet.add(item);
							}
						}
						phrases = listTriplet;

						if (listener != null)
							listener.onPhrasesLoaded(phrases);
					}
				});
	}

	/**
	 * Reloads the lessons with the collected language codes.
	 */
	public void reload() {
		loadLessons(languageCodes);
	}

	/**
	 * Get the phrase book translation locale
	 */
	public String getTargetLanguage() {
		Product product = getBaseLanguage();
		return product.getMainLocale();
	}

	public Product getBaseLanguage() {
		return selectedPhrase.getSource();
	}

	/**
	 * Lesson number starts from 1 - make it 0 based here to fetch from lessons list
	 * properly
	 */
	public void setPhraseIndex(int phraseIndex) {
		// The picker reports levels starting at 1: level 3 becomes index 2, which later loads
		// lessons.get(2) and stores lesson number "3"; a value of 0 stays 0.
		int index = phraseIndex > 0 ? phraseIndex - 1 : phraseIndex;
		this.phraseIndex = index;
	}

	public void setSelectedPhrase(TranslationSummary phrase) {
		selectedPhrase = phrase;
		// Derived from the newly selected book, so this must be set first; the locale is also
		// stored on the chat record.
		currentLanguage = getTargetLanguage();
		chatSettings.setLanguage(currentLanguage);
	}

	public ChatRecord getChatSettings() {
		return chatSettings;
	}

	/**
	 * Passes the phrase on with a user filter built from the chat settings
	 */
	public void sendPhrase(String phrase) {
		ChatRecord record = getChatSettings();
		if (record == null)
			return;

		UserSearchFilter filter = new UserSearchFilter();
		// A single-element array holding the record's search language, applied as either learning
		// or fluent languages.
		String[] languages = new String[] { record.getSearchLanguage() };
		int mode = record.getMode();
		int level = record.getLevel();
		// Examples: mode 2 at any level, or mode 1 at level 1, filter by learning language; mode 1
		// at level 2, or any other mode, filters by fluent language.
		if (mode == 2 || (mode == 1 && level == 1)) {
			filter.setLearningLanguages(languages);
		} else {
			filter.setFluentLanguages(languages);
		}
		getProfile().getPhraseService().send(phrase, filter);
	}

	/**
	 * Updates the user languages of the chat settings
	 */
	public void updateSettings(Map<String, String> settings) {
		getChatSettings().setUserLanguages(settings);
	}

	public void addUserLanguages(ProfileDetails user) {
		// Maps each user id to that user's language code, first for the other user and then for
		// the current profile; the same id twice would keep the profile's code. The map replaces
		// the chat settings' map entirely.
		Map<String, String> languageMap = new HashMap<String, String>();

		String targetLangCode = user.getLanguage().getCode();
		languageMap.put(user.getUserId(), targetLangCode);

		String codeMine = getProfile().getProfileInfo().getLanguage().getCode();
		languageMap.put(getProfile().getUserId(), codeMine);

		// Collects both users' codes, "en" and the selected book's target locale;
		// getTargetLanguage needs setSelectedPhrase to have run first.
		languageCodes.add(targetLangCode);
		languageCodes.add(codeMine);
		languageCodes.add("en");
		languageCodes.add(getTargetLanguage());

		chatSettings.setUserLanguages(languageMap);
	}

	/**
	 * Loads the lessons of the selected book, then the phrases of the selected lesson
	 */
	public void loadLessons(final Set<String> languageCodes) {
		matcher.loadCategories(getBaseLanguage(), new PhraseLoader.LoadCallback() {
					@Override
					public void onResult(boolean result, PhraseLoader.LoadTask task) {
						lessons = ((PhraseLoader.CategoryLoadTask) task).getCategories();
						/**
						 * Store lesson id and number
						 */
						PhraseNode node = lessons.get(phraseIndex);
						chatSettings.setLessonId(node.getId());
						chatSettings.setLessonNumber(String.valueOf(phraseIndex + 1));

						// fetchPhrases reads lessons and phraseIndex, so it can only start after
						// lessons has been assigned above.
						fetchPhrases(languageCodes);
					}
				});
	}

	@SuppressLint("UseSparseArrays")
	private void fetchPhrases(final Set<String> languageCodes) {
		final Product product = getBaseLanguage();
		matcher.loadPhrases(callbacks, product, lessons.get(phraseIndex),
				languageCodes, false, new PhraseLoader.LoadCallback() {
			@Override
			public void onResult(boolean result, PhraseLoader.LoadTask task) {
				PhraseLoader.PhraseLoadTask phraseTask = (PhraseLoader.PhraseLoadTask) task;
				// Insertion order keeps the listener's map and the stored phrase ids in load
				// order; a repeated id replaces the item but keeps its first position.
				Map<Integer, PhraseItem> mapIdToPhrase = new LinkedHashMap<Integer, PhraseItem>();
				ArrayList<BookItem> phraseList = phraseTask
						.getCategories();
				Map<String, List<String>> map = new HashMap<String, List<String>>();
				// Codes of both users plus the book's target locale, deduplicated by the set.
				Set<String> langCodes = new HashSet<>(chatSettings.getUserLanguages().values());
				langCodes.add(getTargetLanguage());
				for (BookItem item : phraseList) {
					PhraseItem phrase = (PhraseItem) item;
					mapIdToPhrase.put(phrase.getId(), phrase);

					/**
					 * Build chatSettings phrases and language map - each phrase
					 * gets a language map of each language encoded
					 */
					Map<String, Translation> translationMap = phrase
							.getRows(ChatFlags.getDefault());
					for (String langCode : langCodes) {
						// Only languages the selected book contains get a list, and each gets one
						// text per phrase in phrase order, so position i in every list is the same
						// phrase: three phrases with codes en and de give en and de three texts
						// each.
						if (selectedPhrase.containsItem(langCode)) {
							if (!map.containsKey(langCode))
								map.put(langCode, new ArrayList<String>());
							Translation translation = translationMap
									.get(langCode);
							map.get(langCode).add(translation.getText());
						}
					}
				}

				// Book metadata is copied from the product once the phrase loop ends, and the
				// listener is notified last, so the record is complete when onPhraseMapLoaded
				// runs.
				chatSettings.setLanguage(getTargetLanguage());
				chatSettings.setIcon(product.getIcon());
				chatSettings.setIcon2x(product.getIcon2x());
				chatSettings.setBookId(product.getBookId());
				chatSettings.setBookName(product.getName());
				chatSettings.setPhraseIds(new ArrayList<>(mapIdToPhrase.keySet()));
				chatSettings.setPhrases(map);

				if (listener != null)
					listener.onPhraseMapLoaded(mapIdToPhrase);
			}
		});
	}

}
