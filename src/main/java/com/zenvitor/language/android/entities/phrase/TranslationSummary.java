/*
 * Presents one product: whether a language is available, an image loaded into a chat avatar view,
 * and a one-line list of its language names. The image path and the summary string are each
 * computed once and cached in fields. copy builds a new instance for the same profile and product,
 * so the copy starts with empty caches and its own loader.
 */
package com.zenvitor.language.android.entities.phrase;

import android.text.TextUtils;

import com.zenvitor.android.common.help_classes.Mapper;
import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.list.Product;
import com.zenvitor.language.android.chatitem.MomentImageLoader;
import com.zenvitor.language.android.core.ServiceBase;
import com.zenvitor.language.android.entities.profile.ProfileInfo;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.LanguageHelper;
import com.zenvitor.language.android.help_classes.LanguageResolver;
import com.zenvitor.language.android.servers.chat.ChatAvatarHolder;
import com.zenvitor.language.android.servers.web.catalog.LanguageInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TranslationSummary extends ServiceBase {
	/**
	 * Orders ascending by sort key. The subtraction gives the right sign as long as the difference
	 * fits in an int.
	 */
	private static final Comparator<LanguageInfo> ORDER_BY_INDEX = new Comparator<LanguageInfo>() {
		@Override
		public int compare(LanguageInfo object1, LanguageInfo object2) {
			return object1.getSortKey() - object2.getSortKey();
		}
	};
	/**
	 * Maps null to an empty string and other values to upper case in the default locale.
	 */
	private static final Mapper<String, String> UPPERCASE = new Mapper<String, String>() {
		@Override
		public String map(String value) {
			return value == null ? "" : value.toUpperCase();
		}
	};
	private final MomentImageLoader dataStore;
	private Product source;
	private String phrase;
	private String cachedSummary;

	public Product getSource() {
		return this.source;
	}

	public TranslationSummary(ProfileSession profile, Product source) {
		super(profile);
		this.source = source;
		this.dataStore = MomentImageLoader.createPhrasebookLoader();
	}

	public TranslationSummary copy() {
		return new TranslationSummary(this.getProfile(), this.source);
	}

	public boolean matchesQuery(String query) {
		return LanguageResolver.isLanguageAvailable(this.getProfile(), query,
				this.getSource());
	}

	/**
	 * Exact, case-sensitive match against the product's language list.
	 */
	public boolean containsItem(String locale) {
		for (String item : source.getAvailableLanguages()) {
			if (item.equals(locale)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Prefers the 2x icon, then the plain one, and translates it through the profile's localizer
	 * for the user id. The field is set to "" before the lookup, so an empty icon or missing
	 * profile info is cached as "" and never retried.
	 */
	private String getDisplayText() {
		if (this.phrase == null) {
			String text = this.source.getIcon2x();
			if (TextUtils.isEmpty(text))
				text = this.source.getIcon();
			this.phrase = "";
			if (!TextUtils.isEmpty(text)) {
				ProfileInfo profile = this.getProfile().getProfileInfo();
				if (profile != null) {
					phrase = this.getProfile().getLocalizer()
							.getTranslator(profile.getUserId()).translate(text);
				}
			}
		}

		return phrase;
	}

	/**
	 * Binds the loader to the holder's avatar view before loading, so the image goes to that view.
	 */
	public void addToHistory(ChatAvatarHolder holder) {
		this.dataStore.setView(holder.getAvatarView());
		this.dataStore.load(this.getDisplayText());
	}

	public void removeFromHistory(ChatAvatarHolder holder) {
		this.dataStore.clearView(holder.getAvatarView());
	}

	/**
	 * Built once. Codes with no language info are upper-cased and listed first in product order;
	 * known languages follow, sorted by sort key, as resolved names. All entries are joined with
	 * spaces through UPPERCASE and trimmed. For example, codes [xx, en, de] with only en and de
	 * known, and de sorting first, give "XX" followed by de's and en's names in upper case.
	 */
	public String getWebSummary() {
		if (cachedSummary == null) {
			List<String> langs = new ArrayList<String>();
			List<LanguageInfo> items = new ArrayList<LanguageInfo>();
			ProfileSession session = this.getProfile();
			for (String code : source.getAvailableLanguages()) {
				LanguageInfo lang = session.getLanguages().getInfo(code);
				if (lang == null)
					langs.add(code.toUpperCase());
				else
					items.add(lang);
			}
			Collections.sort(items, ORDER_BY_INDEX);
			for (LanguageInfo item : items) {
				langs.add(LanguageHelper.resolveEntityName(session, item));
			}
			cachedSummary = StringUtils.join(langs, UPPERCASE, " ").toString()
					.trim();
		}

		return cachedSummary;
	}
}
