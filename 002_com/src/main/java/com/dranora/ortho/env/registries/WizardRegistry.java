package com.dranora.ortho.env.registries;

import com.dranora.display.api.DrawingModel;
import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.LifeStage;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.env.typelists.Species;
import com.dranora.env.typelists.XrayView;
import com.dranora.ortho.activity.PlanningActivity;
import com.dranora.ortho.activity.PostOpActivity;
import com.dranora.ortho.activity.Procedure;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.gui.blueman.UserSelection;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.series.WorkflowStage;
import com.dranora.ortho.wizard.Wizard;
import com.dranora.ortho.wizard.WizardStatus;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Registry of the general wizards, built from the wizard class list and
 * filtered on demand by species, procedure, view and workflow stage.
 */
public abstract class WizardRegistry
{
	//
	// The general wizards.
	//
	// The Wizard Registry should never be directly constructed of accessed as
	// a field.  Instead return the value of a call to getWizardRegistry()
	// if you wish to iterator through, or use a method like
	// getAppropriateDescriptors() if you wish to filter on some attribute.
	//
    private static GeneralWizardsDescriptor[] mWizardDescriptors;

    /**
     * Builds the registry on first use and returns the same array on every later call. It is
     * synchronized so that concurrent first calls build it only once. Wizards added to the class
     * list after the first call are never seen.
     */
    private static synchronized GeneralWizardsDescriptor[] getWizardRegistry() {
    	if (mWizardDescriptors == null) {
    		mWizardDescriptors = makeWizardRegistry();
    	}//end if
    	return mWizardDescriptors;
    }//end getWizardRegistry()

    private static GeneralWizardsDescriptor[] makeWizardRegistry()
    {
    	// TreeMap iteration runs in ascending id order, so the array and the implicit positions
    	// follow the wizard ids.
    	TreeMap wizardClasses = Wizard.getWizardList().getMap();
    	GeneralWizardsDescriptor[] wizardDescriptors = new GeneralWizardsDescriptor[wizardClasses.size()];
    	Iterator iterator = wizardClasses.entrySet().iterator();
		int index = 0;
		while (iterator.hasNext()) {
			Map.Entry mapEntry = (Map.Entry)iterator.next();
			Integer key = (Integer)mapEntry.getKey();
			WizardClassDescriptor classDescriptor = (WizardClassDescriptor)mapEntry.getValue();
			Class currClass = classDescriptor.getWizardClass();
			int position = classDescriptor.getGuiPosition();
			if (position == NO_EXPLICIT_POSITION) {
				// Implicit positions count from the entry's index, and that index includes entries
				// with explicit positions. For example, with ids 3, 7 and 9 where only id 3 is
				// explicit, id 7 gets position 10001 and id 9 gets 10002.
				position = index + WIZARD_IMPLICIT_POSITION_ROOT;
			}//end if
			wizardDescriptors[index++] = new GeneralWizardsDescriptor(currClass, key, position);
		}//end while
		return wizardDescriptors;
    }//end makeWizardRegistry()

    //
    // Returns the possible GASH descriptors for the supplied parameters.
    //  Arrays are sized to the exact number of possible wizards for the supplied atributes.
    //
    public static GeneralWizardsDescriptor[] getAppropriateDescriptors(
    		Species species,
    		UserSelection userSelection,
    		XrayView xrayView,
    		WorkflowStage workflowStage)
    {
		// userSelection must not be null. A null procedure, area or life stage is passed on
		// unchanged.
		Procedure procedure = userSelection.getProcedure();
		BodyArea area = userSelection.getBodyArea();
		LifeStage lifeStage = userSelection.getLifeStage();

		return getAppropriateDescriptors(species, procedure, xrayView, workflowStage, area, lifeStage);
	}//end getAppropriateDescriptors()

	/**
	 * Return a list of all the wizards that match the specified parameters
	 */
	public static GeneralWizardsDescriptor[] getAppropriateDescriptors(
			Species species,
			Procedure procedure,
			XrayView xrayView,
			WorkflowStage workflowStage,
			BodyArea bodyarea,
			LifeStage lifestage)
	{
		GeneralWizardsDescriptor[] wizardDescriptors = getWizardRegistry();
		ArrayList list = new ArrayList();
		for (int i = 0; i < wizardDescriptors.length; i++) {
			GeneralWizardsDescriptor descriptor = wizardDescriptors[i];
			if (descriptor.isAppropriate(
					species, procedure, xrayView, workflowStage, bodyarea, lifestage)) {
				list.add(descriptor);
			}//end if
		}//end for i

		//  check to see if we need to sort the descriptors
		if (isPAM(species, lifestage, bodyarea, procedure)) {
			// Only this combination is reordered, using the descriptors' natural ordering. Every
			// other result keeps registry (id) order. Collections.sort is stable, so equal
			// descriptors keep their id order.
			Collections.sort(list);
		}//end if

		GeneralWizardsDescriptor[] descriptors = new GeneralWizardsDescriptor[list.size()];
		list.toArray(descriptors);

		return descriptors;
	}//end getAppropriateDescriptors()

