/*
 * Resolves resource paths to URLs through a class's getResource, then hands the URL to the URL
 * loader to build icon or sound holders with the chosen load timing. Overloads without a class
 * resolve against this class.
 */
package com.dranora.resources;

import java.net.URL;

public abstract class ResourceLoaderJAR {

	public static OVIconHolder getResourceAsIconHolder(String imagePathName, OVHolderLoaderType loadType) {
		return getResourceAsIconHolder(ResourceLoaderJAR.class, imagePathName, loadType);
	}
	
	public static OVIconHolder getResourceAsIconHolder(Class clazz, String imagePathName, OVHolderLoaderType loadType) {
		URL imageURL = getResourceAsURL(clazz, imagePathName);
		return ResourceLoaderURL.getResourceAsIconHolder(imageURL, loadType);
	}

	public static OVSoundHolder getResourceAsSoundClipHolder(String clipPathName, OVHolderLoaderType loadType) {
		return getResourceAsSoundClipHolder(ResourceLoaderJAR.class, clipPathName, loadType);
	}
	
	public static OVSoundHolder getResourceAsSoundClipHolder(Class clazz, String clipPathName, OVHolderLoaderType loadType) {
		URL clipURL = getResourceAsURL(clazz, clipPathName);
		return ResourceLoaderURL.getResourceAsClipHolder(clipURL, loadType);
	}

	public static URL getResourceAsURL(String itemPathName) {
		return getResourceAsURL(ResourceLoaderJAR.class, itemPathName);
	}
	
	public static URL getResourceAsURL(Class clazz, String itemPathName) {
		URL url = null;
		// A null path yields a null URL instead of a failure; the holder then never generates its
		// item.
		if (itemPathName != null) {
			url = clazz.getResource(itemPathName);
		}
		
		return url;
	}
}
