/*
 * Describes total hip replacement as a lazily created singleton Procedure. The private constructor
 * reads the label, tooltip and left and right image entries from the package bundles and passes
 * them, with the fixed name, to ElectiveJointProcedure. The overrides return constants, and the
 * class differs from its neighbours in two ways. It keeps one prebuilt prosthesis option holding a
 * shell type and a stem type, and it is the only procedure here whose default laterality is
 * CENTRAL.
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
 * Procedure characteristics for Total Hip Replacement (THR)
 */
public class TotalHipJointReplacementProcedure extends ElectiveJointProcedure {
	/**
	 * Passed to the superclass unchanged; this is not a bundle lookup, so it does not follow the
	 * locale.
	 */
	private static final String NAME = "Total hip replacement";
	/**
	 * Loaded during class initialization, before the constructor can run, because construction
	 * happens only through getInstance.
	 */
	private static final OVResourceBundle mResBundle = OVResourceBundle
			.getBundle("com.dranora.ortho.activity.elective.joint.ResBundle");
	
	private static final OVResourceBundle mImgBundle = OVResourceBundle
			.getImageBundle("com.dranora.ortho.activity.elective.joint.ResImages");
	
	/**
	 * Built once, with HIP_SHELL in the first array and HIP_STEM in the second, and returned by
	 * every getProsthesisOption call. All callers therefore share this single option object,
	 * whereas the other procedures build a new one on each call.
	 */
	private static final ProsthesisOption TOTAL_HIP_PROSTHESIS_OPTION =
		new SimpleProsthesisOption(new ProsthesisType[] { ProsthesisType.HIP_SHELL }, new ProsthesisType[] { ProsthesisType.HIP_STEM} );
	
	/**
	 * Null until the first getInstance call, and then fixed for the rest of the run.
	 */
	private static Procedure SINGLETON_INSTANCE = null;

	/**
	 * Private, so outside code can reach the object only through getInstance.
	 */
	private TotalHipJointReplacementProcedure() {
		super(NAME, mResBundle.getString("TotalHipReplacement"), 
				mResBundle.getString("TotalHipReplacement_Tooltip"),
				mImgBundle.getString("TotalHipReplacementLeft"),
				mImgBundle.getString("TotalHipReplacementRight"));
	}

	/**
	 * Synchronized so that simultaneous first calls still produce just one instance.
	 */
	public static synchronized Procedure getInstance() {
		if (SINGLETON_INSTANCE == null) {
			SINGLETON_INSTANCE = new TotalHipJointReplacementProcedure();
		}
		return SINGLETON_INSTANCE;
	}

	@Override
	public ProsthesisOption getProsthesisOption() {
		// Returns the shared static option rather than a new one, so changes made through it are
		// seen by every caller.
		return TOTAL_HIP_PROSTHESIS_OPTION;
	}

	@Override
	public Species[] getAppropriateSpecies() {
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
		// CENTRAL rather than the NOT_SET that the other procedures here return.
		return ProcedureLaterality.CENTRAL;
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
		// The key is taken from DranoRaArchivable alongside the other procedures' keys.
		return DranoRaArchivable.TOTAL_HIP_REPLACEMENT_ARC;
	}
}
