/*
 * Holds the application's preferences in one lazily created shared instance, filled at
 * construction by reading general settings and user preferences from streams supplied by
 * RemoteServices. Most getters delegate either to the general settings object or to the current
 * user's preferences, whose per-category sets are fetched by integer index and cast to a concrete
 * type. An editor registered through setEditingSession hands edited sets back in settingsEdited,
 * which swaps in the dirty ones and notifies registered listeners with each set's index. save
 * writes both objects back in the order open reads them, plus a per-user copy when a valid named
 * user is logged in.
 */
package com.dranora.ortho.env;

import com.dranora.display.api.DrawingLayerID;
import com.dranora.examstorage.dicom.DicomElementTag;
import com.dranora.ortho.env.security.User;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.remoteservices.RemoteServices;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as the callback target for a settings editor: setEditingSession must be called before
 * settingsEdited, otherwise the callback only clears the editor reference and changes nothing.
 */
public class Settings implements SettingsEditedListener
{
    /**
     * Constants that callers can compare against the int returned by getDataDumpStyle.
     */
    public static final int DATABASE_DUMP_STYLE = 0;
    public static final int SPREADSHEET_DUMP_STYLE = 1;
    
    /**
     * Shared instance, created on the first call to getSettings() and returned unchanged
     * afterwards.
     */
    private static Settings mSettings = null;
    
    private GeneralSettings mGeneralSettings;
    private UserPreferences mCurrentUserPrefs;
    /**
     * Transient fields are skipped by Java serialization; this one is set by setEditingSession and
     * cleared at the end of settingsEdited.
     */
    private transient SettingsEditor mPrefsEditor = null;
    private UserAccountSettings mUserAccounts;
    
    /**
     * Listeners are kept in registration order and may appear more than once, because ArrayList
     * allows duplicates.
     */
    private final transient List<PrefsChangedListener> mPrefsChangedListeners = new ArrayList<PrefsChangedListener>();
    
    /**
     * Result of open(), fixed once at construction; a later save or reset does not change it.
     */
    private final transient boolean tHasLoaded;
    
    public interface PrefsChangedListener 
    {
        /**
         * Receives the index of the set that was replaced: 1 general, 3 display, 4 paths, 9
         * fields, or 8 user accounts, as sent by reset and settingsEdited.
         */
        public void prefsChanged(int aSetIndex);
    }

    /**
     * User accounts are built fresh here rather than read from the prefs stream; open() fills the
     * general settings and user preferences. When open() returns false, either of those may still
     * be null, and getters delegating to it would then throw NullPointerException.
     */
    public Settings()
    {     
        mUserAccounts = new UserAccountSettings();
        tHasLoaded = open();

        if (!tHasLoaded) {
        }
    }
    
    /**
     * Creates the instance on first use, so the preference files are read at the first call rather
     * than at class load.
     */
    public static Settings getSettings()
    {
        if (mSettings == null) {
            mSettings = new Settings();
        } 
        return mSettings;
    }
    
    public boolean hasLoaded()
    {
        return tHasLoaded;
    }
    
    /**
     * Index 1 is answered from the general settings; every other index goes to the current user's
     * preferences, e.g. getSettings(4) returns the same path set that getXrayRoot casts to
     * PathSettings.
     */
    public final SettingsSet getSettings(final int aSetIndex)
    {
        if (aSetIndex == 1) {
            return mGeneralSettings;
        } 
        return mCurrentUserPrefs.getSettings(aSetIndex);
    }
    
    public final boolean getSolidMeasures()
    {
        return mCurrentUserPrefs.getSolidMeasures();
    }
    
    public final boolean getAntiAliasDraw()
    {
        return mCurrentUserPrefs.getAntiAliasDraw();
    }
    
    public final boolean getStartSizeToFit()
    {
        return mCurrentUserPrefs.getStartSizeToFit();
    }
    
    public final boolean getColorDisplay()
    {
        return mCurrentUserPrefs.getColorDisplay();
    }
    
    public final Color getLayerColor(final DrawingLayerID aLayer)
    {
        return mCurrentUserPrefs.getLayerColor(aLayer);
    }
    
    public final String getNationalIDLabel()
    {
        return mGeneralSettings.getNationalIDLabel();
    }
    
