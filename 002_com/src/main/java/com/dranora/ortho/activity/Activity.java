package com.dranora.ortho.activity;

import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.LifeStage;
import com.dranora.env.typelists.ProcedureType;
import com.dranora.env.typelists.ProsthesisType;
import com.dranora.env.typelists.Species;
import com.dranora.env.typelists.XrayView;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.env.ProductDatabase;
import com.dranora.ortho.env.registries.DeformityPlannerRegistry;
import com.dranora.ortho.env.registries.WizardRegistry;
import com.dranora.util.DebugUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Base class for the known activities; the static finders search all of them in the order of
 * KNOWN_ACTIVITIES.
 */
public abstract class Activity
{
	/**
	 * These instances are built in the static initializer, so all three exist before any static
	 * finder can run.
	 */
	private static final Activity	PLANNING	= new PlanningActivity();
	private static final Activity	TEMPLATING			= new TemplatingActivity();
	private static final Activity 	POSTOP				= new PostOpActivity();

	private static final List<Activity> KNOWN_ACTIVITIES;
	static
	{
		// Build the list of known activities.
		List<Activity> activities = new ArrayList<Activity>();
		activities.add( PLANNING );
		activities.add( TEMPLATING );
		activities.add( POSTOP );
		// The order added here is the search order; findProcedure returns the first match, so a
		// name found in PLANNING hides one in TEMPLATING or POSTOP.
		KNOWN_ACTIVITIES = Collections.synchronizedList( activities );
	}

	/**
	 * Returns every procedure of the activity, unfiltered; findProcedureForArchiveKey relies on
	 * this to see deprecated ones too.
	 */
	protected abstract Procedure[] getProcedures();


	protected abstract List<Procedure> getActivityProcedureList(
		Species species,
		ProcedureType procedureType,
		BodyArea bodyArea,
		LifeStage lifeStage );


	/** Get the Orthopaedic Procedure identified by the input procedureName.
	 * @param species	the species of the Procedure to be matched.
	 * @param type		the {@link ProcedureType} of the Procedure to be matched.
	 * @param area		the {@link BodyArea} of the Procedure to be matched.
	 * @param stage		the {@link LifeStage} of the Procedure to be matched.
	 * @param procedureName the name of the procedure to be matched.
	 * @return the procedure or {@link Procedure#NOT_SET} if no procedure matches.
	 */
	protected abstract Procedure findActivityProcedure(
		Species species,
		String procedureName,
		ProcedureType type,
		BodyArea area,
		LifeStage stage );


	/** Get the Procedure for the given ProcedureName.
	 * This is a convenience method that calls the static findProcedure method.
	 * @param procedureName the name of the procedure to be matched.
	 * @return the procedure or {@link Procedure#NOT_SET} if no procedure matches.
	 */
	public static Procedure findProcedure(
		String procedureName )
	{
		// Species defaults to HUMAN while every other criterion is ALL, so non-human-only
		// procedures are not found by name alone.
		return findProcedure(
			Species.HUMAN,
			procedureName,
			ProcedureType.ALL,
			BodyArea.ALL,
			LifeStage.ALL );
	}


	/** Get the Procedure for the given ProcedureName.
	 * @param species	the species of the Procedure to be matched.
	 * @param type		the {@link ProcedureType} of the Procedure to be matched.
	 * @param area		the {@link BodyArea} of the Procedure to be matched.
	 * @param stage		the {@link LifeStage} of the Procedure to be matched.
	 * @param procedureName the name of the procedure to be matched.
	 * @return the procedure or {@link Procedure#NOT_SET} if no procedure matches.
	 */
	public static Procedure findProcedure(
		Species species,
		String procedureName,
		ProcedureType type,
		BodyArea area,
		LifeStage stage )
	{
		// Declare the procedure-to-be-returned, the default is NOT_SET.
		Procedure identifiedProcedure = Procedure.NOT_SET;

		// Check if a procedure name has been provided.
		if ( procedureName != null )
		{
			// Use an iterator to access each of the known activities in turn.
			Iterator i = KNOWN_ACTIVITIES.iterator();

			// Continue the search while:
			// no procedure has been found [NOT_SET], and
			// there are still activities being checked, and
			// walk through each activity, looking for the procedure.
			while (	identifiedProcedure == Procedure.NOT_SET
				&& 	i.hasNext() == true )
			{
				// An activity that finds nothing returns NOT_SET, which keeps the loop going; the
				// first real match stops it.
				Activity activity = (Activity) i.next();
				identifiedProcedure = activity.findActivityProcedure(
					species,
					procedureName,
					type,
					area,
					stage );
			}
		}

		return identifiedProcedure;
	}


