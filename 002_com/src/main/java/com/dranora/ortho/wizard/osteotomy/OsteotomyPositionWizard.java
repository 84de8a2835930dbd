package com.dranora.ortho.wizard.osteotomy;

import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.LifeStage;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.ortho.activity.PlanningActivity;
import com.dranora.ortho.activity.Procedure;
import com.dranora.ortho.activity.TemplatingActivity;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.figure.LineMeterFigure;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.series.MeasurementKey;
import com.dranora.ortho.series.Measurements;
import com.dranora.ortho.series.Series;
import com.dranora.ortho.series.StaticMeasurementKey;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.series.WorkflowStage;

import java.awt.Color;
import java.awt.geom.GeneralPath;

/**
 * OsteotomyPositionWizard
 *
 */
public class OsteotomyPositionWizard extends DeformityWizard
{
  /****************************************************************************
   * Internationalization
   ****************************************************************************/

  /**
   * Resource Bundle for this class
   */
  private static final OVResourceBundle mResBundle =
    OVResourceBundle.getBundle("com.dranora.ortho.wizard.osteotomy.ResBundle");

  /**
   * names for this wizard
   */
  private static final String WIZARD_NAME = "Osteotomy_Position_Wizard";
  /**
   * mResBundle is declared above this line, so it is initialised first; moving it below would make
   * this lookup run on a null bundle.
   */
  private static final String WIZARD_I18N_NAME =
    mResBundle.getString(WIZARD_NAME);

  public String toString()
  {
    // Returns the untranslated key, not WIZARD_I18N_NAME, so the text stays the same whatever the
    // locale.
    return WIZARD_NAME;
  }

  /****************************************************************************
   * Handle Indices
   ****************************************************************************/

  /**
   * indices into the mHandles[] array
   */
  private static final int OST_POINT   = 0;
  /**
   * These indices must stay below HANDLE_COUNT, which the superclass receives for mHandles.
   */
  private static final int REMOTE_POINT  = 1;

  /**
   * number of handles in this figure.
   */
  private static final int HANDLE_COUNT = 2;

  /****************************************************************************
   * Derived Proporties
   ****************************************************************************/

  /**
   * position, in mm
   */
  private transient double mPosition;

  /****************************************************************************
   * Constructors
   ****************************************************************************/

  public OsteotomyPositionWizard(TemplatingView view, int id,
                                 MeasurementLaterality laterality)
  {
    // HANDLE_COUNT must match the number of handle indices above; buildHandlesList fills exactly
    // those two slots.
    super(WIZARD_I18N_NAME, view, HANDLE_COUNT, id, laterality);
  }

  public OsteotomyPositionWizard()
  {
    super(WIZARD_I18N_NAME);
  }

  /**
   * The meter is added to mFigureList before the superclass restore runs. buildHandlesList also
   * calls addFigures, so both setup paths end with the meter present.
   */
  public void restoreToAction(Object owningActon)
  {
    // add the appropriate figures
    addFigures();

    // super-class requirements
    super.restoreToAction(owningActon);

  }

  /****************************************************************************
   * General Wizard Info
   ****************************************************************************/

  /**
   * workflow stages we appear on
   */
  protected WorkflowStage[] getAppropriateWorkflowStages()
  {
    // An empty array ties this wizard to no workflow stage.
    return new WorkflowStage[]{};
  }

  protected LifeStage[] getAppropriateLifeStages()
  {
    return LifeStage.ALL.getSingletonArray();
  }

  protected BodyArea[] getAppropriateBodyArea()
  {
    return new BodyArea[]
      {BodyArea.UPPER_ARM, BodyArea.LOWER_ARM, BodyArea.THIGH, BodyArea.KNEE,
       BodyArea.LOWER_LEG};
  }

  public BodyAxis[] getAppropriateAxis()
  {
    return BodyAxis.ALL.getSingletonArray();
  }

  public Procedure[] getAppropriateProcedures()
  {
    return new Procedure[]{
      // can look at these in planning mode
      PlanningActivity.PLANNING,
      // can always template these
      TemplatingActivity.ADULT_OSTEOTOMY, TemplatingActivity.CHILD_OSTEOTOMY,
      TemplatingActivity.INFANT_OSTEOTOMY,
    };
  }

  /**
   * we appear on left & right
   */
  public MeasurementLaterality[] getAppropriateLaterality()
  {
    return MeasurementLaterality.LEFT_AND_RIGHT;
  }

  /****************************************************************************
   * Help Context
   ****************************************************************************/

