/*
 * Configures a deformity planner for the lower leg on a transverse-axis view. It builds one
 * correctable tibia with three CORA sites, then wires proximal, mid and distal axis definers onto
 * that bone's axes. Each CORA handle is mapped to an osteotomy cut view that owns six handle IDs
 * of its own. buildBones stores the handle array in mHandles, which the cut views and the tibia
 * length measurement read afterwards. Shaft and mechanical axis queries go to the base class with
 * the display side and a knee distality of zero.
 */
package com.dranora.ortho.wizard.osteotomy;

import com.dranora.display.api.Scaling;
import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.env.typelists.Side;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.series.Measurements;
import com.dranora.ortho.series.StaticMeasurementKey;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.series.WorkflowStage;
import com.dranora.ortho.wizard.osteotomy.axes.AxisDefiner;
import com.dranora.ortho.wizard.osteotomy.axes.TibDistDiaphysisAxis;
import com.dranora.ortho.wizard.osteotomy.axes.TibDistMetaphysisMLAxis;
import com.dranora.ortho.wizard.osteotomy.axes.TibMidDiaphysisAxis;
import com.dranora.ortho.wizard.osteotomy.axes.TibProxDiaphysisAxis;
import com.dranora.ortho.wizard.osteotomy.axes.TibProxMetaphysisMLAxis;

/**
 * Deformity planner for the mediolateral view of the tibia.
 *
 */
public class TibiaMLDeformityPlanner extends AbstractDeformityPlanner
{
	// constants -----------------------------------
	private static final OVResourceBundle mResBundle =
		OVResourceBundle.getBundle("com.dranora.ortho.wizard.osteotomy.ResBundle");

	/**
	 * WIZARD_NAME is both the resource key for the localised title and the value toString returns,
	 * so renaming it also needs a matching ResBundle entry.
	 */
	private static final String WIZARD_NAME = "Tibia_Deformity_Planner";
	private static final I18NString WIZARD_I18N_NAME = I18NString.getI18NString(mResBundle.getString(WIZARD_NAME));

	/**
	 * IDs 6 and 7 become the bone's no-CORA handles, 8 and 12 its proximal and distal ends, and 9
	 * to 11 its three CORA sites, as buildBones passes them.
	 */
	private static final int NO_CORA_TIB_A = 6;
	private static final int NO_CORA_TIB_B = 7;
	private static final int PROX_TIB = 8;
	private static final int PROX_TIB_CORA = 9;
	private static final int MID_TIB_CORA = 10;
	private static final int DIST_TIB_CORA = 11;
	private static final int DIST_TIB = 12;

	// Each CORA view has six handles ...

	private static final int PROX_TIB_CORA_TIP 	   = 13;
	private static final int PROX_TIB_CORA_BASE	   = 14;
	private static final int PROX_TIB_CORA_CENTER  = 15;
	private static final int PROX_TIB_CORA_PROX	   = 16;
	private static final int PROX_TIB_CORA_DIST	   = 17;
	private static final int PROX_TIB_CORA_LABEL   = 18;

	private static final int MID_TIB_CORA_TIP 	   = 19;
	private static final int MID_TIB_CORA_BASE	   = 20;
	private static final int MID_TIB_CORA_CENTER   = 21;
	private static final int MID_TIB_CORA_PROX	   = 22;
	private static final int MID_TIB_CORA_DIST	   = 23;
	private static final int MID_TIB_CORA_LABEL    = 24;

	private static final int DIST_TIB_CORA_TIP 	   = 25;
	private static final int DIST_TIB_CORA_BASE	   = 26;
	private static final int DIST_TIB_CORA_CENTER  = 27;
	private static final int DIST_TIB_CORA_PROX	   = 28;
	private static final int DIST_TIB_CORA_DIST	   = 29;
	private static final int DIST_TIB_CORA_LABEL   = 30;
	/**
	 * HANDLE_COUNT sizes the handle array, so every ID above must stay below 31, and a new CORA
	 * handle block appended after DIST_TIB_CORA_LABEL must move this bound.
	 */
	private static final int HANDLE_COUNT = DIST_TIB_CORA_LABEL + 1;	// 31

	/**
	 * Passed as the distality argument to both base shaft and mechanical axis computations, so the
	 * two queries always use zero.
	 */
	private static final double KNEE_DISTALITY = 0;

