package com.dranora.ortho.overlay.incremental;

import com.dranora.display.api.IncrementalCreationMonitor;

/**
 * General interface to the class responsible for the UI control of the incremental
 * creation or dragging of a nodal object.
 */
public interface IncrementalCreationManager {
	/**
	 * Dispose of this object.
	 */
	public void dispose();
	/**
	 * Method to stop incremental control.
	 */
	public boolean stopIncrementalCreation();

	/**
	 * Set the first point for the incremental point update.
	 * @param shiftKey true if shift is pressed
	 * @param rightButton true if the right mouse button was used
	 * @param x coordinate in incremental mode
	 * @param y coordinate in incremental mode
	 * @return true if more incremental calls are expected to follow this one
	 */
	public boolean firstIncrementalPoint(boolean shiftKey, boolean rightButton, int x, int y) ;

	/**
	 * Set the next point for the incremental point update.
	 * @param shiftKey true if shift is pressed
	 * @param rightButton true if the right mouse button was used
	 * @param x coordinate in incremental mode
	 * @param y coordinate in incremental mode
	 * @return true if more incremental calls are expected to follow this one
	 */
	public boolean nextIncrementalPoint(boolean shiftKey, boolean rightButton, int x, int y);

	/**
	 * Continue with the incremental point update.
	 * @param shiftKey true if shift is pressed
	 * @param rightButton true if the right mouse button was used
	 * @param x coordinate in incremental mode
	 * @param y coordinate in incremental mode
	 */
	public void continueIncrementalPoint(boolean shiftKey, boolean rightButton, int x, int y);

	/**
	 * Register an event monitor with this object. An event monitor observes incremental creation events.
	 * @param monitor the observer to register with the object
	 */
	 public void registerEventMonitor(IncrementalCreationMonitor monitor);

	/**
	 * Tells whether this is in the midst of incremental creation
	 */
	public boolean isCreating();

	/**
	 * Find out if this is starting.
	 */
	public boolean hasStarted();

	/**
	 * This is the method that should be used to handle a mouse click event.
	 *
	 * @param shiftKey    true if shift pressed
	 * @param rightButton true if the right mouse button was used
	 * @param x           screen horizontal coordinate
	 * @param y           screen vertical coordinate
	 * @param dragState   the current drag state
	 */
	public void handleClick(boolean shiftKey, boolean rightButton, int x, int y, int dragState);

	/**
	 * Get the cursor style that should be used to represent this interaction.
	 * @param handleSelected true if a handle is selected
	 * @param x coordinate in real image space
	 * @param y coordinate in real image space
	 * @return the cursor type to be used for the graphics API
	 */
	public int getCursorType(boolean handleSelected, int x, int y);
}
