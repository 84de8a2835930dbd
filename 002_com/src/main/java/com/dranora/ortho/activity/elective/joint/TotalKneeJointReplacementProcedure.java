/*
 * Describes total knee replacement as a lazily created singleton Procedure. The private
 * constructor reads the label, tooltip and left and right image entries from the package bundles
 * and hands them, with the fixed name, to ElectiveJointProcedure. Every override returns a
 * constant, and the default x-ray projection is 0, a value shared only with the unicompartmental
 * knee procedure.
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
 * Procedure characteristics for Total Knee Replacement (TKR)
 */
public class TotalKneeJointReplacementProcedure extends ElectiveJointProcedure {
	/**
	 * A literal name given to the superclass; unlike the label and tooltip it is not localized
	 * through the bundle.
	 */
	private static final String NAME = "Total knee replacement";
	/**
	 * As a static final declared above SINGLETON_INSTANCE, it is ready before getInstance can
	 * invoke the constructor that reads it.
	 */
	private static final OVResourceBundle mResBundle = OVResourceBundle
			.getBundle("com.dranora.ortho.activity.elective.joint.ResBundle"); 
	
	private static final OVResourceBundle mImgBundle = OVResourceBundle
			.getImageBundle("com.dranora.ortho.activity.elective.joint.ResImages");
	
	/**
	 * Remains null until the first request, then holds the one shared instance.
	 */
	private static Procedure SINGLETON_INSTANCE = null;

	private TotalKneeJointReplacementProcedure() {
		super(NAME, mResBundle.getString("TotalKneeReplacement"), mResBundle
				.getString("TotalKneeReplacement_Tooltip"), 
				mImgBundle.getString("TotalKneeReplacementLeft"),
				mImgBundle.getString("TotalKneeReplacementRight"));
	}

	/**
	 * The synchronized check-then-create means concurrent first callers all receive the same
	 * object.
	 */
	public static synchronized Procedure getInstance() {
		if (SINGLETON_INSTANCE == null) {
			SINGLETON_INSTANCE = new TotalKneeJointReplacementProcedure();
		}
		return SINGLETON_INSTANCE;
	}
	
	/**
	 * Used to get options for the prosthesis
	 * utilized during the given procedure
	 */
	@Override
	public ProsthesisOption getProsthesisOption() {
		// A new TOTAL_KNEE option per call, so no option object is shared between callers.
		return new SimpleProsthesisOption(ProsthesisType.TOTAL_KNEE);
	}

	@Override
	public Species[] getAppropriateSpecies() {
		return Species.ALL.getSingletonArray();
	}

	@Override
	public BodyArea[] getAppropriateBodyAreas() {
		// KNEE is also the body area of the unicompartmental knee procedure, so the two differ by
		// prosthesis type and archive key.
		return BodyArea.KNEE.getSingletonArray();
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
	public int getDefaultXrayProjection() {
		// 0 here and in the unicompartmental knee procedure; every other procedure here returns 1.
		return 0;
	}

	/**
	 * This procedure's unique key stored in
	 * the archive
	 */
	@Override
	public int getArchiveKey() {
		// The key is the DranoRaArchivable constant, so it is defined centrally with the others.
		return DranoRaArchivable.TOTAL_KNEE_REPLACEMENT_ARC;
	}
}