	/**
	 * Create a new TibiaMLDeformityPlanner within the specified view.
	 * @param view the TemplatingView in which the Wizard is to be created.
	 */
	public TibiaMLDeformityPlanner(TemplatingView view, Integer id, WorkflowStage workflowStage, MeasurementLaterality laterality)
	{
		// The base class is given HANDLE_COUNT, so the planner works with 31 handles indexed by
		// the constants above.
		super(WIZARD_I18N_NAME, view, HANDLE_COUNT, id, workflowStage, laterality);
	}

	/**
	 * Create a new tibiaMLDeformityPlanner
	 */
	public TibiaMLDeformityPlanner()
	{
		super(WIZARD_I18N_NAME);
	}

	public String toString()
	{
		return WIZARD_NAME;
	}

	public BodyAxis[] getAppropriateAxis()
	{
		return BodyAxis.TRANSVERSE.getSingletonArray();
	}

	protected BodyArea[] getAppropriateBodyArea()
	{
		return BodyArea.LOWER_LEG.getSingletonArray();
	}

	public final HelpContext getHelpContext()
	{
		return Help.getContextInstance(
				HelpContextCategoryID.PLANNING_WIZARDS,
				HelpContextSectionID.OSTEOTOMY_FULL_LEG_ML);
	}

	/** Construct the animator for this planner. */
	public	AbstractDeformityAnimator 	makeAnimator()
	{
		// The animator takes the side as a boolean, true only when the display side is LEFT.
		boolean isLeft = (getDisplaySide() == Side.LEFT);
		return new TibiaMLDeformityAnimator(getView(), getID(), getLaterality(), this, isLeft);
	}

	/**
	 * Get the archive key for this planner.
	 * @return the code indicating the archive class
	 */
	protected int getArchiveKey()
	{
		return DEFORMITY_PLAN_TIBIA_ML_ARC;
	}

	/**
	 * Create and add all the bones
	 */
	protected void buildBones(Handle[] childHandles, boolean beLeftSide)
	{
		// Kept in mHandles because createOsteotomyCutViewCora and updatePlannerMeasurements index
		// this same array later.
		mHandles = childHandles;

		// Build up the tibia
		int coraIDs[] = {PROX_TIB_CORA, MID_TIB_CORA, DIST_TIB_CORA};

		// The tibia is the only bone this planner adds, which is why setAxisDefiners reads
		// bones[0].
		CorrectableBone tib = new CorrectableBone(this,
												  PROX_TIB,
											   	  DIST_TIB,
											   	  coraIDs,
											   	  NO_CORA_TIB_A, NO_CORA_TIB_B,
											   	  mHandles,
												  getDrawingModel());
		// The axes come from makeTibMLAxes with a count of 4, but setAxisDefiners only fills
		// indices 0 to 2.
		tib.setAxes(4, makeTibMLAxes());
		addCorrectableDeformity(tib);
	}

	protected	OsteotomyCutViewCora	createOsteotomyCutViewCora(CoraView Cora)
	{
		int coraHandleID = Cora.getHandleID();

		String cutTemplate = null;
		CutHandleIDs cutHandleIDS = null;

		OsteotomyCutViewCora cutView = null;

		// Only the three CORA IDs are matched; any other handle ID leaves cutHandleIDS null, and
		// the method then returns null.
		switch (coraHandleID)
		{

			case PROX_TIB_CORA:

				cutTemplate = "tib_prox";

				cutHandleIDS = new CutHandleIDs(PROX_TIB_CORA_TIP, PROX_TIB_CORA_BASE, PROX_TIB_CORA_CENTER, PROX_TIB_CORA_PROX, PROX_TIB_CORA_DIST, PROX_TIB_CORA_LABEL);

				break;

			case MID_TIB_CORA:

				cutTemplate = "tib_mid";

				cutHandleIDS = new CutHandleIDs(MID_TIB_CORA_TIP, MID_TIB_CORA_BASE, MID_TIB_CORA_CENTER, MID_TIB_CORA_PROX, MID_TIB_CORA_DIST, MID_TIB_CORA_LABEL);

				break;

			case DIST_TIB_CORA:

				cutTemplate = "tib_dist";

				cutHandleIDS = new CutHandleIDs(DIST_TIB_CORA_TIP, DIST_TIB_CORA_BASE, DIST_TIB_CORA_CENTER, DIST_TIB_CORA_PROX, DIST_TIB_CORA_DIST, DIST_TIB_CORA_LABEL);

				break;
		}

		if (cutHandleIDS != null)
		{
			// The template name picks the proximal, mid or distal tibia cut, and the six IDs are
			// the tip, base, center, prox, dist and label handles for that CORA.
			cutView= new OsteotomyCutViewCora(cutTemplate, Cora, getView(), cutHandleIDS, mFigureList, getView().getCurrentXrayView(), mHandles, getDrawingModel());
		}

		return	cutView;
	}


