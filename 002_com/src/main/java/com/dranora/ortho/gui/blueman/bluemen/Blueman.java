package com.dranora.ortho.gui.blueman.bluemen;

import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.LifeStage;
import com.dranora.env.typelists.ProcedureLaterality;
import com.dranora.env.typelists.ProcedureType;
import com.dranora.env.typelists.Species;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;

import javax.swing.Icon;

/**
 * Base class for the body figures whose hotspots select a body area.
 */
public abstract class Blueman
{  
    /**
     * Sentinel instances. hasHotspot compares by reference, so a subclass must return this very
     * object to mean "no hotspot"; an equal new empty rectangle or point does not count.
     */
    public static final Shape NO_SHAPE       = new Rectangle( 0, 0, 0, 0 );
    public static final Point NO_LOCATION    = new Point( 0, 0 );
    
    /**
     * Half the 240-pixel IMAGE_SIZE width. getPoint uses the same 120 as its centre x, so the two
     * must change together.
     */
    public static final int BLUEMAN_MIDDLE   = 120; // (this represents the  position of the sternum/pubic symphysis) 
    
    public final static Shape CIRCLE     = new Ellipse2D.Float( 0, 0, 13, 13 );
    public final static Shape RECTANGLE  = new Rectangle( 0, 0, 37, 5 );
    
    protected static final Dimension IMAGE_SIZE = new Dimension( 240, 240 );
    protected static final Dimension ICON_SIZE = new Dimension( 32, 35 );

    // Also used as keys into the resource bundles.
    public static final String BLUE_ADULT_NAME      = "blue_adult";
    public static final String BLUE_CHILD_NAME      = "blue_child";
    public static final String BLUE_INFANT_NAME     = "blue_infant";
    public static final String RED_ADULT_NAME       = "red_adult";
    public static final String RED_CHILD_NAME       = "red_child";
    public static final String RED_INFANT_NAME      = "red_infant";
    public static final String GREEN_ADULT_NAME     = "green_adult";
    public static final String GREEN_CHILD_NAME     = "green_child";
    public static final String GREEN_INFANT_NAME    = "green_infant";
    
    private String mName;
    private Species mSpecies;
    private LifeStage mLifeStage;
    private ProcedureType mProcedureType;
    private String mDisplayName;
    private String mToolTip;
    
    private Image mImage = null;
    private Icon mUnselectedIcon;
    private Icon mSelectedIcon;
    private Icon mRolloverIcon;
    
    private Color mBackgroundColor;
    private Color mEnabledColor;
    private Color mDisabledColor;
    

    /**
     * 
     * @param name
     * @param species
     * @param lifeStage
     * @param procedureType
     */
    public Blueman( String name,
                       Species species, 
                       LifeStage lifeStage, 
                       ProcedureType procedureType,
                       String displayName,
                       String tooltip,
                       Image image,
                       Icon unselectedIcon, 
                       Icon iconSelected,
                       Icon iconRollover,
                       Color backgroundColor,
                       Color enabledColor,
                       Color disabledColor )
    {
        mName = name;
        mSpecies = species;
        mLifeStage = lifeStage;
        mProcedureType = procedureType;
        mDisplayName = displayName;
        mToolTip = tooltip;
        
        mImage = image;
        mUnselectedIcon = unselectedIcon;
        mSelectedIcon = iconSelected;
        mRolloverIcon = iconRollover;
        
        mBackgroundColor = backgroundColor;
        mEnabledColor = enabledColor;
        mDisabledColor = disabledColor;
    }

    /**
     * Determines if this blueman's hotspot is enabled according to the given body area.
     * By default all hotspots are enabled unless stated otherwise.
     */
    public boolean isHotspotEnabled( BodyArea bodyArea )
    {
        // Subclasses override this to disable hotspots. hasHotspot does not consult it.
        return true;
    }

    /**
     * 
     * @param bodyArea
     * @param laterality
     * @return false if there is "no" hotspot for this exam type (see NO_LOCATION and NO_SHAPE).
     */
    public boolean hasHotspot( BodyArea bodyArea, ProcedureLaterality laterality )
    {
        // Reference comparison against the sentinels. When the location is NO_LOCATION,
        // getHotspotArea is not called.
        return getHotspotLocation( bodyArea, laterality ) != NO_LOCATION &&
                getHotspotArea( bodyArea, laterality ) != NO_SHAPE;
    }
    

