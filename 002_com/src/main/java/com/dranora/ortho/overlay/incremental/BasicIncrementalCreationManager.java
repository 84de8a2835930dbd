package com.dranora.ortho.overlay.incremental;

import com.dranora.display.api.IncrementalCreationMonitor;
import com.dranora.env.OVAutoObservable;
import com.dranora.ortho.geometry.DPoint;

import java.util.Observable;

/**
 * This is the incremental creation and dragging of a nodal object.
 */
public class BasicIncrementalCreationManager implements IncrementalCreationManager {
	//	***********	PRIVATE ATTRIBUTES *************
	private IncrementallyCreatableAdditionalNodes mDisplayable;
	/**
	 * The index passed to createNode for the next node, which also serves as the help step number.
	 */
	private int mNodeNum;
	private final IncrementalCreationHelpContext mHelpContext;
	private final TerminationCondition mTerminateCondition;
	/**
	 * -1 means no handle. firstIncrementalPoint overwrites this with the handle under the first
	 * click.
	 */
	private int mFirstHandle = -1;  // First handle on object.
	private int mFinalHandle = -1;  // The end handle on the object.
	private final int mMinimumNodeCount;
	private final Observable mObservable = new OVAutoObservable(BasicIncrementalCreationManager.class);
	private boolean mCreating;
	private boolean mHasStarted;

	//	***********	PUBLIC ATTRIBUTES *************
	public enum TerminationCondition {
		NEVER, START_HANDLE, END_HANDLE, ANY_HANDLE
	}

	//	*********** PUBLIC METHODS ***************

	/**
	 * Constructor
	 */
	public BasicIncrementalCreationManager(IncrementallyCreatableAdditionalNodes itemCreating, TerminationCondition term,
	                                       int minimumNodeCount) {
		this(itemCreating, term, minimumNodeCount, -1, -1);
	}

	/**
	 * Constructor with explicit first and final handles.
	 */
	public BasicIncrementalCreationManager(IncrementallyCreatableAdditionalNodes itemCreating, TerminationCondition term,
	                                       int minimumNodeCount, int firstHandle, int finalHandle) {
		mMinimumNodeCount = minimumNodeCount;
		mTerminateCondition = term;
		// The help context only stores the item, so building it before the null check does not
		// fail. The check below still rejects null.
		mHelpContext = new IncrementalCreationHelpContext(itemCreating);

		if (itemCreating == null) {
			throw new IllegalArgumentException("itemCreating must not be null.");
		}
		mFirstHandle = firstHandle;
		mFinalHandle = finalHandle;
		mDisplayable = itemCreating;
	}

	/**
	 * Dispose of this object.
	 */
	public void dispose() {
		// After dispose, any call that reaches the displayable throws NullPointerException.
		mDisplayable = null;
		mObservable.deleteObservers();
	}

	public boolean hasStarted() {
		return mHasStarted;
	}

	public boolean isCreating() {
		return mCreating;
	}

	/**
	 * Creates the first node of the object; more points are always expected.
	 */
	public boolean firstIncrementalPoint(boolean shiftDown, boolean rightButton, int x, int y) {
		mCreating = true;
		mDisplayable.setLineRoot(x, y);

		// set initial point
		mNodeNum = 0;
		mDisplayable.createNode(mNodeNum, new DPoint(x, y));
		mNodeNum++;
		mHelpContext.setStep(mNodeNum);
		// Read after node 0 exists, so the hit test can find the node just placed at the click.
		mFirstHandle = mDisplayable.hitHandle(x, y);

		// First click on display means creation has started
		mHasStarted = true;
		
		// Notify all registered Observers
		mObservable.notifyObservers(mHelpContext);
		
		return true;
	}

	/**
	 * Ends creation if a termination handle was hit, otherwise adds a node.
	 *
	 * @return true if more points are expected
	 */
	public boolean nextIncrementalPoint(boolean shiftKey, boolean rightButton, int x, int y) {
		// The hit test runs before any node is added. A click on a termination handle therefore
		// ends creation without placing a node there.
		int hitNode = mDisplayable.hitHandle(x, y);				
		
		if (hasHitTerminationHandle(hitNode)) {
			mDisplayable.killIndicatorRoots();
			// hasHitTerminationHandle already required canTerminateCreation, so this stop finishes
			// creation. Returning false tells the caller no more points follow.
			stopIncrementalCreation();
			return false;
		}

		mDisplayable.setLineRoot(x, y);
		boolean more = mDisplayable.createNode(mNodeNum, new DPoint(x, y));
		// Recorded after each new node, so END_HANDLE termination needs a click on the most
		// recently added node.
		mFinalHandle = mDisplayable.hitHandle(x, y);

		mNodeNum++;
		mHelpContext.setStep(mNodeNum);
		// Notify all registered Observers
		mObservable.notifyObservers(mHelpContext);
		
		// The result comes from createNode, not from the termination condition.
		return more;
	}

