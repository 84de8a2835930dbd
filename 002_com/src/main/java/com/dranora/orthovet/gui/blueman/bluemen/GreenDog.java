/*
 * Defines the figure for deformity procedures on animals as an instance built on first request and
 * then shared. It is active only while limb deformity is enabled for the current series. Hotspots
 * exist only for ALL and KNEE; both are passed to the animal base, and other areas give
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
 * Green dog is for deformity procedures
 */
public class GreenDog extends Animal
{

	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.orthovet.gui.blueman.bluemen.ResBundle");
	private static final OVImageResourceBundle mImgBundle = OVImageResourceBundle.getBundle("com.dranora.orthovet.gui.blueman.bluemen.ResImages");

	private static final LifeStage LIFESTAGE = LifeStage.ALL;
	private static final ProcedureType PROCEDURE_TYPE = ProcedureType.DEFORMITY;

	/**
	 * Label for the icons made of the first character of the localized life stage and the first
	 * character of the procedure type. An empty localized string would make charAt(0) throw during
	 * class initialization.
	 */
	private static final String ICON_TEXT = LIFESTAGE.getI18NString().charAt(0)+"" + PROCEDURE_TYPE.getI18NString().charAt(0);
	
	/**
	 * Filled by the first getInstance call and reused after that.
	 */
	private static GreenDog mInstance;

	private GreenDog()
	{
		// The name and tooltip are read under the green dog key, while the image and the three
		// icons are read under the blue dog keys with this class's label. The colors are the
		// ordinary, selected and rollover backgrounds.
		super(
				GREEN_DOG_NAME, 
				
				LIFESTAGE, 
				PROCEDURE_TYPE,

				mResBundle.getString(GREEN_DOG_NAME),
				mResBundle.getString(GREEN_DOG_NAME+"_Tooltip"),

				mImgBundle.getImage(BLUE_DOG_NAME+"_image", "", Blueman.IMAGE_SIZE),

				mImgBundle.getIcon(BLUE_DOG_NAME+"_icon", ICON_TEXT, Blueman.ICON_SIZE),
				mImgBundle.getIcon(BLUE_DOG_NAME+"_icon"+"_Selected", ICON_TEXT, Blueman.ICON_SIZE),
				mImgBundle.getIcon(BLUE_DOG_NAME+"_icon"+"_Rollover", ICON_TEXT, Blueman.ICON_SIZE),

				new Color(0, 177, 0), 
				new Color(206, 241, 43), 
				new Color(33, 196, 33));		
	}
	
	public static GreenDog getInstance()
	{
		if(mInstance == null)
			mInstance = new GreenDog();

		return mInstance;
	}
	
	public boolean isActive()
	{
		// Checked against the current series on every call, so the result can change while this
		// instance lives.
		return Series.isLimbDeformityEnabled(Series.getCurrentSeries());
	}
	
	public Point getHotspotLocation(BodyArea bodyArea, ProcedureLaterality laterality)
	{
		Point returnVal = Blueman.NO_LOCATION;
		
		// Location and area share this filter, so both methods answer the same two areas.
		if(bodyArea == BodyArea.ALL|| bodyArea == BodyArea.KNEE)		
			returnVal = super.getHotspotLocation(bodyArea, laterality);
		
		return returnVal;
	}

	public Shape getHotspotArea(BodyArea bodyArea, ProcedureLaterality laterality)
	{
		Shape returnVal = Blueman.NO_SHAPE;
		
		if(bodyArea == BodyArea.ALL|| bodyArea == BodyArea.KNEE)		
			returnVal = super.getHotspotArea(bodyArea, laterality);
		
		return returnVal;
	}
}
