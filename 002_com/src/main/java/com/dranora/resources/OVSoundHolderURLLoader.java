package com.dranora.resources;

import com.dranora.util.Sounds;

import java.net.URL;

import javax.sound.sampled.Clip;

final class OVSoundHolderURLLoader extends AbstractOVHolderURLLoader<Clip> implements OVSoundHolder {
	/**
	 * Create a new {@link AbstractOVHolderURLLoader} for an {@link Object}
	 * that is represented by a {@link URL}.
	 * <p>
	 * This class does not actually attempt to load the {@link Object} represented
	 * by the {@link URL} until an operation is made (e.g. {@link #getClip()}) that
	 * actually needs to load it.
	 *
	 * @param iconURL the {@code URL} of the sound clip to be loaded.
	 */
	OVSoundHolderURLLoader(URL iconURL) {
		super(iconURL);
	}

	/**
	 * Shares the lock with load(), so this blocks while a background load of the same holder runs.
	 */
	public synchronized Clip getClip() {
		return getItem();
	}

	@Override
	protected Clip generate() {
		// A null result is treated as a failure by load() and logged once.
		return Sounds.loadSound(getURL());
	}
}
