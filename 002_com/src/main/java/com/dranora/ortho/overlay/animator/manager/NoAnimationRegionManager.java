package com.dranora.ortho.overlay.animator.manager;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.ortho.geometry.UVector;
import com.dranora.ortho.overlay.animator.AnimateableStatus;

import java.io.IOException;
import java.io.OptionalDataException;

/**
 * Instance of this class represents there is no valid animation manager for a
 * displayable. This object is archive aware, but yet should NOT ever be returned in the archive
 * stream. Its method put in place to throw an error if they are invoked as no usage should happen.
 *
 */
public final class NoAnimationRegionManager implements AnimationRegionManager {

	/**
	 * Singleton for containing no animator manager.
	 */
	public static final AnimationRegionManager NO_ANIMATOR_MANAGER = new NoAnimationRegionManager();

	/**
	 * Creates a new NoAnimationRegionManager.
	 */
	NoAnimationRegionManager() {
		// Package-private. Outside this package the only instance is NO_ANIMATOR_MANAGER, which
		// AnimateableDisplayable compares by identity when deciding whether to archive.
		super();
	}

	// AnimationRegionManager methods...
	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.dranora.ortho.overlay.animator.manager.AnimationRegionManager#getAnimateableStatus
	 * ()
	 */
	public final AnimateableStatus getAnimateableStatus() {
		// Always NOT_SUPPORTED, so status checks never treat this manager as able to animate.
		return AnimateableStatus.NOT_SUPPORTED;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.dranora.ortho.overlay.animator.manager.AnimationRegionManager#getAnimationOffset
	 * ()
	 */
	public final UVector getAnimationOffset() {
		// A new vector on each call, so a caller that changes it cannot affect other users of the
		// shared singleton.
		return new UVector();
	}

	/**
	 * Lifecycle calls are accepted silently, unlike the archive calls, because
	 * AnimateableDisplayable forwards an update on every drag and nudge.
	 */
	@Override
	public final void startAnimation() {
		// Do nothing...
	}

	@Override
	public final void stopAnimation() {
		// Do nothing...
	}

	@Override
	public final void updateAnimation() {
		// Do nothing...
	}

	// MTLDisposable methods...
	/*
	 * (non-Javadoc)
	 *
	 * @see com.pellarix.common.env.MTLDisposable#dispose()
	 */
	@Override
	public final void dispose() {
		// No items to cleanup.
	}

	/*------------------------------------------------------------
	 * Archive Methods...
	 *
	 * This object is archive aware, but these methods should never be invoked
	 * in a normal methodology.
	 *------------------------------------------------------------*/

	@Override
	public final void saveObjectArchive(ObjectArchiveStream save)
			throws IOException, ClassNotFoundException {
		// Every archive method throws. AnimateableDisplayable skips this singleton when saving, so
		// these are reached only if the singleton is passed to an archive some other way.
		throw new UnsupportedOperationException("This should NOT be called as this should NOT be archived!");
	}

	@Override
	public final void saveObjectArchiveData(ObjectArchiveStream save)
			throws IOException, ClassNotFoundException {
		throw new UnsupportedOperationException("This should NOT be called as this should NOT be archived!");
	}

	@Override
	public final void restoreObjectArchiveData(ObjectRestoreStream reader)
			throws OptionalDataException, ClassNotFoundException, IOException {
		throw new UnsupportedOperationException("This should NOT be called as this should NOT be archived!");
	}

	@Override
	public final void restoreToAction(Object info) {
		throw new UnsupportedOperationException("This should NOT be called as this should NOT be archived!");
	}
}
