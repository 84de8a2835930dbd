package com.pellarix.swing.util;

import java.util.Vector;

/**
 * An observable object that notifies its observers of visibility changes.
 */
public class VisibilityObservable {
	private boolean mChanged = false;
	/**
	 * The Vector keeps registration order, which notifyObservers walks backwards.
	 */
	private Vector<VisibilityObserver> mObs;

	public VisibilityObservable() {
		mObs = new Vector<VisibilityObserver>();
	}

	/**
	 * Adds an observer to the set of observers for this object, provided that it is not the same as some observer already in the set.
	 * @param o the observer to add
	 */
	public synchronized void addObserver(VisibilityObserver o) {
		// Null observers are rejected, and observers equal to one already held are ignored.
		if (o == null) {
			throw new NullPointerException();
		}
		if (!mObs.contains(o)) {
			mObs.addElement(o);
		}
	}

	/**
	 * If this object has changed, as indicated by the hasChanged method, then notify all of its observers and then call the clearChanged method to indicate that this object has no longer changed.
	 * Each observer has its visibilyChanged method called with two arguments: this observable object and the visible argument. 
	 * @param visible the new visibility
	 */
	public void notifyObservers(boolean visible) {
		Object[] arrLocal;
		// Nothing is sent unless setChanged was called since the last notification.
		if (mChanged) {
			synchronized (this) {
				// Take a snapshot and clear the flag under the lock, then call observers outside
				// it, so an observer may add or remove observers without affecting this round.
				arrLocal = mObs.toArray();
				clearChanged();
			}
			// The last registered observer is notified first.
			for (int i = arrLocal.length-1; i>=0; i--) {
				((VisibilityObserver)arrLocal[i]).visibilyChanged(this, visible);
			}
		}
	}

	/**
	 * Deletes an observer from the set of observers of this object. 
	 * @param o the observer to delete
	 */
	public synchronized void deleteObserver(VisibilityObserver o) {
		// Removing an observer that is not registered does nothing.
		mObs.removeElement(o);
	}

	/**
	 * Clears the observer list so that this object no longer has any observers. 
	 */
	public synchronized void deleteObservers() {
		mObs.removeAllElements();
	}

	/**
	 * Marks this object as having been changed, so that the hasChanged method will now return true.
	 */
	protected synchronized void setChanged() {
		mChanged = true;
	}

	/**
	 * Indicates that this object has no longer changed, or that it has already notified all of its observers of its most recent change, so that the hasChanged method will now return false. This method is called automatically by the notifyObservers method. 
	 */
	protected synchronized void clearChanged() {
		mChanged = false;
	}

	/**
	 * Tests if this object has changed. 
	 * @return true if this object has changed
	 */
	public synchronized boolean hasChanged() {
		return mChanged;
	}

	/**
	 * Returns the number of observers of this Observable object. 
	 */
	public synchronized int countObservers() {
		return mObs.size();
	}
}
