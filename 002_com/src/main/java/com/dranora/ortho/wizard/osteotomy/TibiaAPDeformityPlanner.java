/*
 * Sets up the osteotomy planner for a tibia in the sagittal lower-leg view. It models the tibia as
 * one correctable bone with proximal, mid and distal CORA points, attaches diaphysis and
 * metaphysis axis definers to that bone's three interactive axes, and builds the matching cut view
 * when one CORA is chosen. All geometry is held in the shared mHandles array, indexed by the
 * constants below. setAxisDefiners expects bones[0] to already carry the three axes installed in
 * buildBones. makeAnimator passes this planner to a TibiaAPDeformityAnimator, and
 * updatePlannerMeasurements reports the planned tibia length.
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
import com.dranora.ortho.wizard.osteotomy.axes.TibDistMetaphysisAPAxis;
import com.dranora.ortho.wizard.osteotomy.axes.TibMidDiaphysisAxis;
import com.dranora.ortho.wizard.osteotomy.axes.TibProxDiaphysisAxis;
import com.dranora.ortho.wizard.osteotomy.axes.TibProxMetaphysisAPAxis;

/**
 * <p>DeformityPlanner for Tibia AP</p>
 */

public class TibiaAPDeformityPlanner
extends AbstractDeformityPlanner
{
	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.wizard.osteotomy.ResBundle");
	private static final String WIZARD_NAME = "Tibia_Deformity_Planner";
	private static final I18NString WIZARD_I18N_NAME = I18NString.getI18NString( mResBundle.getString(WIZARD_NAME) );
	/**
	 * Handle IDs double as indexes into mHandles; 6 and 7 are handed to the CorrectableBone as its
	 * two no-CORA handles.
	 */
	private static final int NO_CORA_TIB_A = 6;
	private static final int NO_CORA_TIB_B = 7;

	/**
	 * Proximal and distal ends of the tibia; the three CORA IDs between them are listed proximal
	 * to distal in buildBones.
	 */
	private static final int PROX_TIB = 8;
	private static final int PROX_TIB_CORA = 9;
	
private static final int MID_TIB_CORA = 10;
private static final int DIST_TIB_CORA = 11;
	
	private static final int DIST_TIB = 12;

	// proximal tib CORA handle IDs
	private static final int PROX_TIB_CORA_TIP = 13;
	private static final int PROX_TIB_CORA_BASE = 14;
	private static final int PROX_TIB_CORA_CENTER = 15;
	private static final int PROX_TIB_CORA_PROX = 16;
	private static final int PROX_TIB_CORA_DIST = 17;
	private static final int PROX_TIB_CORA_LABEL = 18;

	// mid tib shaft CORA handle IDs
	private static final int MID_TIB_CORA_TIP = 19;
	private static final int MID_TIB_CORA_BASE = 20;
	private static final int MID_TIB_CORA_CENTER = 21;
	private static final int MID_TIB_CORA_PROX  = 22;
	private static final int MID_TIB_CORA_DIST = 23;
	private static final int MID_TIB_CORA_LABEL = 24;
	
	// distal tib CORA handle IDs
	private static final int DIST_TIB_CORA_TIP = 25;
	private static final int DIST_TIB_CORA_BASE = 26;
	private static final int DIST_TIB_CORA_CENTER = 27;
	private static final int DIST_TIB_CORA_PROX  = 28;
	private static final int DIST_TIB_CORA_DIST = 29;
	private static final int DIST_TIB_CORA_LABEL = 30;

	/**
	 * One more than the highest ID (30), so every constant above is a valid index into the handle
	 * array. Each CORA owns a block of six consecutive cut-handle IDs in the order tip, base,
	 * center, prox, dist, label; the mid block, for example, runs from 19 to 24. Adding a handle
	 * means raising this count.
	 */
	private static final int HANDLE_COUNT =  31; 

	// knee distality passed to the shaft line and mechanical axis calculations
  private static final double KNEE_DISTALITY = 0d;

	/**
	* Constructor called when first instantiated in wizard.
	*/
	public TibiaAPDeformityPlanner(TemplatingView view, Integer id, WorkflowStage workflowStage, MeasurementLaterality laterality)
	{
		// Allocates HANDLE_COUNT handles, so IDs 0 to 30 all exist for a new planner.
		super(WIZARD_I18N_NAME, view, HANDLE_COUNT, id, workflowStage, laterality);
	}

	/**
	* Constructor called when being restored from archive.
	*/
	public TibiaAPDeformityPlanner()
	{
		super(WIZARD_I18N_NAME);
	}

	/**
	* Actual name of the wizard
	*/
	public String toString()
	{
		return WIZARD_NAME;
	}

	/**
	* Return the bodyAxes that are relevant to this planner.
	*/
	public BodyAxis[] getAppropriateAxis() {
		return BodyAxis.SAGITTAL.getSingletonArray();
	}

	protected BodyArea[] getAppropriateBodyArea() {
		return BodyArea.LOWER_LEG.getSingletonArray();
	}

	public final HelpContext getHelpContext() {
		return Help.getContextInstance(HelpContextCategoryID.PLANNING_WIZARDS, HelpContextSectionID.OSTEOTOMY_TIBIA_AP);
	}

	public AbstractDeformityAnimator makeAnimator(){
		// The side is read when the animator is made, and the animator constructor reads this
		// planner's active cut count at that moment to size its handles. Cuts chosen later are not
		// reflected in an animator that already exists.
		boolean isLeft = (getDisplaySide() == Side.LEFT);
		return new TibiaAPDeformityAnimator(getView(),
										    getID(),
											getLaterality(),
											this,
											isLeft);
	}

	/**
  * for Archiving
  */
 protected int getArchiveKey()
 {
	return DEFORMITY_PLAN_TIBIA_AP_ARC;
 }

	/**
	* build objects that get archived
	* @param handles new handles
	* @param beLeftSide isLeft
	*/
	protected void buildBones(Handle[] handles, boolean beLeftSide)
	{
		// Adopts the caller's array, so the bone, its CORAs and later cut views all read the same
		// handle objects.
		mHandles = handles;

		//  one CorrectableBone with three CORAs
	 	int[]coraIDs = { PROX_TIB_CORA, MID_TIB_CORA, DIST_TIB_CORA };

		//  one interactive axis for each view related to this bone
	 	CorrectableBone tibia = new CorrectableBone(this, //parent planner
										    PROX_TIB, 
										    DIST_TIB, 
										    coraIDs, 
										    NO_CORA_TIB_A,
										    NO_CORA_TIB_B,
										    mHandles,
											getDrawingModel());

		// Three axes, one per CORA region: proximal, mid and distal. setAxisDefiners later fills
		// them by index 0 to 2.
		tibia.setAxes(3, makeTibAPAxes());

		addCorrectableDeformity(tibia);
	}


	/**
	* creates the cut view for one of the 3 CORA handles
	*/
	protected OsteotomyCutViewCora createOsteotomyCutViewCora(CoraView coraView)
	{
		OsteotomyCutViewCora cutView = null;
		CutHandleIDs handleIDs = null;
		String id = null;
		
		// Maps the chosen CORA to its six-handle block and the id string of its cut view. For
		// example, MID_TIB_CORA (10) gets handles 19 to 24 and the id tib_mid.
		switch (coraView.getHandleID())
		{
			case PROX_TIB_CORA:
				id = "tib_prox";
				handleIDs = new CutHandleIDs(PROX_TIB_CORA_TIP, PROX_TIB_CORA_BASE, PROX_TIB_CORA_CENTER,
											PROX_TIB_CORA_PROX, PROX_TIB_CORA_DIST, PROX_TIB_CORA_LABEL );

				break;

			case MID_TIB_CORA:
				id = "tib_mid";
				handleIDs = new CutHandleIDs(MID_TIB_CORA_TIP, MID_TIB_CORA_BASE, MID_TIB_CORA_CENTER,
											MID_TIB_CORA_PROX, MID_TIB_CORA_DIST, MID_TIB_CORA_LABEL );
				break;

			case DIST_TIB_CORA:
				id = "tib_dist";
				handleIDs = new CutHandleIDs(DIST_TIB_CORA_TIP, DIST_TIB_CORA_BASE, DIST_TIB_CORA_CENTER,
											DIST_TIB_CORA_PROX, DIST_TIB_CORA_DIST, DIST_TIB_CORA_LABEL );				
				break;

			default:
		}
		
		// Any other CORA handle ID leaves handleIDs null, so no cut view is built and the method
		// returns null.
		if (handleIDs != null) // recognized handleID
		{
		cutView =  new OsteotomyCutViewCora(id, coraView, getView(), handleIDs,  mFigureList, getView().getCurrentXrayView(), mHandles, getDrawingModel());
		}
		
		return cutView;
	}

		/**
	* return shaft line
	*/
	 public ULine getShaftLine( BodyArea bone ){
	 	// Delegates with this planner's drawing model and display side; the KNEE_DISTALITY of 0 is
	 	// passed here and in getMechanicalAxis.
	 	return super.getShaftLine(getDrawingModel(), bone, getDisplaySide() == Side.LEFT, KNEE_DISTALITY);
	 }

	 public ULine getMechanicalAxis( BodyArea bone )	{
	 	return super.getMechanicalAxis(getDrawingModel(), bone, getDisplaySide() == Side.LEFT, KNEE_DISTALITY);
	 }




/**
 * Called during initialization to define which views are related to which bone axes.
 * @param bones CorrectableBone[] -- the bones; the tibia has three axes (proximal, mid, distal)
 */
protected void setAxisDefiners(CorrectableBone[] bones)
{
	// Boxed once, so every axis definer receives the same Integer for this planner's ID.
	Integer iD = new Integer(mID);

	// The tibia is the only bone added in buildBones, so index 0 holds its three axes.
	AbstractDeformityPlanner.InteractiveAxis[] tibAxes = bones[ 0].getAxes();

	TemplatingView view = getView();

	AxisDefiner tibProxMetaAxis = new TibProxMetaphysisAPAxis( this,
															 view,
															 iD,
															 mLaterality );

	AxisDefiner tibProxDiaAxis = new TibProxDiaphysisAxis( this,
																  view,
																  iD,
																  mLaterality );

	
	AxisDefiner tibMidDiaAxis = new TibMidDiaphysisAxis( this,
																  view,
																  iD,
																  mLaterality );

	
	AxisDefiner tibDistDiaAxis = new TibDistDiaphysisAxis( this,
																  view,
																  iD,
																  mLaterality );

	AxisDefiner tibDistMetaAxis = new TibDistMetaphysisAPAxis( this,
																  view,
																  iD,
																  mLaterality );

	// The proximal axis combines the proximal diaphysis and proximal metaphysis definers; the two
	// remaining definer slots stay null.
	tibAxes[0].setAxisDefiners( getDrawingModel(),
								tibProxDiaAxis, tibProxMetaAxis,
								null,
								null );

	// The mid axis has only a diaphysis definer and no metaphysis counterpart.
	tibAxes[1].setAxisDefiners( getDrawingModel(),
								tibMidDiaAxis,  
								null,
								null,
								null );

	
	// The distal axis mirrors the proximal one, using the distal diaphysis and distal metaphysis
	// definers.
	tibAxes[2].setAxisDefiners( getDrawingModel(),
								tibDistDiaAxis, tibDistMetaAxis,
								null,
								null );

}


protected String getProximalPivotKeyLocation(boolean beLeftSide){
	// The side picks the landmark key for the proximal pivot; left and right keys differ only in
	// their suffix.
	return beLeftSide?"LegOstTibCondSagMidLeft":"LegOstTibCondSagMidRight";

}

protected String  getDistalPivotKeyLocation(boolean beLeftSide)
{
	// The distal pivot uses the matching talus landmark, chosen by side in the same way as the
	// proximal one.
	return beLeftSide?"LegOstTalusSagMidLeft":"LegOstTalusSagMidRight";
}

	protected void updatePlannerMeasurements( Measurements m, MeasurementLaterality lat, Scaling scaling )
	{
		String distanceString = mResBundle.getString( "Planner_Tibia_Length" );

		// Straight-line distance between handles 1 and 4 in user units, converted to millimetres
		// before it is reported. For example, if usrToMm maps 1 user unit to 0.2 mm, a span of
		// 1500 units reports 300 mm.
		double distance =
			mHandles[ 1 ].getUserPoint().distance(mHandles[ 4 ].getUserPoint());

		// Stored under the osteotomy length key, which is separate from the animator's
		// TIBIA_BONE_ANIM_LENGTH_MKEY, so the planned and the animated lengths are kept apart.
		m.addMeasurement(StaticMeasurementKey.TIBIA_BONE_OST_LENGTH_MKEY,
						 lat,
						 getView(),
						 distanceString,
						 scaling.usrToMm( distance ),
						 uncalSpace(), 1 );

	}

}
