package com.dranora.resources;

import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.util.DebugUtils;

import java.net.URL;

public abstract class ResourceLoaderURL {
	/**
	 * Creates an icon holder for the given URL. Creating the holder doesn't load the icon;
	 * depending on the load type it is loaded now, queued for loading in the background,
	 * or loaded on its first use. When GUI debugging is active, the icon is always loaded now.
	 *
	 * @param imageURL the URL of the image
	 * @param loadType when to load the image
	 * @return the icon holder
	 */
	public static OVIconHolder getResourceAsIconHolder(URL imageURL, OVHolderLoaderType loadType) {
		OVIconHolderURLLoader iconLoader = new OVIconHolderURLLoader(imageURL);

		if (DebugUtils.isSignatureActive(DranoRaDebugControl.GUI)){
			loadType = OVHolderLoaderType.NOW;
		}
		// A null load type throws NullPointerException here unless GUI debugging has replaced it.
		switch (loadType) {
		case IN_BACKGROUND:
			// The holder may be used before the background thread reaches it. getIcon() then
			// either loads the icon itself or waits for the load in progress.
			OVHolderBackgroundLoader.addLoader(iconLoader);
			break;

		case NOW:
			iconLoader.getIcon();
			break;

		// ON_DEMAND falls through; the icon loads on the first getIcon().
		case ON_DEMAND:
		// Do nothing
		default: // Do nothing
		}
		return iconLoader;
	}

	/**
	 * Same rules as getResourceAsIconHolder, for sound clips.
	 */
	public static OVSoundHolder getResourceAsClipHolder(URL clipURL, OVHolderLoaderType loadType) {
		OVSoundHolderURLLoader clipLoader = new OVSoundHolderURLLoader(clipURL);

		if (DebugUtils.isSignatureActive(DranoRaDebugControl.GUI)){
			loadType = OVHolderLoaderType.NOW;
		}
		
		switch (loadType){
		case IN_BACKGROUND:
			OVHolderBackgroundLoader.addLoader(clipLoader);
			break;
			
		case NOW:
			clipLoader.getClip();
			break;
			
		// The clip loads on the first getClip().
		case ON_DEMAND:
			// Do nothing
		default: // Do nothing
		}
		
		return clipLoader;		
	}
	
}