	/**
	 * Finds a procedure by its archive key across all activities, with no filtering on species,
	 * availability or active state. Returns NOT_SET if no key matches.
	 */
	public static Procedure findProcedureForArchiveKey(
		int archiveKey )
	{
		// Declare the procedure-to-be-returned, the default is NOT_SET.
		Procedure foundProcedure = Procedure.NOT_SET;
		
		// Use an iterator to access each of the known activities in turn.
		Iterator itt = KNOWN_ACTIVITIES.iterator();

		// Continue the search while:
		// no procedure has been found [NOT_SET], and
		// there are still activities being checked, and
		// walk through each activity, looking for the procedure.
		while (	foundProcedure == Procedure.NOT_SET
			&& 	itt.hasNext() == true )
		{
			Activity activity = (Activity) itt.next();
			Procedure[] procedures = activity.getProcedures();
			// The inner loop has no break, so if two procedures in one activity share a key the
			// later one wins; the outer loop stops after the first activity with a match.
			for ( int i = 0 ; i < procedures.length ; i++ )
			{
				if ( procedures[ i ].getArchiveKey() == archiveKey )
				{
					foundProcedure = procedures[ i ];
				}
			}
		}

		return foundProcedure;
	}


	/** Get a list of the Procedures of all known activities that match the criteria.
	 * @param species	the species of the Procedure to be matched.
	 * @param type		the {@link ProcedureType} of the Procedure to be matched.
	 * @param area		the {@link BodyArea} of the Procedure to be matched.
	 * @param stage		the {@link LifeStage} of the Procedure to be matched.
	 * @return the list of matching procedures.
	 */
	protected static List<Procedure> getProcedureList(
		Species species,
		ProcedureType type,
		BodyArea area,
		LifeStage stage )
	{
		// Deprecated procedures are kept here; only getActiveProcedureList filters them out.
		List<Procedure> allProcedures = new ArrayList<Procedure>();


		// Call all of the activities and get their lists.
		Iterator i = KNOWN_ACTIVITIES.iterator();
		while ( i.hasNext() )
		{
			Activity activity = (Activity) i.next();
			List<Procedure> proceduresListForActivity = activity.getActivityProcedureList(
				species,
				type,
				area,
				stage );
			allProcedures.addAll( proceduresListForActivity );
		}

		return allProcedures;
	}

	/** Find only the procedures that are still actively supported in DranoRa.
	 * Deprecated procedures are not included in the list.
	 * @param species	the species of the Procedure to be matched.
	 * @param type		the {@link ProcedureType} of the Procedure to be matched.
	 * @param area		the {@link BodyArea} of the Procedure to be matched.
	 * @param stage		the {@link LifeStage} of the Procedure to be matched.
	 * @return the list of currently active procedures that match the criteria.
	 */
	public static List<Procedure> getActiveProcedureList(
		Species 	species,
		ProcedureType 	type,
		BodyArea 	area,
		LifeStage 	stage )
	{
		List<Procedure> allProcedures = getProcedureList(
				species,
				type,
				area,
				stage );
		List<Procedure> activeProcedures = new ArrayList();
		Iterator<Procedure> i = allProcedures.iterator();
		while ( i.hasNext() )
		{
			Procedure procedure = i.next();
			// Inactive procedures are dropped after the criteria filtering, so the result is a
			// subset of getProcedureList in the same order.
			if ( procedure.isActive() )
			{
				activeProcedures.add( procedure );
			}
		}
		return activeProcedures;
	}


	/**
	 * Shared search used by the subclasses over their own arrays. Returns the first procedure in
	 * array order that passes every check, or NOT_SET; a null name always gives NOT_SET.
	 */
	public Procedure findActivityProcedure(
			Species		species,
			Procedure[] procedureList,
			String 		procedureName,
			ProcedureType 	type,
			BodyArea 	area,
			LifeStage 	stage )
	{
		// Declare the procedure-to-be-returned, the default is NOT_SET.
		Procedure identifiedProcedure = Procedure.NOT_SET;

		// Check if a procedure name has been provided.
		if ( procedureName != null )
		{
			for ( int i = 0; i < procedureList.length; i++ )
			{
				Procedure procedure = procedureList[ i ];
				// A name matches either the fixed key or the localized display name, so lookups
				// work with stored keys as well as text shown to the user.
				if (	( procedureName.equals( procedure.getKey() )
						||	procedureName.equals( procedure.toLocaleString() ) )
					&&	hasAvailableTemplates( procedure )
					&&	hasAvailableWizards( species, procedure, area, stage )
					&& 	procedure.isProcedureTypeAppropriate( type )
					&& 	procedure.isBodyAreaAppropriate( area )
					&& 	procedure.isLifeStageAppropriate( stage ) )
				{
					identifiedProcedure = procedure;
					break;
				}
			}
		}

		return identifiedProcedure;
	}

