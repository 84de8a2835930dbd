/*
 * Describes humeral head resurfacing at the shoulder as a lazily created single shared Procedure
 * for adult humans. Labels and icons come from the HumeralHeadResurfacing keys of the joint
 * package bundles, the prosthesis option names HUMERAL_HEAD, and no side is preset. Availability
 * and procedure type are inherited from the elective templating base.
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

public class HumeralHeadResurfacingProcedure extends ElectiveJointProcedure {
	
	private static final String NAME = "Humeral head resurfacing";
	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.activity.elective.joint.ResBundle");
	private static final OVResourceBundle mImgBundle = OVResourceBundle.getImageBundle("com.dranora.ortho.activity.elective.joint.ResImages");
	
	private static Procedure SINGLETON_INSTANCE = null; 
	
	private HumeralHeadResurfacingProcedure() {
		super(NAME, mResBundle.getString("HumeralHeadResurfacing"), mResBundle.getString("HumeralHeadResurfacing_Tooltip"), mImgBundle.getString("HumeralHeadResurfacingLeft"), mImgBundle.getString("HumeralHeadResurfacingRight"));
	}
	
	/**
	 * Synchronized lazy creation: the first call constructs the instance and every later call
	 * returns it.
	 */
	public static synchronized Procedure getInstance() {
		if (SINGLETON_INSTANCE == null) {
			SINGLETON_INSTANCE = new HumeralHeadResurfacingProcedure();
		}
		return SINGLETON_INSTANCE;
	}

	@Override
	public ProsthesisOption getProsthesisOption() {
		// Builds a new SimpleProsthesisOption on every call.
		return new SimpleProsthesisOption(ProsthesisType.HUMERAL_HEAD);
	}

	@Override
	public Species[] getAppropriateSpecies() {
		return Species.HUMAN.getSingletonArray();
	}

	@Override
	public BodyArea[] getAppropriateBodyAreas() {
		return BodyArea.SHOULDER.getSingletonArray();
	}

	@Override
	public LifeStage[] getAppropriateLifeStages() {
		return LifeStage.ADULT.getSingletonArray();
	}

	@Override
	public ProcedureLaterality getDefaultLaterality() {
		// Left as NOT_SET, so no side is chosen in advance, unlike FemoralNeckReplacementProcedure
		// and HipResurfacingProcedure, which return CENTRAL.
		return ProcedureLaterality.NOT_SET;
	}
	
	@Override
	public int getDefaultXrayProjection(){
		// Returns 1, as the other joint procedures do.
		return 1;
	}

	@Override
	public int getArchiveKey() {
		return DranoRaArchivable.HUMERAL_HEAD_RESURFACING_ARC;
	}

}
