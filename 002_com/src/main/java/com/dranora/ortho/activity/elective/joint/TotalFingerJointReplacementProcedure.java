/*
 * Describes total finger replacement as a lazily created singleton Procedure. The private
 * constructor reads the label, tooltip and left and right image entries from the package bundles
 * and passes them, with the fixed name, to ElectiveJointProcedure. The overrides return constants:
 * a TOT_FINGER prosthesis option, HUMAN species, the HANDS body area, ADULT life stage, NOT_SET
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
 * Procedure characteristics for Total Finger Replacement (TFR)
 */
public class TotalFingerJointReplacementProcedure extends ElectiveJointProcedure {
	/**
	 * A literal rather than a bundle lookup, so it does not vary with the locale, unlike the label
	 * and tooltip.
	 */
	private static final String NAME = "Total finger replacement";
	/**
	 * Initialized during class loading, which always runs before the constructor can be reached
	 * through getInstance.
	 */
	private static final OVResourceBundle mResBundle = OVResourceBundle
			.getBundle("com.dranora.ortho.activity.elective.joint.ResBundle"); 
	
	private static final OVResourceBundle mImgBundle = OVResourceBundle
			.getImageBundle("com.dranora.ortho.activity.elective.joint.ResImages");
	
	/**
	 * Null until first requested, after which every caller receives this same object.
	 */
	private static Procedure SINGLETON_INSTANCE = null;

	/**
	 * The keys name the TotalFingerReplacement entries, not TotalFingerJointReplacement, so bundle
	 * entries must use that shorter form.
	 */
	private TotalFingerJointReplacementProcedure() {
		super(NAME, mResBundle.getString("TotalFingerReplacement"), mResBundle
				.getString("TotalFingerReplacement_Tooltip"), 
				mImgBundle.getString("TotalFingerReplacementLeft"),
				mImgBundle.getString("TotalFingerReplacementRight"));
	}

	/**
	 * The lock on the class keeps concurrent first calls from creating two instances.
	 */
	public static synchronized Procedure getInstance() {
		if (SINGLETON_INSTANCE == null) {
			SINGLETON_INSTANCE = new TotalFingerJointReplacementProcedure();
		}
		return SINGLETON_INSTANCE;
	}
	
	/**
	 * Used to get options for the prosthesis
	 * utilized during the given procedure
	 */
	@Override
	public ProsthesisOption getProsthesisOption() {
		// Each call returns a freshly built option, so callers do not share one.
		return new SimpleProsthesisOption(ProsthesisType.TOT_FINGER);
	}

	@Override
	public Species[] getAppropriateSpecies() {
		// HUMAN only, whereas the elbow, hip, knee and shoulder procedures accept ALL.
		return Species.HUMAN.getSingletonArray();
	}

	@Override
	public BodyArea[] getAppropriateBodyAreas() {
		return BodyArea.HANDS.getSingletonArray();
	}

	@Override
	public LifeStage[] getAppropriateLifeStages() {
		return LifeStage.ADULT.getSingletonArray();
	}

	@Override
	public ProcedureLaterality getDefaultLaterality() {
		// Laterality starts unset, unlike the hip procedure's CENTRAL.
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
		// The archive key is the shared constant from DranoRaArchivable, not a local literal.
		return DranoRaArchivable.TOTAL_FINGER_REPLACEMENT_ARC;
	}
}