	/** Find all procedures that fit the criteria.
	 * Deprecated procedures *are* included in the list.
	 * This method is for internal use only.
	 * To find active procedures, the caller should call getActiveProcedureList() for a fully qualified list.
	 * @param species	the species of the Procedure to be matched.
	 * @param procedureList	the procedures to search.
	 * @param type		the {@link ProcedureType} of the Procedure to be matched.
	 * @param area		the {@link BodyArea} of the Procedure to be matched.
	 * @param stage		the {@link LifeStage} of the Procedure to be matched.
	 * @return the list of procedures that match the criteria.
	 */
	protected List<Procedure> getActivityProcedureList(
		Species 		species,
		Procedure[] 	procedureList,
		ProcedureType 	type,
		BodyArea 	area,
		LifeStage 	stage )
	{
		// Unlike the name lookup, this checks species appropriateness on each procedure; the
		// result keeps the array order.
		List<Procedure> list = new ArrayList();

		for ( int i = 0; i < procedureList.length; i++ )
		{
			Procedure procedure = procedureList[ i ];
			if (	procedure.isSpeciesAppropriate( species )
					&&	hasAvailableTemplates( procedure )
					&&	hasAvailableWizards( species, procedure, area, stage
  				)
					&&	procedure.isProcedureTypeAppropriate( type )
			&&	procedure.isBodyAreaAppropriate( area )
			&&	procedure.isLifeStageAppropriate( stage ) )
			{
				list.add( procedure );
			}
		}
		return list;
	}


	/**
	 * True when the GUI debug signature is active, when the procedure does not ask for its wizards
	 * to be checked, or when a wizard or deformity planner is registered for it under any X-ray
	 * view.
	 */
	protected boolean hasAvailableWizards(
		Species			species,
		Procedure		procedure,
		BodyArea		bodyarea,
		LifeStage		lifestage )
	{
		boolean found = DebugUtils.isSignatureActive( DranoRaDebugControl.GUI );

		if ( !found )
		{
			if ( procedure.checkWizards() )
			{
				// A deformity planner is only looked up when no wizard is found; either one makes
				// the procedure available.
				if ( WizardRegistry.hasWizard(
						species,
						procedure,
						XrayView.ALL,
						bodyarea,
						lifestage ) )
				{
					found = true;
				}
				else if ( DeformityPlannerRegistry.hasDeformityPlanner(
							species,
							procedure,
							XrayView.ALL,
							bodyarea,
							lifestage ) )
				{
					found = true;
				}
			}
			else
			{
				found = true;
			}
		}

		return found;
	}


	/** Determine if templates exist for the given procedure's prostheses.
	 * @param procedure	The procedure to check.
	 * @return true if the procedure has templates or the special GUI
	 *          signature is activated; false otherwise.
	 */
	private boolean hasAvailableTemplates( Procedure procedure )
	{
		boolean found = DebugUtils.isSignatureActive( DranoRaDebugControl.GUI );

		if ( !found )
		{
			ProsthesisOption prosthesisOption = procedure.getProsthesisOption();
			if ( prosthesisOption != ProsthesisOption.EMPTY_OPTIONS )
			{
				// Keeps only the supported types named by the procedure's option. Example: option
				// holds A and B, the product database supports B and C, so the set is B and
				// containsRequired gives true.
				Set<ProsthesisType> foundProsthesisTypes = new HashSet<ProsthesisType>();
				Set<ProsthesisType> supportedProsthesisTypes = ProductDatabase.getProductDB()
					.getSupportedProsthesisTypes();
				Iterator<ProsthesisType> i = supportedProsthesisTypes.iterator();

				// build set of supported ProsthesisTypes contained in the procedure's option
				while(i.hasNext())
				{
					ProsthesisType type = i.next();
					if (prosthesisOption.contains( type ))
					{
						foundProsthesisTypes.add( type );
					}
				}
				found = procedure.containsRequired( foundProsthesisTypes );
			}
			else
			{
				found = true;
			}
		}
		return found;
	}
}
