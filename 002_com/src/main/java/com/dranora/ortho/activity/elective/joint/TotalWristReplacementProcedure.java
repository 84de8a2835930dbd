/*
 * Describes total wrist replacement as a lazily created singleton Procedure. The private
 * constructor reads the label, tooltip and left and right image entries from the package bundles
 * and hands them, with the fixed name, to ElectiveJointProcedure. The overrides return constants:
 * a TOT_WRIST prosthesis option, HUMAN species, the WRIST body area, ADULT life stage, NOT_SET
 * laterality, projection 1 and an archive key.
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
 * Procedure characteristics for Total wrist Replacement (TWR)
 */
public class TotalWristReplacementProcedure extends ElectiveJointProcedure {
	/**
	 * Passed to the superclass as written; only the label and tooltip come from the localized
	 * bundle.
	 */
	private static final String NAME = "Total wrist replacement";
	/**
	 * Because it is a static final above SINGLETON_INSTANCE, it is loaded before getInstance can
	 * construct the object that uses it.
	 */
	private static final OVResourceBundle mResBundle = OVResourceBundle
			.getBundle("com.dranora.ortho.activity.elective.joint.ResBundle"); 
	
	private static final OVResourceBundle mImgBundle = OVResourceBundle
			.getImageBundle("com.dranora.ortho.activity.elective.joint.ResImages");
	
	/**
	 * Null until the first getInstance call, which assigns the instance kept from then on.
	 */
	private static Procedure SINGLETON_INSTANCE = null;

	private TotalWristReplacementProcedure() {
		super(NAME, mResBundle.getString("TotalWristReplacement"), mResBundle
				.getString("TotalWristReplacement_Tooltip"), 
				mImgBundle.getString("TotalWristReplacementLeft"),
				mImgBundle.getString("TotalWristReplacementRight"));
	}

	/**
	 * Synchronized so that only one thread at a time can find the field null and create the
	 * instance.
	 */
	public static synchronized Procedure getInstance() {
		if (SINGLETON_INSTANCE == null) {
			SINGLETON_INSTANCE = new TotalWristReplacementProcedure();
		}
		return SINGLETON_INSTANCE;
	}
	
	/**
	 * Used to get options for the prosthesis
	 * utilized during the given procedure
	 */
	@Override
	public ProsthesisOption getProsthesisOption() {
		// A new TOT_WRIST option for each caller, never a shared one.
		return new SimpleProsthesisOption(ProsthesisType.TOT_WRIST);
	}

	@Override
	public Species[] getAppropriateSpecies() {
		// Limited to HUMAN, while the elbow, hip, knee and shoulder procedures return ALL.
		return Species.HUMAN.getSingletonArray();
	}

	@Override
	public BodyArea[] getAppropriateBodyAreas() {
		return BodyArea.WRIST.getSingletonArray();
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
		return 1;
	}

	/**
	 * This procedure's unique key stored in
	 * the archive
	 */
	@Override
	public int getArchiveKey() {
		// The key is the shared DranoRaArchivable constant, defined next to the other procedures'
		// keys.
		return DranoRaArchivable.TOTAL_WRIST_REPLACEMENT_ARC;
	}
}