	/* (non-Javadoc)
	 * @see com.dranora.ortho.wizard.osteotomy.AbstractDeformityPlanner#getShaftLine(com.dranora.env.typelists.BodyArea)
	 */
	public ULine getShaftLine(BodyArea bone)
	{
		return (super.getShaftLine(getDrawingModel(), bone, (getDisplaySide() == Side.LEFT), KNEE_DISTALITY));
	}


	/* (non-Javadoc)
	 * @see com.dranora.ortho.wizard.osteotomy.AbstractDeformityPlanner#getMechanicalAxis(com.dranora.env.typelists.BodyArea)
	 */
	public ULine getMechanicalAxis(BodyArea bone)
	{
		return (super.getMechanicalAxis(getDrawingModel(), bone, (getDisplaySide() == Side.LEFT), KNEE_DISTALITY));
	}

	/**
	 * Create and set the axis definers of the tibia's proximal, mid and distal axes.
	 */
	protected void setAxisDefiners(CorrectableBone[] bones)
	{
		// The boxed id is shared by all five definers built below.
		Integer id = new Integer(mID);
		// Assumes the array holds the tibia at index 0, with at least three axes as set up in
		// buildBones.
		InteractiveAxis[] _tibAxes = bones[0].getAxes();

		TemplatingView ownerView = getView();

		AxisDefiner tibProxMetaAxis   	= new TibProxMetaphysisMLAxis(this, ownerView, id, mLaterality);
		AxisDefiner tibProxDiaAxis  	= new TibProxDiaphysisAxis(this, ownerView, id, mLaterality);
		AxisDefiner tibMidDiaAxis   	= new TibMidDiaphysisAxis(this, ownerView, id, mLaterality);
		AxisDefiner tibDistDiaAxis   	= new TibDistDiaphysisAxis(this, ownerView, id, mLaterality);
		AxisDefiner tibDistMetaAxis	    = new TibDistMetaphysisMLAxis(this, ownerView, id, mLaterality);

		// The proximal axis gets the diaphysis definer first and the metaphysis definer second.
		// The last two slots are null.
		_tibAxes[0].setAxisDefiners(getDrawingModel(),
			tibProxDiaAxis,
			tibProxMetaAxis,
			null,
			null);

		// The mid axis has only a diaphysis definer, because the mid tibia has no metaphysis.
		_tibAxes[1].setAxisDefiners(getDrawingModel(),
			tibMidDiaAxis,
			null,
			null,
			null);

		// The distal axis mirrors the proximal one, pairing the distal diaphysis with the distal
		// metaphysis.
		_tibAxes[2].setAxisDefiners(getDrawingModel(),
			tibDistDiaAxis,
			tibDistMetaAxis,
			null,
			null);
	}

	protected String	getProximalPivotKeyLocation(boolean beLeftSide)
	{
		String	location;

		// The key name is chosen by side, so left and right legs keep separate stored pivot
		// locations.
		if (beLeftSide)
		{
			location = "LegOstTibCondLatMidLeft";
		}
		else
		{
			location = "LegOstTibCondLatMidRight";
		}
		return	location;
	}


	protected String	getDistalPivotKeyLocation(boolean beLeftSide)
	{
		String	location;

		// The distal pivot key follows the same left/right naming split as the proximal one.
		if (beLeftSide)
		{
			location = "LegOstTalusLatMidLeft";
		}
		else
		{
			location = "LegOstTalusLatMidRight";
		}
		return	location;
	}


	protected void updatePlannerMeasurements(Measurements m, MeasurementLaterality lat, Scaling sc)
	{
		String lengthDesc = mResBundle.getString("Planner_Tibia_Length");

		// Tibia length is the straight-line distance between handles 1 and 4 in user units;
		// usrToMm converts it to millimetres before it is stored.
		double	tibiaLength = mHandles[1].getUserPoint().distance(mHandles[4].getUserPoint());

		m.addMeasurement(StaticMeasurementKey.TIBIA_BONE_OST_LENGTH_MKEY, lat, getView(), lengthDesc, sc.usrToMm(tibiaLength), uncalSpace(), 1);
	}
}
