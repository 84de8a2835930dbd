/*
 * Supplies the hotspot geometry shared by the child-sized human figures, with species HUMAN and
 * life stage CHILD fixed. getHotspotArea maps each body area to a circle, rectangle or BoneShape.
 * getHotspotLocation passes a horizontal distance from the midline and a y position to
 * Blueman.getPoint. getPoint reads the area's width from getHotspotArea, so a subclass that
 * overrides the area also moves the location. Areas not handled get the NO_SHAPE and NO_LOCATION
 * constants, which hasHotspot compares by identity.
 */
package com.dranora.ortho.gui.blueman.bluemen;

import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.LifeStage;
import com.dranora.env.typelists.ProcedureLaterality;
import com.dranora.env.typelists.ProcedureType;
import com.dranora.env.typelists.Species;
import com.dranora.ortho.geometry.DPoint;

import java.awt.Color;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;

import javax.swing.Icon;

public abstract class Child extends Blueman
{
    /**
     * Shared with subclasses, which take the first character of its localised text for their icon
     * labels.
     */
    protected static final LifeStage LIFESTAGE = LifeStage.CHILD;
    
    /**
     * @param name
     * @param procedureType
     */
    public Child(String name,
                 ProcedureType procedureType,
                 String displayName,
                 String tooltip,
                 Image image,
                 Icon icon,
                 Icon selectedIcon,
                 Icon rolloverIcon, 
                 Color backgroundColor,
                 Color enabledColor,
                 Color disabledColor )
    {
        // Species is fixed to HUMAN for every child figure; subclasses vary only the procedure
        // type and presentation.
        super( name, Species.HUMAN, LIFESTAGE, procedureType, displayName, tooltip, image, icon, selectedIcon, rolloverIcon, backgroundColor, enabledColor, disabledColor );
    }


    /**
     * 
     * @param bodyArea
     * @param laterality
     * @return A circle with a 5x radius.
     */
    public Shape getHotspotShape( BodyArea bodyArea, ProcedureLaterality laterality )
    {
        // Joint areas get a 10 by 10 circle here, every other area NO_SHAPE. This is larger than
        // the 9 by 9 circle getHotspotArea returns, and getPoint does not consult this method.
        Shape returnVal = NO_SHAPE;
        
        if ( bodyArea.isJoint() )
        {
            returnVal = new Ellipse2D.Float( 0, 0, 5*2, 5*2 );
        }
        
        return returnVal;
    }
    
