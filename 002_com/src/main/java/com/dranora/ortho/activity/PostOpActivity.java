/*
 * Exposes the single post-op procedure to Activity's searches; ALL and POSTOP name the same
 * instance. Procedure.getAppropriateWorkflowStages calls containsProcedure to decide whether a
 * procedure is post-op. For one that is, it drops the PLANNING and REDUCTION stages and always
 * adds POSTOP.
 */
package com.dranora.ortho.activity;

import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.LifeStage;
import com.dranora.env.typelists.ProcedureType;
import com.dranora.env.typelists.Species;
import com.dranora.ortho.activity.postop.PostOpPlanningProcedure;

import java.util.List;

public class PostOpActivity extends Activity
{
	public static final Procedure	ALL = PostOpPlanningProcedure.getInstance();
	public static final Procedure	POSTOP = ALL;
	
	private static Procedure[] mProcedures = new Procedure[]
		{	POSTOP };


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
		boolean found = false;
		// Reference comparison: only the exact singleton from
		// PostOpPlanningProcedure.getInstance() matches.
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
