/*
 * Fixed set of directions relative to a limb as shared constant instances with localization keys.
 * Besides looking one up from a key or localized name, it turns a direction into an absolute
 * Orientation once the procedure's side is known, and maps each direction to its opposite. NOT_SET
 * is the fallback for lookup and inversion and is left out of the iterator.
 */
package com.dranora.env.typelists;

import com.dranora.ortho.env.lang.OVResourceBundle;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class LimbRelativeDirection extends Typelist
{
	private static final OVResourceBundle RESBUNDLE = OVResourceBundle
			.getResourceBundle("com.dranora.env.typelists.LimbRelativeDirectionResBundle");

    public static final LimbRelativeDirection NOT_SET =
            new LimbRelativeDirection("notset", "", "");
    public static final LimbRelativeDirection MEDIAL =
            new LimbRelativeDirection("medial", "medial_Tooltip", "medial_Abbreviation");
	public static final LimbRelativeDirection LATERAL =
			new LimbRelativeDirection("lateral", "lateral_Tooltip", "lateral_Abbreviation");
	public static final LimbRelativeDirection ANTERIOR =
			new LimbRelativeDirection("anterior", "anterior_Tooltip", "anterior_Abbreviation");
	public static final LimbRelativeDirection POSTERIOR =
			new LimbRelativeDirection("posterior","posterior_Tooltip", "posterior_Abbreviation");
	public static final LimbRelativeDirection PROXIMAL =
			new LimbRelativeDirection("proximal","proximal_Tooltip", "proximal_Abbreviation");
	public static final LimbRelativeDirection DISTAL =
			new LimbRelativeDirection("distal","distal_Tooltip", "distal_Abbreviation");

	/**
	 * Must stay below the constants it lists, or it would be built from nulls; NOT_SET is not
	 * included.
	 */
	private static final List mLimbRelativeDirections = Collections.unmodifiableList(Arrays.asList
	(new LimbRelativeDirection[]{ MEDIAL, LATERAL, ANTERIOR, POSTERIOR, PROXIMAL, DISTAL }));

	
	/**
	 * Constructor
	 */
	private LimbRelativeDirection(String key, String tooltipKey, String abbreviationKey)
	{
		super( key, tooltipKey, abbreviationKey, RESBUNDLE );
	}
	

    public static Iterator getIterator()
    {
        return (mLimbRelativeDirections.iterator());
    }

	/*/////////////////////////////////////////////////////////////////////////
	// Functions
	/////////////////////////////////////////////////////////////////////////*/
	
	/**
	 * Method getOrientation
	 * 
	 * Returns the Orientation of this relative direction based on the 
	 * procedure laterality.
	 */
	public Orientation getOrientation( ProcedureLaterality procLat )
	{
		// Lateral on a left procedure and medial on a right one both give LEFT; the reverse pairs
		// give RIGHT. Anterior and posterior map straight across. PROXIMAL, DISTAL, NOT_SET, and
		// medial or lateral with any other procLat (such as CENTRAL or null) stay NOT_SET.
		Orientation orientation = Orientation.NOT_SET;
		
		// Translate the direction into an orientation based on procLat
		
		if ((this == LimbRelativeDirection.LATERAL && procLat == ProcedureLaterality.LEFT) || 
		    (this == LimbRelativeDirection.MEDIAL && procLat == ProcedureLaterality.RIGHT))
		{
			orientation = Orientation.LEFT;
		}
		else if (this == LimbRelativeDirection.LATERAL && procLat == ProcedureLaterality.RIGHT || 
			     this == LimbRelativeDirection.MEDIAL && procLat == ProcedureLaterality.LEFT)
		{
			// Here && binds tighter than ||, so this condition groups the same way as the
			// parenthesized one above.
			orientation = Orientation.RIGHT;
		}
		else if (this == LimbRelativeDirection.ANTERIOR)
		{
			orientation = Orientation.ANTERIOR;
		}
		else if (this == LimbRelativeDirection.POSTERIOR)
		{
			orientation = Orientation.POSTERIOR;
		}
		
		return orientation;
	}
	
	/*/////////////////////////////////////////////////////////////////////////
	// S t a t i c   F a c t o r y
	/////////////////////////////////////////////////////////////////////////*/
	
	/**
	 * getLimbRelativeDirection
	 * 
	 * Returns a LimbRelativeDirection singleton based on the key or I18N string.
	 */
	public static LimbRelativeDirection getLimbRelativeDirection( String id)
	{
		Iterator i = mLimbRelativeDirections.iterator();
        LimbRelativeDirection lrd = NOT_SET;

        // The key is tested before the localized name, case matters, and the first match ends the
        // loop. Example: "posterior" matches on key and returns POSTERIOR; anything unmatched
        // returns NOT_SET.
        while(i.hasNext())
		{		
			LimbRelativeDirection dir = (LimbRelativeDirection) i.next();
			if(dir.getKey().equals( id ) || dir.getI18NString().equals( id ))
			{
				lrd = dir;
				break;
			}
		}
		
		return lrd;
	}
	
	/**
	 * Invert the direction, and return the new direction
	 */
	
	public LimbRelativeDirection invertDirection()
	{
		// Each of the six directions swaps with its partner (lateral/medial, anterior/posterior,
		// proximal/distal), so inverting twice returns the start; NOT_SET stays NOT_SET.
		LimbRelativeDirection invertedDirection = LimbRelativeDirection.NOT_SET;
		
		if ( this == LATERAL ){
		    invertedDirection = LimbRelativeDirection.MEDIAL;
		}
		else if (this == MEDIAL){
			 invertedDirection = LimbRelativeDirection.LATERAL;
		}
		else if (this == ANTERIOR){
			invertedDirection = LimbRelativeDirection.POSTERIOR;
		}
		else if (this == POSTERIOR){
			invertedDirection = LimbRelativeDirection.ANTERIOR;
		}
		else if (this == PROXIMAL){
			invertedDirection = LimbRelativeDirection.DISTAL;
		}
		else if (this == DISTAL){
			invertedDirection = LimbRelativeDirection.PROXIMAL;
		}		
		
		
		
		return invertedDirection;	}
}
