package com.dranora.resources;

import com.dranora.ortho.env.Log;

import java.net.URL;

/**
 * Holds one item loaded from a URL at most once. A failed load is remembered, so later calls
 * return null without trying again.
 */
abstract class AbstractOVHolderURLLoader<T> {
	private final URL mItemURL;
	private T mItem;
	/**
	 * Set before generating, so a null result or an exception never causes a second attempt.
	 */
	private boolean mPreviouslyTriedLoadingIcon = false;
	
	/**
	 * Create a new {@link AbstractOVHolderURLLoader} for an {@link Object}
	 * that is represented by a {@link URL}.
	 * <p>
	 * This class does not actually attempt to load the {@link Object} represented
	 * by the {@link URL} until an operation is made (e.g. {@link #getItem()}) that
	 * actually needs to load it.
	 * 
	 * @param itemURL the {@code URL} of the item to be loaded.
	 */
	AbstractOVHolderURLLoader(URL itemURL) {
		mItemURL = itemURL;
	}
	
	/**
	 * Load the item. First checks to see if the item has been loaded/generated
	 * already.  Locks on this, so if two or more threads are calling {@link #load()},
	 * the same {@code Object} will not be loaded twice. Also this synchronized method
	 * makes sure that {@link #mPreviouslyTriedLoadingIcon} is in its most recent
	 * state on all threads.
	 */
	final synchronized void load() {
		if (!mPreviouslyTriedLoadingIcon) {
			// Do not allow any thread to try to load the item more than one time.
			mPreviouslyTriedLoadingIcon = true;

			// With a null URL nothing is generated and no error is logged; the item stays null.
			if (mItemURL != null) {
				mItem = generate();
				if (mItem == null) {
					// Things are not as they should be.
					Log.reportError("AbstractOVHolderURLLoader.load(): Error while generating icon: " + mItemURL);
				}
			}
		}
	}

	/**
	 * For the given {@code Object} defined by a {@code URL}, get the {@code Object}
	 * for display.  If the {@code Object} is not created yet,
	 * it will be created. {@code Object}s are cached, so if the {@code Object}
	 * has already been created once, the {@code Object} is gotten instead.
	 * @return the {@code Object}.  Can be null if it could not be generated.
	 */
	protected T getItem() {
		// After a failed load every call enters load() again, but it returns at once because the
		// flag is already set.
		if (mItem == null) {
			load();
		}

		return mItem;
	}

	/**
	 * Get the URL for this item;  null if no URL
	 * @return the URL.
	 */
	protected URL getURL() {
		return mItemURL;
	}

	/**
	 * Generates the item from the URL.
	 * @return {@code Object}, else null if there is a problem getting/creating the {@code Object}.
	 */
	protected abstract T generate();
}
