/*
 * Describes one deformity procedure for animals on the knee by giving fixed answers the platform
 * can query. These answers are its display name, tooltip and left and right images from resource
 * bundles, a plate prosthesis option, the procedure type, species, body area and life stage it
 * fits, a default laterality, a default projection, and its archive key. Only one instance exists:
 * getInstance builds it on the first call and hands the same object back on every later call.
 */
package com.dranora.orthovet.activity.deformity.plate;

import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.LifeStage;
import com.dranora.env.typelists.ProcedureLaterality;
import com.dranora.env.typelists.ProcedureType;
import com.dranora.env.typelists.ProsthesisType;
import com.dranora.env.typelists.Species;
import com.dranora.ortho.activity.Procedure;
import com.dranora.ortho.activity.ProsthesisOption;
import com.dranora.ortho.activity.SimpleProsthesisOption;
import com.dranora.ortho.activity.deformity.DeformityProcedure;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.env.lang.OVResourceBundle;

/**
 * TPLO deformity plate procedure
 * object for Veterinary module
 *
 */
public class TPLOProcedureVET extends DeformityProcedure
{

	private static final String NAME = "TPLO";

	/**
	 * Both bundles load when the class initializes, so they are ready before getInstance can run
	 * the constructor, which reads four keys from them.
	 */
	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.orthovet.activity.deformity.plate.ResBundle");
	private static final OVResourceBundle mImgBundle = OVResourceBundle.getImageBundle("com.dranora.orthovet.activity.deformity.plate.ResImages");


	private static Procedure SINGLETON_INSTANCE = null;

	private TPLOProcedureVET()
	{
		super(	NAME, 
				mResBundle.getString("TPLO"),
				mResBundle.getString("TPLO_Tooltip"),
				mImgBundle.getString("TPLOLeft"),
				mImgBundle.getString("TPLORight"));
	}

	/**
	 * Synchronized on the class, so concurrent first calls cannot both see null and build two
	 * instances.
	 */
	public synchronized static Procedure getInstance()
	{
		if(SINGLETON_INSTANCE == null)
			SINGLETON_INSTANCE = new TPLOProcedureVET();
		return SINGLETON_INSTANCE;
	}

	public ProsthesisOption getProsthesisOption()
	{
		// Builds a new option object on each call instead of caching one.
		return new SimpleProsthesisOption(ProsthesisType.TPLO_KNEE_PLATE_VET);
	}

	public ProcedureType[] getAppropriateProcedureTypes()
	{
		return ProcedureType.DEFORMITY.getSingletonArray();
	}

	public Species[] getAppropriateSpecies()
	{
		return Species.ANIMAL.getSingletonArray();
	}

	public BodyArea[] getAppropriateBodyAreas()
	{
		// Returns a fresh array on each call, so a caller that changes it does not affect later
		// results.
		return new BodyArea[]{BodyArea.KNEE};
	}

	public LifeStage[] getAppropriateLifeStages()
	{
		return LifeStage.ALL.getSingletonArray();
	}

	public ProcedureLaterality getDefaultLaterality()
	{
		return ProcedureLaterality.NOT_SET;
	}

	public int getDefaultXrayProjection()
	{
		return 2;
	}

	public int getArchiveKey()
	{
		return DranoRaArchivable.TPLO_PROCEDURE_ARC_VET;
	}
}
