/*
 * Describes the general elective planning step as a lazily created single shared Procedure. Its
 * labels and icons come from the elective package bundles. Its overrides open it to every species,
 * body area and life stage, with no prosthesis choices and no preset side, while availability
 * follows ElectiveProcedure.
 */
package com.dranora.ortho.activity.elective;

import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.LifeStage;
import com.dranora.env.typelists.ProcedureLaterality;
import com.dranora.env.typelists.Species;
import com.dranora.ortho.activity.Procedure;
import com.dranora.ortho.activity.ProsthesisOption;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.env.lang.OVResourceBundle;

public class ElectivePlanningProcedure extends ElectiveProcedure {
	
	private static final String NAME = "Planning";
	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.activity.elective.ResBundle");
	private static final OVResourceBundle mImgBundle = OVResourceBundle.getImageBundle("com.dranora.ortho.activity.elective.ResImages");
	
	private static Procedure SINGLETON_INSTANCE = null; 
	
	private ElectivePlanningProcedure() {
		super(NAME, mResBundle.getString("Planning"), mResBundle.getString("Planning_Tooltip"), mImgBundle.getString("PlanningLeft"), mImgBundle.getString("PlanningRight"));
	}
	
	/**
	 * Synchronized so concurrent first calls cannot each construct an instance; later calls return
	 * the stored one unchanged.
	 */
	public static synchronized Procedure getInstance() {
		if (SINGLETON_INSTANCE == null) {
			SINGLETON_INSTANCE = new ElectivePlanningProcedure();
		}
		return SINGLETON_INSTANCE;
	}

	@Override
	public ProsthesisOption getProsthesisOption() {
		return ProsthesisOption.EMPTY_OPTIONS;
	}

	@Override
	public Species[] getAppropriateSpecies() {
		return Species.ALL.getSingletonArray();
	}

	@Override
	public BodyArea[] getAppropriateBodyAreas() {
		// Unlike the joint procedures, which each name one body area, planning accepts the ALL
		// entry.
		return BodyArea.ALL.getSingletonArray();
	}

	@Override
	public LifeStage[] getAppropriateLifeStages() {
		return LifeStage.ALL.getSingletonArray();
	}

	@Override
	public ProcedureLaterality getDefaultLaterality() {
		return ProcedureLaterality.NOT_SET;
	}
	
	@Override
	public int getDefaultXrayProjection(){
		return 0;
	}

	@Override
	public int getArchiveKey() {
		// The spinal planning step returns a different key,
		// PLANNING_DEFORMITY_SPINAL_PROCEDURE_ARC.
		return DranoRaArchivable.PLANNING_PROCEDURE_ARC;
	}

}
