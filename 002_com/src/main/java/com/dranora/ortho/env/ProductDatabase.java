package com.dranora.ortho.env;

import com.pellarix.common.env.MTLStatus;
import com.pellarix.common.versioning.Version;
import com.dranora.env.typelists.ProsthesisType;
import com.dranora.license.LicenseManager;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.manufacturer.LibraryLoadingException;
import com.dranora.ortho.manufacturer.Manufacturer;
import com.dranora.ortho.manufacturer.ManufacturerList;
import com.dranora.ortho.manufacturer.ProductItem;
import com.dranora.ortho.manufacturer.ProductList;
import com.dranora.ortho.manufacturer.ProductLoadingException;
import com.dranora.ortho.manufacturer.ProsthesisItem;
import com.dranora.ortho.manufacturer.TemplateLoadingException;
import com.dranora.ortho.manufacturer.UnsupportedTemplateException;
import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.ortho.remoteservices.RemoteServices;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.SortedSet;
import java.util.Stack;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Process-wide singleton. The product list and the prosthesis-type set are caches, rebuilt
 * together whenever the manufacturer list reports a change.
 */
public class ProductDatabase implements Observer {
	private static ProductDatabase mProductDBSingleton;

	private final ProductDatabaseLoader mProductLoader;
	private final ManufacturerList mManufacturerList;
	private transient ProductList mProductList;
	private transient Set<ProsthesisType> mSupportedProsthesisTypes;
	private transient boolean mHasChanged = true;

	private ProductDatabase() {
		mProductLoader = new ProductDatabaseLoader();

		ManufacturerList manufacturerList = null;
		try {

			// This runs before the loader starts. The loader rebuilds the header zip and copies it
			// to the server when it finishes.
			TemplateHeaderZipHandler.validateHeaderZipWithServerZip();

			manufacturerList = ManufacturerList.getManufacturerList();

			manufacturerList.addObserver(this);
			final Thread mProductLoaderThread = new Thread(mProductLoader, "ProductLoading");
			mProductLoaderThread.start();

		} catch (Exception e) {
			// Marking the loader FINISHED here releases the wait loop in getProductDB when the
			// thread was never started. mManufacturerList is left null in that case.
			mProductLoader.mStatus = MTLStatus.FINISHED;
			Log.reportException("Exception while reading in Product Database", e);
		}

		mManufacturerList = manufacturerList;
	}

	public static void loadProductDB() {
		getProductDB();
	}

	/**
	 * Loads the given templates and merges them by the loader's rules without adding them to the
	 * database: the copies the merge drops go to the manufacturer list's problem files. The
	 * template checker uses it on each folder it analyses.
	 */
	public static void findDuplicates(final RemoteResource[] templates) {
		final Stack<RemoteResource> stack = new Stack<RemoteResource>();
		stack.addAll(Arrays.asList(templates));
		final List<ProductItem> items = new ArrayList<ProductItem>();
		new ProductItemLoader(stack, items).run();

		final ProductDatabaseLoader loader = new ProductDatabaseLoader();
		final ProductList list = new ProductList();
		for (ProductItem item : items) {
			try {
				loader.addToList(list, item);
			} catch (TemplateLoadingException ex) {
				Log.reportException("Error while checking product (" + item + ")", ex);
			}
		}
	}