	/**
	 * True only for a human child or infant, hip or pelvis, in the planning procedure or all
	 * post-op procedures.
	 */
	private static boolean isPAM(Species species, LifeStage lifeStage,
								 BodyArea bodyArea, Procedure procedure)
	{
		boolean isPAM = false;
		if (species == Species.HUMAN &&
			(lifeStage == LifeStage.CHILD || lifeStage == LifeStage.INFANT) &&
			(bodyArea == BodyArea.HIP || bodyArea == BodyArea.PELVIS) &&
			(procedure == PlanningActivity.PLANNING || procedure == PostOpActivity.ALL))
		{
			isPAM = true;
		}

		return isPAM;
	}

	/**
	 *	Return a list of all the wizards that match the supplied species
	 */
	 public static GeneralWizardsDescriptor[] getAppropriateDescriptors(Species species)
	 {
		GeneralWizardsDescriptor[] wizardDescriptors = getWizardRegistry();
		ArrayList list = new ArrayList();
		for (int i = 0; i < wizardDescriptors.length; i++) {
			GeneralWizardsDescriptor descriptor = wizardDescriptors[i];
			if (descriptor.isSpeciesAppropriate(species)) {
				list.add(descriptor);
			}//end if
		}//end for i
		GeneralWizardsDescriptor[] descriptors = new GeneralWizardsDescriptor[list.size()];
		list.toArray(descriptors);
		return descriptors;
	}//end getAppropriateDescriptors()

	/**
	 * Return the descriptor that matches the specified ID
	 * @param descriptorID
	 * @return the descriptor, or null for not found
	 */
	public static GeneralWizardsDescriptor getDescriptor(int descriptorID)
	{
		// Returns the first descriptor with that id, or null when none matches.
		GeneralWizardsDescriptor descriptor = null;
		GeneralWizardsDescriptor[] descriptors = getWizardRegistry();
		for (int i = 0; i < descriptors.length; i++) {
			if (descriptors[i].getID() == descriptorID) {
				descriptor = descriptors[i];
				break;
			}//end if
		}//end for
		return descriptor;
	}//end getDescriptor()

	public static boolean hasWizard(
			Species species,
			Procedure procedure,
			XrayView xrayView,
			BodyArea bodyarea,
			LifeStage lifestage)
	{
		// procedure must not be null. Returns true as soon as any stage the procedure allows has a
		// matching wizard, and false when it allows no stages.
		WorkflowStage[] appropriateStages = procedure.getAppropriateWorkflowStages();
		boolean hasWizard = false;
		for (int i = 0; i < appropriateStages.length; i++) {
			if (hasWizard(species, procedure, xrayView, appropriateStages[i], bodyarea, lifestage)) {
				hasWizard = true;
				break;
			}//end if
		}// end for i
		return hasWizard;
	}//end hasWizard()

	public static boolean hasWizard(
			Species species,
			Procedure procedure,
			XrayView xrayView,
			WorkflowStage workflowStage,
			BodyArea bodyarea,
			LifeStage lifestage)
	{
		GeneralWizardsDescriptor[] wizardDescriptors = getWizardRegistry();
		for (int i = 0; i < wizardDescriptors.length; i++) {
			GeneralWizardsDescriptor descriptor = wizardDescriptors[i];
			if (descriptor.isAppropriate(
					species, procedure, xrayView, workflowStage, bodyarea, lifestage)) {
				return true;
			}//end if
		}//end for i
		return false;
	}//end hasWizard()

	//
	// Creates a new, empty wizard class list.  The list will allow the user
	//  to associate class and unique wizard id.
	public static WizardClassList newWizardClassList()
	{
		return new WizardClassList();
	}//end newWizardClassList()

	/**
	 * A class to contain the information we need to register the handler,
	 *  which consists of the class and a GUI position.
	 */
	protected static class WizardClassDescriptor
	{
		private Class mWizardClass;
		private int mGuiPosition;

