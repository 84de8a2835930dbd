package com.dranora.ortho.manufacturer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.ImageIcon;

/**
 * Holds one banner image per product key, so the many product headers share their banners
 * instead of each keeping a copy.
 */
public final class BannerCache
{
	private static BannerCache mInstance;

	private final Map<String, ImageIcon> mBanners = new HashMap<String, ImageIcon>();

	/** The product keys whose banners were used since the cache was last cleared. */
	private final Set<String> mUsedKeys = new HashSet<String>();

	private BannerCache()
	{
	}

	public static synchronized BannerCache getInstance()
	{
		if (mInstance == null)
			mInstance = new BannerCache();
		return mInstance;
	}

	/**
	 * Drops every cached banner, e.g. after the template headers were replaced; the headers
	 * restored afterwards fill the cache again.
	 */
	public static synchronized void requestClearBannerCache()
	{
		if (mInstance != null)
		{
			synchronized (mInstance)
			{
				mInstance.mBanners.clear();
				mInstance.mUsedKeys.clear();
			}
		}
	}

	/**
	 * Stores the banner of the product; a null banner removes it.
	 */
	public synchronized void saveBanner(String productKey, ImageIcon banner)
	{
		if (banner == null)
			mBanners.remove(productKey);
		else
			mBanners.put(productKey, banner);
		mUsedKeys.add(productKey);
	}

	/**
	 * The banner of the product, or null.
	 */
	public synchronized ImageIcon getBanner(String productKey)
	{
		return mBanners.get(productKey);
	}

	public synchronized boolean exists(String productKey)
	{
		return mBanners.containsKey(productKey);
	}

	/**
	 * Records that a product whose banner is already cached uses it again.
	 */
	public synchronized void addToCache(String productKey)
	{
		mUsedKeys.add(productKey);
	}
}
