package com.dranora.ortho.overlay.animator.manager;

import com.pellarix.common.env.MTLDisposable;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.geometry.UVector;
import com.dranora.ortho.overlay.animator.AnimateableStatus;

/**
 * Manages a basic animation region that can be started, stopped and updated
 * from a base set of possible animation modes and functions.
 *
 */
public interface AnimationRegionManager extends DranoRaArchivable, MTLDisposable {

	/**
	 * Gets the current animator "status".
	 *
	 * @return Current animator status.
	 */
	AnimateableStatus getAnimateableStatus();

	/**
	 * Gets the animation offset in document coordinates.
	 *
	 * This offset is meant to compensate for any dx,dy offset built into the controlpoints or
	 * calculated outline. It can be used to translate the animation outline back to its "base"
	 * origin, even when the animation origin is no longer the base origin.
	 *
	 * @return Animation offset in document coordinates
	 */
	UVector getAnimationOffset();

	/**
	 * Start animation. This will typically pull in appropriate properties of
	 * the displayable to initialize the specific animator.
	 */
	void startAnimation();

	/**
	 * Stop the animation. This will cleanly stop animating.
	 */
	void stopAnimation();

	/**
	 * Tell region animator to update its animation.
	 */
	void updateAnimation();
}
