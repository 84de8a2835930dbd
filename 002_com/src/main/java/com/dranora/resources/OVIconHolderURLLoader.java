package com.dranora.resources;

import java.net.URL;

import javax.swing.ImageIcon;

final class OVIconHolderURLLoader extends AbstractOVHolderURLLoader<ImageIcon> implements OVIconHolder {
	/**
	 * Create a new {@link AbstractOVHolderURLLoader} for an {@link Object}
	 * that is represented by a {@link URL}.
	 * <p>
	 * This class does not actually attempt to load the {@link Object} represented
	 * by the {@link URL} until an operation is made (e.g. {@link #getIcon()}) that
	 * actually needs to load it.
	 *
	 * @param iconURL the {@code URL} of the image to be loaded.
	 */
	OVIconHolderURLLoader(URL iconURL) {
		super(iconURL);
	}

	/**
	 * Uses the same lock as load(), so a caller waits for a background load that is in progress.
	 */
	public synchronized ImageIcon getIcon() {
		return getItem();
	}

	@Override
	protected ImageIcon generate() {
		// The ImageIcon constructor never gives null. An unreadable image yields an icon whose
		// load status reports the error, not a null item.
		return new ImageIcon(getURL());
	}
}
