package com.dranora.ortho.gui.blueman.bluemen;

import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.ProcedureLaterality;
import com.dranora.env.typelists.ProcedureType;
import com.dranora.ortho.env.lang.OVImageResourceBundle;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.series.Series;

import java.awt.Color;
import java.awt.Point;
import java.awt.Shape;

/**
 * This is the figure of the adult deformity specialty.
 * 
 */
public class AdultGreenman extends Adult {
	//
	//	CLASS MEMBERS
	//
	private static final OVResourceBundle					mResBundle				= OVResourceBundle.getBundle ("com.dranora.ortho.gui.blueman.bluemen.ResBundle");
	/**
	 * The icon text needs non-empty localized strings for life stage and procedure type, since
	 * charAt(0) throws on an empty one.
	 */
	private static final OVImageResourceBundle				mImgBundle				= OVImageResourceBundle.getBundle ("com.dranora.ortho.gui.blueman.bluemen.ResImages");
	private static final ProcedureType						PROCEDURE_TYPE			= ProcedureType.DEFORMITY;
	private static final String								ICON_TEXT				= LIFESTAGE.getI18NString().charAt(0)
							+""+PROCEDURE_TYPE.getI18NString().charAt(0);
	private static AdultGreenman mInstance;

	
	/**
	 * Get the singleton
	 */
	static public AdultGreenman getInstance() {
		// Created on first call. The null check has no locking.
		if (mInstance == null) {
			mInstance = new AdultGreenman();
		}
		return mInstance;
	}

	/**
	 * Constructor
	 */
	private AdultGreenman () {

		super( "green_adult", PROCEDURE_TYPE, mResBundle.getString ("green_adult"),
		      mResBundle.getString ("green_adult_Tooltip"),
		      mImgBundle.getImage ("green_adult_image", "", IMAGE_SIZE),
		      mImgBundle.getIcon ("green_adult_icon", ICON_TEXT, ICON_SIZE),
		      mImgBundle.getIcon ("green_adult_icon_Selected", ICON_TEXT, ICON_SIZE),
		      mImgBundle.getIcon ("green_adult_icon_Rollover", ICON_TEXT, ICON_SIZE),
		      new Color (0, 177, 0), new Color (206, 241, 43), new Color (33, 196, 33));
	}


	/**
	 * Return true if this is a viable blueman, false othwise.
	 * 
	 * @return
	 */
	@Override
	public boolean isActive () {
		// Offered when the current series has either limb deformity or spinal enabled.
		return Series.isLimbDeformityEnabled(Series.getCurrentSeries()) || Series.isSpinalEnabled(Series.getCurrentSeries());
	}


	/**
	 * Is hotspot enabled?
	 * <p>
	 * Spinal and limb deformities are broken down into two different module/subsystems.
	 * Example: Yes Spinal, no LD (limb deformity) = only accept area spinal,
	 * and no limb areas are allowed.
	 * 
	 * @param _area
	 * @return
	 */
	@Override
	public boolean isHotspotEnabled (BodyArea _area) {
		// Areas start enabled. Without limb deformity, the listed limb areas are switched off;
		// without spinal, only SPINE_FULL is. Joints stay enabled either way.
		boolean enabled = true;
		if (!Series.isLimbDeformityEnabled(Series.getCurrentSeries())) {
			if (_area == BodyArea.FULL_LEG || 
				_area == BodyArea.THIGH || 
				_area == BodyArea.LOWER_LEG || 
				_area == BodyArea.FULL_ARM ||
				_area == BodyArea.UPPER_ARM || 
				_area == BodyArea.LOWER_ARM || 
				_area == BodyArea.FEET) {

				enabled = false;
			}
		}
		if (!Series.isSpinalEnabled(Series.getCurrentSeries())) {
			if (_area == BodyArea.SPINE_FULL) {
				enabled = false;
			}
		}
		return enabled;
	}


	/**
	 * Given a body area, return a shape that describes it rather precisely.
	 * Present this bone with the shape that best describes it.
	 * One of the things we'll need to consider: metal.
	 * 
	 * @param _area
	 * @return
	 */
	@Override
	public Shape getHotspotArea (BodyArea _area, ProcedureLaterality _leftRight) {
		// null means "not handled here" and leads to the Adult shape further down.
		Shape returnVal = null;
		if ( _area == BodyArea.FULL_LEG ) {
			// FULL_LEG has one shape for both sides.
			returnVal = new BoneShape (3, 0, 3, 35);
		}
		else {
			//it's a body part of some size
			int length = 0;
			int width = 0;
			if ( _area == BodyArea.THIGH ) {
				length = 49;
				width = 16;
			}
			else if ( _area == BodyArea.LOWER_LEG ) {
				length = 34;
				// Lower leg and feet use negative widths. A left lower leg is
				// BoneShape(0,0,-12,34) and a right one BoneShape(-12,0,0,34), the reverse slant
				// of Adult's positive widths.
				width = -12;
			}
			else if ( _area == BodyArea.FEET ) {
				length = 10;
				width = -5;
			}

			// Only thigh, lower leg and feet set both dimensions here.
			if (length != 0 && width != 0) {
				if ( _leftRight == ProcedureLaterality.LEFT )
					returnVal = new BoneShape (0, 0, width, length);
				else
					// right side
					returnVal = new BoneShape (width, 0, 0, length);
			}

			// Every other area, joints included, takes the Adult shape.
			if (returnVal == null)
				returnVal = super.getHotspotArea (_area, _leftRight);
		}
		return returnVal;
	}


	/**
	 * Given a body area return the point on the initial viewport where the hotspot should be placed.
	 * 
	 * @param _area
	 * @return hotspot's location fo request specified by the arguments.
	 */
	@Override
	public Point getHotspotLocation (BodyArea _area, ProcedureLaterality _leftRight) {

		// null means "not handled here". The leg areas get their own positions.
		Point returnVal = null;
		if ( _area == BodyArea.THIGH ) {
			returnVal = getPoint (_area, _leftRight, 30, 120);
		}
		else if ( _area == BodyArea.LOWER_LEG ) {
			returnVal = getPoint (_area, _leftRight, 30, 185);
		}
		else if ( _area == BodyArea.FULL_LEG ) {
			returnVal = getPoint (_area, _leftRight, 16, 162);
		}
		else if ( _area == BodyArea.FEET ) {
			returnVal = getPoint (_area, _leftRight, 18, 228);
		}
		else if ( _area == BodyArea.KNEE ) {
			returnVal = getPoint (_area, _leftRight, 37, 172);
		}
		else if ( _area == BodyArea.ANKLE ) {
			returnVal = getPoint (_area, _leftRight, 23, 220);
		}
		else if ( _area == BodyArea.SPINE_CERVICAL || 
					_area == BodyArea.SPINE_LUMBAR || 
					_area == BodyArea.SPINE_THORACIC) {

			// Spine segments are hidden, while SPINE_FULL falls through to Adult's (0,48).
			returnVal = NO_LOCATION;
		}
		if ( returnVal == null ) {
			returnVal = super.getHotspotLocation (_area, _leftRight);
		}

		return returnVal;
	}

}
