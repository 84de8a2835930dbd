package com.dranora.ortho.env.registries;

import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.LifeStage;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.env.typelists.Species;
import com.dranora.env.typelists.XrayView;
import com.dranora.ortho.activity.Procedure;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.gui.blueman.UserSelection;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.series.WorkflowStage;
import com.dranora.ortho.wizard.Wizard;
import com.dranora.ortho.wizard.WizardStatus;
import com.dranora.ortho.wizard.osteotomy.AbstractDeformityPlanner;
import com.dranora.ortho.wizard.osteotomy.DeformityPlannerStatus;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Registry for available DeformityPlanners that must be recognized by DranoRa.
 * For each planner an instance of WizardDescriptor will be created. This
 * descriptor allows to retrieve information about the planner even w/o the need
 * to intantiate one.
 */
public abstract class DeformityPlannerRegistry
{
	/**
	 * Used to define a position for DeformityPlanners that have no position
	 * assigned.Will add to this value the index of the planner beeing created.
	 */
	public static final int DEFORMITY_PLANNER_IMPLICIT_POSITION_ROOT = 20000;

	/** Where to store the list of DeformityPlannerDescriptors. */
	private static DeformityPlannerDescriptor[] mPlannerDescriptors = null;

	/**
	 * Returns the list of planner descriptors, creating it on first use.
	 */
	private static synchronized DeformityPlannerDescriptor[] getDeformityPlannerRegistry()
	{
		// Built once under the class lock. Planners added to the planner list after the first call
		// are not seen.
		if (mPlannerDescriptors == null) mPlannerDescriptors = makePlannerRegistry();

		return mPlannerDescriptors;
	}

	/**
	 * Creates a descriptor for each registered DeformityPlanner.
	 */
	private static DeformityPlannerDescriptor[] makePlannerRegistry()
	{
		// TreeMap iterates in ascending key order, so descriptor order and implicit positions
		// follow the keys.
		TreeMap reducerClasses = AbstractDeformityPlanner.getPlannerList().getMap();

		// The array of descriptors to return.
		DeformityPlannerDescriptor[] reducerDescriptors = new DeformityPlannerDescriptor[reducerClasses.size()];

		// Now go through the Map and create descriptors for each wizard found.
		int n = 0;
		for (Iterator i = reducerClasses.entrySet().iterator(); i.hasNext();)
		{
			Map.Entry mapEntry = (Map.Entry) i.next();
			Integer key = (Integer) mapEntry.getKey();
			WizardRegistry.WizardClassDescriptor classDescriptor = (WizardRegistry.WizardClassDescriptor) mapEntry
					.getValue();
			Class currClass = classDescriptor.getWizardClass();
			// -1 means no position was registered.
			int position = classDescriptor.getGuiPosition();

			// Registrations without a GUI position get an implicit one.
			if (position == -1) position = DEFORMITY_PLANNER_IMPLICIT_POSITION_ROOT + n;

			// The map key becomes the descriptor ID. Example: the third entry (n = 2) without a
			// position gets 20002.
			reducerDescriptors[n++] = new DeformityPlannerDescriptor( currClass, key, position );
		}

		return reducerDescriptors;
	}

	public static DeformityPlannerDescriptor[] getAppropriateDescriptors(Species species, UserSelection userSelection,
			XrayView view, WorkflowStage stage)
	{
		Procedure proc = userSelection.getProcedure();
		BodyArea bodyarea = userSelection.getBodyArea();
		LifeStage lifestage = userSelection.getLifeStage();

		return getAppropriateDescriptors( species, proc, view, stage, bodyarea, lifestage );
	}

	/**
	 * Test the list of DeformityPlannerDescriptors and return just those that pass
	 * all of the tests (species, procedure, xray view, workflow stage, body area,
	 * life stage) of the DeformityPlanner.
	 */
	public static DeformityPlannerDescriptor[] getAppropriateDescriptors(Species species, Procedure proc,
			XrayView view, WorkflowStage stage, BodyArea bodyarea, LifeStage lifestage)
	{
		WizardDescriptor[] descriptors = getDeformityPlannerRegistry();

		ArrayList list = new ArrayList();
		WizardDescriptor d = null;
		for (int i = 0; i < descriptors.length; i++)
		{
			d = descriptors[i];
			// Results keep registry (key) order and are not sorted by position.
			if (d.isAppropriate( species, proc, view, stage, bodyarea, lifestage )) list.add( d );
		}

		DeformityPlannerDescriptor[] planners = new DeformityPlannerDescriptor[list.size()];
		list.toArray( planners );
		return planners;
	}

	/**
	 * Just test for species; returns the descriptors whose planner allows the
	 * given species.
	 */
	public static DeformityPlannerDescriptor[] getAppropriateDescriptors(Species species)
	{
		WizardDescriptor[] descriptors = getDeformityPlannerRegistry();

		ArrayList list = new ArrayList();
		WizardDescriptor d = null;
		for (int i = 0; i < descriptors.length; i++)
		{
			d = descriptors[i];
			if (d.isSpeciesAppropriate( species )) list.add( d );
		}
		DeformityPlannerDescriptor[] planners = new DeformityPlannerDescriptor[list.size()];
		list.toArray( planners );
		return planners;
	}

