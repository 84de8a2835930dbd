package com.dranora.ortho.preferences.user;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/** This class maintains user preferences for dialogs which can be shown again */
public class DialogPreferences
{
	/**
	 * Each type ID selects one child node of "dialogs". Any other value makes getPreferencesNode
	 * throw IllegalArgumentException.
	 */
	public final static int GETTING_STARTED_TYPE = 100;

	public final static int INCREAMENTAL_TYPE = 101;

	public final static int SCREEN_RESOLUTION_TYPE = 102;

	/** contains all user dialog preferences */
	private Preferences mDialogsPrefs;

	/** contains only "Show the following dialogs next time"... from Getting Started dialog */
	private Preferences mGettingStarted;

	/** contains only "Show the following dialogs next time" from increamental dialog */
	private Preferences mIncreamentalCreation;

	/** Contains screen resolution related dialogs. */
	private Preferences mScreenResolution;

	/** Constructor takes preferences node to store preferences data */
	public DialogPreferences( Preferences user )
	{
		mDialogsPrefs = user.node( "dialogs" );
		mGettingStarted = mDialogsPrefs.node( "getting_started" );
		mIncreamentalCreation = mDialogsPrefs.node( "increamental_creation" );
		mScreenResolution = mDialogsPrefs.node( "screen_resolution" );
	}

	/**
	 * @param typeID
	 * @return True if there are no saved dialogs that the client won't see.
	 */
	public boolean isAllDialogsVisible( int typeID )
	{
		// all are on unless found otherwise
		boolean showAll = true;
		Preferences prefsNode = getPreferencesNode( typeID );
		String[] dialogs = null;
		try
		{ // the keys method can throw an exception
			// Only keys stored on this type's node are listed. An empty node gives an empty array,
			// so the result is true.
			dialogs = prefsNode.keys();
		}
		catch( BackingStoreException ex )
		{ // we can't tell if they are all visible so simply assume they aren't
			// Storage errors report "not all visible", so the caller does not claim every dialog
			// is on.
			return false;
		}
		// check all nodes
		for( int i = 0; i < dialogs.length; ++i )
		{
			// A missing or non-boolean value counts as visible, the same default that showDialog
			// uses.
			boolean isVisible = prefsNode.getBoolean( dialogs[i], true );
			if( !isVisible )
			{ // we found one that isn't visible so we are all done
				showAll = false;
				break;
			}
		}
		return showAll;
	}

	/** @return true if specified dialog should be shown, false otherwise */
	public boolean showDialog( int typeID, String dialogID )
	{
		// A dialog that was never stored is shown.
		return getPreferencesNode( typeID ).getBoolean( dialogID, true );
	}

	/** sets the specified dialog to be show in this typeID */
	public void setShowDialog( int typeID, String dialogID, boolean isVisible )
	{
		getPreferencesNode( typeID ).putBoolean( dialogID, isVisible );
	}

	/** resets dialog preferences to default values */
	public void resetPrefs()
	{
		try
		{
			// clear() removes only this node's own keys, not its child nodes, so each type node is
			// cleared separately.
			mDialogsPrefs.clear();
			mGettingStarted.clear();
			mIncreamentalCreation.clear();
			mScreenResolution.clear();
		}
		catch( BackingStoreException ex )
		{ // not much we can or need to do about exception here
		}
	}

	/** resets dialog preferences to default values for this specific type */
	public void resetPrefs( int typeID )
	{
		try
		{
			// An unknown typeID throws IllegalArgumentException, which this catch does not handle.
			getPreferencesNode( typeID ).clear();
		}
		catch( BackingStoreException ex )
		{ // not much we can or need to do about exception here
		}
	}

	/** @return a preferences node for any of the type ids that are associated
	 * with the dialogs preferences object */
	private Preferences getPreferencesNode( int typeID )
	{
		Preferences returnPreference = null;
		switch( typeID )
		{
			case GETTING_STARTED_TYPE:
				returnPreference = mGettingStarted;
				break;

			case INCREAMENTAL_TYPE:
				returnPreference = mIncreamentalCreation;
				break;

			case SCREEN_RESOLUTION_TYPE:
				returnPreference = mScreenResolution;
				break;

			default:
				throw new IllegalArgumentException( "DialogPreferences.getPreferencesNode( " + typeID
						+ "). Unknown typeID.");
		}
		return returnPreference;
	}

}
