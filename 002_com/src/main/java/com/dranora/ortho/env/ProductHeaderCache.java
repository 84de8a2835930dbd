/*
 * Builds once per process a map from template resource name to ProductHeader, read from the local
 * template header zip. getProductHeaderCache creates the single instance under CACHE_LOCK on first
 * use, and the constructor restores every non-directory zip entry into the map through an
 * ObjectRestoreStream. loadHeader looks up a header by the item's resource name and returns it
 * only when its stored resource equals the item's. cacheHadErrors reports whether the zip or any
 * entry failed to read.
 */
package com.dranora.ortho.env;

import com.dranora.archive.ObjectRestoreStream;
import com.dranora.ortho.manufacturer.ProductHeader;
import com.dranora.ortho.manufacturer.ProductItem;
import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.ortho.remoteservices.RemoteServices;
import com.dranora.util.DebugUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ProductHeaderCache {
	private final static Object CACHE_LOCK = new Object();
	private static ProductHeaderCache mProductHeaderCache;

	/**
	 * True when the zip could not be opened or read, or any single entry failed to restore; a
	 * missing zip counts as no problem and leaves the cache empty.
	 */
	private final boolean mHadProblemsLoading;
	/**
	 * Keyed by resource name; add uses put, so a later entry with the same name replaces an
	 * earlier one.
	 */
	private final Map<String, ProductHeader> mCache = new HashMap<String, ProductHeader>();

	private ProductHeaderCache(final RemoteResource zipFile) {
		mHadProblemsLoading = readFromZip(zipFile);
	}

	private boolean readFromZip(final RemoteResource zipFileRemoteResource) {
		boolean hadProblemsLoading = false;
		if (zipFileRemoteResource.exists()) {
			try {
				final ZipFile zipFile = new ZipFile(zipFileRemoteResource.getFile());
				final Enumeration zipEntries = zipFile.entries();

				while (zipEntries.hasMoreElements()) {
					final ZipEntry entry = (ZipEntry) zipEntries.nextElement();

					// mkdir creates only the last path element, which is why parents must come
					// first; the path resolves against the process working directory.
					if (entry.isDirectory()) {
						// Assume directories are stored parents first then children.
						(new File(entry.getName())).mkdir();
						continue;
					}

					ObjectRestoreStream ors = null;
					InputStream is = null;
					try {
						is = zipFile.getInputStream(entry);
						ors = new ObjectRestoreStream(is);

						final ProductHeader header = ors.restoreObjectReference(new ProductHeader());
						DebugUtils.println(DranoRaDebugControl.TEMPLATE_LOADING, header.getResource().getName()
								+ ": 1] ProductHeaderCache.readFromZip() <OK>");
						add(header);
					} catch (Exception e) {
						// One bad entry marks the cache as faulty but does not stop the loop, so
						// the remaining entries still load.
						hadProblemsLoading = true;
					} finally {
						if (ors != null) {
							try {
								ors.close();
							} catch (Exception e) {
								// Swallow
							}
						}
						if (is != null) {
							try {
								is.close();
							} catch (Exception e) {
								// Swallow
							}
						}
					}
				}
				zipFile.close();
			} catch (IOException ioe) {
				Log.reportException("Exception while unzipping headers", ioe);
				hadProblemsLoading = true;
			}
		}
		return hadProblemsLoading;
	}

	private void add(final ProductHeader header) {
		mCache.put(header.getResource().getName(), header);
	}

	private ProductHeader getHeader(final ProductItem productItem) {
		ProductHeader returnedHeader = null;

		// Two templates with the same name in different places share one key, so the one whose
		// resource differs from the stored header gets null.
		final ProductHeader ph = mCache.get(productItem.getOVTRemoteResource().getName());
		if (ph != null) {
			// A cached header is restored to the item and returned only if its resource equals the
			// item's resource. Otherwise the item is left alone and the result is null, the same as
			// a cache miss.
			if (productItem.getOVTRemoteResource().equals(ph.getResource())) {
				ph.restoreToAction(productItem);
				returnedHeader = ph;
			}
		}

		return returnedHeader;
	}

	/**
	 * The header folder is resolved only on first use; later calls reuse the built cache, even if
	 * the folder or zip changes afterwards.
	 */
	private static ProductHeaderCache getProductHeaderCache() {
		synchronized (CACHE_LOCK) {
			if (mProductHeaderCache == null) {
				final RemoteResource templatesHeaderFolder = RemoteServices.getTemplateHeaderFolder();
				final RemoteResource localZipFile = TemplateHeaderZipHandler.getLocalTemplateHeaderZipFile(templatesHeaderFolder);
				mProductHeaderCache = new ProductHeaderCache(localZipFile);
			}
			return mProductHeaderCache;
		}
	}

	public static ProductHeader loadHeader(final ProductItem productItem) {
		return getProductHeaderCache().getHeader(productItem);
	}

	/**
	 * Builds the cache if no earlier call has done so.
	 */
	static boolean cacheHadErrors() {
		return getProductHeaderCache().mHadProblemsLoading;
	}
}