	/**
	 * Return a descriptor for a derived DeformityPlanner that matches the id given,
	 * or null if there is none. The descriptor's makeInstance() creates a new
	 * DeformityPlanner of the requested type.
	 */
	public static DeformityPlannerDescriptor getDescriptor(int descriptorID)
	{
		DeformityPlannerDescriptor descriptor = null;
		DeformityPlannerDescriptor[] descriptors = getDeformityPlannerRegistry();
		for (int i = 0; i < descriptors.length; i++)
		{
			// IDs are TreeMap keys and so unique, meaning at most one descriptor matches; no match
			// returns null.
			if (descriptors[i].getID() == descriptorID) descriptor = descriptors[i];
		}

		return descriptor;
	}

	/**
	 * This method tests if there is a planner that is suited for the given
	 * procedure in any of its workflow stages.
	 * 
	 * @param proc
	 *            The procedure for which a DeformityPlanner is tested.
	 * @return boolean true if at least one DeformityPlanner can be used.
	 */
	public static boolean hasDeformityPlanner(Species species, Procedure proc, XrayView view, BodyArea bodyarea,
			LifeStage lifestage)
	{
		boolean ret = false;

		// proc must not be null.
		WorkflowStage[] validStages = proc.getAppropriateWorkflowStages();
		for (int i = 0; i < validStages.length; i++)
		{
			// Stops at the first stage with a match. A procedure with no stages yields false.
			ret = hasDeformityPlanner( species, proc, view, validStages[i], bodyarea, lifestage );
			/** As soon as we know that we have at least one, we are gone. */
			if (ret)
			{
				break;
			}
		}

		return ret;
	}

	/**
	 * This method tests if there is a planner that is suited for the given
	 * procedure, view and stage. Tests all available DeformityPlannerDescriptors
	 * until one is found.
	 * 
	 * @param view
	 *            The xray view for which a DeformityPlanner is tested.
	 * @return boolean true if at least one DeformityPlanner can be used.
	 */
	public static boolean hasDeformityPlanner(Species species, Procedure proc, XrayView view, WorkflowStage stage,
			BodyArea bodyarea, LifeStage lifestage)
	{
		boolean ret = false;
		DeformityPlannerDescriptor[] descriptors = getDeformityPlannerRegistry();
		for (int i = 0; i < descriptors.length; i++)
		{
			DeformityPlannerDescriptor d = descriptors[i];
			if (d.isAppropriate( species, proc, view, stage, bodyarea, lifestage ))
			{
				ret = true; // We have one.
				break;
			}
		}

		return ret;
	}

	/***************************************************************************************************************************
	 * This class describes an actual DeformityPlanner. This is not really a DeformityPlanner
	 * class, but a class that allows to discover methods in the DeformityPlanner
	 * class without the hassle of instantiating one. Furthermore, an instance of
	 * this class can be passed around the application without raising too much
	 * memory fuss. Later on the instance of this class can be used to make and
	 * actual DeformityPlanner.
	 **************************************************************************************************************************/
	public static class DeformityPlannerDescriptor extends WizardDescriptor
	{
		/** Creates a descriptor for the passed DeformityPlanner class. */
		protected DeformityPlannerDescriptor(Class reducerClass, Integer id, double position)
		{
			super( position, id );
			// Create an instance of this class and assign it to the class member. This is
			// done using the default constructor.
			try
			{
				// Requires a public no-argument constructor. On failure the gash wizard stays
				// unset, so the isAppropriate and isSpeciesAppropriate checks return false and the
				// planner is never offered.
				Constructor con = reducerClass.getConstructor();
				setGashWizard( (AbstractDeformityPlanner) con.newInstance() );
			}
			catch (Exception e)
			{
				Log.reportException( e );
			}
		}

		public WizardStatus createWizardStatus(TemplatingView view, WorkflowStage workflowStage)
		{
			return new DeformityPlannerStatus( this, view, workflowStage );
		}

		/**
		 * Creates a new instance of a DeformityPlanner for the view passed as argument.
		 * 
		 * @return Wizard The newly initialized DeformityPlanner instance, or null on failure.
		 */
		public Wizard makeInstance(TemplatingView templatingView, MeasurementLaterality side, WorkflowStage workflowStage)
		{
			Constructor con = null;
			AbstractDeformityPlanner wizard = null;
			Class reducerClass = getWizardClass();

			try
			{
				// Argument order is view, ID, stage, side, which differs from this method's
				// parameter order. Planner classes must declare exactly this signature.
				con = reducerClass.getConstructor( new Class[] { TemplatingView.class, Integer.class,
						WorkflowStage.class, MeasurementLaterality.class } );
				wizard = (AbstractDeformityPlanner) con.newInstance( new Object[] { templatingView, new Integer( getID() ),
						workflowStage, side } );
			}
			catch (Exception e)
			{
				// The failing class is logged; callers get null and must check for it.
				Log.getErrorLog().println(
						"DeformityPlannerRegistry.DeformityPlannerDescriptor.makeInstance() " + reducerClass );
				Log.reportException( e );
			}
			return wizard;
		}

		public int getArchiveKeyID()
		{
			return DranoRaArchivable.PROCEDURE_DATA_WIZARDSSTATUS_PLANNER_DESCRIPTOR;
		}
	}// class DeformityPlannerDescriptor

}// classDeformityPlannerRegistry
