/*
 * Reads and writes string settings in the current user's java.util.prefs tree, either at the user
 * root or under a named child node. The static getRegistry and setRegistry methods create one
 * shared instance on first use and hand each call to its private helpers. Those helpers sync with
 * the backing store around every read and write.
 */
package com.dranora.util;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class RegistrySettings
	{ 
	
	private Preferences mUtilsSettings;
	
	/**
	 * Null until the first get or set call creates the instance, which is reused after that.
	 */
	private static RegistrySettings mRegistrySettings = null;
	
	
	public RegistrySettings()
		{
        mUtilsSettings = Preferences.userRoot(); 
        try
        	{
			// A BackingStoreException is swallowed, so construction never fails because of store
			// errors.
			mUtilsSettings.flush();
			}
		catch (BackingStoreException e)
			{
			}
        }
        
    // - Public method
	public static String getRegistry(String aKey)
		{
		// A null folder makes the lookup read straight from the user root node.
		return getRegistry(null, aKey);
		}

	
	// Public method
	public static String getRegistry(String aFolder, String aKey)
		{
		if (mRegistrySettings == null)
			{
			mRegistrySettings = new RegistrySettings();
			}
			
		return mRegistrySettings.getValueinRegistry(aFolder, aKey, null);
		}
	
	
	// - Public method
	public static void setRegistry(String aKey, String aValue)
		{
		setRegistry(null, aKey, aValue);
		}
		
		
	// Public method
	public static void setRegistry(String aFolder, String aKey, String aValue)
		{
		if (mRegistrySettings == null)
			{
			mRegistrySettings = new RegistrySettings();
			}
			
		mRegistrySettings.setValueinRegistry(aFolder, aKey, aValue);
		}
		
	
	private String getValueinRegistry(String aFolder, String aKey, String aDefault)
		{
	    Preferences mySettings = mUtilsSettings;
	    if (aFolder != null)
	    	{
    	    // node resolves the path relative to the root and creates the child if it is absent.
    	    mySettings = mUtilsSettings.node(aFolder); 
        	}
        	
        try
        	{
			// Pulls in values written by other Preferences users before reading; on failure the
			// cached value is read.
			mySettings.sync();
			}
		catch (BackingStoreException e)
			{
			}
		
		// Returns aDefault, which is null from getRegistry, when the key is unset.
		return (mySettings.get( aKey, aDefault));
		}


	private void setValueinRegistry(String aFolder, String aKey, String aValue)
		{
	    Preferences mySettings = mUtilsSettings;
	    if (aFolder != null)
	    	{
    	    mySettings = mUtilsSettings.node(aFolder); 
        	}
        	
		// Preferences.put throws NullPointerException for a null key or value.
		mySettings.put(aKey, aValue);
        try
        	{
			// Pushes the value to the store; a failure is ignored, so callers get no sign of it.
			mySettings.sync();
			}
		catch (BackingStoreException e)
			{
			}
		}
	}
