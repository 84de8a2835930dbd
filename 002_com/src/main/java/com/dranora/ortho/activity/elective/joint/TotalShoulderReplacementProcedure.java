/*
 * Describes total shoulder replacement as a lazily created singleton Procedure. The private
 * constructor reads the label, tooltip and left and right image entries from the package bundles
 * and hands them, with the fixed name, to ElectiveJointProcedure. The overrides return constants:
 * an option built from HUMERAL_STEM alone, ALL species, the SHOULDER body area, ADULT life stage,
 * NOT_SET laterality, projection 1 and an archive key.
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

/**
 * Procedure characteristics for Total Shoulder Replacement (TSR)
 */
public class TotalShoulderReplacementProcedure extends ElectiveJointProcedure {
	/**
	 * A literal passed unchanged to the superclass, so it does not depend on the locale.
	 */
	private static final String NAME = "Total shoulder replacement";
	/**
	 * Loaded during class initialization, before any getInstance call can construct the instance
	 * that reads it.
	 */
	private static final OVResourceBundle mResBundle = OVResourceBundle
			.getBundle("com.dranora.ortho.activity.elective.joint.ResBundle"); 
	
	private static final OVResourceBundle mImgBundle = OVResourceBundle
			.getImageBundle("com.dranora.ortho.activity.elective.joint.ResImages");
	
	/**
	 * Null until getInstance first runs, then reused for every later call.
	 */
	private static Procedure SINGLETON_INSTANCE = null;

	private TotalShoulderReplacementProcedure() {
		super(NAME, mResBundle.getString("TotalShoulderReplacement"), mResBundle
				.getString("TotalShoulderReplacement_Tooltip"), 
				mImgBundle.getString("TotalShoulderReplacementLeft"),
				mImgBundle.getString("TotalShoulderReplacementRight"));
	}

	/**
	 * Synchronized on the class so a race between first callers cannot create a second instance.
	 */
	public static synchronized Procedure getInstance() {
		if (SINGLETON_INSTANCE == null) {
			SINGLETON_INSTANCE = new TotalShoulderReplacementProcedure();
		}
		return SINGLETON_INSTANCE;
	}
	
	/**
	 * Used to get options for the prosthesis
	 * utilized during the given procedure
	 */
	@Override
	public ProsthesisOption getProsthesisOption() {
		// A single HUMERAL_STEM type, built anew on each call, so callers never share the option
		// object.
		return new SimpleProsthesisOption(ProsthesisType.HUMERAL_STEM);
	}

	@Override
	public Species[] getAppropriateSpecies() {
		return Species.ALL.getSingletonArray();
	}

	@Override
	public BodyArea[] getAppropriateBodyAreas() {
		// SHOULDER is used by no other procedure in this package.
		return BodyArea.SHOULDER.getSingletonArray();
	}

	@Override
	public LifeStage[] getAppropriateLifeStages() {
		return LifeStage.ADULT.getSingletonArray();
	}

	@Override
	public ProcedureLaterality getDefaultLaterality() {
		// Left unset by default, as in every procedure here except the hip.
		return ProcedureLaterality.NOT_SET;
	}

	@Override
	public int getDefaultXrayProjection() {
		return 1;
	}

	/**
	 * This procedure's unique key stored in
	 * the archive
	 */
	@Override
	public int getArchiveKey() {
		// The key comes from DranoRaArchivable, where the other procedures' keys are also kept.
		return DranoRaArchivable.TOTAL_SHOULDER_REPLACEMENT_ARC;
	}
}
