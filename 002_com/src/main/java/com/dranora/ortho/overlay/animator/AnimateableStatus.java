package com.dranora.ortho.overlay.animator;

/**
 * Status of a displayable is animateable.
 *
 */
public enum AnimateableStatus {
	/**
	 * Displayable is not supported.
	 */
	NOT_SUPPORTED,

	/**
	 * Displayable is supported, but is not allowed.
	 */
	SUPPORTED,

	/**
	 * Displayable is supported and allowed.
	 */
	ALLOWED,

	/**
	 * Displayable is currently being animated.
	 */
	ACTIVE;
}
