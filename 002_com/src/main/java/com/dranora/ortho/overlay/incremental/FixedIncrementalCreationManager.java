package com.dranora.ortho.overlay.incremental;

import com.dranora.display.api.IncrementalCreationMonitor;
import com.dranora.env.OVAutoObservable;
import com.dranora.ortho.geometry.DPoint;

import java.awt.Toolkit;
import java.util.Observable;

/**
 * This is the incremental creation of an object with a fixed number of nodes.
 */
public class FixedIncrementalCreationManager implements IncrementalCreationManager {
	//	***********	PRIVATE ATTRIBUTES *************
	private IncrementallyCreatable mDisplayable;
	private int mNodeNum;
	private final IncrementalCreationHelpContext mHelpContext;
	private final int mFixedHandleCount;
	private boolean mCreating;
	private final Observable mObservable = new OVAutoObservable(FixedIncrementalCreationManager.class);
	//	***********	PUBLIC ATTRIBUTES *************
	public enum TerminationCondition {
		NEVER, START_HANDLE, END_HANDLE, ANY_HANDLE
	};

	//	*********** PUBLIC METHODS ***************
	
	/**
	 * Constructor
	 * @param itemCreating the creatable object that this creator controls, must not be null
	 * @param fixedHandleCount the number of handles that is to appear on this displayable
	 */
	public FixedIncrementalCreationManager(IncrementallyCreatable itemCreating, int fixedHandleCount) {
		mFixedHandleCount = fixedHandleCount;
		mHelpContext = new IncrementalCreationHelpContext(itemCreating);
		
		if(itemCreating == null) {
			throw new IllegalArgumentException("itemCreating must not be null.");
		}

		mDisplayable = itemCreating;
	}
	
	/**
	 * Dispose of this object.
	 */
	public void dispose() {
		mDisplayable = null;
		mObservable.deleteObservers();
	}
	
	/**
	 * Places the first node; more points are always expected.
	 */
	public boolean firstIncrementalPoint(boolean shiftKey, boolean rightButton, int x, int y) {
		mCreating = true;
		mDisplayable.setLineRoot(x, y);

		// set initial point
		mNodeNum = 0;
		// The nodes already exist, so each click moves the next one into place rather than
		// creating it.
		mDisplayable.moveNode(mNodeNum, new DPoint(x, y));
		mNodeNum ++;
		mHelpContext.setStep(mNodeNum);

		// Notify all registered Observers
		mObservable.notifyObservers(mHelpContext);

		return(true);
	}
	
	public boolean nextIncrementalPoint(boolean shiftKey, boolean rightButton, int x, int y) {
		boolean more;
		
		int nodeHit = mDisplayable.hitHandle(x,y);
		boolean handleHit = nodeHit != -1;
		// Clicking a handle is rejected: nothing moves and mNodeNum stays the same. Returning true
		// keeps creation waiting for a valid point, and observers get the unchanged step again.
		if(handleHit) {
			// BEEP - not valid to click on a handle in fixed node selection
			Toolkit.getDefaultToolkit().beep();
			more = true;
			// Re-send the current step to the observers.
			mObservable.notifyObservers(mHelpContext);
		}
		else {
			mDisplayable.setLineRoot(x, y);

			mDisplayable.moveNode(mNodeNum, new DPoint(x, y));

			mNodeNum ++;
			mHelpContext.setStep(mNodeNum);

			// For example, with a count of 3, the third click moves node 2 and sets mNodeNum to 3,
			// so more becomes false. Observers get no step for that click; stopIncrementalCreation
			// sends the end step.
			more = mNodeNum < mFixedHandleCount;
			if(more) {
				// Notify all registered Observers
				mObservable.notifyObservers(mHelpContext);
			}
		}

		return more;
	}
	
	public void continueIncrementalPoint(boolean b, boolean b1, int x, int y) {
		// Ignore continueIncremental on a FixedUpdatable
	}

	public boolean stopIncrementalCreation() {
		// This finishes unconditionally, whatever number of nodes has been placed.
		mCreating = false;
		mDisplayable.killIndicatorRoots();
		mDisplayable.finishIncrementalCreation();
		mHelpContext.setEndStep();
		mObservable.notifyObservers(mHelpContext);
		return true;
	}
	
	/**
	 * Register a monitor to this object.
	 * @param observer to be informed
	 */
	public void registerEventMonitor(IncrementalCreationMonitor observer) {
		mObservable.addObserver(observer);
	}
	
	/**
	 * Find out if this is starting.
	 */
	public boolean hasStarted() {
		// Derived from the node counter, so it becomes true after the first click and stays true
		// after stopping.
		return mNodeNum > 0;
	}

	/**
	 * Tells whether this is in the midst of incremental creation
	 */
	public boolean isCreating() {
		return mCreating;
	}

	/**
	 * Clicks are not handled during fixed creation.
	 */
	public void handleClick(boolean shiftKey, boolean rightButton, int x, int y, int dragState) {
//	Nothing to do here
	}

	/**
	 * Cursor is completely internal; at present there is no handler for the user to interact with the handles in
	 * order to move them individually.
	 */
	public int getCursorType(boolean handleSelected, int x, int y) {
		return -1;
	}

	/**
	 * Always false.
	 */
	public boolean canTerminateCreation() {
		// Even though this is false, stopIncrementalCreation still finishes creation when called.
		return false;
	}
}