    public final byte[] getEncryptionKey()
    {
        return mGeneralSettings.getEncryptionKey();
    }
    
    public final byte[] getEncryptionKey2()
    {
        return mGeneralSettings.getEncryptionKey2();
    }
    
    public final byte[] getDefaultEncryptionKey()
    {
        return GeneralSettings.getDefaultEncryptionKey();
    }
    
    public final byte[] getDefaultEncryptionKey2()
    {
        return GeneralSettings.getDefaultEncryptionKey2();
    }
    
    /**
     * True only when the feature manager allows DICOM import and the general setting is on; the &&
     * short-circuits, so the general setting is not consulted when the feature is off.
     */
    public final boolean getDicomAutoImport()
    {
        return OVFeatureManager.useDicomImport() && mGeneralSettings.getDicomAutoImport();
    }
    
    public final boolean getDicomDeleteAfterImport()
    {
        return mGeneralSettings.getDicomDeleteAfterImport();
    }
    
    public final DicomElementTag getDicomNationalIDField()
    {
        return mGeneralSettings.getDicomNationalIDField();
    }
    
    public final String getAdminKey()
    {
        return mGeneralSettings.getAdminPanelKey();
    }

    public final UserAccountSettings getUserAccountSettings()
    {
        return mUserAccounts;
    }

    public final URL getXrayRoot()
    {
        // Index 4 holds the user's path settings; an object of another type at that index makes
        // this cast throw ClassCastException.
        final PathSettings lPathSettings = (PathSettings)mCurrentUserPrefs.getSettings(4);
        return lPathSettings.getXrayRoot();
    }

    public final void setXRayRoot(final String aXrayFolder)
    {
        final PathSettings lPathSettings = (PathSettings)mCurrentUserPrefs.getSettings(4);
        lPathSettings.setXRayRoot(aXrayFolder);
    }

    public final URL getDicomImportRoot()
    {
        final PathSettings lPathSettings = (PathSettings)mCurrentUserPrefs.getSettings(4);
        return lPathSettings.getDicomImportRoot();
    }

    public final void setDicomImportRoot(final String aImportFolder)
    {
        final PathSettings lPathSettings = (PathSettings)mCurrentUserPrefs.getSettings(4);
        lPathSettings.setDicomImportRoot(aImportFolder);
    }

    public final URL getOutputRoot()
    {
        final PathSettings lPathSettings = (PathSettings)mCurrentUserPrefs.getSettings(4);
        return lPathSettings.getOutputRoot();
    }

    public final void setOutputRoot(final String aOutputFolder)
    {
        final PathSettings lPathSettings = (PathSettings)mCurrentUserPrefs.getSettings(4);
        lPathSettings.setOutputRoot(aOutputFolder);
    }

    public final URL getDataDumpRoot()
    {
        final PathSettings lPathSettings = (PathSettings)mCurrentUserPrefs.getSettings(4);
        return lPathSettings.getDataDumpRoot();
    }

    public final int getDataDumpStyle()
    {
        // Index 9 holds the field settings, which carry the dump style.
        final FieldSettings lFieldSettings = (FieldSettings)mCurrentUserPrefs.getSettings(9);
        return lFieldSettings.getDataDumpStyle();
    }
    
    public final Rectangle getDesktopBounds()
    {
        // Index 2 holds the main window settings, whose bounds open() validated after loading.
        final WindowSettings lWindowSettings = (WindowSettings)mCurrentUserPrefs.getSettings(2);
        return lWindowSettings.getBounds();
    }
    
    public final String getMainMonitorIDString()
    {
        final WindowSettings lWindowSettings = (WindowSettings)mCurrentUserPrefs.getSettings(2);
        return lWindowSettings.getMonitorIDString();
    }
    
    public final String getHelpMonitorIDString()
    {
        // Index 7 holds the help window settings, a separate set from the main window at index 2.
        final HelpWindowSettings lWindowSettings = (HelpWindowSettings)mCurrentUserPrefs.getSettings(7);
        return lWindowSettings.getMonitorIDString();
    }
    
    public final Rectangle getHelpSystemBounds()
    {
        final HelpWindowSettings lWindowSettings = (HelpWindowSettings)mCurrentUserPrefs.getSettings(7);
        return lWindowSettings.getBounds();
    }
     
    public final String getUserName()
    {
        return mUserAccounts.getUserName();
    }
    
