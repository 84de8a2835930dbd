/*
 * Holds the four planning procedure singletons and hands them to the shared filters in Activity.
 * The static array is what getProcedures returns and what both inherited searches walk. Its order
 * therefore decides which procedure a name lookup returns. containsProcedure checks whether a
 * given object is one of these exact instances.
 */
package com.dranora.ortho.activity;

import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.LifeStage;
import com.dranora.env.typelists.ProcedureType;
import com.dranora.env.typelists.Species;
import com.dranora.ortho.activity.deformity.DeformityPlanningProcedure;
import com.dranora.ortho.activity.deformity.spinal.SpinalPlanningProcedure;
import com.dranora.ortho.activity.elective.ElectivePlanningProcedure;
import com.dranora.ortho.activity.fracture.FracturePlanningProcedure;

import java.util.List;

public class PlanningActivity extends Activity
{
	public static final Procedure	PLANNING =
		com.dranora.ortho.activity.elective.ElectivePlanningProcedure.getInstance();

	public static final Procedure	PLANNING_DEFORMITY_LIMB = DeformityPlanningProcedure.getInstance();
	public static final Procedure	PLANNING_DEFORMITY_SPINAL = SpinalPlanningProcedure.getInstance();
	public static final Procedure	PLANNING_FRACTURE = FracturePlanningProcedure.getInstance();
	
	/**
	 * Order matters: Activity.findActivityProcedure breaks at the first entry whose key or display
	 * name matches, so an earlier entry wins over a later one with the same name.
	 */
	private static Procedure[] mProcedures = new Procedure[]
		{	PLANNING,
			PLANNING_DEFORMITY_LIMB,
			PLANNING_DEFORMITY_SPINAL,
			PLANNING_FRACTURE
		};


	@Override
	protected Procedure[] getProcedures()
	{
		return mProcedures;
	}


	@Override
	public List<Procedure> getActivityProcedureList(
			Species species,
			ProcedureType type,
			BodyArea area,
			LifeStage stage )
	{
		return super.getActivityProcedureList(
			species,
			mProcedures,
			type,
			area,
			stage );
	}


	@Override
	public Procedure findActivityProcedure(
			Species 		species,
			String 			procedureName,
			ProcedureType 	type,
			BodyArea 		area,
			LifeStage 		stage )
	{
		return super.findActivityProcedure(
			species,
			mProcedures,
			procedureName,
			type,
			area,
			stage );
	}


	public static boolean containsProcedure(
		Procedure procedure )
	{
		// Compares references, not keys, so a different Procedure object with an equal key still
		// returns false.
		boolean found = false;
		for ( int i = 0 ; i < mProcedures.length ; i++ )
		{
			if ( mProcedures[i] == procedure )
			{
				found = true;
				break;
			}
		}
		return found;
	}
}
