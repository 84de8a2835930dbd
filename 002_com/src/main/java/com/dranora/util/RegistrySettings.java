package com.dranora.util;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Class used to save/load settings from Windows registry
 * This class is lightweight, all util functions are static methods
 */
public class RegistrySettings
{
  /**
    * Wrapper object
    */
  private static RegistrySettings mRegistrySettings = null;

   /**
    * This object wraps up the Java Preference object
    */
  private Preferences mUtilsSettings = Preferences.userRoot();


  /**
    * Standard Constructor just initialises the Preference objects
    */
  public RegistrySettings()
  {
    // A flush failure is ignored, so construction never fails on the backing store.
    try {
      mUtilsSettings.flush();
    } catch (BackingStoreException ex) {
    }
  }


  /**
    * Returns the value of a registry entry
    * @param key Key whose value is to be retrieved
    * @return The value as a String, this will return null if the key does not exist
    */
  public static String getRegistry(String key)
  {
    return (getRegistry(null, key));
  }


  /**
    * Returns the value of a registry entry
    * @param folder Folder to look up, null means default root folder
    * @param key Key whose value is to be retrieved
    * @return The value as a String, this will return null if the key does not exist
    */
  public static String getRegistry(String folder, String key)
  {
    if (mRegistrySettings == null) {
        // The shared instance is created on the first call to any static accessor.
        mRegistrySettings = new RegistrySettings();
    }
    // A missing key yields null, because no default is passed.
    return (mRegistrySettings.getValueinRegistry(folder, key, null));
  }

  /**
    * Sets the value of a registry entry
    * @param key Key whose value is to be set
    * @param value The value to be set
    */
  public static void setRegistry(String key, String value)
  {
    setRegistry(null, key, value);
  }

  /**
    * Sets the value of a registry entry
    * @param folder Folder to set value in, null means use default
    * @param key Key whose value is to be set
    * @param value The value to be set
    */
  public static void setRegistry(String folder, String key, String value)
  {
    if (mRegistrySettings == null) {
        mRegistrySettings = new RegistrySettings();
    }
    mRegistrySettings.setValueinRegistry(folder, key, value);
  }


   /**
     * Returns the value of the registry entry using the Preference objects
     * @param folder Folder to look for value in, null means default folder
     * @param key Key whose value is to be retrieved
     * @param defaultValue Default value to return if the key does not exist
     * @return The value as a string
     */
  private String getValueinRegistry(String folder, String key, String defaultValue)
  {
    Preferences settings = mUtilsSettings;
    if (folder != null)
    {
      // node() creates the folder if it is absent, even on a read. A folder containing "/" is a
      // path below the user root. A path ending in "/" or containing "//" throws
      // IllegalArgumentException.
      settings = mUtilsSettings.node(folder);
    }
    try {
      // Syncing first picks up values stored by other programs since the last read. On failure the
      // cached value is returned silently.
      settings.sync();
    } catch (BackingStoreException ex) {
    }
    return (settings.get(key, defaultValue));
  }


  /**
    * Sets the value of the registry entry using Preference objects
    * @param folder Folder to set value in, null means default folder
    * @param key Key whose value is to be set
    * @param value The value to be set
    */
  private void setValueinRegistry(String folder, String key, String value)
  {
    Preferences settings = mUtilsSettings;
    if (folder != null)
    {
      settings = mUtilsSettings.node(folder);
    }
    // A null key or value throws NullPointerException. Keys over 80 characters and values over
    // 8192 characters throw IllegalArgumentException.
    settings.put(key, value);
    try {
      // Sync now so the value is stored before the JVM might exit. A failure here goes unreported.
      settings.sync();
    } catch (BackingStoreException ex) {
    }
  }

}