    public final double getDefaultImageResMM()
    {
        return mGeneralSettings.getDefaultImageResMM();
    }
    
    public final int getPatientDetailLevel()
    {
        return mGeneralSettings.getPatientDetailLevel();
    }
    
    public final double getDefaultHipAPOversizePercent()
    {
        return mGeneralSettings.getDefaultHipAPOversizePercent();
    }
    
    public final double getDefaultHipMLOversizePercent()
    {
        return mGeneralSettings.getDefaultHipMLOversizePercent();
    }
    
    public final double getDefaultKneeOversizePercent()
    {
        return mGeneralSettings.getDefaultKneeOversizePercent();
    }
    
    public final double getDefaultShoulderOversizePercent()
    {
        return mGeneralSettings.getDefaultShoulderOversizePercent();
    }
             
    public final int getMeasuresPrecision()
    {
        return mGeneralSettings.getMeasuresPrecision();
    }
    
    public final boolean isResInDPI() 
    { 
        return mGeneralSettings.isResInDPI(); 
    }
    
     public final String getRegistrationName()
    {   
        return mGeneralSettings.getRegistrationName();
    }
                
    public final String getRegistrationNumber()
    {
        return mGeneralSettings.getRegistrationNumber();
    }
    
    public final int getPermittedUserCount()
    {   
        return mGeneralSettings.getPermittedUserCount();
    }
    
    public final boolean isCommitInhibited()
    {
        return mGeneralSettings.isCommitInhibited();
    }

    public final double getUnspecifiedProcedureOversizePercent()
    {
        return mGeneralSettings.getUnspecifiedProcedureOversizePercent();
    }

    /**
     * Returns "" unless the API is multi-user, the current user name is non-empty and a user
     * record is found; e.g. a single-user setup gives "". The name comes from OVPreferences, not
     * from mUserAccounts.
     */
    public String getStoredFullUserName()
    {
        String tReturnName = "";
        if (Environment.getAPI().isMultiUser()) {
            final String tCurrentUser = OVPreferences.getCurrentUser();
            if (tCurrentUser.length() > 0) {
                final User tUser = OVPreferences.getUser(tCurrentUser);
                if (tUser != null) {
                    tReturnName = tUser.getFullName();
                }
            }
        }
        return tReturnName;
    }

    public final String getSMTPServerAddress()
    {
        return mGeneralSettings.getSMTPServerAddress();
    }
    
    public final String getEmailToAddress()
    {
        return mGeneralSettings.getEmailToAddress();
    }
       
    public final String getEmailCcAddress()
    {
        return mGeneralSettings.getEmailCcAddress(); 
    }
      
    public final String getEmailFromAddress()
    {
        return mGeneralSettings.getEmailFromAddress(); 
    }
                  
    public final List<String> getScenarioNames()
    {
        return mCurrentUserPrefs.getScenarioNames();
    }
    
    public final String getCurrentScenarioName()
    {
        return mCurrentUserPrefs.getCurrentScenarioName();
    }
    
    public final void setCurrentScenarioName(final String aScenarioName)
    {
        mCurrentUserPrefs.setCurrentScenarioName(aScenarioName);
    }
          
    public final List<String> getAllKeys()
    {
        return mCurrentUserPrefs.getAllKeys();
    }

    public final boolean includeInReports(final String aKey)
    {
        return mCurrentUserPrefs.includeInReports(aKey);
    }

    public final boolean includeInExports(final String aKey)
    {
        return mCurrentUserPrefs.includeInExports(aKey);
    }

    public final String getLabelForKey(final String aKey)
    {
        return mCurrentUserPrefs.getLabelForKey(aKey);
    }

    /**
     * Replaces the general settings and the display (3), path (4) and field (9) sets with fresh
     * instances, notifying after each so listeners see each index separately. Window sets (2, 7)
     * and user accounts are left as they are, and nothing is written until save() is called.
     */
    public void reset()
    {
        SettingsSet lSettings;
        
        mGeneralSettings = new GeneralSettings();
        notifyChanges(1); 
       
        lSettings = new DisplaySettings();
        mCurrentUserPrefs.setSettings(lSettings);
        notifyChanges(3);
        
        lSettings = new PathSettings();
        mCurrentUserPrefs.setSettings(lSettings);
        notifyChanges(4);
        
        lSettings = new FieldSettings();
        mCurrentUserPrefs.setSettings(lSettings);
        notifyChanges(9);
        
    }
    
