/*
 * Describes total toe replacement as a lazily created singleton Procedure. The private constructor
 * reads the label, tooltip and left and right image entries from the package bundles and hands
 * them, with the fixed name, to ElectiveJointProcedure. The overrides return constants: a TOT_TOE
 * prosthesis option, HUMAN species, the FEET body area, ADULT life stage, NOT_SET laterality,
 * projection 1 and an archive key.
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
 * Procedure characteristics for Total toe Replacement (TTR)
 */
public class TotalToeJointReplacementProcedure extends ElectiveJointProcedure {
	/**
	 * A fixed literal, not looked up in a bundle, so it stays the same across locales.
	 */
	private static final String NAME = "Total toe replacement";
	/**
	 * Initialized during class loading, so it is always available to the constructor, which only
	 * getInstance calls.
	 */
	private static final OVResourceBundle mResBundle = OVResourceBundle
			.getBundle("com.dranora.ortho.activity.elective.joint.ResBundle"); 
	
	private static final OVResourceBundle mImgBundle = OVResourceBundle
			.getImageBundle("com.dranora.ortho.activity.elective.joint.ResImages");
	
	/**
	 * Null until first use, then the single instance handed to every caller.
	 */
	private static Procedure SINGLETON_INSTANCE = null;

	private TotalToeJointReplacementProcedure() {
		super(NAME, mResBundle.getString("TotalToeReplacement"), mResBundle
				.getString("TotalToeReplacement_Tooltip"), 
				mImgBundle.getString("TotalToeReplacementLeft"),
				mImgBundle.getString("TotalToeReplacementRight"));
	}

	/**
	 * The method-level lock keeps concurrent first calls from building separate instances.
	 */
	public static synchronized Procedure getInstance() {
		if (SINGLETON_INSTANCE == null) {
			SINGLETON_INSTANCE = new TotalToeJointReplacementProcedure();
		}
		return SINGLETON_INSTANCE;
	}
	
	/**
	 * Used to get options for the prosthesis
	 * utilized during the given procedure
	 */
	@Override
	public ProsthesisOption getProsthesisOption() {
		// Each call creates a fresh TOT_TOE option, so callers cannot affect one another through
		// it.
		return new SimpleProsthesisOption(ProsthesisType.TOT_TOE);
	}

	@Override
	public Species[] getAppropriateSpecies() {
		// HUMAN only, like the finger, wrist and unicompartmental knee procedures.
		return Species.HUMAN.getSingletonArray();
	}

	@Override
	public BodyArea[] getAppropriateBodyAreas() {
		return BodyArea.FEET.getSingletonArray();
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
		// The archive key is the central DranoRaArchivable constant rather than a value defined in
		// this class.
		return DranoRaArchivable.TOTAL_TOE_REPLACEMENT_ARC;
	}
}
