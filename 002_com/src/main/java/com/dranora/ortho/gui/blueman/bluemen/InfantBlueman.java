package com.dranora.ortho.gui.blueman.bluemen;

import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.ProcedureLaterality;
import com.dranora.env.typelists.ProcedureType;
import com.dranora.ortho.env.lang.OVImageResourceBundle;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.series.Series;

import java.awt.Color;
import java.awt.Point;

/**
 * An ELECTIVE infant blueman
 */
public class InfantBlueman extends Infant
{
	/**
	 * The instance of the resource bundle
	 */
	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.gui.blueman.bluemen.ResBundle");
	
	/**
	 * The instance of the image resource bundle
	 */
	private static final OVImageResourceBundle mImgBundle = OVImageResourceBundle.getBundle("com.dranora.ortho.gui.blueman.bluemen.ResImages");
	
	/**
	 * The procedure type associated with the blueman
	 */
	private static final ProcedureType PROCEDURE_TYPE = ProcedureType.ELECTIVE;

	/**
	 * The text to place on the icon
	 */	
	private static final String ICON_TEXT = LIFESTAGE.getI18NString().charAt(0) + "" + PROCEDURE_TYPE.getI18NString().charAt(0);
	
	/**
	 * The instance of the class
	 */
	private static InfantBlueman mInstance;
		
	
	/**
	 * Private constructor for creating the blueman.
	 */
	private InfantBlueman()
	{
		// Resource keys are "blue_infant" plus the same suffixes used by the other figures. The
		// icons carry ICON_TEXT and the image has no text.
		super( "blue_infant",
			   PROCEDURE_TYPE,
			   mResBundle.getString("blue_infant"),
			   mResBundle.getString("blue_infant_Tooltip"), 
			   mImgBundle.getImage("blue_infant_image", "", IMAGE_SIZE),
			   mImgBundle.getIcon("blue_infant_icon", ICON_TEXT, ICON_SIZE), 
			   mImgBundle.getIcon("blue_infant_icon_Selected", ICON_TEXT, ICON_SIZE), 
			   mImgBundle.getIcon("blue_infant_icon_Rollover", ICON_TEXT, ICON_SIZE),
			   new Color(0x00, 0xa3, 0xad),
			   new Color(0xe2, 0x4e, 0x4e),
			   new Color(0x70, 0xbe, 0xbe)
			);	
	}
	
	
	/**
	 * Get the singleton instance of the class.
	 * 
	 * @return The instance of the class.
	 */
	public static InfantBlueman getInstance()
	{
		// The instance is built on first request, and the same instance is returned after that.
		if (mInstance == null)
		{
			mInstance = new InfantBlueman();
		}
		
		return mInstance;
	}
	
	
	/**
	 * The instance of the blueman should only be available if Paediatric Assessments
	 * are enabled. 
	 */
	@Override
	public boolean isActive()
	{
		// This is checked against whatever series is current at each call, so the result can
		// change during the instance's lifetime.
		return Series.isPaediatricAssessmentEnabled(Series.getCurrentSeries());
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
		
		// The full spine is hidden for this figure, although Infant defines a shape and a location
		// for it. Every other area goes to Infant.
		if (area == BodyArea.SPINE_FULL)
		{
			returnVal = NO_LOCATION;
		}
		
		// null marks an area not handled here. NO_LOCATION is a real answer and is returned as is.
		if (returnVal == null)
		{
			returnVal = super.getHotspotLocation(area, laterality);
		}
		
		return returnVal;
	}

}
