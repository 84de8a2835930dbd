package com.dranora.ortho.overlay.incremental;

import com.dranora.display.api.IncrementalCreationMonitor;
import com.dranora.env.OVAutoObservable;

import java.util.Observable;

/**
 * Creation manager for objects that are created with a single click.
 */
public class SingleClickCreationManager implements IncrementalCreationManager {
	//	***********	PRIVATE ATTRIBUTES *************
	private final Observable mObservable = new OVAutoObservable(SingleClickCreationManager.class);
	//	*********** PUBLIC METHODS ***************
	
	/**
	 * Constructor
	 */
	public SingleClickCreationManager() {
	}
	
	/**
	 * There are no further items expected, therefore end creation
	 */
	public boolean firstIncrementalPoint(boolean shiftKey, boolean rightButton, int x, int y) {
		mObservable.notifyObservers(new Integer(0));
		// Returning false tells the caller creation is complete after this single point.
		return(false);
	}
	
	public boolean nextIncrementalPoint(boolean shiftKey, boolean rightButton, int x, int y) {
		return false;
	}
	
	public void continueIncrementalPoint(boolean shiftKey, boolean rightButton, int x, int y) {
	
	}

	public boolean stopIncrementalCreation() {
		// There is nothing to finish, so stopping always reports success.
		return true;
	}
	
	/**
	 * Register a monitor to this object.
	 * @param monitor to register
	 */
	public void registerEventMonitor(IncrementalCreationMonitor monitor) {
		// Nothing to do here, this is the 'null' object.
	}
	
	/**
	 * Find out if this is starting.
	 */
	public boolean hasStarted() {
		return true; // It has started instantly, this is a single click creation object.
	}

	/**
	 * Tells whether this is in the midst of incremental creation
	 */
	public boolean isCreating() {
		// Never mid-creation, because creation ends on the first point.
		return false;
	}

	public void handleClick(boolean shiftKey, boolean rightButton, int x, int y, int dragState) {
		//	Nothing to do here
	}

	/**
	 * Cursor is completely internal; at present there is no handler for the user to interact with the handles in
	 * order to move them individually.
	 */
	public int getCursorType(boolean handleSelected, int x, int y) {
		// -1 is the same no-cursor value the fixed manager returns.
		return -1;
	}

	/**
	 * Dispose of this object.
	 */
	public void dispose() {
		mObservable.deleteObservers();
	}
}