	public void setStarted() {
		mHasStarted = true;
	}

	/**
	 * Based on the termination condition, determine whether the supplied handle should terminate
	 * creation.
	 */
	private boolean hasHitTerminationHandle(int hitNode) {
		// -1 means no handle was hit. NEVER falls through to false. For example, with START_HANDLE
		// and a first handle of 0, clicking node 0 closes the shape once the minimum count is
		// reached.
		if (hitNode != -1 && canTerminateCreation()) {
			if (BasicIncrementalCreationManager.TerminationCondition.ANY_HANDLE == mTerminateCondition) {
				return true;
			} else if (BasicIncrementalCreationManager.TerminationCondition.START_HANDLE == mTerminateCondition) {
				if (hitNode == mFirstHandle) {
					return true;
				}
			} else if (BasicIncrementalCreationManager.TerminationCondition.END_HANDLE == mTerminateCondition) {
				if (hitNode == mFinalHandle) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Determine whether this object can have creation ended. This is true if the minimum node count has been
	 * reached.
	 */
	public boolean canTerminateCreation() {
		// For example, a minimum of 3 with 2 nodes gives false, which blocks both stopping and
		// handle termination.
		return mDisplayable.getNodeCount() >= mMinimumNodeCount;
	}

	public void continueIncrementalPoint(boolean shiftKey, boolean rightButton, int x, int y) {
		mDisplayable.moveCreatedNode(shiftKey, rightButton, new DPoint(x, y));
	}

	public boolean stopIncrementalCreation() {
		if (canTerminateCreation()) {
			mCreating = false;
			mDisplayable.killIndicatorRoots();
			mDisplayable.finishIncrementalCreation();
			mHelpContext.setEndStep();
			mObservable.notifyObservers(mHelpContext);
			return true;
		}
		return false;
	}

	/**
	 * This is the method that is intended to be used for handling mouse click events.
	 *
	 * @param shiftKey    true if shift is pressed
	 * @param rightButton true if the right mouse button was used
	 * @param x           the screen horizontal coordinate
	 * @param y           the screen vertical coordinate
	 * @param dragState   the current drag state
	 */
	public void handleClick(boolean shiftKey, boolean rightButton, int x, int y, int dragState) {
		int hitNode = mDisplayable.hitHandle(x, y);
		// Deletion needs a left click on a handle, a drag state other than 2, and strictly more
		// nodes than the minimum. With a minimum of 3 and 3 nodes, nothing is deleted, so the
		// count never drops below the minimum.
		if (hitNode == -1 && ! rightButton && mDisplayable.canAddNodeAt(new DPoint(x, y))) {
			mDisplayable.addNode(new DPoint(x, y));
		} else if (hitNode != -1 && dragState != 2 && ! rightButton &&
			mDisplayable.getNodeCount() > mMinimumNodeCount &&
			mDisplayable.canDelNode(hitNode)) {
			mDisplayable.deleteNode(hitNode);
		}
		//else do not process this click
	}

	/**
	 * Register a monitor to this object.
	 */
	public void registerEventMonitor(IncrementalCreationMonitor monitor) {
		mObservable.addObserver(monitor);
	}

	/**
	 * Get the cursor type that should be used to represent this indicator.
	 *
	 */
	public int getCursorType(boolean handleSelected, int x, int y) {
		int cursorType = -1;
		int hitHandle = mDisplayable.hitHandle(x, y);
		// The checks run in this order, so a deletable handle takes priority over the add cursor
		// and the creation cursor. -1 means none applies.
		if (hitHandle != -1 && mDisplayable.getNodeCount() > mMinimumNodeCount && mDisplayable.canDelNode(hitHandle)) {
			cursorType = 4;
		} else if (hitHandle == -1 && mDisplayable.canAddNodeAt(new DPoint(x, y))) {
			cursorType = 3;
		} else if (! hasStarted() || isCreating()) {
			cursorType = 7;
		}
		return cursorType;
	}
}