	/**
	 * The first call creates the database and returns at once, while loading is still under way.
	 * Later calls hold the class lock and poll every 500 ms until the loader is FINISHED, with no
	 * timeout. An interrupt is logged and the wait continues.
	 */
	public static synchronized ProductDatabase getProductDB() {
		if (mProductDBSingleton == null) {
			mProductDBSingleton = new ProductDatabase();
		} else {
			while (mProductDBSingleton.mProductLoader != null && mProductDBSingleton.mProductLoader.getStatus() != MTLStatus.FINISHED) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException ex) {
					Log.reportException("Exception while reading in Product Database", ex);
				}
			}
		}
		return mProductDBSingleton;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
	 */
	public void update(Observable observable, Object object) {
		setChanged();
	}

	/**
	 * Called when manufacturers list has changed
	 */
	public synchronized void setChanged() {
		mHasChanged = true;
	}

	/**
	 * Get all the products available for current manufacturers
	 */
	public synchronized ProductList getProductList() {
		// A null list forces a rebuild even if no change was signalled.
		if (mProductList == null) {
			mHasChanged = true;
		}

		if (mHasChanged) {
			// Both caches are taken from the same snapshot, so the type set always matches the
			// returned list.
			mProductList = getProductList(mManufacturerList).getUnmodifiableList();
			mSupportedProsthesisTypes = Collections.unmodifiableSortedSet(getAllProsthesisTypes(mProductList));

			mHasChanged = false;
		}

		return mProductList;
	}

	/**
	 * Walks each manufacturer's product cursor until it returns null. An empty or null
	 * manufacturer list yields an empty ProductList.
	 */
	private static ProductList getProductList(ManufacturerList manufacturerList) {
		ProductList list = new ProductList();
		if (manufacturerList == null) {
			return list;
		}

		Iterator<Manufacturer> i = manufacturerList.iterator();
		while (i.hasNext()) {
			Manufacturer manufacturer = i.next();
			ProductItem product = manufacturer.getFirstProduct();

			while (true) {
				if (product != null)
					list.add(product);
				else
					break;

				product = manufacturer.getNextProduct();
			}
		}

		return list;
	}

	public List<ProsthesisItem> getProsthesisList() {
		final List<ProsthesisItem> list = new ArrayList<>();

		final ProductList products = getProductList();
		for (ProductItem pItem : products.getList()) {

			final List<ProsthesisItem> prosthesisList = pItem.getProsthesisList();

			if (null != prosthesisList) {
				list.addAll(prosthesisList);
			}

		}

		return list;
	}

	public ProductItem getItemForPackage(String packagePath) {
		ProductItem item = null;

		final ProductList products = getProductList();
		final Iterator<ProductItem> i = products.getList().iterator();
		// The first product whose package matches is returned. A product that throws
		// LibraryLoadingException is skipped.
		while (i.hasNext() && item == null) {
			ProductItem pi = i.next();
			try {
				String className = pi.getProductClassName();
				Manufacturer man = pi.getManufacturer();

				int lastDot = className.lastIndexOf('.');

				// For example, package path "a.b" and class name "x.Y" give "a.b.x".
				String classPackage = man.getPackagePath() + '.' + className.substring(0, lastDot);

				if (classPackage.equals(packagePath)) {
					item = pi;
				}
			} catch (LibraryLoadingException t) {
			}

		}
		return item;
	}

	public ProsthesisItem getProsthesisFromProduct(final String productName) {
		return getProsthesisFromProduct(null, productName);
	}

	/**
	 * A null prosthesisType matches any type. The product name is compared ignoring case, and the
	 * first match in list order wins. A TemplateLoadingException is rethrown as
	 * IllegalStateException.
	 */
	public ProsthesisItem getProsthesisFromProduct(final ProsthesisType prosthesisType, final String productName) {
		ProsthesisItem found = null;

		final ProductList products = getProductList();
		Iterator<ProductItem> productItt = products.getList().iterator();
		while (productItt.hasNext() && found == null) {
			ProductItem item = productItt.next();

			try {
				if (item.getProductNameKey().equalsIgnoreCase(productName)) {
					final List<ProsthesisItem> pil = item.getProsthesisList();
					if (pil != null) {
						Iterator<ProsthesisItem> prosthesisItt = pil.iterator();
						ProsthesisItem pr;
						while (prosthesisItt.hasNext() && found == null) {
							pr = prosthesisItt.next();

							if (prosthesisType != null && pr.getProsthesisType() != prosthesisType)
								continue;

							found = pr;
						}
					}
				}

			} catch (TemplateLoadingException ex) {
				Log.reportException("Product not loaded correctly, but should have been. ProductItem=" + item, ex);
				throw new IllegalStateException("ProductDatabase.getProsthesisFromProduct() " + ex.getMessage(), ex);
			}
		}

		return found;
	}

	/**
	 * Returns a set of prosthesis types which are contained within the product
	 * database
	 *
	 * @return Set<ProsthesisType>
	 */
	public synchronized Set<ProsthesisType> getSupportedProsthesisTypes() {
		getProductList(); // Ensure the local lists are up to date.
		return mSupportedProsthesisTypes;
	}

	/**
	 * Converts the product list to a set of all prosthesis types contained
	 * within the product list.
	 *
	 * @param productList the list to use to populate the set.
	 * @return Set<ProsthesisType>
	 */
	private static SortedSet<ProsthesisType> getAllProsthesisTypes(final ProductList productList) {
		// TreeSet keeps the types in natural order, with each type listed once however many items
		// share it.
		SortedSet<ProsthesisType> prosthesisTypes = new TreeSet<ProsthesisType>();

		for (ProductItem item : productList.getList()) {
			List<ProsthesisItem> pil = item.getProsthesisList();
			if (pil != null) {
				for (Iterator<ProsthesisItem> prosthesisItt = pil.iterator(); prosthesisItt.hasNext();) {
					ProsthesisItem pi = prosthesisItt.next();
					prosthesisTypes.add(pi.getProsthesisType());
				}
			}
		}

		return prosthesisTypes;
	}

	/**
	 * Loads the Product Library and builds the Product Database.
	 *
	 */
	private static class ProductDatabaseLoader implements Runnable {

		/**
		 * Read once, when the class is initialised; this is the number of parallel item loaders
		 * started.
		 */
		private static final int PRODUCT_ITEM_LOADERS = OVFeatureManager.getProductLoaderThreads();

		private volatile MTLStatus mStatus;
		/**
		 * Keyed by product name key. It only lives for one run and is cleared in the finally
		 * block.
		 */
		private final Map<String, ProductItem> mProductNameToProductItemMap = new HashMap<String, ProductItem>();

		private ProductDatabaseLoader() {
			mStatus = MTLStatus.NOT_STARTED;

		}

		public void run() {
			mStatus = MTLStatus.ACTIVE;
			final boolean permitUnencryptedExpiredTemplates = OVFeatureManager.permitUnencryptedExpiredTemplates();

			final ProductList productsToAdd = new ProductList();

			// Use of split and merge for product item loading:
			try {
				RemoteResource[] dbList = RemoteServices.getTemplatesList();

				if (dbList != null) {

					// Shared by all item loaders, which pop from it under its own lock until it is
					// empty.
					final Stack<RemoteResource> dbStack = new Stack<RemoteResource>();

					dbStack.addAll(Arrays.asList(dbList));

					// Vector because several loader threads add to it at the same time.
					List<ProductItem> items = new Vector<ProductItem>();

					// Create a list of product loaders
					final Thread[] productItemLoaderList = new Thread[PRODUCT_ITEM_LOADERS];
					ProductItemLoader productItemLoader;
					for (int i = 0; i < productItemLoaderList.length; i++) {
						productItemLoader = new ProductItemLoader(dbStack, items);
						productItemLoaderList[i] = new Thread(productItemLoader, "productItemLoaderThread" + (i + 1));
						productItemLoaderList[i].start();
					}

					// Moving along to next step means no loaders are still
					// active (ie Product Items have already been loaded)
					for (int i = 0; i < productItemLoaderList.length; i++) {
						try {
							productItemLoaderList[i].join();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					// Merge the products....
					Iterator<ProductItem> iterator = items.iterator();
					while (iterator.hasNext()) {
						ProductItem item = iterator.next();

						// The merge runs on this thread only, after the joins, so addToList needs
						// no locking.
						try {
							addToList(productsToAdd, item);
						} catch (UnsupportedTemplateException ex) {
							// Catch UnsupportedTemplateException early because this is a subtype of TemplateLoadingException
							ValidationManager.getManager().createWarningFromToday(5703,
									item.toString(), item.getOVTRemoteResource().getFile(), 5, 30);
							Log.reportException("Unable to add unsupported product (" + item.toString() + ") to Product Database", ex);
						} catch (TemplateLoadingException ex) {
							ex.printStackTrace();
							ValidationManager.getManager().createWarningFromToday(5702,
									item.toString(), item.getOVTRemoteResource().getFile(), 5, 30);
							Log.reportException("Error while adding product (" + item.toString() + ") to Product Database", ex);
						}
					}

					// Wait until the license is loaded.
					while (!LicenseManager.getManager().isLicenseLoaded()) {
						try {
							Thread.sleep(500);
						} catch (InterruptedException ex) {
							Log.reportException("Exception while reading in Product Database", ex);
						}
					}

					// Load the headers for all the product items in the list
					// Iterate over the list to
					// 1] load the headers
					// 2] Add to cache if header OK
					//
					for (ProductItem item : productsToAdd.getList()) {

						try {
							item.loadTemplateHeader();

							if (item.isVersionOK() && item.isProductAllowed()) {

								final boolean expiryOK = item.checkExpiryOK();

								// An expired template is still registered if it is universal,
								// encrypted, or the feature flag permits it.
								if (expiryOK || item.isUniversal() || item.isEncrypted() || permitUnencryptedExpiredTemplates) {
									item.getManufacturer().addProductItem(item);
								}

							} else {
								// Items that fail the version or permission check are disposed and
								// never registered.
								item.dispose();
							}
						} catch (UnsupportedTemplateException ex) {
							// Catch UnsupportedTemplateException early because this is a subtype of TemplateLoadingException
							final RemoteResource ovtResource = item.getOVTRemoteResource();
							ValidationManager.getManager().createWarningFromToday(5703,
									ovtResource.getName(), ovtResource.getFile(), 5, 30);
							Log.reportException("Unable to add unsupported product (" + ovtResource.getName() + ") to Product Database", ex);
							item.dispose();
						} catch (TemplateLoadingException ex) {
							final RemoteResource ovtResource = item.getOVTRemoteResource();
							ValidationManager.getManager().createWarningFromToday(5702,
									ovtResource.getName(), ovtResource.getFile(), 5, 30);
							Log.reportException("Error while adding product (" + ovtResource.getName() + ") to Product Database", ex);
							item.dispose();
						}
					}
				}
			} finally
			{
				// Set in finally so getProductDB waiters are released even if loading throws. It
				// is set before the header zip is written, so callers may proceed while that step
				// is still running.
				mStatus = MTLStatus.FINISHED;

				TemplateHeaderZipHandler.makeHeaderZipAndCopyToServer();

				mProductNameToProductItemMap.clear();
				productsToAdd.clear();
			}
		}

		/**
		 * Keeps one item per product name key. The first item seen is added. A later item with the
		 * same key and class name is treated as a duplicate when the product names match or the
		 * class sizes differ. For a duplicate, the higher MTL version is kept; on a tie, the
		 * existing item stays. The dropped item gets warning 5701. Same class name without the
		 * duplicate condition keeps both. A different class name adds nothing. The map holds the
		 * latest item seen for the key, except that a dropped duplicate leaves the kept item there.
		 */
		private void addToList(final ProductList list, final ProductItem newProductItem) throws ProductLoadingException, LibraryLoadingException,
				UnsupportedTemplateException {

			final String productNameKey = newProductItem.getProductNameKey();
			final ProductItem existingProductItem = mProductNameToProductItemMap.put(productNameKey, newProductItem);

			if (existingProductItem == null) {
				list.add(newProductItem);
			} else {
				if (existingProductItem.matchesClassName(newProductItem)) {
					if (existingProductItem.matchesProductName(newProductItem) || !existingProductItem.matchesClassSizes(newProductItem)) {
						final Version existingVersion = existingProductItem.getMTLVersion();
						final Version itemVersion = newProductItem.getMTLVersion();
						int compareValue = itemVersion.compareTo(existingVersion);

						if (compareValue > 0) {
							// new item is the higher version
							list.add(newProductItem);
							list.remove(existingProductItem);

							RemoteResource ovtResource = existingProductItem.getOVTRemoteResource();
							ValidationManager.getManager().createWarningFromToday(5701,
									ovtResource.getName(), ovtResource.getFile(), 5, 30);
							ManufacturerList.getManufacturerList().getProblemFiles().add(ovtResource);
						} else {
							// existing item is the same or higher version
							mProductNameToProductItemMap.put(productNameKey, existingProductItem);
							RemoteResource ovtResource = newProductItem.getOVTRemoteResource();
							ValidationManager.getManager().createWarningFromToday(5701,
									ovtResource.getName(), ovtResource.getFile(), 5, 30);
							ManufacturerList.getManufacturerList().getProblemFiles().add(ovtResource);
						}
					} else {
						list.add(newProductItem);
					}
				}
			}
		}

		public MTLStatus getStatus() {
			return mStatus;
		}
	}
}
