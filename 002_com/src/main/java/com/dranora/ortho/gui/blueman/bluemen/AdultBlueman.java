package com.dranora.ortho.gui.blueman.bluemen;

import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.ProcedureLaterality;
import com.dranora.env.typelists.ProcedureType;
import com.dranora.ortho.env.lang.OVImageResourceBundle;
import com.dranora.ortho.env.lang.OVResourceBundle;

import java.awt.Color;
import java.awt.Point;

/**
 * Each Blueman has its own definition of what the figure looks like, the places
 * were hotspots go. This is the initial definition.
 * 
 */
public class AdultBlueman extends Adult {
	//
	//	CLASS MEMBERS
	//
	private static final OVResourceBundle					mResBundle				= OVResourceBundle.getBundle ("com.dranora.ortho.gui.blueman.bluemen.ResBundle");
	/**
	 * The icon text is the first character of the life stage string followed by the first of the
	 * procedure type string. Both localized strings must be non-empty, or charAt(0) throws.
	 */
	private static final OVImageResourceBundle				mImgBundle				= OVImageResourceBundle.getBundle ("com.dranora.ortho.gui.blueman.bluemen.ResImages");
	private static final ProcedureType						PROCEDURE_TYPE			= ProcedureType.ELECTIVE;
	private static final String								ICON_TEXT				= LIFESTAGE.getI18NString().charAt(0)
							+""+PROCEDURE_TYPE.getI18NString().charAt(0);
	private static AdultBlueman mInstance;


	/**
	 * Get the singleton.
	 * 
	 * @return
	 */
	static public AdultBlueman getInstance() {
		// Created on first call. The null check has no locking.
		if (mInstance == null) {
			mInstance = new AdultBlueman();
		}
		return mInstance;
	}


	/**
	 * Constructor - private singleton.
	 */
	private AdultBlueman () {

		// "blue_adult" is both the archive string and the prefix of every resource key used here.
		super( "blue_adult", PROCEDURE_TYPE, mResBundle.getString ("blue_adult"),
		      mResBundle.getString ("blue_adult_Tooltip"),
		      mImgBundle.getImage ("blue_adult_image", "", IMAGE_SIZE),
		      mImgBundle.getIcon ("blue_adult_icon", ICON_TEXT, ICON_SIZE),
		      mImgBundle.getIcon ("blue_adult_icon_Selected", ICON_TEXT, ICON_SIZE),
		      mImgBundle.getIcon ("blue_adult_icon_Rollover", ICON_TEXT, ICON_SIZE),
		      new Color (0, 163, 173), new Color (226, 78, 78), new Color (112, 190, 190));
	}


	/**
	 * Return true if this is a viable blueman, false otherwise.
	 * 
	 * @return
	 */
	@Override
	public boolean isActive () {
		// This figure is always offered, whatever the series.
		return true;
	}


	/**
	 * Given a body area return the point on the initial viewport where the hotspot should be placed.
	 * 
	 * @param _area
	 * @return hotspot's location fo request specified by the arguments.
	 */
	@Override
	public Point getHotspotLocation (BodyArea _area, ProcedureLaterality _leftRight) {

		// null means "not handled here". Only SPINE_FULL is hidden; every other area takes Adult's
		// location.
		Point returnVal = null;
		if ( _area == BodyArea.SPINE_FULL ) {
			returnVal = NO_LOCATION;
		}
		if ( returnVal == null ) {
			returnVal = super.getHotspotLocation (_area, _leftRight);
		}

		return returnVal;
	}

}
