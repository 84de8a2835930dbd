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

/**
 * A DEFORMITY infant blueman
 */
public class InfantGreenman extends Infant {
	/**
	 * The instance of the resource bundle
	 */
	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.gui.blueman.bluemen.ResBundle");
	
	/**
	 * The instance of the image resource bundle
	 */
	private static final OVImageResourceBundle mImgBundle = OVImageResourceBundle.getBundle("com.dranora.ortho.gui.blueman.bluemen.ResImages");
	
	/**
	 * The procedure type of the greenman
	 */
	private static final ProcedureType PROCEDURE_TYPE = ProcedureType.DEFORMITY;

	/**
	 * The text to place on the icon
	 */	
	private static final String ICON_TEXT = LIFESTAGE.getI18NString().charAt(0) + "" + PROCEDURE_TYPE.getI18NString().charAt(0);
	
	/**
	 * The instance of the class
	 */
	private static InfantGreenman mInstance;
		
	
	/**
	 * Private constructor for creating the blueman.
	 */
	private InfantGreenman()
	{
		// Resource keys are "green_infant" plus the shared suffixes. The icons carry ICON_TEXT and
		// the image has no text.
		super( "green_infant",
			   PROCEDURE_TYPE,
			   mResBundle.getString("green_infant"),
			   mResBundle.getString("green_infant_Tooltip"), 
			   mImgBundle.getImage("green_infant_image", "", IMAGE_SIZE),
			   mImgBundle.getIcon("green_infant_icon", ICON_TEXT, ICON_SIZE), 
			   mImgBundle.getIcon("green_infant_icon_Selected", ICON_TEXT, ICON_SIZE), 
			   mImgBundle.getIcon("green_infant_icon_Rollover", ICON_TEXT, ICON_SIZE),
			   new Color(0x00, 0xb1, 0x00),
			   new Color(0xce, 0xf1, 0x2b),
			   new Color(0x21, 0xc4, 0x21)
			);
	}
		
	
	/**
	 * Get the singleton instance of the class.
	 * 
	 * @return The instance of the class.
	 */
	public static InfantGreenman getInstance()
	{
		// The instance is built on first request, and the same instance is returned after that.
		if (mInstance == null)
		{
			mInstance = new InfantGreenman();
		}
		
		return mInstance;
	}
	
	
	/**
	 * The active series facets must include either the Limb Deformity or Spinal options
	 */
	@Override
	public boolean isActive()
	{
		// Either facet is enough. Each check asks for the current series separately.
		return Series.isLimbDeformityEnabled(Series.getCurrentSeries()) ||
			   Series.isSpinalEnabled(Series.getCurrentSeries());
	}

	
	/**
	 * Return the shape of the hotspot for the passed body area.
	 */
	@Override
	public Shape getHotspotArea(BodyArea area, ProcedureLaterality laterality)
	{
		// Unlike Infant, this starts from null, meaning "not handled here". Unmatched areas then
		// fall back to Infant's shapes, including its joint circles.
		Shape returnVal = null;

		if (area == BodyArea.FULL_LEG)
		{
			// FULL_LEG is handled only by this figure and uses the same rectangle for both sides.
			returnVal = new Rectangle(0, 0, 4, 25);
		}
		else
		{
			int point1 = 0, point2 = 0;
			
			if (area == BodyArea.THIGH)
			{
				point1 = 47;
				point2 = 24;
			}
			else if (area == BodyArea.LOWER_LEG)
			{
				point1 = 28;
				// A negative point2 is allowed, because the guard below only tests for non-zero
				// values. For LOWER_LEG and FEET the mirrored bones use point2 with the opposite
				// sign to the thigh's.
				point2 = -16;
			}
			else if (area == BodyArea.FEET)
			{
				// This replaces Infant's 6 x 7 rectangle for FEET with a bone shape.
				point1 = 7;
				point2 = -3;
			}
			
			if (point1 != 0 && point2 != 0)
			{
				if (laterality == ProcedureLaterality.LEFT)
				{
					returnVal = new BoneShape(0, 0, point2, point1);
				}
				else
				{
					returnVal = new BoneShape(point2, 0, 0, point1);
				}				
			}
		}
	
		// Any area not matched above falls through to Infant, such as joints, arms and spine, and
		// may come back as NO_SHAPE.
		if (returnVal == null)
		{
			returnVal = super.getHotspotArea(area, laterality);
		}
		
		return returnVal;
	}
	
	
	/**
	 * Get the location of the blueman during selection at a given BodyArea.
	 * 
	 * @param area The body area to be selected.
	 * @return The location of the blueman on the GUI.
	 */
	public Point getHotspotLocation(BodyArea area, ProcedureLaterality laterality)
	{
		Point returnVal = null;
		
		// Leg areas use their own positions here. ANKLE repeats Infant's (28, 208).
		if (area == BodyArea.THIGH)
		{
			returnVal = getPoint(area, laterality, 37, 141);
		}
		else if (area == BodyArea.LOWER_LEG)
		{
			returnVal = getPoint(area, laterality, 37, 184);
		}
		else if (area == BodyArea.FULL_LEG)
		{
			returnVal = getPoint(area, laterality, 15, 174);
		}
		else if (area == BodyArea.FEET)
		{
			returnVal = getPoint(area, laterality,  18,  222);
		}
		else if (area == BodyArea.ANKLE)
		{
			returnVal = getPoint(area, laterality,  28,  208);
		}
		else if (area == BodyArea.KNEE)
		{
			returnVal = getPoint(area, laterality,  41,  181);
		}
		else if (area == BodyArea.SPINE_CERVICAL || area == BodyArea.SPINE_LUMBAR || area == BodyArea.SPINE_THORACIC)
		{
			// The single spine sections are hidden. SPINE_FULL is not listed, so it falls through
			// to Infant's (0, 67).
			returnVal = NO_LOCATION;
		}
		
		// Only null falls back to Infant. NO_LOCATION set above is kept as the answer.
		if (returnVal == null)
		{
			returnVal = super.getHotspotLocation(area, laterality);
		}
		
		return returnVal;
	}
}