    /**
     * Writes the general settings followed by the user preferences, the order open() reads them
     * back. If the stream from RemoteServices is null nothing is written. Any IOException,
     * including one from the per-user write other than FileNotFoundException, ends in the outer
     * catch and is logged.
     */
    public void save()
    {
        ObjectOutputStream s1 = null;
        try {
            s1 = RemoteServices.outGeneralPrefs();
            if (s1 != null) {
                s1.writeObject(mGeneralSettings);
                s1.writeObject(mCurrentUserPrefs);
                s1.flush();

                final String currentUser = Environment.getAPI().getCurrentUserName();
                // The per-user copy is written only for a non-empty user name that the API accepts
                // as valid.
                if (currentUser.length() > 0 && Environment.getAPI().isValidUser(currentUser)) {
                    ObjectOutputStream s2 = null;
                    try {
                        s2 = RemoteServices.outCurrentUserPrefs();
                        // The version int precedes the object; open() reads and discards it before
                        // reading the preferences.
                        s2.writeInt(1); //File format version
                        s2.writeObject(mCurrentUserPrefs);
                    } catch (FileNotFoundException ex) {
                        Log.reportException("Failure writing user pref file", ex);
                    } finally {
                        if (s2 != null) {
                            try {
                                s2.close();
                            } catch (IOException e) {
                                //Don't care!
                            }
                        }
                    }
                }
            }
        } catch (FileNotFoundException e) {
            Log.reportException("Failed to find Preferences file", e);
        } catch (IOException e) {
            Log.reportException("Failure reading Preferences file", e);
        } finally {
            //Close the stream regardless
            try {
                // Runs whether or not writing succeeded, so the general prefs stream is closed on
                // every path once it was opened.
                if (s1 != null) {
                    s1.close();
                }
            } catch (IOException e1) {
                //Don't care
            }
        }
    }
    
    /**
     * Only dirty sets replace the current ones, each followed by its own notification. Sets 1, 3
     * and 4 are dereferenced without a null check, while 9 and 8 are skipped when the editor has
     * none. Set 1 replaces the general settings object and set 8 the user accounts; the others are
     * handed to the user preferences. Nothing is saved here; save() must be called separately.
     */
    @Override
    public void settingsEdited()
    {
        if (mPrefsEditor != null) {
            SettingsSet lSettings;
            lSettings = mPrefsEditor.getSettings(1);
            if (lSettings.isDirty()) {
                mGeneralSettings = (GeneralSettings)lSettings;
                notifyChanges(1); 
            }
                        
            lSettings = mPrefsEditor.getSettings(3);
            if (lSettings.isDirty()) {
                mCurrentUserPrefs.setSettings(lSettings);
                notifyChanges(3); 
            }
            
            lSettings = mPrefsEditor.getSettings(4);
            if (lSettings.isDirty()) {
                mCurrentUserPrefs.setSettings(lSettings);
                notifyChanges(4); 
            }
            
            lSettings = mPrefsEditor.getSettings(9);
            if (lSettings != null && lSettings.isDirty()) {
                mCurrentUserPrefs.setSettings(lSettings);
                notifyChanges(9); 
            }
            
            lSettings = mPrefsEditor.getSettings(8);
            if (lSettings != null && lSettings.isDirty()) {
                mUserAccounts = (UserAccountSettings)lSettings;
                notifyChanges(8); 
            }
        
        }
        // Ends the editing session, so a repeated callback without a new setEditingSession does
        // nothing.
        mPrefsEditor = null;
    }
              
    /*
     * Methods for handling client listeners
     *
     */
    
    public final void registerPrefsChangedListener(final PrefsChangedListener aListener)
    {
        // Registering the same listener twice means it is notified twice per change.
        mPrefsChangedListeners.add(aListener);
    }
    
    public final void removePrefsChangedListener(final PrefsChangedListener aListener)
    {
        // ArrayList.remove drops only the first matching entry, so a listener added twice needs
        // two removals.
        mPrefsChangedListeners.remove(aListener);
    }
    
    public final void setEditingSession(final SettingsEditor aPrefsEditor)
    {
        mPrefsEditor = aPrefsEditor;
    }
    
