package com.dranora.ortho.wizard.osteotomy;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.dranora.display.api.Scaling;
import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.env.typelists.Side;
import com.dranora.env.typelists.Species;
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
import com.dranora.ortho.wizard.osteotomy.axes.GenDistDiaphysisMLAxis;
import com.dranora.ortho.wizard.osteotomy.axes.GenDistMetaphysisAxis;
import com.dranora.ortho.wizard.osteotomy.axes.GenMidDiaphysisAxis;
import com.dranora.ortho.wizard.osteotomy.axes.GenProxDiaphysisMLAxis;
import com.dranora.ortho.wizard.osteotomy.axes.GenProxMetaphysisAxis;

/**
 * A deformity planner without connections to anatomic landmarks.  It is
 * used as a vehicle for deformity correction from arbitrary axes in the image.
 */

public class GeneralMLDeformityPlanner extends AbstractDeformityPlanner
{ 
  /**
   * All display strings for this planner, including the wizard name and the length label, are
   * looked up in this bundle.
   */
  private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle
                                       ("com.dranora.ortho.wizard.osteotomy.ResBundle");

  // Also used as the resource key of the wizard's display name
  private static final String        WIZARD_NAME =
    "General_Deformity_Planner";
  /**
   * Resolved once when the class loads, so every instance shares the name looked up under
   * WIZARD_NAME.
   */
  private static final I18NString    WIZARD_I18N_NAME = I18NString.getI18NString(mResBundle.getString(WIZARD_NAME));

  // Cora moves
  private static final int NO_CORA_A = 6;
  /**
   * NO_CORA_A and NO_CORA_B are the two moving cora handles that buildBones passes to the
   * correctable bone.
   */
  private static final int NO_CORA_B = 7;

  // Plan fixes
  private static final int PROX = 8 ;
  private static final int PROX_CORA = 9;
  private static final int MID_CORA = 10;
  private static final int DIST_CORA = 11;
  private static final int DIST = 12;

  // Cuts
  private static final int PROX_WEDGE_TIP     = 13;
  private static final int PROX_WEDGE_BASE    = 14;
  private static final int PROX_WEDGE_CENTER  = 15;
  private static final int PROX_WEDGE_PROX    = 16;
  private static final int PROX_WEDGE_DIST    = 17;
  private static final int PROX_WEDGE_LABEL   = 18;
  private static final int MID_WEDGE_TIP      = 19;
  private static final int MID_WEDGE_BASE     = 20;
  private static final int MID_WEDGE_CENTER   = 21;
  private static final int MID_WEDGE_PROX     = 22;
  private static final int MID_WEDGE_DIST     = 23;
  private static final int MID_WEDGE_LABEL    = 24;
  private static final int DIST_WEDGE_TIP     = 25;
  private static final int DIST_WEDGE_BASE    = 26;
  private static final int DIST_WEDGE_CENTER  = 27;
  private static final int DIST_WEDGE_PROX    = 28;
  private static final int DIST_WEDGE_DIST    = 29;
  private static final int DIST_WEDGE_LABEL   = 30;

  /**
   * One past the highest handle index (DIST_WEDGE_LABEL = 30), so indices 0 to 30 are valid; a new
   * handle constant needs this raised.
   */
  private static final int HANDLE_COUNT = 31;    
  
  // Distality passed to the shaft line and mechanical axis calculations.
  private static final double KNEE_DISTALITY = 0.0;

  /**
   * Not serialized. The axis definers are rebuilt by setAxisDefiners and are null again after
   * dispose.
   */
  private transient AxisDefiner mProxDiaAxis;
  private transient AxisDefiner mProxMetaAxis;
  private transient AxisDefiner mMidDiaAxis;
  private transient AxisDefiner mDistDiaAxis;
  private transient AxisDefiner mDistMetaAxis;
  
  /**
   * Create a <code>GeneralMLDeformityPlanner</code> for the specified view, id,
   * workflow stage and laterality.
   */
  public GeneralMLDeformityPlanner(TemplatingView view, Integer id, WorkflowStage workflowStage,
                                   MeasurementLaterality laterality) {

    // The handle array size comes from HANDLE_COUNT, so every index constant above must stay below
    // it.
    super(WIZARD_I18N_NAME, view, HANDLE_COUNT, id, workflowStage, laterality);
  }

  public GeneralMLDeformityPlanner() {

    // Only the name is set here; view, id, stage and laterality are left to the superclass
    // defaults.
    super(WIZARD_I18N_NAME);
  }
  
