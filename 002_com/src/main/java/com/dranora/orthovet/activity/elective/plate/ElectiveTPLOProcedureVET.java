/*
 * Describes an elective knee procedure for animals with fixed answers the platform can query:
 * name, tooltip and left and right images from its own package bundles, a plate prosthesis option,
 * and the types, species, areas and life stages it fits. Its answers match the deformity TPLO
 * procedure except for the procedure type, the bundle package and the archive key. A single
 * instance is built on the first getInstance call and shared afterwards.
 */
package com.dranora.orthovet.activity.elective.plate;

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
 * Elective TPLO procedure
 * in veterinary module
 *
 */
public class ElectiveTPLOProcedureVET extends DeformityProcedure
{

	private static final String NAME = "Elective TPLO";

	/**
	 * Loaded at class initialization, before the constructor can read the TPLO keys from them.
	 */
	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.orthovet.activity.elective.plate.ResBundle");
	private static final OVResourceBundle mImgBundle = OVResourceBundle.getImageBundle("com.dranora.orthovet.activity.elective.plate.ResImages");


	private static Procedure SINGLETON_INSTANCE = null;

	private ElectiveTPLOProcedureVET()
	{
		super(	NAME, 
				mResBundle.getString("TPLO"),
				mResBundle.getString("TPLO_Tooltip"),
				mImgBundle.getString("TPLOLeft"),
				mImgBundle.getString("TPLORight"));
	}

	/**
	 * Synchronized, so two threads asking at once still get one shared object.
	 */
	public synchronized static Procedure getInstance()
	{
		if(SINGLETON_INSTANCE == null)
			SINGLETON_INSTANCE = new ElectiveTPLOProcedureVET();
		return SINGLETON_INSTANCE;
	}

	public ProsthesisOption getProsthesisOption()
	{
		return new SimpleProsthesisOption(ProsthesisType.TPLO_KNEE_PLATE_VET);
	}

	public ProcedureType[] getAppropriateProcedureTypes()
	{
		return ProcedureType.ELECTIVE.getSingletonArray();
	}

	public Species[] getAppropriateSpecies()
	{
		return Species.ANIMAL.getSingletonArray();
	}

	public BodyArea[] getAppropriateBodyAreas()
	{
		// A new one-element array is returned on each call, so callers may change it freely.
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
		// This key is not the one the deformity TPLO procedure uses, which keeps the two kinds
		// apart in archives.
		return DranoRaArchivable.TPLO_ELECTIVE_PROCEDURE_ARC_VET;
	}
}
