package com.dranora.ortho.preferences.user;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/** This class provides access to the Preferences of the collapsed state of all
 * stackview panels.
*/
public class CollapsedPanelPreferences
{
	/** node that stores the collapsed panel preference data */
	private Preferences mCollapsedPrefs;

	/** Constructor takes preferences node to store data */
	public CollapsedPanelPreferences( Preferences user )
	{
		// Panel states are stored as boolean keys in the "collapsedpanels" node, one key per panel
		// ID.
		mCollapsedPrefs = user.node( "collapsedpanels" );
	}

	/** Sets the collapsed state for the given panel ID */
	public final void setCollapsedPanelState( String panelID, boolean collapsed )
	{
		mCollapsedPrefs.putBoolean( panelID, collapsed );
	}

	/** Checks if the specified panelID has it's collapsed state stored. */
	public final boolean hasCollapsedPanelState( String panelID )
	{
		// Reads as a string with a null default so that a missing key can be told apart from a
		// stored false.
		String preferenceValue = mCollapsedPrefs.get( panelID, null );
		return ( preferenceValue != null );
	}

	/** Returns the collapsed state for the given panel ID. */
	public final boolean getCollapsedPanelState( String panelID )
	{
		// Panels with no stored state read as expanded (false).
		return mCollapsedPrefs.getBoolean( panelID, false );
	}

	/** resets panel state preferences to default values */
	public void resetPrefs()
	{
		try
		{
			mCollapsedPrefs.clear();
		}
		catch( BackingStoreException ex )
		{ // not much we can or need to do about exception here
		}
	}
}
