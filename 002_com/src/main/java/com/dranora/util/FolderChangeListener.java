package com.dranora.util;

/**
 * Told when a folder has been chosen in a FolderPicker.
 */
public interface FolderChangeListener
{
	public void chosenFolder(FolderPicker picker);
}
