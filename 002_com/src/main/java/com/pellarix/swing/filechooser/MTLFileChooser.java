/*
 * A file chooser that opens in a directory held by an optional preferences object. Whenever an
 * open or save dialog is approved, it writes the chooser's current directory back to that object.
 * Cancelled or failed dialogs leave the stored directory as it was.
 */
package com.pellarix.swing.filechooser;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;

public class MTLFileChooser extends JFileChooser
{
	private MTLFileChooserPreferences mPreferences;

	/**
	 * A null preferences object or a null stored directory keeps JFileChooser's default start
	 * directory.
	 */
	public MTLFileChooser(MTLFileChooserPreferences preferences)
	{
		mPreferences = preferences;

		if (mPreferences != null)
		{
			File preferencesDirectory = mPreferences.getCurrentDirectory();

			if (preferencesDirectory != null)
			{
				setCurrentDirectory(preferencesDirectory);
			}
		}
	}

	@Override
	public int showOpenDialog(Component component)
	{
		int action = super.showOpenDialog(component);

		if (action == JFileChooser.APPROVE_OPTION)
		{
			if (mPreferences != null)
			{
				mPreferences.setCurrentDirectory(getCurrentDirectory());
			}
		}

		return action;
	}

	@Override
	public int showSaveDialog(Component component)
	{
		int action = super.showSaveDialog(component);

		if (action == JFileChooser.APPROVE_OPTION)
		{
			if (mPreferences != null)
			{
				mPreferences.setCurrentDirectory(getCurrentDirectory());
			}
		}

		return action;
	}
}
