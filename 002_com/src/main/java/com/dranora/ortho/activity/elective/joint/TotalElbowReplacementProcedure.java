/*
 * Describes total elbow replacement as one shared Procedure object, created lazily on the first
 * getInstance call. The constructor reads the label, tooltip and left and right image entries from
 * the package bundles and hands them, with the fixed name, to ElectiveJointProcedure. Every
 * overridden getter returns a constant, so the class adds no instance state of its own.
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
 * Procedure characteristics for Total Elbow Replacement (TER)
 */
public class TotalElbowReplacementProcedure extends ElectiveJointProcedure {
	/**
	 * Passed to the superclass as a literal, not read from a bundle, so it stays the same whatever
	 * the locale.
	 */
	private static final String NAME = "Total elbow replacement";
	/**
	 * These static finals are declared above SINGLETON_INSTANCE, so they are loaded while the
	 * class initializes, before getInstance can run the constructor that reads them.
	 */
	private static final OVResourceBundle mResBundle = OVResourceBundle
			.getBundle("com.dranora.ortho.activity.elective.joint.ResBundle"); 
	
	private static final OVResourceBundle mImgBundle = OVResourceBundle
			.getImageBundle("com.dranora.ortho.activity.elective.joint.ResImages");
	
	/**
	 * Stays null until the first getInstance call, then holds the single instance for the rest of
	 * the run.
	 */
	private static Procedure SINGLETON_INSTANCE = null;

	/**
	 * Private, so getInstance is the only way to obtain the object.
	 */
	private TotalElbowReplacementProcedure() {
		super(NAME, mResBundle.getString("TotalElbowReplacement"), mResBundle
				.getString("TotalElbowReplacement_Tooltip"), 
				mImgBundle.getString("TotalElbowReplacementLeft"),
				mImgBundle.getString("TotalElbowReplacementRight"));
	}

	/**
	 * Synchronized so that two threads arriving together cannot both see null and each build an
	 * instance.
	 */
	public static synchronized Procedure getInstance() {
		if (SINGLETON_INSTANCE == null) {
			SINGLETON_INSTANCE = new TotalElbowReplacementProcedure();
		}
		return SINGLETON_INSTANCE;
	}
	
	/**
	 * Used to get options for the prosthesis
	 * utilized during the given procedure
	 */
	@Override
	public ProsthesisOption getProsthesisOption() {
		// A new option object is built on every call, so callers never share one.
		return new SimpleProsthesisOption(ProsthesisType.TOT_ELBOW);
	}

	@Override
	public Species[] getAppropriateSpecies() {
		// Returns ALL here, where the finger, toe, wrist and unicompartmental knee procedures
		// return HUMAN.
		return Species.ALL.getSingletonArray();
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
		// NOT_SET, as in every procedure here except the hip, which uses CENTRAL.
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
		// The key comes from DranoRaArchivable, the same place the other procedures take theirs
		// from.
		return DranoRaArchivable.TOTAL_ELBOW_REPLACEMENT_ARC;
	}
}
