/*
 * Starts server loads of phrase books, categories and phrases for one profile session, and
 * resolves the user's language from the session's catalog. Each load method builds a LoadTask
 * subclass and calls execute, which passes the task as listener to the profile's phrase service.
 * The answer arrives through one SearchListener callback, whose override fills the task's result
 * fields before calling the LoadCallback. An empty answer re-runs execute until shouldRetry says
 * no, and then failure is reported. Callers read results from the task handed to onResult,
 * choosing the subclass by getType.
 */
package com.zenvitor.language.android.help_classes;

import com.zenvitor.android.common.list.BookItem;
import com.zenvitor.android.common.list.Identified;
import com.zenvitor.android.common.list.PhraseBookState;
import com.zenvitor.android.common.list.Product;
import com.zenvitor.android.common.list.ProductInfo;
import com.zenvitor.android.common.servers.query.ServerQuery;
import com.zenvitor.language.android.core.ServiceBase;
import com.zenvitor.language.android.entities.phrase.PhraseItem;
import com.zenvitor.language.android.entities.phrase.PhraseNode;
import com.zenvitor.language.android.entities.phrase.TranslationSummary;
import com.zenvitor.language.android.entities.profile.ProfileContext;
import com.zenvitor.language.android.entities.profile.ProfileDetails;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.servers.api.SearchListener;
import com.zenvitor.language.android.servers.api.SearchResult;
import com.zenvitor.language.android.servers.api.SearchSettings;
import com.zenvitor.language.android.servers.web.catalog.LanguageInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

@Deprecated
public class PhraseLoader extends ServiceBase {
    public PhraseLoader(ProfileSession session) {
        super(session);
    }

    public void loadPhraseBook(String phraseBookId, LoadCallback listener) {
        // The id goes through as the language code with no voice requirement, so requiredFlags is
        // 1; a null id falls back to the profile's language.
        loadPhraseBookOfType(phraseBookId, false, listener);
    }

    public void loadPhraseBookOfType(String iso3, boolean onlyWithVoices, LoadCallback listener) {
        // onlyWithVoices true gives requiredFlags 2 and false gives 1; a null code is resolved
        // once here, so retries reuse the same code.
        new PhraseBookLoadTask(listener, onlyWithVoices ? 2 : 1, iso3 != null ? iso3 : LanguageHelper.resolveLanguage((ProfileContext) getProfile())).execute();
    }

    public void loadCategories(ProductInfo productInfo, LoadCallback listener) {
        new CategoryLoadTask(listener, productInfo).execute();
    }

    public void loadPhrases(SearchSettings catPSearchResult, ProductInfo productInfo, Identified catIC, Set<String> tags, boolean seeEverything, LoadCallback listener) {
        // catIC and tags must be non-null, since the task's execute calls catIC.getId() and
        // tags.toArray.
        new PhraseLoadTask(listener, catPSearchResult, productInfo, catIC, tags, seeEverything).execute();
    }

    /**
     * Falls back to the "en" catalog entry when the profile is null or its language code (the
     * stored fallback locale) is not in the catalog.
     */
    public LanguageInfo resolveLanguage(ProfileDetails profile) {
        // The profile argument only supplies the language code; the catalog always comes from this
        // loader's session.
        ProfileSession session = getProfile();

        String languageCode = null;
        if (profile != null) {
            // This is the translate package's LanguageResolver, a different class from the
            // same-package one used in buildLanguageRequest.
            languageCode = com.zenvitor.language.android.servers.translate.LanguageResolver.getStoredLanguage(profile);
        }

        LanguageInfo languageInfo2 = languageCode != null ? session.getLanguageCatalog().find(languageCode) : null;

        if (languageInfo2 == null) {
            languageInfo2 = session.getLanguageCatalog().find("en");
        }
        return languageInfo2;
    }

    public LanguageInfo getUserLanguage() {
        return resolveLanguage(getProfile().getDetails());
    }

    private String buildLanguageRequest(ProductInfo productInfo) {
        // Runs inside each execute, so a retried request uses the user language current at that
        // moment.
        return LanguageResolver.resolveLanguage(getProfile(), getUserLanguage().getShortName(), productInfo);
    }

