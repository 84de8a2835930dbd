package com.dranora.ortho.env.registries;

import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.LifeStage;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.env.typelists.Species;
import com.dranora.env.typelists.XrayView;
import com.dranora.ortho.activity.Procedure;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.series.WorkflowStage;
import com.dranora.ortho.wizard.Wizard;
import com.dranora.ortho.wizard.WizardStatus;

/**
 * This class provides functionality to describe an actual Wizard. Allows
 * discovery of features of a Wizard without actually creating one.
 */
public abstract class WizardDescriptor implements Comparable
{
	/** A unique id set by the registry. */
	private Integer mId = new Integer( -1 );

	/** Position in the Wizard list to display in GUI. */
	private Double mPosition;

	/** Set to Wizard from which info is acquired. */
	private Wizard mGashWizard;

	/**
	 * Sets the position property.
	 * 
	 * @param position
	 *            Position in GUI, read from the Wizard specific methods.
	 * @param id
	 *            The id for this Wizard descriptor
	 */
	protected WizardDescriptor(double position, Integer id)
	{
		// Boxed so that compareTo and equals can compare through Double.
		mPosition = new Double( position );
		mId = id;
	}

	/**
	 * Sets the instance that represents an actual Wizard. This has to be done
	 * within the constructors of the derived classes.
	 * 
	 * @param wizard
	 *            An instance of the derived Wizard class
	 */
	protected void setGashWizard(Wizard wizard)
	{
		mGashWizard = wizard;
	}

	/**
	 * This method allows to sort an array of WizardDeescriptors. Sorting based
	 * on {@link WizardDescriptor#getPosition}.
	 */
	public int compareTo(Object o)
	{
		// Sorts ascending by position. Throws ClassCastException for any object that is not a
		// WizardDescriptor.
		return mPosition.compareTo( ((WizardDescriptor) o).mPosition );
	}

	public boolean equals(Object o)
	{
		// Equality uses position only, so two descriptors with the same position are equal even
		// when their IDs differ.
		if (o instanceof WizardDescriptor)
			return mPosition.equals( ((WizardDescriptor) o).mPosition );
		else
			return false;
	}

	public abstract WizardStatus createWizardStatus(TemplatingView view, WorkflowStage workflowStage);

	/**
	 * Is a Wizard appropriate for the given species, procedure, view, stage,
	 * body area and life stage.
	 * 
	 * @return boolean true: The Wizard passes all of these tests.
	 */
	protected boolean isAppropriate(Species species, Procedure proc, XrayView view, WorkflowStage stage,
			BodyArea bodyarea, LifeStage lifestage)
	{
		boolean ret = false;
		// Without a gash wizard, no combination is appropriate.
		if (mGashWizard != null)
		{
			// Short-circuits: later tests are skipped as soon as one fails, species first.
			ret = mGashWizard.isSpeciesAppropriate(species) && mGashWizard.isProcedureAppropriate(proc)
					&& mGashWizard.isBodyAreaAppropriate(bodyarea) && mGashWizard.isLifeStageAppropriate(lifestage)
					&& mGashWizard.isViewAppropriate(view) && mGashWizard.isStageAppropriate(stage);
		}
		return ret;
	}

	/**
	 * Test if a certain part of the body is allowed for the Wizard.
	 */
	public boolean isBodyAreaAppropiate(BodyArea bodyarea)
	{
		if (mGashWizard != null)
			return mGashWizard.isBodyAreaAppropriate(bodyarea);
		else
			return false;
	}

	/**
	 * Returns true if the spieces is allowed for the Wizard.
	 */
	public boolean isSpeciesAppropriate(Species species)
	{
		if (mGashWizard != null)
			return mGashWizard.isSpeciesAppropriate(species);
		else
			return false;
	}

	/** Returns true if the Wizard can be opened by hand. */
	public boolean canBeAddedManually()
	{
		if (mGashWizard != null)
			return mGashWizard.canBeAddedManually();
		else
			return false;
	}

	/**
	 * Returns BILATERAL if the Wizard only supports bilateral, the desired side
	 * if it is allowed (or RESTORED), otherwise NONE.
	 */
	public MeasurementLaterality getLateralitySupported(MeasurementLaterality desiredSide)
	{
		MeasurementLaterality retSide = MeasurementLaterality.NONE;
		if (mGashWizard != null)
		{
			// A wizard supporting only BILATERAL returns BILATERAL whatever side is asked for.
			// RESTORED is always accepted; any other side must be supported, or NONE is returned.
			if (mGashWizard.getAppropriateLaterality().length == 1
					&& mGashWizard.getAppropriateLaterality()[0] == MeasurementLaterality.BILATERAL)
				retSide = MeasurementLaterality.BILATERAL;
			else if (mGashWizard.isLateralityAppropriate(desiredSide) || desiredSide == MeasurementLaterality.RESTORED)
				retSide = desiredSide;
		}

		return retSide;
	}

	/** Return the id associated with this instance */
	public int getID()
	{
		// The ID given to the constructor must not be null.
		return mId.intValue();
	}

	/**
	 * Returns the Java Class from which this Wizard was confectioned.
	 */
	protected Class getWizardClass()
	{
		// Requires a gash wizard to be set; returns that instance's runtime class.
		return mGashWizard.getClass();
	}

	/** Return the display name of the Wizard. */
	public String getName()
	{
		return mGashWizard.getDisplayName();
	}

	/** Return the position in the GUI of the Wizard. */
	public double getPosition()
	{
		return mPosition.doubleValue();
	}

	public abstract Wizard makeInstance(TemplatingView templatingView, MeasurementLaterality side, WorkflowStage workflowStage);
	public abstract int getArchiveKeyID();

}// class WizardDescriptor
