/*
 * Single shared figure for deformity procedures on children, active when the current series
 * enables limb deformity or spinal work. It reuses Child's geometry but redefines the leg areas: a
 * FULL_LEG rectangle, reshaped thigh, lower-leg and feet bones, and leg, knee and ankle positions
 * closer to the midline. Both overrides use null to mean the area is not handled here and then
 * fall back to Child. The partial spine areas are hidden, while the full spine keeps Child's
 * position.
 */
package com.dranora.ortho.gui.blueman.bluemen;

import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.ProcedureLaterality;
import com.dranora.env.typelists.ProcedureType;
import com.dranora.ortho.env.lang.OVImageResourceBundle;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.series.Series;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;

public class ChildGreenman extends Child
{
    /** Resource file for string names. */
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle( "com.dranora.ortho.gui.blueman.bluemen.ResBundle" );
    private static final OVImageResourceBundle mImgBundle = OVImageResourceBundle.getBundle( "com.dranora.ortho.gui.blueman.bluemen.ResImages" );
    
    private static final ProcedureType PROCEDURE_TYPE = ProcedureType.DEFORMITY;
    
    /**
     * Label built from the first characters of the localised life stage and the localised
     * procedure type.
     */
    private static final String ICON_TEXT   = LIFESTAGE.getI18NString().charAt( 0 ) + "" + PROCEDURE_TYPE.getI18NString().charAt( 0 );
    
    private static ChildGreenman mInstance;

    /**
     * NOTE : Do not instantiate!!  Use getInstance()
     */
    private ChildGreenman()
    {
        super( GREEN_CHILD_NAME,
               PROCEDURE_TYPE,
               mResBundle.getString( GREEN_CHILD_NAME ),
               mResBundle.getString( GREEN_CHILD_NAME + "_Tooltip" ),
               mImgBundle.getImage( GREEN_CHILD_NAME + "_image", "" , IMAGE_SIZE),
               mImgBundle.getIcon( GREEN_CHILD_NAME + "_icon", ICON_TEXT, ICON_SIZE ),
               mImgBundle.getIcon( GREEN_CHILD_NAME + "_icon_Selected", ICON_TEXT, ICON_SIZE ),
               mImgBundle.getIcon( GREEN_CHILD_NAME + "_icon_Rollover", ICON_TEXT, ICON_SIZE ),
               new Color( 0, 177, 0 ),
               new Color( 206, 241, 43 ),
               new Color( 33, 196, 33 ) );
    }


    /**
     * @return the instance for this class.
     */
    public static ChildGreenman getInstance()
    {
        // Created on first use; every later call returns the same figure.
        if ( mInstance == null )
        {
            mInstance = new ChildGreenman();
        }

        return mInstance;
    }
    
    /**
     * 
     * @return true if this blueman is active (i.e. going to be visible to the user), based on the settings.
     */
    public boolean isActive()
    {
        // Either setting alone activates the figure; both are checked against the current series
        // on each call.
        return Series.isLimbDeformityEnabled( Series.getCurrentSeries() ) || Series.isSpinalEnabled( Series.getCurrentSeries() );
    }
    
    public Shape getHotspotArea( BodyArea bodyArea, ProcedureLaterality laterality )
    {
        Shape returnVal = null;

        if ( bodyArea == BodyArea.FULL_LEG )
        {
            // Narrow vertical bar, 4 wide and 29 tall. Through getPoint, a left leg at distance 15
            // gets x = 120 + 15 - 4 = 131 and a right leg gets x = 120 - 15 - 1 = 104, both at y
            // 164.
            returnVal = new Rectangle( 0, 0, 2+2, 25+2 + 2 );
        }
        else
        {
            int point1 = 0;
            int point2 = 0;
            if ( bodyArea == BodyArea.THIGH )
            {
                point1 = 41+1;
                point2 = 18+1;
            }
            else if ( bodyArea == BodyArea.LOWER_LEG )
            {
                // A negative point2 makes BoneShape fold the x into positive space and reverse the
                // slant. The left lower leg becomes (11,0) to (0,32), whereas Child's left lower
                // leg runs (0,0) to (15,32).
                point1 = 30+2;
                point2 = -11;
            }
            else if ( bodyArea == BodyArea.FEET )
            {
                point1 = 10;
                // Same folding here: the left feet bone runs from (3,0) to (0,10).
                point2 = -3;
            }

            // Areas other than these three leave both values at 0, so returnVal stays null and
            // Child decides the shape, including joints and arms.
            if ( point1 != 0 && point2 != 0 )
            {
                if ( laterality == ProcedureLaterality.LEFT )
                {
                    returnVal = new BoneShape( 0, 0, point2, point1 );
                }
                else
                {
                    returnVal = new BoneShape( point2, 0, 0, point1 );
                }
            }
        }

        if ( returnVal == null )
        {
            returnVal = super.getHotspotArea( bodyArea, laterality );
        }

        return returnVal;
    }

    /**
     * Lower leg, feet, knee and ankle use smaller distances than Child (27, 12, 34 and 19 against
     * 49, 58, 37 and 56), which pulls them toward the midline. The arm and thigh entries repeat
     * Child's values.
     */
    public Point getHotspotLocation( BodyArea bodyArea, ProcedureLaterality laterality )
    {
        Point returnVal = null;
        
        if ( bodyArea == BodyArea.UPPER_ARM)
        {
            returnVal = getPoint( bodyArea, laterality, 38, 63 );
        }
        else if ( bodyArea == BodyArea.LOWER_ARM )
        {
            returnVal = getPoint( bodyArea, laterality, 59, 89 );
        }
        else if ( bodyArea == BodyArea.THIGH )
        {
            returnVal = getPoint( bodyArea, laterality, 31, 135 );
        }
        else if ( bodyArea == BodyArea.LOWER_LEG )
        {
            returnVal = getPoint( bodyArea, laterality, 27, 182 );
        }
        else if ( bodyArea == BodyArea.FULL_LEG )
        {
            returnVal = getPoint( bodyArea, laterality, 15, 164 );
        }
        else if ( bodyArea == BodyArea.FEET )
        {
            returnVal = getPoint( bodyArea, laterality, 12, 221 );
        }
        else if ( bodyArea == BodyArea.KNEE )
        {
            returnVal = getPoint( bodyArea, laterality, 34, 172 );
        }
        else if ( bodyArea == BodyArea.ANKLE )
        {
            returnVal = getPoint( bodyArea, laterality, 19, 213 );
        }
        
        // The partial spine areas have no hotspot on this figure.
        else if ( bodyArea == BodyArea.SPINE_CERVICAL ||
                bodyArea == BodyArea.SPINE_LUMBAR ||
                bodyArea == BodyArea.SPINE_THORACIC
                )
        {
            returnVal = NO_LOCATION;
        }
        
        // Every other area, including SPINE_FULL, HIP and SHOULDER, takes Child's position. Its
        // width still comes from this class's getHotspotArea.
        if ( returnVal == null )
        {
            returnVal = super.getHotspotLocation( bodyArea, laterality );
        }
        
        return returnVal;
    }
}
