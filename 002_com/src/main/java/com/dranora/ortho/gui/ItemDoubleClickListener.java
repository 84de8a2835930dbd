package com.dranora.ortho.gui;

import com.dranora.display.api.Displayable;

/**
 * Used to notify items that they have been double clicked.
 */
public interface ItemDoubleClickListener {
	/**
	 * Called when an item is double clicked.
	 *
	 * @param item   The item that was double clicked
	 * @param panelNum  The number of the panel that the device was in
	 * @param deviceID  The device id that was double clicked
	 * @return          True if the item was handled OK; false if it could not be handled and we don't want it any more
	 */
	boolean doubleClickedItem(Displayable item, int panelNum, int deviceID);
}