		public WizardClassDescriptor(Class wizardClass, int guiPosition)
		{
			mWizardClass = wizardClass;
			mGuiPosition = guiPosition;
		}//end WizardClassDescriptor()

		public Class getWizardClass()
		{
			return mWizardClass;
		}//end getWizardClass()

		public int getGuiPosition()
		{
			return mGuiPosition;
		}//end getGuiPosition()

	}//end class WizardClassDescriptor

	/**
	 * A class to allow static-like initialization for the wizard
	 *  class repository.  This is the recommeded way to declare
	 *  and initialize the repository.
	 */
	public static class WizardClassList
	{
		private TreeMap mList = new TreeMap();

		public void add(Class classIdent, int id)
		{
			Integer key = new Integer(id);

			// Ids must be unique. A repeated id throws and leaves the existing entry in place.
			if (mList.containsKey(key)) {
				throw new IllegalArgumentException("id already exists");
			}//end if
			// NO_EXPLICIT_POSITION leaves the position to makeWizardRegistry.
			mList.put(key, new WizardClassDescriptor(classIdent, NO_EXPLICIT_POSITION));
		}//end add()

		public void add(Class classIdent, int id, int explicitPosition)
		{
			Integer key = new Integer(id);

			if (mList.containsKey(key)) {
				throw new IllegalArgumentException("id already exists");
			}//end if

			mList.put(key, new WizardClassDescriptor(classIdent, explicitPosition));
		}//end add()

		public TreeMap getMap()
		{
			// Returns the live map, so changes made through it change this list.
			return mList;
		}//end getMap()
	}//end class WizardClassList

	/**
	 * -1 marks that no position was given. Implicit positions then start at 10000.
	 */
	public static final int NO_EXPLICIT_POSITION = -1;
	public static final int WIZARD_IMPLICIT_POSITION_ROOT = 10000;

	public static class GeneralWizardsDescriptor extends WizardDescriptor
	{
		protected GeneralWizardsDescriptor(Class wizardClass, Integer id, double position)
		{
			super(position, id);
			try {
				// The wizard class needs a public no-argument constructor. Any failure is only
				// logged, and the descriptor is still built and stays in the registry.
				Constructor constructor = wizardClass.getConstructor();
				setGashWizard((Wizard)constructor.newInstance());
			} //end try
			catch (Exception ex) {
				Log.getErrorLog().println("WizardRegistry.GeneralWizardsDescriptor() "  + wizardClass);
			}
		}//end GeneralWizardsDescriptor()

		@Override
		public WizardStatus createWizardStatus(TemplatingView drawableSeries, WorkflowStage workflowStage)
		{
			return new WizardStatus(this, drawableSeries, workflowStage);
		}//end createWizardStatus()

		/**
		 * Create a new instance of the wizard
		 */
		@Override
		public Wizard makeInstance(TemplatingView problemSeries, MeasurementLaterality laterality, WorkflowStage workflowStage)
		{
			Constructor constructor = null;
			Wizard wizard = null;
			Class wizardClass = getWizardClass();

			try {
				DrawingModel model = problemSeries.getDrawingModel();

				// Lateral measurements need a (TemplatingView, int, MeasurementLaterality)
				// constructor and bilateral ones a (TemplatingView, int) constructor. Reflection
				// unboxes the Integer id to match the int parameter.
				if (laterality != MeasurementLaterality.BILATERAL) {
					constructor = wizardClass.getConstructor(TemplatingView.class, int.class, MeasurementLaterality.class);
					wizard = (Wizard)constructor.newInstance(problemSeries, new Integer(getID()), laterality);
				}//end if
				else {
					constructor = wizardClass.getConstructor(TemplatingView.class, int.class);
					wizard = (Wizard)constructor.newInstance(problemSeries, new Integer(getID()));
				}//end else

				if (wizard != null) {
					// The new wizard is handed to the view's drawing model for the given stage
					// before it is returned.
					model.transferWizard(wizard, workflowStage);
				}//end if
			}//end try
			catch (Exception ex) {
				// Any failure, including a missing constructor or a null problemSeries, is logged
				// and null is returned.
				Log.getErrorLog().println("WizardRegistry.GeneralWizardsDescriptor.makeInstance() " + wizardClass);
			}
			return wizard;
		}//end makeInstance()

		@Override
		public int getArchiveKeyID()
		{
			return DranoRaArchivable.PROCEDURE_DATA_WIZARDSSTATUS_WIZARD_DESCRIPTOR;
		}//end getArchiveKeyID()
	}//end class GeneralWizardsDescriptor
}//end class WizardRegistry
