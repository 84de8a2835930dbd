package com.dranora.display.api;

/**
 * Supplies restorers keyed by display list index, not by archive ID.
 */
public interface DisplayableRestorerAccess
{
	/**
	 * Get an object implementing DisplayableRestorer for the given position in
	 * the displayList
	 * @return Null if the no restorers are being used
	 */
	DisplayableRestorer getDisplayableRestorer(int displayListIndex);
}