  /**
   * Allows this object to be garbage collected.
   */
  public void dispose() {
    super.dispose();
    // dispose the axis (and their associated data) and set to null
    // this avoids outside messages sent to this and its axis
    DisposeUtils.dispose(new MTLDisposable[] { mProxDiaAxis, mProxMetaAxis, mMidDiaAxis, mDistDiaAxis, mDistMetaAxis });
    // Once these are cleared, setAxisDefiners must run again before the axes are used.
    mProxDiaAxis = null; mProxMetaAxis = null; mMidDiaAxis = null; mDistDiaAxis = null; mDistMetaAxis = null;
  }
  
  
  /**
   * Returns the value of property <code>WIZARD_NAME</code>.
   *
   * @return value of property <code>WIZARD_NAME</code>
   */
  public String toString() {
    // Returns the resource key, not the localized name held in WIZARD_I18N_NAME.
    return WIZARD_NAME;
  }
  
  // ============ Member Functions ==================
  
  /** 
   * Indicate that this object is appropriate for use with <i>both</i> 
   * humans and animals.
   *
   *@return array containing only the values HUMAN & ANIMAL.
   */  
  public Species [] getAppropriateSpecies() {
    return new Species[] {Species.HUMAN, Species.ANIMAL};
  }
  
  
  /**
   * Return a 1 element array of type BodyAxis specifying the body axis to  
   * which attach this wizard
   * @return array of body axis to which attach tracer
   */
  public BodyAxis [] getAppropriateAxis() {
    return BodyAxis.TRANSVERSE.getSingletonArray();
  }
  
  
  /**
   * Returns a 3 element array of BodyArea's for this object
   * @return array of BodyArea's for this object
   */
  protected BodyArea [] getAppropriateBodyArea() {
    return new BodyArea [] { BodyArea.UPPER_ARM,  BodyArea.LOWER_ARM, BodyArea.FEET };
  }
   
    
  /**
   * Create an animator for this planner.
   */
  public AbstractDeformityAnimator makeAnimator() {

    boolean isLeft = getDisplaySide() == Side.LEFT;
    return new GeneralMLDeformityAnimator(getView(), getID(), getLaterality(), this, isLeft);
  }

  public final HelpContext getHelpContext() {

    return Help.getContextInstance(HelpContextCategoryID.PLANNING_WIZARDS,
                                   HelpContextSectionID.OSTEOTOMY_GENERAL_ML);
  }

  /**
   * Returns the archive key of this planner.
   */  
  protected int getArchiveKey() { 
    // Every instance of this planner returns the same fixed archive key.
    return DEFORMITY_PLAN_GENERAL_ML_ARC; 
  }
 
  /**
   * Builds/recreates the deformity planner correctable bone from the
   * given handles and registers it with this planner.
   */
  protected void buildBones(Handle[] handles, boolean beLeftSide) {

    // Stored before the bone is built, because the bone and later cut views are both given
    // mHandles.
    mHandles = handles;

    // The coras; first element is proximal
    final int [] coraID = { PROX_CORA, MID_CORA, DIST_CORA};

    // 2 moving cora
    final int [] movingCoraID = { NO_CORA_A, NO_CORA_B};

        // instantiate the correctable bone
        CorrectableBone correctableBone
                = new CorrectableBone(this,
                                      PROX, DIST,
                                      coraID,
                                      movingCoraID[0], movingCoraID[1],
                                      mHandles,
                                      getDrawingModel());

        // attach the general axes
        correctableBone.setAxes(5,
                                makeGeneralAxes());

        // add this bone to the list of correctable bones
        addCorrectableDeformity( correctableBone);   
  }

