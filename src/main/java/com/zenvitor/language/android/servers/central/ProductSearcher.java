/*
 * Loads and caches the profile's content packs in display order and pushes refreshed orderings to
 * registered listeners. A background SearchTask merges the profile's installations, locally stored
 * products and a remote fetch into PackItems, deduplicated by title. buildResult then sorts them
 * into groups. The current list lives in an AtomicReference shared by load, the install receiver
 * and getProducts. The constructor registers a local broadcast receiver, so unregister has to be
 * called to remove it.
 */
package com.zenvitor.language.android.servers.central;

import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.zenvitor.android.common.content.text.ContentItem;
import com.zenvitor.android.common.installation.InstallInfo;
import com.zenvitor.language.android.core.ServiceBase;
import com.zenvitor.language.android.data_access_layer.tables.ProductsDao;
import com.zenvitor.language.android.entities.profile.ProfileSession;
import com.zenvitor.language.android.help_classes.AppLogger;
import com.zenvitor.language.android.help_classes.ProgramAccess;
import com.zenvitor.language.android.chatitem.PackItem;
import com.zenvitor.language.android.servers.BackgroundExecutors;
import com.zenvitor.language.android.servers.receivers.ReceiverProduct;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

public class ProductSearcher extends ServiceBase {
	/**
	 * Larger size sorts first. For example, sizes 10 and 30 give 30 - 10 = 20, so the size-30 pack
	 * comes ahead.
	 */
	private Comparator<PackItem> distanceComparator = new Comparator<PackItem>() {
		@Override
		public int compare(PackItem dg1, PackItem dg2) {
			return (int) (dg2.getSize() - dg1.getSize());
		}
	};
	/**
	 * Sorts by ascending version. For example, versions 2 and 5 give -3, so version 2 comes first.
	 */
	private Comparator<PackItem> rankComparator = new Comparator<PackItem>() {
		@Override
		public int compare(PackItem dg1, PackItem dg2) {
			return dg1.getVersion() - dg2.getVersion();
		}
	};
	/**
	 * Listeners notified on install events. The callback passed to load is separate and is not
	 * added here.
	 */
	private Set<ProductListCallback> listeners = new HashSet<ProductListCallback>();
	AtomicReference<ProductSearchResult> currentResult = new AtomicReference<ProductSearchResult>(ProductSearchResult.EMPTY);

	private ReceiverProduct productReceiver = new ReceiverProduct() {
		@Override
		public void onProductInstalled(String code) {
			ProductSearchResult searchResult = buildResult(currentResult.get().getProducts());
			currentResult.set(searchResult);
			notifyListeners(searchResult.getProducts());
		}
	};

	public ProductSearcher(ProfileSession session) {
		super(session);
		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(ProgramAccess.getProgramController());
		broadcastManager.registerReceiver(productReceiver, ReceiverProduct.createFilter());
	}

	public void reset() {
		currentResult = new AtomicReference<ProductSearchResult>(ProductSearchResult.EMPTY);
	}

	/**
	 * The cached, ordered list of the last load; empty before the first load.
	 */
	public List<PackItem> getProducts() {
		return currentResult.get().getProducts();
	}

	public void addListener(ProductListCallback listener) {
		listeners.add(listener);
	}

	public void removeListener(ProductListCallback listener) {
		listeners.remove(listener);
	}

	private void notifyListeners(List<PackItem> products) {
		for (ProductListCallback listener : listeners) {
			listener.onProductsLoaded(products);
		}
	}

	public void load(final ProductListCallback listener, boolean enforce) {
		final ProductSearchResult searchResult = currentResult.get();
		List<PackItem> products = searchResult.getProducts();
		// A fresh fetch runs when nothing is cached yet or the caller forces one. Otherwise the
		// cached list is handed back at once.
		if (products.isEmpty() || enforce) {
			// Runs on the shared background pool, with 3 passed through as the parent id for the
			// remote product fetch.
			new SearchTask() {
				@Override
				protected void onPostExecute(ProductSearchResult result) {
					super.onPostExecute(result);
					// The result is stored and delivered only if the reference still holds the
					// snapshot taken when the load started. If the install receiver or another
					// load replaced it meanwhile, this result is dropped and the listener is not
					// called.
					if (currentResult.compareAndSet(searchResult, result))
						listener.onProductsLoaded(result.getProducts());
				}
			}.executeOnExecutor(BackgroundExecutors.pool, 3);
		} else {
			buildResult(products);
			listener.onProductsLoaded(products);
		}
	}

