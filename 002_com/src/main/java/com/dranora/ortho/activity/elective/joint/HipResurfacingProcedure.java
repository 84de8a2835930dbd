/*
 * Describes femoral head resurfacing as a lazily created single shared Procedure restricted to
 * adult human hips. Its labels and icons come from the HipResurfacing keys of the joint package
 * bundles, and its prosthesis option names FEM_HEAD_RESURF. Its default laterality is CENTRAL,
 * unlike the NOT_SET used by most procedures here.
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

public class HipResurfacingProcedure extends ElectiveJointProcedure {
	
	private static final String NAME = "Femoral head resurfacing";
	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.activity.elective.joint.ResBundle");
	private static final OVResourceBundle mImgBundle = OVResourceBundle.getImageBundle("com.dranora.ortho.activity.elective.joint.ResImages");
	
	private static Procedure SINGLETON_INSTANCE = null; 
	
	private HipResurfacingProcedure() {
		super(NAME, mResBundle.getString("HipResurfacing"), mResBundle.getString("HipResurfacing_Tooltip"), mImgBundle.getString("HipResurfacingLeft"), mImgBundle.getString("HipResurfacingRight"));
	}
	
	/**
	 * Synchronized so that concurrent first calls cannot each build an instance; every later call
	 * returns the stored one.
	 */
	public static synchronized Procedure getInstance() {
		if (SINGLETON_INSTANCE == null) {
			SINGLETON_INSTANCE = new HipResurfacingProcedure();
		}
		return SINGLETON_INSTANCE;
	}

	@Override
	public ProsthesisOption getProsthesisOption() {
		// Returns a fresh option on each call, so two calls give distinct objects built from the
		// same type.
		return new SimpleProsthesisOption(ProsthesisType.FEM_HEAD_RESURF);
	}

	@Override
	public Species[] getAppropriateSpecies() {
		return Species.HUMAN.getSingletonArray();
	}

	@Override
	public BodyArea[] getAppropriateBodyAreas() {
		return BodyArea.HIP.getSingletonArray();
	}

	@Override
	public LifeStage[] getAppropriateLifeStages() {
		return LifeStage.ADULT.getSingletonArray();
	}

	@Override
	public ProcedureLaterality getDefaultLaterality() {
		return ProcedureLaterality.CENTRAL;
	}
	
	@Override
	public int getDefaultXrayProjection(){
		return 1;
	}

	@Override
	public int getArchiveKey() {
		// Archive key for this procedure; each class here returns its own DranoRaArchivable
		// constant.
		return DranoRaArchivable.HIP_RESURFACING_ARC;
	}

}
