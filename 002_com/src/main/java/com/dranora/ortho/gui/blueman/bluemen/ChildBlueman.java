/*
 * Single shared figure for elective procedures on children. Its constructor loads the display
 * name, tooltip, image and three icons from resource bundles under the BLUE_CHILD_NAME key and
 * fixes its three colours. It is active only when the current series enables paediatric
 * assessment. It inherits all of Child's hotspots except the full spine.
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

public class ChildBlueman extends Child
{
    /** Resource file for string names. */
    private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle( "com.dranora.ortho.gui.blueman.bluemen.ResBundle" );
    private static final OVImageResourceBundle mImgBundle = OVImageResourceBundle.getBundle( "com.dranora.ortho.gui.blueman.bluemen.ResImages" );
    
    private static final ProcedureType PROCEDURE_TYPE = ProcedureType.ELECTIVE;
    
    /**
     * Two-character label made of the first character of the localised life stage and the first
     * character of the localised procedure type; it is passed with each icon lookup.
     */
    private static final String ICON_TEXT   = LIFESTAGE.getI18NString().charAt( 0 ) + "" + PROCEDURE_TYPE.getI18NString().charAt( 0 );
    
    /**
     * Created by the first getInstance call and reused afterwards.
     */
    private static ChildBlueman mInstance;

    /**
     * NOTE : Do not instantiate!!  Use getInstance()
     */
    private ChildBlueman()
    {
        super( BLUE_CHILD_NAME,
               PROCEDURE_TYPE,
               mResBundle.getString( BLUE_CHILD_NAME ),
               mResBundle.getString( BLUE_CHILD_NAME + "_Tooltip" ),
               mImgBundle.getImage( BLUE_CHILD_NAME + "_image", "" , IMAGE_SIZE ),
               mImgBundle.getIcon( BLUE_CHILD_NAME + "_icon", ICON_TEXT, ICON_SIZE ),
               mImgBundle.getIcon( BLUE_CHILD_NAME + "_icon_Selected", ICON_TEXT, ICON_SIZE ),
               mImgBundle.getIcon( BLUE_CHILD_NAME + "_icon_Rollover", ICON_TEXT, ICON_SIZE ),
               new Color( 0, 163, 173 ),
               new Color( 226, 78, 78 ),
               new Color( 112, 190, 190 ) );
    }

    /**
     * @return the instance for this class.
     */
    public static ChildBlueman getInstance()
    {
        // The static bundles and ICON_TEXT are already set when this runs, because class
        // initialisation finishes before any static method body executes.
        if ( mInstance == null )
        {
            mInstance = new ChildBlueman();
        }

        return mInstance;
    }
    
    /**
     * 
     * @return true if this blueman is active (i.e. going to be visible to the user), based on the settings.
     */
    public boolean isActive()
    {
        // Read from the current series on every call, so the result follows setting changes
        // without recreating the instance.
        return Series.isPaediatricAssessmentEnabled( Series.getCurrentSeries() );
    }
    
    public Point getHotspotLocation( BodyArea bodyArea, ProcedureLaterality laterality )
    {
        Point returnVal = null;
        
        // The full spine is suppressed with NO_LOCATION, so hasHotspot is false for it even though
        // Child still returns a spine shape. Null means the area is not handled here, which sends
        // every other area to Child.
        if ( bodyArea == BodyArea.SPINE_FULL )
        {
            returnVal = NO_LOCATION;
        }
        
        if ( returnVal == null )
        {
            returnVal = super.getHotspotLocation( bodyArea, laterality );
        }
        
        return returnVal;
    }
}
