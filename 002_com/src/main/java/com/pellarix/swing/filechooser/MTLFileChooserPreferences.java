/*
 * Holds the directory a chooser opens in and records after each approved dialog.
 */
package com.pellarix.swing.filechooser;

import java.io.File;

public interface MTLFileChooserPreferences
{
	public void setCurrentDirectory(File file);

	public File getCurrentDirectory();
}
