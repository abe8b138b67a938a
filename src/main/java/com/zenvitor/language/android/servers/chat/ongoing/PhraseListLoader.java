/*
 * Loads the phrases of one category inside the phrase product whose id equals chatId, in three
 * server steps, and reports to a PhraseListener when it stops. load resumes at the first missing
 * result. Each reply arrives through a SearchListener override, which stores its result and
 * requests the next step, or ends with onLoaded when nothing fits. Tasks run on the network
 * executor. Loaded results stay cached, so a later load resumes from where it stopped or simply
 * reports. onLoaded fires on both success and failure, so callers check isReady.
 */
package com.zenvitor.language.android.servers.chat.ongoing;

import com.zenvitor.android.common.list.BookItem;
import com.zenvitor.android.common.list.PhraseBookState;
import com.zenvitor.android.common.list.Product;
import com.zenvitor.android.common.servers.query.ServerQuery;
import com.zenvitor.language.android.entities.phrase.PhraseItem;
import com.zenvitor.language.android.entities.phrase.PhraseNode;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.LanguageResolver;
import com.zenvitor.language.android.servers.api.SearchListener;
import com.zenvitor.language.android.servers.api.SearchResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PhraseListLoader extends SearchListener {

	private final ProfileSession profile;
	private final PhraseListener callback;
	private final int chatId;
	private final int categoryId;
	private final String languageCode;
	private final String peerLanguageCode;
	private List<PhraseItem> phrases;
	private PhraseNode category;
	private Product product;
	/**
	 * Set by load and cleared just before onLoaded is called.
	 */
	private boolean loadingFlag = false;

	public PhraseListLoader(ProfileSession profile, PhraseListener callback, int chatId, int categoryId, String languageCode, String peerLanguageCode) {
		this.profile = profile;
		this.callback = callback;
		this.chatId = chatId;
		this.categoryId = categoryId;
		this.languageCode = languageCode;
		this.peerLanguageCode = peerLanguageCode;
	}

	public List<PhraseItem> getPhrases() {
		return phrases;
	}

	public Product getProduct() {
		return product;
	}

	public PhraseNode getCategory() {
		return category;
	}

	public boolean isLoading() {
		return loadingFlag;
	}

	// Continues with the first step whose result is still missing: product, category, phrases.
	public void load() {
		loadingFlag = true;
		if (product == null) {
			requestProduct();
		} else if (category == null) {
			requestCategory();
		} else if (phrases == null) {
			requestPhrases();
		} else {
			// All three results are cached, so no request is made and the callback fires at once.
			loadingFlag = false;
			if (callback != null)
				callback.onLoaded();
		}
	}

	private void requestProduct() {
		// Asks for the products available for the peer language; the reply arrives in onMessage.
		profile.getPhraseService().createLanguageLookupTask(this).executeOnExecutor(com.zenvitor.language.android.servers.BackgroundExecutors.getNetExecutor(), peerLanguageCode);
	}

	@Override
	public void onMessage(String handle, Collection<Product> items) {
		super.onMessage(handle, items);
		Product message = null;
		if (items != null && !items.isEmpty()) {
			for (Product item : items) {
				if (chatId != item.getId())
					continue;

				if ((item.getData().getFlags() & 2) != 2)
					continue;

				if (item.getState() == PhraseBookState.ON
						|| (item.getState() == PhraseBookState.ADMIN_ONLY && profile.isAdmin())) {
					message = item;
					break;
				}
			}
		}
		if (message != null) {
			this.product = message;
			requestCategory();
		} else {
			loadingFlag = false;
			if (callback != null)
				callback.onLoaded();
		}
	}

	private void requestCategory() {
		// Needs product to be set; the query carries the product id and the peer language resolved
		// for that product.
		ServerQuery query = new ServerQuery(product.getId(),
				LanguageResolver.resolveLanguage(profile, peerLanguageCode, product));

		profile.getPhraseService().createLanguageTask(this).executeOnExecutor(com.zenvitor.language.android.servers.BackgroundExecutors.getNetExecutor(), query);
	}

	@Override
	public void onResults(SearchResult data) {
		super.onResults(data);
		PhraseNode category = null;
		if (data != null && data.hasProfiles()) {
			for (PhraseNode item : data.profileItems) {
				if (item.getId() == categoryId) {
					category = item;
					break;
				}
			}
		}
		if (category != null) {
			this.category = category;
			requestPhrases();
		} else {
			loadingFlag = false;
			if (callback != null)
				callback.onLoaded();
		}
	}

	private void requestPhrases() {
		// The set removes duplicates: an own language of de and a peer of en give {en, de}, and
		// both resolving to en gives {en}.
		Set<String> langs = new HashSet<>();
		if (product != null && category != null) {
			langs.add("en");
			langs.add(LanguageResolver.resolveLanguage(profile, languageCode, product));
			langs.add(LanguageResolver.resolveLanguage(profile, peerLanguageCode, product));
			ServerQuery query = new ServerQuery(product.getId(), category.getId(),
					LanguageResolver.resolveLanguage(profile, languageCode, product),
					langs.toArray(new String[langs.size()]));

			profile.getPhraseService().createCategoryPhrasesTask(this, true).executeOnExecutor(com.zenvitor.language.android.servers.BackgroundExecutors.getNetExecutor(), query);

		}
	}

	@Override
	public void onError(SearchResult data) {
		super.onError(data);
		List<PhraseItem> phrases = new ArrayList<>();
		if (data != null && data.hasUsers()) {
			for (BookItem item : data.userItems) {
				item.attach(product);
				if (item.getType() == BookItem.ItemType.CATEGORY && item.getId() == data.pageCount) {
					// Phrases of the requested category go before all others.
					List<BookItem> children = ((PhraseNode) item).getSubItems();
					List<PhraseItem> items = new ArrayList<>();
					for (BookItem bookItem : children) {
						if (bookItem.getType() == BookItem.ItemType.PHRASE)
							items.add((PhraseItem) bookItem);
					}
					phrases.addAll(0, items);
				} else if (item.getType() == BookItem.ItemType.PHRASE) {
					phrases.add((PhraseItem) item);
				}
			}
		}
		// Set even when empty, so load will not request phrases again; isReady stays false for an
		// empty list.
		this.phrases = new ArrayList<>(phrases);
		loadingFlag = false;
		if (callback != null)
			callback.onLoaded();
	}

	public boolean isReady() {
		// An empty phrase list counts as not ready, even after a finished load.
		return product != null && category != null && phrases != null && phrases.size() > 0;
	}

	public boolean matches(int chatId, int categoryId) {
		// Compares with the ids the loader was built with, so a caller can reuse a loader for the
		// same chat and category.
		return this.chatId == chatId && this.categoryId == categoryId;
	}

	public interface PhraseListener {
		void onLoaded();
	}
}
