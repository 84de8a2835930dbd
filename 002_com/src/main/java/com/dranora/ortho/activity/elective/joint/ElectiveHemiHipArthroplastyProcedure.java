/*
 * Describes hemi hip arthroplasty as a lazily created single shared Procedure limited to adult
 * humans and the hip, with the HEMI_HIP_ARTHROPLASTY prosthesis type and no preset side. A second,
 * protected constructor lets subclasses keep this class's display name and tooltip while supplying
 * their own name and icons.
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

public class ElectiveHemiHipArthroplastyProcedure extends ElectiveJointProcedure {
	
	private static final String NAME = "Hemi-Hip Arthroplasty";
	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.activity.elective.joint.ResBundle");
	private static final OVResourceBundle mImgBundle = OVResourceBundle.getImageBundle("com.dranora.ortho.activity.elective.joint.ResImages");
	
	private static Procedure SINGLETON_INSTANCE = null; 
	
	private ElectiveHemiHipArthroplastyProcedure() {
		super(NAME, mResBundle.getString("HemiHipArthroplasty"), mResBundle.getString("HemiHipArthroplasty_Tooltip"), mImgBundle.getString("HemiHipArthroplastyLeft"), mImgBundle.getString("HemiHipArthroplastyRight"));
	}
	
	/**
	 * Instances made through this constructor are separate from the one getInstance stores; they
	 * reuse the HemiHipArthroplasty text keys but not the icons.
	 */
	protected ElectiveHemiHipArthroplastyProcedure(String name, String leftIcon, String rightIcon) {
		super(name, mResBundle.getString("HemiHipArthroplasty"), mResBundle.getString("HemiHipArthroplasty_Tooltip"), leftIcon, rightIcon);
	}
	
	/**
	 * Creates only this exact class, not a subclass, and is synchronized so concurrent first calls
	 * yield one instance.
	 */
	public static synchronized Procedure getInstance() {
		if (SINGLETON_INSTANCE == null) {
			SINGLETON_INSTANCE = new ElectiveHemiHipArthroplastyProcedure();
		}
		return SINGLETON_INSTANCE;
	}

	@Override
	public ProsthesisOption getProsthesisOption() {
		// A new option object is created on each call.
		return new SimpleProsthesisOption(ProsthesisType.HEMI_HIP_ARTHROPLASTY);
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
		return ProcedureLaterality.NOT_SET;
	}
	
	@Override
	public int getDefaultXrayProjection(){
		return 1;
	}

	@Override
	public int getArchiveKey() {
		// Key used when this procedure is archived; subclasses inherit it unless they override
		// getArchiveKey.
		return DranoRaArchivable.HEMI_HIP_ARTHROPLASTY_ARC;
	}

}
