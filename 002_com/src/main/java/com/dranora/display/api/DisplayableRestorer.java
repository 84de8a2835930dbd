/*
 * Supplies the existing Displayable into which an archived item is restored, looked up by archive
 * ID.
 */
package com.dranora.display.api;

public interface DisplayableRestorer
{
	Displayable getDisplayableToRestoreInto(int archiveID)
	throws UnsupportedOperationException;
}
