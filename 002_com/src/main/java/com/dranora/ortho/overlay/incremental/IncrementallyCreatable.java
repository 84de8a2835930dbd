package com.dranora.ortho.overlay.incremental;

import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.help.context.HelpContext;

/**
 * General interface to all objects that are to be created with
 * incremental clicking or dragging of the cursor to add new elements in the object.
 */
public interface IncrementallyCreatable {

	/**
	 * On first click test whether the user has hit any of the values in the list.
	 * If these have been selected then treat this as the mode of that hit object.
	 * For example, if the user selects a handle then this handle is adjusted.
	 * @param x coordinate in real image space
	 * @param y coordinate in real image space
	 * @return a 0-relative index of the number of the selected handle, -1 if not selected
	 */
	int hitHandle(int x, int y);

	/**
	 * Default incremental creation mode - start creating the shape.
	 * 
	 * @param shiftKey true is shift pressed restrict to 45 degree mode
	 * @param x coordinate in real image space
	 * @param y coordinate in real image space
	 */
	void startCreate(boolean shiftKey, int x, int y);

	/**
	 * Alternate incremental creation mode. This version makes
	 * it possible to pass in a handle number, in order to resize the shape by adjusting the handle.
	 * The handle number is the one that will be adjusted, where the handle number
	 * goes from 0 to <number of handles>-1.
	 * 
	 * @param shiftKey true is shift pressed restrict to 45 degree mode
	 * @param x coordinate in real image space
	 * @param y coordinate in real image space
	 * @param handleNumToAdjust handle corresponding to the one to be adjusted (-1 if not used)
	 */
	void startCreate(boolean shiftKey, int x, int y, int handleNumToAdjust);
	
	/**
	 * Second or later stage of create - drag a created shape around with the mouse.
	 * @param shiftKey true if shift pressed restrict to 45 degree mode
	 * @param x coordinate in real image space
	 * @param y coordinate in real image space
	 */
	void continueCreate(boolean shiftKey, int x, int y);

	/**
	 * End of create - set the dragged shape to its final location with a mouse click.
	 * @param shiftKey true if shift pressed restrict to 45 degree mode
	 * @param x coordinate in real image space
	 * @param y coordinate in real image space
	 */
	void endCreate(boolean shiftKey, int x, int y);

	/**
	 * Move the supplied node to the supplied locus. This has the effect of moving the single
	 * node to the position indicated by the cursor.
	 */
	void moveNode(int handleNum, DPoint dPoint);

	/**
	 * Invoked at end of incremental creation.
	 */
	void finishIncrementalCreation();

	/**
	 * Use the starting coordinate to draw out items
	 */
	void setLineRoot(int x, int y);

	/**
	 * Delete all indicator roots associated with this object.
	 */
	void killIndicatorRoots();

	/**
	 * Gets the incremental creation HelpContext for this type of Displayable.
	 */
	HelpContext getIncrementalHelpContext();
}
