package com.dranora.display.api;

import com.dranora.gui.propertiesdialog.ItemProperties;
import com.dranora.ortho.geometry.DPoint;

/**
 * Algorithmic representation of a component that displays as a cursor in order of the mouse action needed to perform a measurement.
 * 
 */
public interface PotentialDisplayableCreator
{

	/**
	 * Perform the registration action, normally some state associated with programmatic creation.
	 */
	public void registerPerformed();

	/**
	 * Counterpart of registerPerformed.
	 */
	public void unregisterPerformed();

	/**
	 * Dictates the type of cursor that should be shown. The actual cursor is handled by the concrete class.
	 * 
	 * @return the type of cursor to be shown.
	 */
	public int getCursorType(boolean hasDisplayables, int xx, int yy);

	/**
	 * getCreationFailedMessage supplies the reason when a creation attempt fails. isValidForModel
	 * checks a model before it is associated.
	 */
	public Displayable createDisplayableItem(DrawingModel dm, DPoint point, DPoint shiftVector, String dropName);

	/**
	 * Get a message to indicate why a creation attempt failed.
	 * 
	 * @return a String message indicating generally why a creation attempt failed.
	 */
	public String getCreationFailedMessage();

	/**
	 * @return 'true' if it is expected that this PotentialDisplayableCreator can create a Displayable, 'false' otherwise (i.e. it's not sure what to
	 *         create).
	 */
	public boolean isExpectingToCreate();

	/**
	 * Determines whether this potentialDisplayableCreator is in the process of using a WindowLevelingController to change the contrast/brightness of a
	 * image.
	 * 
	 * @return boolean 'true' if window/levelling, 'false' otherwise.
	 */
	public boolean isWindowLevelingControl();

	/**
	 * Checks the validity of the model being associated with this potentialDisplayable.
	 */
	public boolean isValidForModel(DrawingModel dm);

	/**
	 * Takes a flag only, so the same call both marks creation as started and clears that mark.
	 */
	public void setCreationStarted(boolean started);

	/**
	 * @return the properties of the items this creator makes, or null if it has none.
	 */
	public ItemProperties getProperties();
}
