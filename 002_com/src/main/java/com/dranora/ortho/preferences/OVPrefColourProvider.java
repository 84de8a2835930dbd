package com.dranora.ortho.preferences;

import com.dranora.display.api.DrawingLayerID;
import com.dranora.display.model.colour.ColourProvider;

import java.awt.Color;

/**
 * OVPrefColourProvider pulls out the colour for a particular feature from the
 * preferences and provides it as a colour provider
 */
public class OVPrefColourProvider implements ColourProvider, OVPreferences.OVPreferencesChangedListener {
    
    /** Colour provider for scaling tool */
    public static final OVPrefColourProvider SCALING = new OVPrefColourProvider(DrawingLayerID.SCALING_ID);
    /** Colour provider for measuring tool */
    public static final OVPrefColourProvider MEASURING = new OVPrefColourProvider(DrawingLayerID.MEASURING_ID);
    /** Colour provider for reduction tool */
    public static final OVPrefColourProvider REDUCTION = new OVPrefColourProvider(DrawingLayerID.REDUCTION_ID);
    /** Colour provider for templating and implant outline */
    public static final OVPrefColourProvider TEMPLATING = new OVPrefColourProvider(DrawingLayerID.TEMPLATING_ID);
    /** Colour provider for the post-op layer */
    public static final OVPrefColourProvider POST_OP = new OVPrefColourProvider(DrawingLayerID.POST_OP_ID);
	
	private static Boolean mColourDisplay;
	private static Boolean mIsExportDrawingInColor;
    
    /** The layer ID that this colour is associated with */
    private DrawingLayerID mLayerID;
    /** The colour that this colour provider has for the owning layer */
    private Color mColour;
    
    /**
     * Construct a colour provider for a particular layer ID
     * @param layer layer ID
     */
    public OVPrefColourProvider(DrawingLayerID layer) {
        mLayerID = layer;
        OVPreferences.registerPreferencesChangedListener(this, 104);
    }

	/**
     * Does the display support colour.
     * 
     * The answer is cached to save repeatedly checking the preferences; it is cleared when the preferences change.
     * 
     * @return	Is true colour support available
     */
    public static synchronized boolean getColorDisplay() {
        if (mColourDisplay == null) {
            mColourDisplay = OVPreferences.getColorDisplay();
        }
        
        return mColourDisplay;
    }
    
    /**
     * Whether exported drawings should be drawn in colour.
     * 
     * The answer is cached to save repeatedly checking the preferences; it is cleared when the preferences change.
     * 
     * @return whether to draw a colour or monochrome image when exporting
     */
    public static synchronized boolean isExportDrawingInColor() {
        if (mIsExportDrawingInColor == null) {
            mIsExportDrawingInColor = OVPreferences.isExportDrawingInColor();
        }
        
        return mIsExportDrawingInColor;
    }

	/**
	 * Whether to draw in colour: the export setting when saving, otherwise the display setting
	 * @param weAreSaving If we are saving
	 * @return whether to draw a colour or monochrome image
	 */
	public static boolean getDrawInColor(boolean weAreSaving)
	{
		boolean returnValue = false;
		if (weAreSaving)
		{
			returnValue = isExportDrawingInColor();
		}
		else
		{
			returnValue = getColorDisplay();
		}
		return returnValue;
	}
    
    /** {@inheritDoc} */
    @Override
    public synchronized Color getColor() {
            if (mColour == null) {// Don't go near prefs here in case we are set up before prefs are set / moved etc. will only happen at application run time.
                mColour = OVPreferences.getLayerColor(mLayerID);
            }
        return mColour;
    }

    /** {@inheritDoc} */
	@Override
	public synchronized void prefsChanged() {
		// Make sure we re-get our colour on the next call for the Colour
		mColour = null;
		// In case the Colour display preference has changed we should also require those providers to reconsult
		synchronized (OVPrefColourProvider.class) {
			mColourDisplay = null;
			mIsExportDrawingInColor = null;
		}
	}
}
