/*
 * Describes the spinal deformity planning step as a lazily created single shared Procedure. The
 * constructor takes the display name, tooltip and both icons from the spinal package's resource
 * bundles. The overrides fix its eligibility: human patients, every life stage, no prosthesis
 * choices and no preset side.
 */
package com.dranora.ortho.activity.deformity.spinal;

import com.dranora.env.typelists.LifeStage;
import com.dranora.env.typelists.ProcedureLaterality;
import com.dranora.env.typelists.Species;
import com.dranora.ortho.activity.Procedure;
import com.dranora.ortho.activity.ProsthesisOption;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.env.lang.OVResourceBundle;

public class SpinalPlanningProcedure extends SpinalProcedure {
	
	private static final String NAME = "PlanningSpinal";
	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.activity.deformity.spinal.ResBundle");
	private static final OVResourceBundle mImgBundle = OVResourceBundle.getImageBundle("com.dranora.ortho.activity.deformity.spinal.ResImages");
	
	private static Procedure SINGLETON_INSTANCE = null; 
	
	private SpinalPlanningProcedure() {
		super(NAME, mResBundle.getString("Planning"), mResBundle.getString("Planning_Tooltip"), mImgBundle.getString("PlanningLeft"), mImgBundle.getString("PlanningRight"));
	}
	
	/**
	 * Synchronized so that concurrent first calls cannot each see null and build separate
	 * instances; the private constructor leaves this as the class's only way to get one.
	 */
	public static synchronized Procedure getInstance() {
		if (SINGLETON_INSTANCE == null) {
			SINGLETON_INSTANCE = new SpinalPlanningProcedure();
		}
		return SINGLETON_INSTANCE;
	}

	@Override
	public ProsthesisOption getProsthesisOption() {
		return ProsthesisOption.EMPTY_OPTIONS;
	}

	@Override
	public Species[] getAppropriateSpecies() {
		return Species.HUMAN.getSingletonArray();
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
		// Returns 0 here, whereas the joint procedures in this document return 1.
		return 0;
	}

	@Override
	public int getArchiveKey() {
		return DranoRaArchivable.PLANNING_DEFORMITY_SPINAL_PROCEDURE_ARC;
	}

}
