/*
 * Describes unicompartmental knee replacement as a lazily created singleton Procedure. The private
 * constructor reads the UniKnee label, tooltip and left and right image entries from the package
 * bundles and passes them, with the fixed name, to ElectiveJointProcedure. Every override returns
 * a constant. The procedure shares the KNEE area and projection 0 with the total knee procedure
 * but differs in prosthesis type, species and archive key.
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
 * Procedure characteristics for Unicompartmental Knee Replacement (UKR)
 */
public class UnicompartmentalKneeReplacementProcedure extends ElectiveJointProcedure {
	/**
	 * Given to the superclass as a literal; it is not localized, unlike the bundle-read label.
	 */
	private static final String NAME = "Unicompartmental knee";
	/**
	 * Loaded during class initialization, ahead of the first getInstance call that runs the
	 * constructor.
	 */
	private static final OVResourceBundle mResBundle = OVResourceBundle
			.getBundle("com.dranora.ortho.activity.elective.joint.ResBundle"); 
	
	private static final OVResourceBundle mImgBundle = OVResourceBundle
			.getImageBundle("com.dranora.ortho.activity.elective.joint.ResImages");
	
	/**
	 * Stays null until requested, after which this one object serves every caller.
	 */
	private static Procedure SINGLETON_INSTANCE = null;

	/**
	 * The bundle keys use the UniKnee prefix rather than the class name, so the resource entries
	 * must be named that way.
	 */
	private UnicompartmentalKneeReplacementProcedure() {
		super(NAME, mResBundle.getString("UniKneeReplacement"), mResBundle
				.getString("UniKneeReplacement_Tooltip"), 
				mImgBundle.getString("UniKneeReplacementLeft"),
				mImgBundle.getString("UniKneeReplacementRight"));
	}

	/**
	 * Synchronized so that concurrent first calls cannot each create an instance.
	 */
	public static synchronized Procedure getInstance() {
		if (SINGLETON_INSTANCE == null) {
			SINGLETON_INSTANCE = new UnicompartmentalKneeReplacementProcedure();
		}
		return SINGLETON_INSTANCE;
	}
	
	/**
	 * Used to get options for the prosthesis
	 * utilized during the given procedure
	 */
	@Override
	public ProsthesisOption getProsthesisOption() {
		// PARTIAL_KNEE, built anew on each call, is what separates this option from the total
		// knee's TOTAL_KNEE.
		return new SimpleProsthesisOption(ProsthesisType.PARTIAL_KNEE);
	}

	@Override
	public Species[] getAppropriateSpecies() {
		// HUMAN only, whereas the total knee procedure accepts ALL.
		return Species.HUMAN.getSingletonArray();
	}

	@Override
	public BodyArea[] getAppropriateBodyAreas() {
		// The same KNEE area as the total knee procedure.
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
		// 0, matching the total knee procedure, where every other procedure here returns 1.
		return 0;
	}

	/**
	 * This procedure's unique key stored in
	 * the archive
	 */
	@Override
	public int getArchiveKey() {
		// The key comes from DranoRaArchivable alongside the other procedures' keys.
		return DranoRaArchivable.UNICOMPARTMENTAL_KNEE_ARC;
	}
}