  /**
   * Create the osteotomy cutView for the proximal, middle or distal cora.
   */
  protected OsteotomyCutViewCora createOsteotomyCutViewCora(CoraView v) {
     // Stays null for any handle id other than the three coras, and the caller then receives null.
     OsteotomyCutViewCora ostCutView = null;
    CutHandleIDs cutHIDs = null;
    String coraViewTitle = null;

    // Each cora gets its own six wedge handles (tip, base, center, proximal, distal, label) and
    // its own view title.
    switch(v.getHandleID()) {

    case PROX_CORA:
      coraViewTitle = "gen_prox";

      cutHIDs = new CutHandleIDs(PROX_WEDGE_TIP,
                                 PROX_WEDGE_BASE,
                                 PROX_WEDGE_CENTER,
                                 PROX_WEDGE_PROX,
                                 PROX_WEDGE_DIST,
                                 PROX_WEDGE_LABEL);
      break;
    case MID_CORA:
      coraViewTitle = "gen_mid";

      cutHIDs = new CutHandleIDs(MID_WEDGE_TIP,
                                 MID_WEDGE_BASE,
                                 MID_WEDGE_CENTER,
                                 MID_WEDGE_PROX,
                                 MID_WEDGE_DIST,
                                 MID_WEDGE_LABEL);
      break;
    case DIST_CORA:
      coraViewTitle = "gen_dist";

      cutHIDs = new CutHandleIDs(DIST_WEDGE_TIP,
                                 DIST_WEDGE_BASE,
                                 DIST_WEDGE_CENTER,
                                 DIST_WEDGE_PROX,
                                 DIST_WEDGE_DIST,
                                 DIST_WEDGE_LABEL);
      break;
    }      

    // cutHIDs is set only by a matching case, so an unknown cora id produces no view.
    if(cutHIDs != null)
      ostCutView = new OsteotomyCutViewCora (coraViewTitle, v, getView(),
                                             cutHIDs, mFigureList, getView().getCurrentXrayView(), mHandles, getDrawingModel());

    return ostCutView;
  }

  public ULine getShaftLine(BodyArea bone) {
    // The left flag comes from the display side, and KNEE_DISTALITY (0.0) is passed unchanged.
    return super.getShaftLine(getDrawingModel(), bone, getDisplaySide() == Side.LEFT, KNEE_DISTALITY);
  }
  
  public ULine getMechanicalAxis(BodyArea bone) {
    return super.getMechanicalAxis(getDrawingModel(), bone, getDisplaySide() == Side.LEFT,  KNEE_DISTALITY);
  }
  
  /**
   * Creates the axis definers and sets them on the axes of the first
   * correctable bone.
   */
  protected void setAxisDefiners(CorrectableBone[] bones) {
    Integer iD = new Integer(mID);
    // Only the first bone is used, so bones must hold at least one entry, and its axes array needs
    // at least three slots.
    AbstractDeformityPlanner.InteractiveAxis [] ia = bones[0].getAxes();
    TemplatingView view = getView();
    mProxDiaAxis = new GenProxDiaphysisMLAxis( this, view, iD, mLaterality);
    mProxMetaAxis = new GenProxMetaphysisAxis(this, view, iD, mLaterality);
    mMidDiaAxis = new GenMidDiaphysisAxis( this, view, iD, mLaterality );
    mDistDiaAxis = new GenDistDiaphysisMLAxis( this, view, iD, mLaterality );
    mDistMetaAxis = new GenDistMetaphysisAxis(this, view, iD, mLaterality);
    // Slot 0 takes the proximal definers, matching PROX_CORA being first in coraID. The two
    // trailing slots are left null.
    ia[ 0 ].setAxisDefiners( getDrawingModel(), mProxDiaAxis, mProxMetaAxis, null, null );
    // The middle axis gets only a diaphysis definer and no metaphysis definer.
    ia[ 1 ].setAxisDefiners( getDrawingModel(), mMidDiaAxis, null, null, null );
    ia[ 2 ].setAxisDefiners( getDrawingModel(), mDistDiaAxis, mDistMetaAxis, null, null );
  }
    
  /**
   * Returns the key location of the proximal pivot for the given side.
   */
  protected String getProximalPivotKeyLocation(boolean beLeftSide) {   
    // Keys differ only by side, so the left and right pivots are stored separately.
    return beLeftSide ? "GenOstProxLatLeft" : "GenOstProxLatRight";
  }
  
  /**
   * Returns the key location of the distal pivot for the given side.
   */
  protected String getDistalPivotKeyLocation(boolean beLeftSide) {   
    return beLeftSide ? "GenOstDistLatLeft" : "GenOstDistLatRight";
  }

  /**
   * Updates the planner specific measurements (i.e. beyond the standard correction
   * and migration distances).
   */
  protected void updatePlannerMeasurements(Measurements m, MeasurementLaterality lat, Scaling scaling) {
    String str = mResBundle.getString("Planner_General_Length");
    // Straight-line length between handles 1 and 4 in user units. For example, points at (0,0) and
    // (30,40) give 50 before usrToMm converts it to millimetres.
    double distance = mHandles[1].getUserPoint().distance(mHandles[4].getUserPoint());
    m.addMeasurement(StaticMeasurementKey.GENERAL_OST_LENGTH_MKEY, lat, getView(), str,
                     scaling.usrToMm(distance), uncalSpace(), 1);
  }
   
}
