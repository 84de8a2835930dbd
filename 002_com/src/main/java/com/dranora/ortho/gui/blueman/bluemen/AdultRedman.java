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
 * This is the figure of the adult trauma specialty.
 * 
 */
public class AdultRedman extends Adult {


	//
	//	CLASS MEMBERS
	//
	private static final OVResourceBundle					mResBundle				= OVResourceBundle.getBundle ("com.dranora.ortho.gui.blueman.bluemen.ResBundle");
	/**
	 * The icon text needs non-empty localized strings for life stage and procedure type, since
	 * charAt(0) throws on an empty one.
	 */
	private static final OVImageResourceBundle				mImgBundle				= OVImageResourceBundle.getBundle ("com.dranora.ortho.gui.blueman.bluemen.ResImages");
	private static final ProcedureType						PROCEDURE_TYPE			= ProcedureType.TRAUMA;
	private static final String								ICON_TEXT				= LIFESTAGE.getI18NString().charAt(0)
							+""+PROCEDURE_TYPE.getI18NString().charAt(0);
	private static AdultRedman mInstance;


	/**
	 * Get the singleton.
	 * 
	 * @return
	 */
	static public AdultRedman getInstance() {
		// Created on first call. The null check has no locking.
		if (mInstance == null) {
			mInstance = new AdultRedman();
		}
		return mInstance;
	}


	/**
	 * Constructor.
	 */
	private AdultRedman () {
		// "red_adult" is both the archive string and the prefix of every resource key used here.
		super( "red_adult", PROCEDURE_TYPE, mResBundle.getString ("red_adult"),
		      mResBundle.getString ("red_adult_Tooltip"),
		      mImgBundle.getImage ("red_adult_image", "", IMAGE_SIZE),
		      mImgBundle.getIcon ("red_adult_icon", ICON_TEXT, ICON_SIZE),
		      mImgBundle.getIcon ("red_adult_icon_Selected", ICON_TEXT, ICON_SIZE),
		      mImgBundle.getIcon ("red_adult_icon_Rollover", ICON_TEXT, ICON_SIZE),
		      new Color (187, 16, 16), new Color (127, 216, 216), new Color (208, 117, 117));
	}


	/**
	 * Return true if this is a viable blueman, false othwise.
	 * 
	 * @return
	 */
	@Override
	public boolean isActive () {
		// Offered only when the current series has trauma enabled.
		return Series.isTraumaEnabled(Series.getCurrentSeries());
	}


	/**
	 * Given a body area return the point on the initial viewport where the hotspot should be placed.
	 * 
	 * @param _area
	 * @return hotspot's location fo request specified by the arguments.
	 */
	@Override
	public Point getHotspotLocation (BodyArea _area, ProcedureLaterality _leftRight) {

		// null means "not handled here". Only SPINE_FULL is hidden; everything else uses Adult's
		// locations.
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