    /**
     * Calls listeners synchronously in registration order; a listener that registers or removes a
     * listener during the call makes the ArrayList iterator throw ConcurrentModificationException.
     */
    private void notifyChanges(final int aIndex)
    {
        final Iterator iter = mPrefsChangedListeners.iterator();
        while (iter.hasNext()) {
            ((PrefsChangedListener)iter.next()).prefsChanged(aIndex);
        }
    }
   
    /**
     * Returns true only when general settings and a non-null user preferences object were read and
     * initialised. A missing or empty prefs stream, a read failure, or user preferences left null
     * all give false, and the constructor keeps that result as the loaded flag.
     */
    private boolean open()
    {
        boolean lOpenedOK = false;
        ObjectInputStream s1 = null;
        try {
            s1 = RemoteServices.inGeneralPrefs();
            if (s1 != null) {
                try {
                    // The first object in the stream must be the GeneralSettings, matching the
                    // order save() writes.
                    mGeneralSettings = (GeneralSettings)s1.readObject();
                    
                    //The general prefs file also holds the single-user preferences;
                    //a named user's preferences come from their own file.
                    UserPreferences singleUserPrefs = null;
                    try {
                        
                        // The second object is the shared single-user preferences, read even when
                        // a named user will get their own file.
                        singleUserPrefs = (UserPreferences)s1.readObject();
                        // An empty current user name selects single-user mode, which uses the
                        // shared preferences directly.
                        if (Environment.getAPI().getCurrentUserName().length() == 0) {
                            mCurrentUserPrefs = singleUserPrefs;
                        } else {
                            ObjectInputStream s2 = null;
                            try {
                                s2 = RemoteServices.inCurrentUserPrefs();
                                // Discards the format version that save() writes before the
                                // per-user object.
                                s2.readInt();
                                mCurrentUserPrefs = (UserPreferences)s2.readObject();
                            } catch (FileNotFoundException ex) {
                                // A named user with no file of their own starts from the shared
                                // single-user preferences.
                                mCurrentUserPrefs = singleUserPrefs;
                            } catch (Exception e) {
                                // Other failures are logged and leave the user preferences null,
                                // which makes open() return false below.
                                Log.reportException("Failure reading current users Prefs. Creating from scratch.", e);
                            } finally {
                                if (s2 != null) {
                                    try {
                                        s2.close();
                                    } catch (IOException e) {
                                        //Don't care!
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.reportException("Failure reading current user prefs. Creating from scratch.", e);
                    }
                    if (mCurrentUserPrefs != null) {
                        // Initialise runs before anything reads the sets, then both window sets
                        // have their restored bounds validated before getDesktopBounds or
                        // getHelpSystemBounds use them.
                        mCurrentUserPrefs.initialise();
                        
                        final WindowSettings lWindowSettings = (WindowSettings)mCurrentUserPrefs.getSettings(2);
                        lWindowSettings.validateBounds();
                    
                        final HelpWindowSettings lHelpWindowSettings = (HelpWindowSettings)mCurrentUserPrefs.getSettings(7);
                        lHelpWindowSettings.validateBounds();
                        
                        lOpenedOK = true;
                    } else {
                        lOpenedOK = false;
                    }
                } catch (ClassNotFoundException e) {
                    Log.reportException("Can't find class", e);
                } catch (InvalidClassException e) {
                    // InvalidClassException is an IOException subclass, so it is caught here,
                    // inside the outer try, and logged with the failing class name.
                    lOpenedOK = false;
                    Log.reportException("Settings "+ e.classname + " failed to read. Building from scratch", e);
                } finally {
                    if (s1 != null) {
                        try {
                            s1.close();
                        } catch (IOException e) {
                            //Don't care
                        }
                    }
                }
            }
        } catch (FileNotFoundException e) {
            //No prefs file
        } catch (EOFException e) {
            //No objects in the file
        } catch (NullPointerException e) {
            //Ignored; reported as not loaded
        } catch (IOException e) {
            // Any other I/O failure is logged; the earlier catches for a missing file, an empty
            // stream and a NullPointerException return false without logging.
            Log.reportException("Pref file found but can't read it", e);
        }
        // Stays false unless the full read and initialisation path above completed.
        return lOpenedOK;
    }
}
