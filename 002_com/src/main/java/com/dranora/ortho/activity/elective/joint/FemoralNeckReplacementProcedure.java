/*
 * Describes femoral neck replacement as a lazily created single shared Procedure for adult hips of
 * any species, with CENTRAL as the default laterality. Its prosthesis option is built once and
 * shared. It overrides containsRequired so that only a FEMORAL_NECK part decides whether the
 * requirement is met.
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

import java.util.Set;

public class FemoralNeckReplacementProcedure extends ElectiveJointProcedure {
	
	private static final String NAME = "Femoral Neck Replacement";
	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.activity.elective.joint.ResBundle");
	private static final OVResourceBundle mImgBundle = OVResourceBundle.getImageBundle("com.dranora.ortho.activity.elective.joint.ResImages");
	
	/**
	 * Created once at class load; the first array holds HIP_SHELL and the second FEMORAL_NECK, and
	 * every getProsthesisOption call returns this same object.
	 */
	private static final ProsthesisOption FEMORAL_NECK_PROSTHESIS_OPTION = new SimpleProsthesisOption(new ProsthesisType[] { ProsthesisType.HIP_SHELL }, new ProsthesisType[] { ProsthesisType.FEMORAL_NECK });
	
	private static Procedure SINGLETON_INSTANCE = null; 
	
	private FemoralNeckReplacementProcedure() {
		super(NAME, mResBundle.getString("FemoralNeck"), mResBundle.getString("FemoralNeck_Tooltip"), mImgBundle.getString("FemoralNeckLeft"), mImgBundle.getString("FemoralNeckRight"));
	}
	
	public static synchronized Procedure getInstance() {
		if (SINGLETON_INSTANCE == null) {
			SINGLETON_INSTANCE = new FemoralNeckReplacementProcedure();
		}
		return SINGLETON_INSTANCE;
	}

	@Override
	public ProsthesisOption getProsthesisOption() {
		return FEMORAL_NECK_PROSTHESIS_OPTION;
	}

	@Override
	public boolean containsRequired(Set<ProsthesisType> foundProsthesisTypes) {
		boolean foundRequired = false;
		for (ProsthesisType prosthesisType : foundProsthesisTypes) {
			if (prosthesisType == ProsthesisType.FEMORAL_NECK) {
				foundRequired = true;
				break;
			}
		}
		return foundRequired;
	}

	@Override
	public Species[] getAppropriateSpecies() {
		// Unlike the other joint procedures here, which return HUMAN, this one accepts every
		// species.
		return Species.ALL.getSingletonArray();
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
		return DranoRaArchivable.FEMORAL_NECK_REPLACEMENT_ARC;
	}

}