  public final HelpContext getHelpContext()
  {
    return Help.getContextInstance(HelpContextCategoryID.PLANNING_WIZARDS,
                                   HelpContextSectionID.OSTEOTOMY_POSITION);
  }

  /****************************************************************************
   * Wizard Measurements
   ****************************************************************************/

  /**
   * add the measurements to the measurement list
   */
  public void updateWizardMeasurements()
  {
    // try to get the view
    TemplatingView view = getView();
    if (view != null)
    {
      Measurements m = view.getMeasurements();
      // add the measurement

       MeasurementKey key = StaticMeasurementKey.OLD_OSTEOTOMY_POSITION_MKEY;
       String pos = mResBundle.getString("Osteotomy_Position");
      // mPosition is the value from the last setDerived call, so this records the length as of the
      // most recent updateBounds.
      m.addMeasurement(key,getLaterality(),view,pos,mPosition, uncalSpace(),
                       0);
    }
  }

  /**
   * Wizard is active only when the current series is an archive.
   */
  public boolean isActive()
  {
    return Series.getCurrentSeries().isArchive();
  }

  /****************************************************************************
   * Handle Layout
   ****************************************************************************/

  /**
   * build the handles list. The mHandles array has be allocated
   */
  protected void buildHandlesList(boolean beLeftSide)
  {
    // osteotomy point and a remote point just below it
    mHandles[OST_POINT] = new Handle(getDrawingModel(), "OsteotomyPoint");
    UPoint osteotomyPoint = mHandles[OST_POINT].getUserPoint();
    // The remote handle starts 0.1 user units from the osteotomy handle in y, so the two never
    // start on the same point and the initial length is non-zero.
    mHandles[REMOTE_POINT] = new Handle(getDrawingModel(),osteotomyPoint.x,osteotomyPoint.y + .1);

    // set up the handle colors
    mHandles[OST_POINT].setColor(Color.red);
    mHandles[OST_POINT].setDisplayStyle(Handle.BULLSEYE_STYLE);
    mHandles[REMOTE_POINT].setColor(Color.red);

    // add the figures for the handles
    addFigures();

    // set the initial handle visibility
    enforceInitialVisibility(OST_POINT, REMOTE_POINT);
  }

  /****************************************************************************
   * Property Calculations
   ****************************************************************************/


  /**
   * recalculate properties from handles list.  Called after handle is moved,
   * before redrawing
   */
  protected void setDerived()
  {
    // The distance is in user units and is converted to mm below. For example, handles at (10,20)
    // and (13,24) are 5 user units apart, and mPosition becomes usrToMm(5).
    double len = Geometry.distance(mHandles[OST_POINT].getUserPoint(),
                                   mHandles[REMOTE_POINT].getUserPoint());
    // mPosition is transient, so it is not archived and must be recomputed here from the handle
    // positions.
    mPosition = getDrawingModel().getScaling().usrToMm(len);
  }

  /****************************************************************************
   * Visual Layout
   ****************************************************************************/


  /**
   * build the boundary from the line between the two handles
   */
  protected Boundary updateBounds()
  {
    // calculate our properties
    setDerived();

    // build the boundary
    GeneralPath path = new GeneralPath();
    // The boundary is only the segment between the two handles, in display coordinates narrowed to
    // float for GeneralPath.
    DPoint p1 = mHandles[OST_POINT].getDisplayPoint();
    path.moveTo((float)p1.x, (float)p1.y);
    p1 = mHandles[REMOTE_POINT].getDisplayPoint();
    path.lineTo((float)p1.x, (float)p1.y);
    return new Boundary(path);
  }

  /**
   * Each call appends one meter spanning OST_POINT to REMOTE_POINT, the same pair setDerived
   * measures.
   */
  private void addFigures()
  {
    // add the meter to the figure list
    LineMeterFigure meter = new LineMeterFigure(OST_POINT,REMOTE_POINT, mResBundle.getString("ost_position_tip"));
    meter.setColor(Color.red);
    mFigureList.addFigure(meter);

  }


  /****************************************************************************
   * Save/Restore/Archive
   ****************************************************************************/

  protected int getArchiveKey()
  {
    // This identifies the wizard in the archive and differs from the TSF wizard keys 25007 and
    // 25008.
    return DEFORMITY_WIZ_OSTEOTOMY_POS_ARC;
  }

  /**
   * Nothing here depends on side: the figure is a plain line between the two handles, and
   * buildHandlesList ignores beLeftSide too.
   */
  protected void updateFigureFlip(boolean beLeftSide)
  {
    // no op
  }

}
