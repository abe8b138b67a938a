/*
 * Fetches phrasebook catalog data from a remote phrase service and reads a local table of recent
 * phrases. Each public load, search or request method runs one of the AsyncTask factories on
 * BackgroundExecutors.pool, and each factory builds a relative path with Uri.Builder and hands its
 * SearchResult or Pair to its own SearchListener method on the main thread. Most requests go out
 * first with the endpoint mode taken from cacheEnabled, then are repeated once with the mode flag
 * false when the reply is null, unsuccessful or carries an error body. The cache fields are filled
 * lazily by resolveCacheDuration and shared by all tasks, which is why that method is synchronized
 * and the fields are volatile. The SQL part maps rows of the recent-phrases table to PhraseKey
 * objects.
 */
package com.zenvitor.language.android.data_access_layer.phrases;

import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Pair;

import com.zenvitor.android.common.authorize.EnvironmentException;
import com.zenvitor.android.common.dao.RowMapper;
import com.zenvitor.android.common.database.DatabaseLocation;
import com.zenvitor.android.common.exceptions.DBaseException;
import com.zenvitor.android.common.help_classes.StringUtils;
import com.zenvitor.android.common.list.BookItem;
import com.zenvitor.android.common.list.Product;
import com.zenvitor.android.common.servers.query.ServerQuery;
import com.zenvitor.language.android.data_access_layer.schema.PhrasebookEntity;
import com.zenvitor.language.android.data_access_layer.tables.SqlDao;
import com.zenvitor.language.android.data_access_layer.tables.TableBase;
import com.zenvitor.language.android.entities.phrasebook.PhraseBookItem;
import com.zenvitor.language.android.entities.phrase.PhraseItem;
import com.zenvitor.language.android.entities.phrase.PhraseKey;
import com.zenvitor.language.android.entities.profile.ProfileInfo;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.UserSearchFilter;
import com.zenvitor.language.android.rest.request.LookupRequest;
import com.zenvitor.language.android.rest.request.PhraseSendRequest;
import com.zenvitor.language.android.rest.request.PhraseUploadRequest;
import com.zenvitor.language.android.rest.request.RevisionRequest;
import com.zenvitor.language.android.rest.request.RevisionStatusRequest;
import com.zenvitor.language.android.rest.response.CatalogResponse;
import com.zenvitor.language.android.rest.response.HeadersResponse;
import com.zenvitor.language.android.rest.response.ItemListResponse;
import com.zenvitor.language.android.rest.response.SimpleResponse;
import com.zenvitor.language.android.servers.BackgroundExecutors;
import com.zenvitor.language.android.servers.api.SearchListener;
import com.zenvitor.language.android.servers.api.SearchResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PhraseRepository extends SqlDao {
	/**
	 * Static, so the static RecentPhraseMapper reads its column indexes from the same definition
	 * that builds the SELECT column list in getRecentPhrases.
	 */
	private final static PhrasebookEntity TABLE = PhrasebookEntity.create("TRecentPhrases", "rph");
	/**
	 * Null until resolveCacheDuration runs with profile info present. cacheEnabled is set in the same call, so it only
	 * holds a real value after that.
	 */
	private volatile Integer cacheDuration;
	/**
	 * True only once cacheDuration has been fixed to a positive value; every task calls
	 * resolveCacheDuration before it reads this flag.
	 */
	private volatile boolean cacheEnabled;
	/**
	 * Every lookup of the database provider, profile info, data access and endpoint config in this
	 * class goes through this session.
	 */
	private final ProfileSession profile;

	public PhraseRepository(ProfileSession session) {
		super(session.getDatabaseProvider());
		profile = session;
	}

	protected ProfileSession getProfile(){
		return profile;
	}

	// one day when the profile allows caching, otherwise caching is off
	private synchronized int resolveCacheDuration() {
		// Only the first call that finds profile info fixes the value: 24*60*60*1000 = 86,400,000
		// with caching, -1 without. While profile info is null the field stays null, cacheEnabled
		// stays false and -1 is returned, so a later call tries again.
		if (cacheDuration == null ) {
			ProfileInfo profileInfo = getProfile().getProfileInfo();
			if (profileInfo != null){
				cacheDuration =  profileInfo.isCachingEnabled()
						? 24 * 60 * 60 * 1000
						: -1;
			}
			cacheEnabled = cacheDuration != null && cacheDuration > 0;
		}
		return cacheDuration != null ? cacheDuration : -1;
	}
	//region Subject: Load Metadata
	public AsyncTask<ServerQuery, Integer, SearchResult> createPhrasebookTask(final SearchListener callback) {
		// Fetches header items for the phrasebooks, categories and languages joined from the query
		// and passes them to callback.onFinished; the listener receives null when anything in the
		// fetch throws.
		return new AsyncTask<ServerQuery, Integer, SearchResult>() {
			@Override
			protected SearchResult doInBackground(ServerQuery... params) {
				return runInBackground(params);
			}

			@Override
			protected void onPostExecute(SearchResult searchResult) {
				deliver(searchResult);
			}

			protected SearchResult runInBackground(ServerQuery[] params) {
				try {
					// Only the first query is read; executing with no argument throws into the
					// catch, and the listener receives null.
					final ServerQuery serverQuery = params[0];
					final int cacheDuration = resolveCacheDuration();

					Uri.Builder urlBuilder = new Uri.Builder();
					// Renders as phrasebooks/<joinFields>/categories/<joinExtras>/lngs/<joinTags>;
					// appendPath percent-encodes reserved characters in each value.
					urlBuilder.path("phrasebooks").appendPath(serverQuery.joinFields()).appendPath("categories").appendPath(serverQuery.joinExtras()).appendPath("lngs").appendPath(serverQuery.joinTags());

					// bg_sync true selects the endpoint's headers path instead of the phrasebook
					// path that every other request uses.
					HeadersResponse response = (HeadersResponse) new RevisionStatusRequest(buildUrlForServer(urlBuilder, cacheEnabled, true), cacheDuration).execute();
					if (response == null || !response.isSuccessful() || !StringUtils.isEmpty(response.getErrorBody()))
						response = (HeadersResponse) new RevisionStatusRequest(buildUrlForServer(urlBuilder, false, true), cacheDuration).execute();

					SearchResult searchResult = new SearchResult();
					// If the retry also returns null, this dereference throws into the catch, and
					// the listener receives null rather than an empty result.
					searchResult.tagItems = response.getHeaderItems();
					return searchResult;
				} catch (Exception e) {
					AppLogger.logThrowable(e);
				}
				return null;
			}

			protected void deliver(SearchResult searchResult) {
				super.onPostExecute(searchResult);
				if (callback != null)
					callback.onFinished(searchResult);
			}
		};
	}

	public AsyncTask<ServerQuery, Integer, SearchResult> createLanguageTask(final SearchListener callback) {
		// Fetches the profile items of one catalog entry for a language and passes them to
		// callback.onResults.
		return new AsyncTask<ServerQuery, Integer, SearchResult>() {
			@Override
			protected SearchResult doInBackground(ServerQuery... params) {
				return runInBackground(params);
			}

			@Override
			protected void onPostExecute(SearchResult searchResult) {
				deliver(searchResult);
			}

			protected SearchResult runInBackground(ServerQuery[] params) {
				try {
					final int cacheDuration = resolveCacheDuration();
					Uri.Builder urlBuilder = new Uri.Builder();
					// With type 3 and name de, the path renders as 3/lng/de.
					urlBuilder.path(String.valueOf(params[0].getType())).appendPath("lng").appendPath(params[0].getName());

					CatalogResponse response = fetchWithFallback(urlBuilder, cacheDuration);

					SearchResult searchResult = new SearchResult();
					// A null reply is still delivered as a result object, with profileItems and
					// pageIndex left unset.
					if (response != null) {
						searchResult.profileItems = response.getProfileItems();
						searchResult.pageIndex = params[0].getType();
					}

					return searchResult;
				} catch (Exception e) {
					AppLogger.logThrowable(e);
				}
				return null;
			}

			protected void deliver(SearchResult searchResult) {
				super.onPostExecute(searchResult);
				if (callback != null)
					callback.onResults(searchResult);
			}
		};
	}

	public AsyncTask<ServerQuery, Integer, SearchResult> createCategoryPhrasesTask(final SearchListener callback, final boolean sortItems) {
		// Fetches the items of one category and hands the result to the listener's onError method;
		// the result is null only when an exception is thrown.
		return new AsyncTask<ServerQuery, Integer, SearchResult>() {
			@Override
			protected SearchResult doInBackground(ServerQuery... params) {
				return runInBackground(params);
			}

			@Override
			protected void onPostExecute(SearchResult searchResult) {
				deliver(searchResult);
			}

			protected SearchResult runInBackground(ServerQuery[] params) {
				try {
					final ServerQuery serverQuery = params[0];
					final int cacheDuration = resolveCacheDuration();

					Uri.Builder urlBuilder = new Uri.Builder();
					// The query count fills the category slot: type 5, count 12 and name en give
					// 5/category/12/forlng/en/lngs/<joinTags>.
					urlBuilder.path(String.valueOf(serverQuery.getType())).appendPath("category").appendPath(String.valueOf(serverQuery.getCount())).appendPath("forlng").appendPath(serverQuery.getName()).appendPath("lngs").appendPath(serverQuery.joinTags());

					CatalogResponse response = fetchWithFallback(urlBuilder, cacheDuration);

					SearchResult searchResult = new SearchResult();
					searchResult.pageIndex = serverQuery.getType();
					searchResult.pageCount = serverQuery.getCount();

					// A missing reply becomes an empty list, so listeners get a non-null
					// userItems; otherwise sortItems picks getFilteredItems over the raw
					// getItemList. pageIndex and pageCount are set either way.
					if (response == null)
						searchResult.userItems = new ArrayList<>();
					else
						searchResult.userItems = sortItems ? response.getFilteredItems() : response.getItemList();

					return searchResult;
				} catch (Exception e) {
					AppLogger.logThrowable(e);
				}
				return null;
			}

			protected void deliver(SearchResult searchResult) {
				super.onPostExecute(searchResult);
				if (callback != null)
					callback.onError(searchResult);
			}
		};
	}

	public AsyncTask<String, Integer, Pair<String, Collection<Product>>> createLanguageLookupTask(final SearchListener callback) {
		// Resolves the models of a language code and passes the code together with them to
		// callback.onMessage.
		return new AsyncTask<String, Integer, Pair<String, Collection<Product>>>() {
			@Override
			protected Pair<String, Collection<Product>> doInBackground(String... params) {
				return runInBackground(params);
			}

			@Override
			protected void onPostExecute(Pair<String, Collection<Product>> searchResult) {
				deliver(searchResult);
			}

			protected Pair<String, Collection<Product>> runInBackground(String[] params) {
				// Read before the try, so every exit, the catch included, pairs the code with a
				// collection or null, and deliver never receives a null Pair.
				String code = params[0];
				try {
					final int cacheDuration = resolveCacheDuration();
					Uri.Builder urlBuilder = new Uri.Builder();
					urlBuilder.path("lng").appendPath(code);

					CatalogResponse response = fetchWithFallback(urlBuilder, cacheDuration);

					if (response == null)
						return new Pair<String, Collection<Product>>(code, null);
					return new Pair<String, Collection<Product>>(code, response.getModels());
				} catch (Exception e) {
					AppLogger.logThrowable(e);
					return new Pair<String, Collection<Product>>(code, null);
				}
			}

			protected void deliver(Pair<String, Collection<Product>> searchResult) {
				super.onPostExecute(searchResult);
				if (callback != null)
					callback.onMessage(searchResult.first, searchResult.second);
			}
		};
	}

	public AsyncTask<ServerQuery, Integer, SearchResult> createTextTranslationTask(final SearchListener callback) {
		// Searches a phrasebook for a text and passes the result to callback.onCancel.
		return new AsyncTask<ServerQuery, Integer, SearchResult>() {
			@Override
			protected SearchResult doInBackground(ServerQuery... queries) {
				return runInBackground(queries);
			}

			@Override
			protected void onPostExecute(SearchResult searchResult) {
				deliver(searchResult);
			}

			protected SearchResult runInBackground(ServerQuery[] queries) {
				try {
					ServerQuery serverQuery = queries[0];

					Uri.Builder urlBuilder = new Uri.Builder();
					urlBuilder.path(String.valueOf(serverQuery.getType())).appendPath("text").appendPath(serverQuery.getKey()).appendPath("forlng").appendPath(serverQuery.getName()).appendPath("lngs").appendPath(serverQuery.joinTags());

					// Unlike the other fetches, this one skips resolveCacheDuration, always uses
					// mode flag false and makes a single attempt. A null reply throws at getItems,
					// and the listener receives null.
					LookupRequest phraseLookupRequest = new LookupRequest(buildUrl(urlBuilder, false));
					ItemListResponse itemListResponse = (ItemListResponse) phraseLookupRequest.execute();

					SearchResult searchResult = new SearchResult();
					searchResult.pageIndex = serverQuery.getType();
					searchResult.query = serverQuery.getKey();
					searchResult.userItems = itemListResponse.getItems();
					return searchResult;
				} catch (Exception e) {
					AppLogger.logThrowable(e);
					return null;
				}
			}

			protected void deliver(SearchResult searchResult) {
				super.onPostExecute(searchResult);
				if (callback != null)
					callback.onCancel(searchResult);
			}
		};
	}
	//endregion

	//region Load Phrase by Ids
	// The requests the callers make, each run on the pool through the task above that does it.

	/** The phrasebooks of a language (lng/<code>). */
	public void loadPhrasebooks(String language, SearchListener callback) {
		// The language code becomes params[0] of the lookup task; the call returns at once, and
		// the answer arrives through onMessage.
		createLanguageLookupTask(callback).executeOnExecutor(BackgroundExecutors.pool, language);
	}

	/**
	 * Alias of loadPhrasebooks with identical behavior.
	 */
	public void requestPhraseBooks(String language, SearchListener callback) {
		loadPhrasebooks(language, callback);
	}

	/** The categories of a phrasebook in a language (<book>/lng/<language>). */
	public void loadCategories(ServerQuery query, SearchListener callback) {
		createLanguageTask(callback).executeOnExecutor(BackgroundExecutors.pool, query);
	}

	/**
	 * Alias of loadCategories with identical behavior.
	 */
	public void requestCategories(ServerQuery query, SearchListener callback) {
		loadCategories(query, callback);
	}

	/** The phrases of one category (<book>/category/<id>/forlng/...), sorted when sortItems. */
	public void loadPhrases(ServerQuery query, SearchListener callback, boolean sortItems) {
		createCategoryPhrasesTask(callback, sortItems).executeOnExecutor(BackgroundExecutors.pool, query);
	}

	/**
	 * This three-argument form runs the category task; the two-argument search below runs the text
	 * task instead.
	 */
	public void search(ServerQuery query, SearchListener callback, boolean sortItems) {
		loadPhrases(query, callback, sortItems);
	}

	/** The phrases of a phrasebook that contain a text (<book>/text/<text>/forlng/...). */
	public void search(ServerQuery query, SearchListener callback) {
		createTextTranslationTask(callback).executeOnExecutor(BackgroundExecutors.pool, query);
	}

	/** Sends a phrase to the users the filter matches (phrases/send), on the pool. */
	public void send(final String phrase, final UserSearchFilter filter) {
		// Nothing is returned or called back: a failed send is only logged, with the server's
		// error body when a reply exists.
		BackgroundExecutors.pool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					Uri.Builder urlBuilder = new Uri.Builder();
					urlBuilder.path("phrases").appendPath("send");
					SimpleResponse response = (SimpleResponse) new PhraseSendRequest(buildUrl(urlBuilder, false), phrase, filter).execute();
					if (!response.isSuccessful())
						AppLogger.logMessage("phrase not sent: " + response.getErrorBody());
				} catch (Exception e) {
					AppLogger.logThrowable(e);
				}
			}
		});
	}

	/**
	 * Gathers phrase ids from the query's phrasebook and from the recent list, fetches them in one
	 * upload request and delivers both lists through onUpdate.
	 */
	public void requestPhrases(ServerQuery query, SearchListener callback) {
		createMergedPhrasesTask(callback).executeOnExecutor(BackgroundExecutors.pool, query);
	}

	private AsyncTask<ServerQuery, Integer, SearchResult> createMergedPhrasesTask(final SearchListener callback ) {
		return new AsyncTask<ServerQuery, Integer, SearchResult>() {

			@Override
			protected SearchResult doInBackground(ServerQuery... params) {
				return runInBackground(params);
			}

			@Override
			protected void onPostExecute(SearchResult searchResult) {
				deliver(searchResult);
			}

			protected SearchResult runInBackground(ServerQuery[] params) {
				try {
					ServerQuery query = params[0];
					SearchResult searchResult = new SearchResult();
					searchResult.pageIndex = query.getType();
					searchResult.pageCount = query.getCount();

					// Both maps are keyed by phrase id, so a later entry with the same id replaces
					// an earlier one.
					Map<Integer, PhraseBookItem> bookItems = new HashMap<Integer, PhraseBookItem>();
					Map<Integer, PhraseKey> keyItems = new HashMap<Integer, PhraseKey>();
					// holds both phrasebook items and recent phrase keys
					List requestItems = new ArrayList();
					// isCompressed gates the phrasebook source and isEncrypted the recent source;
					// a failure in either is logged and leaves the other source's items in place.
					if (query.isCompressed()) {
						try {
							List<PhraseBookItem> items = getProfile().getDataAccess().getGroups().findByPhrasebookId(query.getType());
							for (PhraseBookItem item : items) {
								requestItems.add(item);
								bookItems.put(item.getPhraseId(), item);
							}
						} catch (Exception e) {
							AppLogger.logThrowable(e);
						}
					}

					if (query.isEncrypted()) {
						try {
							List<PhraseKey> items = getProfile().getDataAccess().getRecentPhraseTable().getRecent(query.getType(), 20);
							for (PhraseKey item : items) {
								// A phrase already taken from the phrasebook is not requested
								// twice, but its key is still stored so both output lists can be
								// filled below.
								if (!bookItems.containsKey(item.getPhraseId()))
									requestItems.add(item);
								keyItems.put(item.getPhraseId(), item);
							}
						} catch (Exception e) {
							AppLogger.logThrowable(e);
						}
					}

					CatalogResponse response;
					// With nothing to request, no network call is made and both lists come back
					// empty.
					if (requestItems.size() > 0) {
						Uri.Builder urlBuilder = new Uri.Builder();
						urlBuilder.path("phrases");
						final int cacheDuration = resolveCacheDuration();
						// Same retry rule as fetchWithFallback, but with PhraseUploadRequest,
						// which carries the collected items, the query name and the joined tags.
						response = (CatalogResponse) new PhraseUploadRequest<>(buildUrl(urlBuilder, cacheEnabled), requestItems, query.getName(), query.joinTags(), cacheDuration).execute();
						if (response == null || !response.isSuccessful() || !StringUtils.isEmpty(response.getErrorBody()))
							response = (CatalogResponse) new PhraseUploadRequest<>(buildUrl(urlBuilder, false), requestItems, query.getName(), query.joinTags(), resolveCacheDuration()).execute();
					} else
						response = null;

					List<BookItem> userItems;
					List<PhraseBookItem> encryptItems;
					if (response == null) {
						encryptItems = new ArrayList<PhraseBookItem>();
						userItems = new ArrayList<BookItem>();
					} else {
						// Walks the union of both id sets in HashSet order, not request order; ids
						// the reply lacks, or whose items are not PHRASE, are dropped.
						Set<Integer> ids = new HashSet<Integer>();
						ids.addAll(keyItems.keySet());
						ids.addAll(bookItems.keySet());

						Map<Integer, BookItem> mapIdItems = response.getItemsById();

						userItems = new ArrayList<BookItem>(keyItems.size());
						encryptItems = new ArrayList<PhraseBookItem>(bookItems.size());

						for (Integer phraseId : ids) {
							BookItem item = mapIdItems.get(phraseId);
							if (item == null)
								continue;

							if (item.getType() != BookItem.ItemType.PHRASE)
								continue;

							PhraseItem phraseItem = (PhraseItem) item;
							// An id found in both sources puts the same PhraseItem in both lists,
							// and the phrasebook values set second win. For id 7 with key
							// phrasebook 2 and book phrasebook 4, the item in userItems also ends
							// with feedback 4.
							if (keyItems.containsKey(phraseId)) {
								PhraseKey key = keyItems.get(phraseId);
								phraseItem.setFeedback(key.getPhraseBookId());
								phraseItem.setCategory(key.getCategoryId());
								userItems.add(phraseItem);

							}
							if (bookItems.containsKey(phraseId)) {
								PhraseBookItem bookItem = bookItems.get(phraseId);
								phraseItem.setFeedback(bookItem.getPhraseBookId());
								phraseItem.setCategory(bookItem.getCategoryId());
								// The book item keeps a reference to the fetched phrase, so
								// languageItems carries the server data through its source.
								bookItem.setSource(phraseItem);
								encryptItems.add(bookItem);
							}
						}
					}
					searchResult.languageItems = encryptItems;
					searchResult.userItems = userItems;
					return searchResult;
				} catch (Exception e) {
					AppLogger.logThrowable(e);
				}
				return null;
			}

			protected void deliver(SearchResult searchResult) {
				super.onPostExecute(searchResult);
				if (callback != null)
					callback.onUpdate(searchResult);
			}
		};
	}
	//endregion

	// retries without the cache when the first response is missing or reports an error
	private CatalogResponse fetchWithFallback(Uri.Builder urlBuilder, int cacheDuration) throws EnvironmentException, IOException {
		// Callers resolve the cache before calling, because cacheEnabled is read here without the
		// lock.
		RevisionRequest request = new RevisionRequest(buildUrl(urlBuilder, cacheEnabled), cacheDuration);
		CatalogResponse response = (CatalogResponse) request.execute();
		// The second reply is returned as it is, even when null or failed, so every caller checks
		// for null.
		if (response == null || !response.isSuccessful() || !StringUtils.isEmpty(response.getErrorBody()))
			response = (CatalogResponse) new RevisionRequest(buildUrl(urlBuilder, false), cacheDuration).execute();
		return response;
	}

	private String buildUrl(Uri.Builder urlBuilder, boolean force_refresh) {
		return buildUrlForServer(urlBuilder, force_refresh, false);
	}

	private String buildUrlForServer(Uri.Builder urlBuilder, boolean force_refresh, boolean bg_sync) {
		// For the given force_refresh, getEndpointByMode picks an endpoint, and bg_sync then
		// selects its headers path or its phrasebook path; only createPhrasebookTask passes
		// bg_sync true.
		Uri root = Uri.parse(bg_sync ? getProfile().getEndpointConfig().getEndpointByMode(force_refresh).getHeadersPath() : getProfile().getEndpointConfig().getEndpointByMode(force_refresh).getPhrasebookPath());

		Uri.Builder uriBuilder = root.buildUpon();
		// appendEncodedPath keeps the escapes already made by appendPath, so segments are not
		// encoded twice; a null builder yields the bare root.
		if (urlBuilder != null)
			uriBuilder.appendEncodedPath(urlBuilder.toString());
		return uriBuilder.build().toString();
	}




	//region SubTable: Cache Phrases
	private static class RecentPhraseMapper implements RowMapper{
		@Override
		public Object fromCursor(Cursor cursor, DatabaseLocation location) {
			return mapRow(cursor, location);
		}

		/**
		 * Reads by the indexes recorded in TABLE, so the cursor's columns must arrive in
		 * TABLE.getColumnList() order, as the SELECT in getRecentPhrases supplies them.
		 */
		public PhraseKey mapRow(Cursor cursor, DatabaseLocation location) {
			PhrasebookEntity table = TABLE;
			PhraseKey phraseItem = new PhraseKey();
			phraseItem.setRowId(cursor.getInt(table.idColumn.index));
			phraseItem.setPhraseBookId(cursor.getInt(table.phrasebook.index));
			phraseItem.setCategoryId(cursor.getInt(table.category.index));
			phraseItem.setPhraseId(cursor.getInt(table.phrase.index));
			return phraseItem;
		}
	}
	public List<PhraseKey> getRecentPhrases() {
		// Reads every row with no WHERE or ORDER BY, so the row order is whatever the database
		// returns.
		return queryList(String.format("SELECT %s FROM %s", TABLE.getColumnList(), TABLE.getTableName()), new RecentPhraseMapper());
	}

	public boolean hasRecords()  {
		// Decided by tableExists alone; no rows are counted here.
		return tableExists();
	}

	public void dropTable() throws DBaseException {
		executeSql(String.format("DROP TABLE %s", TABLE.getTableName()));
	}

	@Override
	protected TableBase getTable() {
		return TABLE;
	}
//endregion

}
