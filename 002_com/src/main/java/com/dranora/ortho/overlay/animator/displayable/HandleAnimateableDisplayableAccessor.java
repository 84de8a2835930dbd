package com.dranora.ortho.overlay.animator.displayable;

import com.dranora.ortho.overlay.Handle;

/**
 * Represents object that allows basic access from the animator to the the
 * displayable object. This object is specifically for those relying on Handles
 * to drive the animator outline.
 *
 */
public interface HandleAnimateableDisplayableAccessor extends AnimateableDisplayableAccessor {
	/**
	 * Gets the displayables handles. This must provide the handles in order either clockwise or
	 * counterclockwise. This method should never be called to directly update the animator outline
	 * as an update() method must be invoked for this to do what is expected; use updated field based
	 * calls instead to set animator outline.
	 *
	 * @return Element Handles array.
	 */
	Handle[] getHandles();
}