    /**
     * Starts from the shared NO_SHAPE instance. hasHotspot tests it with !=, so returning a new
     * empty Rectangle instead would count as a real hotspot.
     */
    public Shape getHotspotArea( BodyArea bodyArea, ProcedureLaterality laterality )
    {
        Shape returnVal = NO_SHAPE;
        
        if ( bodyArea.isJoint() )
        {
            // Joint circles are 9 wide (4*2+1). Through getPoint, a left hip at distance 16 gets x
            // = 120 + 16 - 9 = 127, and a right hip gets x = 120 - 16 - 1 = 103.
            returnVal = new Ellipse2D.Float( 0, 0, 4*2+1, 4*2+1 );
        }
        else if ( bodyArea == BodyArea.PELVIS )
        {
            // Horizontal bone along y = 2, with x running from 0 to 37 before the end thresholds
            // are applied.
            returnVal = new BoneShape( 0, 2, 35+2, 2 );
        }
        else if ( bodyArea == BodyArea.SKULL_FACIAL )
        {
            returnVal = new Rectangle( 0, 0, 8+2, 18+2 );
        }
        else if ( bodyArea == BodyArea.SHOULDER_GIRDLE )
        {
            returnVal = new BoneShape( 0, 2, 13+2, 2 );
        }
        else if ( bodyArea == BodyArea.SPINE_FULL )
        {
            // Cubic S-curve for the whole spine, with start threshold 0 and end threshold 5. Only
            // the start and end points go through the negative-x check.
            returnVal = new BoneShape( new DPoint( 6+1, 0 ), // start
                    new DPoint( 13+1, 20+2 ), // control1
                    new DPoint( 0, 42+2 ), // control2
                    new DPoint( 6+1, 63+2 ), // end
                    0, // start gap
                    3+2 ); // end gap
        }
        else if ( bodyArea == BodyArea.SPINE_CERVICAL || bodyArea == BodyArea.SPINE_LUMBAR)
        {
            returnVal = new BoneShape( 2, 0, 2, 16+2 );
        }
        else if ( bodyArea == BodyArea.SPINE_THORACIC )
        {
            returnVal = new BoneShape( 2, 0, 2, 23+2 );
        }
        else
        {
            // Limb bones: point1 is the vertical extent and point2 the horizontal one. Areas not
            // listed keep both at 0 and stay NO_SHAPE.
            int point1 = 0;
            int point2 = 0;
            if ( bodyArea == BodyArea.UPPER_ARM )
            {
                point1 = 19;
                point2 = 14;
            }
            else if ( bodyArea == BodyArea.LOWER_ARM )
            {
                point1 = 16;
                point2 = 15;
            }
            else if ( bodyArea == BodyArea.THIGH )
            {
                point1 = 41+1;
                point2 = 18;
            }
            else if ( bodyArea == BodyArea.LOWER_LEG )
            {
                point1 = 30+2;
                point2 = 14+1;
            }
            else if ( bodyArea == BodyArea.HANDS )
            {
                point1 = 12+2;
                point2 = 13;
            }
            else if ( bodyArea == BodyArea.FEET )
            {
                point1 = 10;
                point2 = 5;
            }
            
            if ( returnVal == NO_SHAPE && point1 != 0 && point2 != 0 )
            {
                // Left limbs slant down to the right and every other laterality is mirrored. For
                // example, UPPER_ARM left runs (0,0) to (14,19) and right runs (14,0) to (0,19).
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
        
        return returnVal;
    }

    /**
     * Each area passes its distance from the midline and its y to getPoint. Midline areas use
     * distance 0, and SPINE_CERVICAL and SPINE_FULL share y 58. Areas not listed return
     * NO_LOCATION, so hasHotspot is false for them.
     */
    public Point getHotspotLocation( BodyArea bodyArea, ProcedureLaterality laterality )
    {
        Point returnVal = NO_LOCATION;
        
        if ( bodyArea == BodyArea.HIP )
        {
            returnVal = getPoint( bodyArea, laterality, 16, 125 );
        }
        else if ( bodyArea == BodyArea.KNEE )
        {
            returnVal = getPoint( bodyArea, laterality, 37, 172);
        }
        else if ( bodyArea == BodyArea.SHOULDER )
        {
            returnVal = getPoint( bodyArea, laterality, 26, 55 );
        }
        else if ( bodyArea == BodyArea.SHOULDER_GIRDLE )
        {
            returnVal = getPoint( bodyArea, laterality, 18, 52 );
        }
        else if ( bodyArea == BodyArea.ELBOW )
        {
            returnVal = getPoint( bodyArea, laterality, 47, 81 );
        }
        else if ( bodyArea == BodyArea.WRIST )
        {
            returnVal = getPoint( bodyArea, laterality, 66, 101 );
        }
        else if ( bodyArea == BodyArea.ANKLE )
        {
            returnVal = getPoint( bodyArea, laterality, 56, 213 );
        }
        else if ( bodyArea == BodyArea.PELVIS )
        {
            returnVal = getPoint( bodyArea, laterality, 0, 119 );
        }
        else if ( bodyArea == BodyArea.UPPER_ARM)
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
            returnVal = getPoint( bodyArea, laterality, 49, 182 );
        }
        else if ( bodyArea == BodyArea.HANDS )
        {
            returnVal = getPoint( bodyArea, laterality, 74, 110 );
        }
        else if ( bodyArea == BodyArea.FEET )
        {
            returnVal = getPoint( bodyArea, laterality, 58, 224 );
        }
        else if ( bodyArea == BodyArea.SKULL_FACIAL )
        {
            returnVal = getPoint( bodyArea, laterality, 0, 5 );
        }
        else if ( bodyArea == BodyArea.SPINE_CERVICAL || bodyArea == BodyArea.SPINE_FULL )
        {
            returnVal = getPoint( bodyArea, laterality, 0, 58 );
        }
        else if ( bodyArea == BodyArea.SPINE_THORACIC )
        {
            returnVal = getPoint( bodyArea, laterality, 0, 76 );
        }
        else if ( bodyArea == BodyArea.SPINE_LUMBAR )
        {
            returnVal = getPoint( bodyArea, laterality, 0, 101 );
        }
        
        return returnVal;
    }
}
