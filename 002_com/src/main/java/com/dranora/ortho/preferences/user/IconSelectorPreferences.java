package com.dranora.ortho.preferences.user;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/** This class provides access to the Preferences of the Selectors
 ie prostheses etc.
*/
public class IconSelectorPreferences
{
	/** node that stores the selector preference data */
	private Preferences mIconSelectorPrefs;

	/** Constructor takes preferences node to store data */
	public IconSelectorPreferences( Preferences user )
	{
		// Selector modes are stored as int keys directly in "selectors", one per prosthesis key.
		mIconSelectorPrefs = user.node( "selectors" );
	}

	/** Returns the selector Mode for the given prosthesis key (cup, stem etc). */
	public int getProsthesisSelectorMode( String key )
	{
		// A key that was never set, or holds a non-integer value, reads as mode 0.
		return mIconSelectorPrefs.getInt( key, 0 );
	}

	/** Sets the selector Mode for the given prosthesis key (cup, stem etc). */
	public void setProsthesisSelectorMode( String key, int buttonMode )
	{
		mIconSelectorPrefs.putInt( key, buttonMode );
	}

	/** resets selector mode preferences to default values */
	public void resetPrefs()
	{
		try
		{
			mIconSelectorPrefs.clear();
		}
		catch( BackingStoreException ex )
		{ // not much we can or need to do about exception here
		}
	}
}