	// Orders products as: installs in progress, installed packs, then the rest
	private ProductSearchResult buildResult(List<PackItem> products) {
		List<PackItem> result = new ArrayList<PackItem>(products.size());
		List<PackItem> installedProducts = new ArrayList<PackItem>();
		List<PackItem> incompleteProducts = new ArrayList<PackItem>();
		List<PackItem> notInstalledProducts = new ArrayList<PackItem>();
		// NONE and INSTALLED are settled statuses. INSTALLED with a positive id counts as
		// installed, and everything else in that branch as not installed. Any other status means
		// an install in progress.
		for (PackItem item : products) {
			InstallInfo install_status = item.getInstallStatus();
			if ((install_status == InstallInfo.NONE || install_status == InstallInfo.INSTALLED)) {
				if (install_status == InstallInfo.INSTALLED && item.getId() > 0)
					installedProducts.add(item);
				else
					notInstalledProducts.add(item);
			} else {
				incompleteProducts.add(item);
			}
		}
		Collections.sort(incompleteProducts, distanceComparator);
		Collections.sort(installedProducts, distanceComparator);
		Collections.sort(notInstalledProducts, rankComparator);
		result.addAll(incompleteProducts);
		result.addAll(installedProducts);
		result.addAll(notInstalledProducts);
		return new ProductSearchResult(result, incompleteProducts.size());
	}

	public void unregister() {
		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(ProgramAccess.getContext());
		broadcastManager.unregisterReceiver(productReceiver);
	}

	abstract class SearchTask extends AsyncTask<Integer, Void, ProductSearchResult> {
		@Override
		protected ProductSearchResult doInBackground(Integer... integers) {
			return searchProducts(integers);
		}

		protected ProductSearchResult searchProducts(Integer... args) {
			ProductSearchResult result;
			try {
				int parentId = args[0];
				ProductsDao dao = getDataAccess().getProductsDao();
				// Installed items come first in this list, so the title check below keeps them
				// over local entries with the same title.
				List<ContentItem> installedItems = getProfile().getWebFacade().getPronWeb().getInstallations();
				List<? extends ContentItem> uninstalledItems = dao.loadAll();
				installedItems.addAll(uninstalledItems);
				List<PackItem> allProducts = new ArrayList<PackItem>();
				Set<String> namesTaken = new HashSet<String>();
				for (ContentItem item : installedItems) {
					if (namesTaken.add(item.getTitle()))
						allProducts.add(new PackItem(getProfile(), item));
				}
				// Remote items are added only when no installed or local item already has the same
				// title.
				List<ContentItem> availableItems = dao.fetchRemote(parentId);
				for (ContentItem item : availableItems) {
					if (!namesTaken.contains(item.getTitle()))
						allProducts.add(new PackItem(getProfile(), item));
				}
				result = buildResult(allProducts);
			} catch (Exception ex) {
				// Any failure yields the shared empty result. Once load stores it, the cache reads
				// as empty and the next load fetches again.
				result = ProductSearchResult.EMPTY;
				AppLogger.logThrowable(ex);
			}
			return result;
		}
	}

	static class ProductSearchResult {
		public final static ProductSearchResult EMPTY = new ProductSearchResult(new ArrayList<PackItem>(), 0);
		private final List<PackItem> products;
		private final int installedCount;

		public ProductSearchResult(List<PackItem> products, int installedCount) {
			this.products = products;
			this.installedCount = installedCount;
		}

		public List<PackItem> getProducts() {
			return products;
		}
	}
}