    public interface LoadCallback {
        /**
         * Receives the task itself, so the caller can read results through the subclass getters
         * after checking getType.
         */
        void onResult(boolean success, LoadTask task);
    }

    @Deprecated
    public abstract static class LoadTask extends SearchListener {
        /**
         * May be null, in which case notifyListener does nothing.
         */
        private final LoadCallback listener;
        private final int MAX_ATTEMPTS = 3;
        private int attempts = 1;

        LoadTask(LoadCallback listener) {
            this.listener = listener;
        }

        public abstract LoadType getType();

        abstract void execute();

        void notifyListener(boolean success) {
            if (listener != null)
                listener.onResult(success, this);
        }

        boolean shouldRetry() {
            // attempts starts at 1 and is compared before it is incremented. Calls see 1, 2 and 3
            // and return true, and the fourth sees 4 and returns false, so a task makes at most
            // four requests before reporting failure.
            return attempts++ <= MAX_ATTEMPTS;
        }

        /**
         * The three callbacks are no-ops here. Each subclass overrides only the one its service
         * call answers on: onMessage for phrase books, onResults for categories and onError for
         * phrases.
         */
        @Override
        public void onError(SearchResult item) {
        }

        @Override
        public void onResults(SearchResult result) {
        }

        @Override
        public void onMessage(String messageId, Collection<Product> objects) {
        }

        public enum LoadType {PhraseBook, Categories, Phrase}
    }

    @Deprecated
    public class PhraseBookLoadTask extends LoadTask {
        /**
         * Bitmask that every accepted phrase book's flags must contain in full.
         */
        private final int requiredFlags;
        private final String bookId;
        private List<Product> phraseBooks;
        private List<TranslationSummary> phraseBookItems;

        PhraseBookLoadTask(LoadCallback listener, int requiredFlags, String bookId) {
            super(listener);
            this.requiredFlags = requiredFlags;
            this.bookId = bookId;
        }

        public List<TranslationSummary> getPhraseBooks() {
            // Wraps on the first call and keeps the list; since it iterates phraseBooks, call it
            // only after onMessage has reported success.
            if (phraseBookItems == null)
                phraseBookItems = wrapPhraseBooks(phraseBooks);
            return phraseBookItems;
        }

        @Override
        void execute() {
            getProfile().getPhraseService().requestPhraseBooks(bookId, this);
        }

        @Override
        public LoadType getType() {
            return LoadType.PhraseBook;
        }

        @Override
        public void onMessage(String messageId, Collection<Product> objects) {
            // Null means no answer and triggers a retry, while an empty collection counts as
            // success with an empty list.
            if (objects == null) {
                if (shouldRetry())
                    execute();
                else
                    notifyListener(false);
                return;
            }
            boolean isAdmin = getProfile().isAdmin();
            phraseBooks = new ArrayList<Product>();
            for (Product productInfo : objects) {
                //включено и флагом совпал или только для админов и сам админ
                if ((productInfo.getData().getFlags() & requiredFlags) == requiredFlags &&
                        (productInfo.getState() == PhraseBookState.ON ||
                                productInfo.getState() == PhraseBookState.ADMIN_ONLY && isAdmin))
                    phraseBooks.add(productInfo);
            }
            notifyListener(true);
        }

        private List<TranslationSummary> wrapPhraseBooks(List<Product> phraseBooks) {
            List<TranslationSummary> listPhraseBooks = new ArrayList<TranslationSummary>();
            // Each kept Product is wrapped with the current profile, in filtered order.
            for (Product phraseBook : phraseBooks)
                listPhraseBooks.add(new TranslationSummary(getProfile(), phraseBook));
            return listPhraseBooks;
        }
    }

    @Deprecated
    public class CategoryLoadTask extends LoadTask {
        private final ProductInfo language;
        private List<PhraseNode> categories;

        CategoryLoadTask(LoadCallback listener, ProductInfo language) {
            super(listener);
            this.language = language;
        }

