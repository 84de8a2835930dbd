/*
 * Describes total ankle replacement as a lazily created single shared Procedure for adult human
 * ankles. Its labels and icons come from the TotalAnkleReplacement keys of the joint package
 * bundles, its prosthesis option names TOT_ANKLE, and no side is preset. Activity and procedure
 * type come from the elective templating base.
 */
package com.dranora.ortho.activity.elective.joint;

import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.LifeStage;
import com.dranora.env.typelists.ProcedureLaterality;
import com.dranora.env.typelists.ProsthesisType;
import com.dranora.env.typelists.Species;
import com.dranora.ortho.activity.Procedure;
import com.dranora.ortho.activity.ProsthesisOption;
import com.dranora.ortho.activity.SimpleProsthesisOption;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.env.lang.OVResourceBundle;

public class TotalAnkleReplacementProcedure extends ElectiveJointProcedure {
	
	/**
	 * Internal name passed to the Procedure constructor; the display name and tooltip arguments
	 * come from the resource bundle instead.
	 */
	private static final String NAME = "Total ankle replacement";
	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.activity.elective.joint.ResBundle");
	private static final OVResourceBundle mImgBundle = OVResourceBundle.getImageBundle("com.dranora.ortho.activity.elective.joint.ResImages");
	
	private static Procedure SINGLETON_INSTANCE = null; 
	
	private TotalAnkleReplacementProcedure() {
		super(NAME, mResBundle.getString("TotalAnkleReplacement"), mResBundle.getString("TotalAnkleReplacement_Tooltip"), mImgBundle.getString("TotalAnkleReplacementLeft"), mImgBundle.getString("TotalAnkleReplacementRight"));
	}
	
	/**
	 * Synchronized so concurrent first calls cannot create two instances.
	 */
	public static synchronized Procedure getInstance() {
		if (SINGLETON_INSTANCE == null) {
			SINGLETON_INSTANCE = new TotalAnkleReplacementProcedure();
		}
		return SINGLETON_INSTANCE;
	}

	@Override
	public ProsthesisOption getProsthesisOption() {
		// A new option is created on each call.
		return new SimpleProsthesisOption(ProsthesisType.TOT_ANKLE);
	}

	@Override
	public Species[] getAppropriateSpecies() {
		return Species.HUMAN.getSingletonArray();
	}

	@Override
	public BodyArea[] getAppropriateBodyAreas() {
		// Limited to the single ANKLE body area.
		return BodyArea.ANKLE.getSingletonArray();
	}

	@Override
	public LifeStage[] getAppropriateLifeStages() {
		return LifeStage.ADULT.getSingletonArray();
	}

	@Override
	public ProcedureLaterality getDefaultLaterality() {
		return ProcedureLaterality.NOT_SET;
	}
	
	@Override
	public int getDefaultXrayProjection(){
		return 1;
	}

	@Override
	public int getArchiveKey() {
		return DranoRaArchivable.TOTAL_ANKLE_REPLACEMENT_ARC;
	}

}
