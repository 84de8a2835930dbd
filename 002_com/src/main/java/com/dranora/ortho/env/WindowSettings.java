package com.dranora.ortho.env;

import java.awt.Rectangle;

/**
 * Left and right treatment windows have the same size and position.
 *
 *
 */
public class WindowSettings extends SettingsSet
{
    /** 
     * Sizes below these dimensions are considered unreasonable and will be enlarged when read in.
     */
    private static final int MIN_PRACTICAL_WIDTH = 1000;
    /**
     * Stored bounds smaller than 1000 x 740 are enlarged by Monitors.validateBounds when read.
     */
    private static final int MIN_PRACTICAL_HEIGHT = 740;
    
    /**
     * Should be changed if the serialized form of this class changes in a non-compatible way.
     */
    static final long serialVersionUID = 8252862956761089731L;

    /**
     * Both left and right windows are exactly the same size and position at present.
     */
    private Rectangle mWinRect;
    
    /**
     * Size of the Patient and Scenario Editor component.
     */
    private int mEditorPaneWidth = 410;
    
    /**
     * Identification string for the monitor.
     */
    private String mMonitorIDString = null;

    /**
     * Construction with default rectangle
     */
    public WindowSettings()
    {
        // ID 2 must match the case in UserPreferences that returns and stores the window settings.
        super(2);
        mWinRect = Monitors.getDranoRaMonitorBounds().getBounds();
    }

    /**
     * Construction with a seed. The seed must be of the same type as this object.
     */
    public WindowSettings( SettingsSet settings )
    {
        super(2);
        // A seed of any other type throws ClassCastException.
        WindowSettings s = (WindowSettings)settings;
        mWinRect            = s.mWinRect;
        mEditorPaneWidth    = s.mEditorPaneWidth;
        mMonitorIDString    = s.mMonitorIDString;
        
        validateBounds();
    }

    /**
     * Return the rectangle (untransformed)
     */
    public Rectangle getBounds()
    {
        // Bounds are validated on every read, so bounds stored for a different monitor layout are
        // corrected before use. The clone stops callers from altering the stored rectangle.
        validateBounds();
        return (Rectangle)mWinRect.clone();
    }

	public String getMonitorIDString() 
	{
		return mMonitorIDString;
	}

    /**
     * Check bounds are in the range for a usable window
     */
    public void validateBounds()
    {
        mWinRect = Monitors.validateBounds( mWinRect, MIN_PRACTICAL_WIDTH, MIN_PRACTICAL_HEIGHT );
    }
}
