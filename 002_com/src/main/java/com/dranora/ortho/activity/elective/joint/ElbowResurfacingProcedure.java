/*
 * Describes radial head replacement at the elbow as a lazily created single shared Procedure for
 * adult humans. Labels and icons come from the joint package bundles under the ElbowResurfacing
 * keys, while NAME holds a different text. The prosthesis option names RSF_ELBOW, and no side is
 * preset.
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

public class ElbowResurfacingProcedure extends ElectiveJointProcedure {
	
	private static final String NAME = "Radial head replacement";
	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.activity.elective.joint.ResBundle");
	private static final OVResourceBundle mImgBundle = OVResourceBundle.getImageBundle("com.dranora.ortho.activity.elective.joint.ResImages");
	
	private static Procedure SINGLETON_INSTANCE = null; 
	
	private ElbowResurfacingProcedure() {
		super(NAME, mResBundle.getString("ElbowResurfacing"), mResBundle.getString("ElbowResurfacing_Tooltip"), mImgBundle.getString("ElbowResurfacingLeft"), mImgBundle.getString("ElbowResurfacingRight"));
	}
	
	/**
	 * Synchronized so that two threads making the first call cannot both see null and create two
	 * instances.
	 */
	public static synchronized Procedure getInstance() {
		if (SINGLETON_INSTANCE == null) {
			SINGLETON_INSTANCE = new ElbowResurfacingProcedure();
		}
		return SINGLETON_INSTANCE;
	}

	@Override
	public ProsthesisOption getProsthesisOption() {
		// Builds a new option object on every call rather than keeping one as
		// FemoralNeckReplacementProcedure does, so callers should not rely on identity between
		// calls.
		return new SimpleProsthesisOption(ProsthesisType.RSF_ELBOW);
	}

	@Override
	public Species[] getAppropriateSpecies() {
		return Species.HUMAN.getSingletonArray();
	}

	@Override
	public BodyArea[] getAppropriateBodyAreas() {
		return BodyArea.ELBOW.getSingletonArray();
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
		// Returns 1, matching the other joint procedures here; the planning steps return 0.
		return 1;
	}

	@Override
	public int getArchiveKey() {
		return DranoRaArchivable.ELBOW_RESURFACING_ARC;
	}

}