        public ProductInfo getLanguage() {
            return language;
        }

        public List<PhraseNode> getCategories() {
            return categories;
        }

        @Override
        void execute() {
            // The query is rebuilt on every execute, retries included, from the product id and the
            // language request string.
            ServerQuery searchSettings = new ServerQuery(language.getId(), buildLanguageRequest(language));
            getProfile().getPhraseService().requestCategories(searchSettings, this);
        }

        @Override
        public LoadType getType() {
            return LoadType.Categories;
        }

        @Override
        public void onResults(SearchResult item) {
            super.onResults(item);
            // A null result or one without profile entries counts as a failed attempt.
            if (item == null || !item.hasProfiles()) {
                if (shouldRetry())
                    execute();
                else
                    notifyListener(false);
                return;
            }
            // Copies into a new list, so later changes to item.profileItems don't alter it.
            categories = new ArrayList<PhraseNode>(item.profileItems);
            notifyListener(true);
        }
    }

    @Deprecated
    public class PhraseLoadTask extends LoadTask {
        private final SearchSettings request;
        private final ProductInfo language;
        private final Set<String> tags;
        private final Identified filter;
        private final boolean includeAll;
        private ArrayList<BookItem> categories;
        private ArrayList<PhraseItem> phrases;

        PhraseLoadTask(LoadCallback listener, SearchSettings request, ProductInfo language, Identified filter, Set<String> tags, boolean includeAll) {
            super(listener);
            this.request = request;
            this.language = language;
            this.filter = filter;
            this.tags = tags;
            this.includeAll = includeAll;
        }

        public ProductInfo getLanguage() {
            return language;
        }

        public Identified getFilter() {
            return filter;
        }

        public ArrayList<PhraseItem> getPhrases() {
            return phrases;
        }

        public ArrayList<BookItem> getCategories() {
            return categories;
        }

        @Override
        void execute() {
            ServerQuery searchSettings = new ServerQuery(language.getId(), filter.getId(), buildLanguageRequest(language), tags.toArray(new String[tags.size()]));
            // includeAll is passed straight to the phrase service, which decides what it changes.
            getProfile().getPhraseService().loadPhrases(searchSettings, this, includeAll);
        }

        @Override
        public LoadType getType() {
            return LoadType.Phrase;
        }

        @Override
        public void onError(SearchResult item) {
            super.onError(item);
            // A null result or one without user entries counts as a failed attempt.
            if (item == null || !item.hasUsers()) {
                if (shouldRetry())
                    execute();
                else
                    notifyListener(false);
                return;
            }
            categories = new ArrayList<BookItem>();
            // Each top-level entry gets the language attached and the request as parent before
            // being placed.
            for (BookItem bookItem : item.userItems) {
                bookItem.attach(language);
                bookItem.setParent(request);
                // the children of the matching category are put in front
                if (bookItem.getType() == BookItem.ItemType.CATEGORY && bookItem.getId() == item.pageCount) {
                    List<BookItem> list = ((PhraseNode) bookItem).getSubItems();
                    categories.addAll(0, list);
                } else
                    categories.add(bookItem);
            }

            phrases = new ArrayList<PhraseItem>();
            // Flattens categories depth first into phrases, while getCategories keeps the mixed
            // top-level list.
            addAllPhrases(phrases, categories);
            notifyListener(true);
        }

        private List<PhraseItem> addAllPhrases(List<PhraseItem> items, List<BookItem> phrases) {
            for (BookItem bookItem : phrases)
                collectPhrase(items, bookItem);
            return items;
        }

        private List<PhraseItem> collectPhrase(List<PhraseItem> items, BookItem root) {
            // Phrases are added, categories are descended into through addAllPhrases, and other
            // item types are skipped. Example: for [A, C(B, D(E))], with A, B and E phrases, the
            // result is [A, B, E].
            if (root.getType() == BookItem.ItemType.PHRASE)
                items.add((PhraseItem) root);
            else if (root.getType() == BookItem.ItemType.CATEGORY)
                addAllPhrases(items, ((PhraseNode) root).getSubItems());
            return items;
        }
    }
}
