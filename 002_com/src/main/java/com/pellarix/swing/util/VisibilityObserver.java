package com.pellarix.swing.util;

/**
 * Receives visibility changes from a VisibilityObservable.
 */
public interface VisibilityObserver {
	/**
	 * This is called outside the observable's lock, newest observer first, once per changed state.
	 */
	public void visibilyChanged(VisibilityObservable vo, boolean isVisible);
}
