package com.dranora.ortho.gui.blueman.bluemen;

import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.ProcedureLaterality;
import com.dranora.env.typelists.ProcedureType;
import com.dranora.ortho.env.lang.OVImageResourceBundle;
import com.dranora.ortho.env.lang.OVResourceBundle;

import java.awt.Color;
import java.awt.Point;

/**
 * A TRAUMA child blueman
 */
public class ChildRedman extends Child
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
	private static final ProcedureType PROCEDURE_TYPE = ProcedureType.TRAUMA;

	/**
	 * The text to place on the icon
	 */	
	private static final String ICON_TEXT = LIFESTAGE.getI18NString().charAt(0) + "" + PROCEDURE_TYPE.getI18NString().charAt(0);
	
	/**
	 * The instance of the class
	 */
	private static ChildRedman mInstance;
	
	
	/**
	 * Private constructor for creating the blueman.
	 */
	private ChildRedman()
	{
		// Resource keys are the name plus the suffixes _image, _icon, _icon_Selected and
		// _icon_Rollover. The image gets empty overlay text, while each of the three icons is
		// stamped with ICON_TEXT.
		super( "red_child",
			   PROCEDURE_TYPE,
			   mResBundle.getString("red_child"),
			   mResBundle.getString("red_child_Tooltip"), 
			   mImgBundle.getImage("red_child_image", "", IMAGE_SIZE),
			   mImgBundle.getIcon("red_child_icon", ICON_TEXT, ICON_SIZE), 
			   mImgBundle.getIcon("red_child_icon_Selected", ICON_TEXT, ICON_SIZE), 
			   mImgBundle.getIcon("red_child_icon_Rollover", ICON_TEXT, ICON_SIZE),  
			   new Color(0xbb, 0x10, 0x10),
			   new Color(0x7f, 0xd8, 0xd8),
			   new Color(0xd0, 0x75, 0x75)
		);	
	}
	
	
	/**
	 * Get the singleton instance of the class.
	 * 
	 * @return The instance of the class.
	 */
	public static ChildRedman getInstance()
	{
		// The instance is built on first request and reused afterwards. Each call after the first
		// returns the same object.
		if (mInstance == null)
		{
			mInstance = new ChildRedman();
		}
		
		return mInstance;
	}
	
	
	/**
	 * All traumas are out of bounds.
	 */
	@Override
	public boolean isActive()
	{
		// This is fixed at false, whatever the current series holds.
		return false;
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
		
		// The full spine gets no location on this figure. Every other area, including the single
		// spine sections, is taken from the parent.
		if (area == BodyArea.SPINE_FULL)
		{
			returnVal = NO_LOCATION;
		}
		
		// null means this class has no override for the area. NO_LOCATION is a real answer and
		// must not be passed on to the parent.
		if (returnVal == null)
		{
			returnVal = super.getHotspotLocation(area, laterality);
		}
		
		return returnVal;
	}

}
