/*
 * Defines the figure for trauma procedures on animals as an instance built on first request and
 * then shared. It is active only while trauma is enabled for the current series. It answers a
 * single hotspot, the whole body, by passing it to the animal base; any other area gives
 * NO_LOCATION or NO_SHAPE.
 */
package com.dranora.orthovet.gui.blueman.bluemen;

import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.LifeStage;
import com.dranora.env.typelists.ProcedureLaterality;
import com.dranora.env.typelists.ProcedureType;
import com.dranora.ortho.env.lang.OVImageResourceBundle;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.gui.blueman.bluemen.Blueman;
import com.dranora.ortho.series.Series;

import java.awt.Color;
import java.awt.Point;
import java.awt.Shape;

/**
 * Red dog is for trauma procedures
 */
public class RedDog extends Animal
{

	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.orthovet.gui.blueman.bluemen.ResBundle");
	private static final OVImageResourceBundle mImgBundle = OVImageResourceBundle.getBundle("com.dranora.orthovet.gui.blueman.bluemen.ResImages");

	private static final LifeStage LIFESTAGE = LifeStage.ALL;
	private static final ProcedureType PROCEDURE_TYPE = ProcedureType.TRAUMA;

	/**
	 * Icon label built from the first characters of the localized life stage and procedure type.
	 * An empty string there would throw at class initialization.
	 */
	private static final String ICON_TEXT = LIFESTAGE.getI18NString().charAt(0)+"" + PROCEDURE_TYPE.getI18NString().charAt(0);
	
	private static RedDog mInstance;

	private RedDog()
	{
		// Unlike the other dogs, every key here uses the red dog name, with the _Tooltip, _image
		// and _icon suffixes. The colors are the ordinary, selected and rollover backgrounds.
		super(
				RED_DOG_NAME, 
				
				LIFESTAGE, 
				PROCEDURE_TYPE,

				mResBundle.getString(RED_DOG_NAME),
				mResBundle.getString(RED_DOG_NAME+"_Tooltip"),

				mImgBundle.getImage(RED_DOG_NAME + "_image", "", Blueman.IMAGE_SIZE),

				mImgBundle.getIcon(RED_DOG_NAME + "_icon", ICON_TEXT, Blueman.ICON_SIZE),
				mImgBundle.getIcon(RED_DOG_NAME + "_icon"+"_Selected", ICON_TEXT, Blueman.ICON_SIZE),
				mImgBundle.getIcon(RED_DOG_NAME + "_icon"+"_Rollover", ICON_TEXT, Blueman.ICON_SIZE),

				new Color(187, 16, 16), 
				new Color(127, 216, 216), 
				new Color(208, 117, 117));		
	}
	
	public static RedDog getInstance()
	{
		if(mInstance == null)
			mInstance = new RedDog();

		return mInstance;
	}
	
	public boolean isActive()
	{
		// Evaluated against the current series at each call instead of being fixed at
		// construction.
		return Series.isTraumaEnabled(Series.getCurrentSeries());
	}
	
	public Point getHotspotLocation(BodyArea bodyArea, ProcedureLaterality laterality)
	{
		Point returnVal = Blueman.NO_LOCATION;
		
		// Only the whole-body hotspot exists. For ALL the base starts from (85, 50), and a right
		// side is mirrored and moved down to y = 150.
		if(bodyArea == BodyArea.ALL)		
			returnVal = super.getHotspotLocation(bodyArea, laterality);
		
		return returnVal;
	}

	public Shape getHotspotArea(BodyArea bodyArea, ProcedureLaterality laterality)
	{
		Shape returnVal = Blueman.NO_SHAPE;
		
		if(bodyArea == BodyArea.ALL)		
			returnVal = super.getHotspotArea(bodyArea, laterality);
		
		return returnVal;
	}
}