    /** @return the name displayed for this tab. */
    public String getDisplayName()
    {
        return mDisplayName;
    }
    
    public String getToolTip()
    {
        return mToolTip;
    }
    
    public String getKey()
    {
        return mName;
    }
    
    /** @return The name. */
    public String toString()
    {
        return getKey();
    }
    
    /** @return the species for this blueman. */
    public Species getSpecies()
    {
        return mSpecies;
    }

    /** @return the life stage for this blueman. */
    public LifeStage getLifeStage()
    {
        return mLifeStage;
    }
    
    /** @return the procedure type for this blueman. */
    public ProcedureType getProcedureType()
    {
        return mProcedureType;
    }
    
    /** @return true if this blueman is active (i.e. going to be visible to the user), based on the settings. */
    public abstract boolean isActive();
    
    /** @return the main image for this blueman or null if none. */
    public Image getMainImage()
    {
        return mImage;
    }
    
    public Icon getUnselectedIcon()
    {
        return mUnselectedIcon;
    }
    
    public Icon getSelectedIcon()
    {
        // Selected falls back to unselected, and rollover falls back to selected, so only the
        // unselected icon has to be supplied.
        return mSelectedIcon == null ? getUnselectedIcon() : mSelectedIcon;
    }
    
    public Icon getUnselectedRolloverIcon()
    {
        return mRolloverIcon == null ? getSelectedIcon() : mRolloverIcon;
    }
    
    public Color getBackgroundColor()
    {
        return mBackgroundColor;
    }
    
    public Color getEnabledColor()
    {
        return mEnabledColor;
    }
    
    public Color getDisabledColor()
    {
        return mDisabledColor;
    }

    /**
     * @param bodyArea
     * @param laterality
     * @return The top left vertex of the hotspot, NOT the middle, or NO_LOCATION if none.
     */
    public abstract Point getHotspotLocation( BodyArea bodyArea, ProcedureLaterality laterality );
    
    /**
     * 
     * @param bodyArea
     * @param laterality
     * @return The shape for the given body area. 
     */
    public abstract Shape getHotspotArea( BodyArea bodyArea, ProcedureLaterality laterality );
    
    /**
     * @param yPos is the y co-ordinate.
     * @param distance can be a negative value (will basically be shifted left).
     */
    protected Point getPoint( BodyArea bodyArea, ProcedureLaterality laterality, int distance, int yPos)
    {
        // The width comes from getHotspotArea, so any body area placed with getPoint needs its
        // area defined. NO_SHAPE gives a width of 0.
        Shape shape = getHotspotArea( bodyArea, laterality );
        final int width = shape.getBounds().width;
        
        int pubicSymphysisXPos = 120;
        
        int xPos;
        
        /*
         * Bone shapes are centered differently.
         */
        if ( laterality == ProcedureLaterality.LEFT )
        {
            // The left side lies at x above the middle, and a plain shape's right edge ends at 120
            // + distance. A Child hip circle of width 9 at distance 16 starts at 127.
            if ( shape instanceof BoneShape )
            {
                // Bone shapes subtract half the width less 2 instead, which puts the bone's middle
                // 2 pixels short of 120 + distance.
                xPos = pubicSymphysisXPos + distance - width / 2 - 2;
            }
            else
            {
                xPos = pubicSymphysisXPos + distance - width;
            }
        }
        else if ( laterality == ProcedureLaterality.RIGHT )
        {
            // The right side mirrors to lower x. The left edge sits at 120 - distance - 1 whatever
            // the shape, so the same hip circle starts at 103.
            xPos = pubicSymphysisXPos - distance - 1;
        }
        else
        {
            // Any other laterality centres the shape on the middle using integer halving, and
            // distance is ignored. A Child skull rectangle of width 10 starts at 116.
            xPos = pubicSymphysisXPos - width / 2 +1;
        }
        
        return new Point( xPos, yPos);
    }
}
