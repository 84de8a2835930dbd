package com.dranora.ortho.env;

import com.dranora.display.api.DrawingLayerID;

import java.awt.Color;
import java.awt.Toolkit;
import java.io.Serializable;
import java.util.List;

/**
 * Stores persistent user preferences settings over program invocations.
 *
 *
 * NOTE: This object will be serialized to a file. If the class is changed in any way and
 *       the new version has a non-compatible serialVersionUID, then this file cannot be read
 *       by the modified program.
 */
public class UserPreferences implements SettingsEditedListener, Serializable
{
    /**
     * Should be changed if the serialized form of this class changes in a non-compatible way:
     */
    static final long serialVersionUID = 5761467809657527732L;

    /**
     * The class is Serializable and its superclass is not, so field initialisers do not run when
     * an instance is read back. Fields missing from the stored form stay null until initialise()
     * replaces them.
     */
    private DisplaySettings  mDisplaySettings  = new DisplaySettings();
    private PathSettings     mPathSettings     = new PathSettings();
    private WindowSettings   mWindowSettings   = new WindowSettings();
    private HelpWindowSettings mHelpWindowSettings = new HelpWindowSettings();
    private FieldSettings    mFieldSettings    = new FieldSettings();

    public UserPreferences()
    {
    }


    /**
     * Performs all initialisation for this object.
     */
    public final void initialise()
    {
        // in case user preferences are corrupt/empty
        if ( mDisplaySettings == null )
        {
            mDisplaySettings = new DisplaySettings();
        }
        if ( mPathSettings == null )
        {
            mPathSettings = new PathSettings();
        }
        if ( mWindowSettings == null )
        {
            mWindowSettings = new WindowSettings();
        }
        if ( mHelpWindowSettings == null )
        {
            mHelpWindowSettings = new HelpWindowSettings();
        }
        if ( mFieldSettings == null )
        {
            mFieldSettings = new FieldSettings();
        }
    }


    /**
     * Retrieve a desired settings set.<br>
     *
     * @param set   the settings set id
     */
    public SettingsSet getSettings( int set )
    {
        // These IDs must match the ID each settings class passes to its SettingsSet constructor.
        // WindowSettings passes 2. An unknown ID throws IllegalArgumentException.
        switch ( set )
        {
        case 2: return mWindowSettings;
        case 7: return mHelpWindowSettings;
        case 3: return mDisplaySettings;
        case 4: return mPathSettings;
        case 9: 
            // This covers getSettings being called on a read-back instance before initialise() has
            // run.
            if ( mFieldSettings == null )
            {
                mFieldSettings = new FieldSettings();
            }
            return mFieldSettings;
        default:
            throw new IllegalArgumentException(
                "Unknown SettingsSet Identifier ("+set+") passed to UserPreferences.getSettingsSet()" );
        }
    }


    /**
     * Set a particular settings set.<br>
     *
     * @param set   the settings set
     */
    public void setSettings( SettingsSet set )
    {
        // The cast fails with ClassCastException if a set reports an ID that belongs to another
        // class. A null set throws NullPointerException.
        switch ( set.getID() )
        {
        case 2:
            mWindowSettings = (WindowSettings)set;
            break;

        case 7:
            mHelpWindowSettings = (HelpWindowSettings)set;
            break;
            
        case 3:
            mDisplaySettings = (DisplaySettings)set;
            break;

        case 4:
            mPathSettings = (PathSettings)set;
            break;

        case 9:
            mFieldSettings = (FieldSettings)set;
            break;

        default:
            throw new IllegalArgumentException(
                "Unknown SettingsSet Identifier ("+set+") passed to UserPreferences.setSettingsSet()" );
        }
    }


    /**
     * Right now, user preferences are not editable.
     */
    public final void startEditingSession( SettingsEditor caller )
    {
    }
    
    public final Color getLayerColor( DrawingLayerID layerID )
    {
        // Like the other delegating getters, this needs initialise() to have run on a read-back
        // instance, or the field may be null.
        return mDisplaySettings.getLayerColor( layerID );
    }
    
    public final boolean getSolidMeasures()
    {
        return mDisplaySettings.getSolidMeasures();
    }
    
    public final boolean getAntiAliasDraw()
    {
        return mDisplaySettings.getAntiAliasDraw();
    }
    
    public final boolean getColorDisplay()
    {
        return mDisplaySettings.getColorDisplay();
    }

    public final boolean getStartSizeToFit()
    {
        return mDisplaySettings.getStartSizeToFit();
    }
    
    public final List<String> getScenarioNames()
    {
        return mFieldSettings.getScenarioNames();
    }
    
    public final String getCurrentScenarioName()
    {
        return mFieldSettings.getCurrentScenarioName();
    }
    
    public final void setCurrentScenarioName( String scenarioName )
    {
        mFieldSettings.setCurrentScenarioName( scenarioName );
    }
    
	public final List<String> getAllKeys() 
	{
		return mFieldSettings.getKeys();
	}

	public final boolean includeInReports( String key )
	{
		return mFieldSettings.includeInReports( key );
	}

	public final boolean includeInExports( String key )
	{
		return mFieldSettings.includeInExports( key );
	}
	
	public final String getLabelForKey( String key )
	{
		return mFieldSettings.getLabelForKey( key );
	}
	
    /**
     * Called whenever the user makes changes to the settings.
     * This is not implemented at present.
     */
    public final void settingsEdited()
    {
        // Edits are not applied. The only effect is an audible beep.
        Toolkit.getDefaultToolkit().beep();
    }
}
