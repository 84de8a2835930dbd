/*
 * Specialises BasicTaylorSpatialFrame for the ring variant. It reads handles 3, 4, 6 and 7 of the
 * shared handle array to draw extra lines, report two millimetre distances and build the guide
 * path, and it keeps handle 2 on the perpendicular bisector of handles 0 and 1 while it is
 * dragged. A transient flag set by startHandleDrag and read by continueHandleDrag carries that
 * drag state, so the constraint applies only to drags that begin through startHandleDrag. Label
 * keys for both figures and measurements switch between _SAG and _TRANS forms according to the
 * view's current body axis.
 */
package com.dranora.ortho.wizard.osteotomy;

import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.figure.Figure;
import com.dranora.ortho.figure.LineFigure;
import com.dranora.ortho.figure.LineMeterFigure;
import com.dranora.ortho.geometry.DLine;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.series.Measurements;
import com.dranora.ortho.series.StaticMeasurementKey;
import com.dranora.ortho.series.TemplatingView;

import java.awt.geom.GeneralPath;

/**
 * TaylorSpatialFrameRING
 *
 */
public class TaylorSpatialFrameRING extends BasicTaylorSpatialFrame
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
  private static final String WIZARD_NAME = "TSF_Wizard_RING";
  /**
   * Translated once when the class loads; WIZARD_NAME keeps the untranslated key, and toString
   * returns that key.
   */
  private static final String WIZARD_I18N_NAME =
    mResBundle.getString(WIZARD_NAME);

  public String toString()
  {
    return WIZARD_NAME;
  }

  /** True while the ellipse handle (handle 2) is being dragged */
  private transient boolean mDraggingEllipseHandle;

  /****************************************************************************
   * Constructor
   ****************************************************************************/

  public TaylorSpatialFrameRING(TemplatingView view, int id,
                                 MeasurementLaterality laterality)
  {
    // No handle count is passed here, so the base frame class decides how many handles there are.
    super(WIZARD_I18N_NAME, view, id, laterality);
  }

  public TaylorSpatialFrameRING()
  {
    // No-argument form that takes only the translated name, with no view, id or laterality.
    super(WIZARD_I18N_NAME);
  }

  /****************************************************************************
   * Help Context
   ****************************************************************************/

  public final HelpContext getHelpContext()
  {
    // Selects the TSF_RING section within the planning-wizard help category.
    return Help.getContextInstance(HelpContextCategoryID.PLANNING_WIZARDS,
                                   HelpContextSectionID.TSF_RING);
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
    // Without a view there is no measurement list, so nothing is recorded.
    if (view != null)
    {
      // Both distances use getMmPoint, so they are already in millimetres. For example, handle 4
      // at (0,0) and handle 7 at (30,40) mm give a longitudinal value of 50.
      Measurements m = view.getMeasurements();

      // Longitudinal measurement in mm
      double longA = Geometry.distance(mHandles[4].getMmPoint(),
                                       mHandles[7].getMmPoint());

      // Transverse measurement in mm
      double transA  =
        Geometry.distance(mHandles[3].getMmPoint(),
                          mHandles[7].getMmPoint());

      BodyAxis currentAxis = BodyAxis.getBodyAxis(view.getCurrentXrayView());
      boolean isSagital    = currentAxis == BodyAxis.SAGITTAL;
      // Any axis other than SAGITTAL keeps these _TRANS keys, and only sagittal swaps both of
      // them.
      String longitudinalString = "TSF_Longitudinal_RING_TRANS";
      String transverseString   = "TSF_Transverse_RING_TRANS";
      if (isSagital)
      {
        longitudinalString = "TSF_Longitudinal_RING_SAG";
        transverseString   = "TSF_Transverse_RING_SAG";
      }

      // add the measurement
      m.addMeasurement(StaticMeasurementKey.TSF_LONGITUDINAL_RING_MKEY,
                       getLaterality(), view,
                       mResBundle.getString(longitudinalString), longA,
                       uncalSpace(), 1);

      // add the measurement
      m.addMeasurement(StaticMeasurementKey.TSF_TRANSVERSE_RING_MKEY,
                       getLaterality(), view,
                       mResBundle.getString(transverseString), transA,
                       uncalSpace(), 1);
    }
  }


  /****************************************************************************
   * Handle Dragging (BasicTaylorSpatialFrame)
   ****************************************************************************/

  @Override
  /**
   * The ellipse handle is constrained to the perpendicular bisector of the
   * two ellipse end points
   */
  protected void startHandleDrag(boolean shiftDown, boolean rightButton, int mouseX, int mouseY)
  {
    // Records at drag start whether handle 2 is the one grabbed. continueHandleDrag reads only
    // this flag, so the choice holds for the whole drag.
    mDraggingEllipseHandle = mDragHandleIndex == 2;

    DPoint p = new DPoint(mouseX, mouseY);
    if (mDraggingEllipseHandle)
    {
      // The constraint line runs through the midpoint of handles 0 and 1 at right angles to them,
      // and the mouse point is replaced by its nearest point on that line. With handle 0 at (0,0)
      // and handle 1 at (10,0), the line is x = 5, so a press at (8,3) becomes (5,3).
      DPoint p1 = mHandles[0].getDisplayPoint();
      DPoint p2 = mHandles[1].getDisplayPoint();
      DPoint mdPoint = Geometry.midPoint(p1, p2);
      DLine aline = new DLine(p1, p2);
      DLine pline = aline.perpendicularThroughPoint(mdPoint);
      p = pline.closestPoint(p);
    }
    // The projected point is truncated to whole pixels before it reaches the base class, so the
    // handle can land up to a pixel off the exact line.
    super.startHandleDrag(shiftDown, rightButton, (int)p.x, (int)p.y);

  }

  @Override
  /**
   * The ellipse handle is constrained to the perpendicular bisector of the
   * two ellipse end points
   */
  protected void continueHandleDrag(boolean shiftDown, int mouseX, int mouseY)
  {
    DPoint p = new DPoint(mouseX, mouseY);
    if (mDraggingEllipseHandle)

    {
      // Recomputed on every move from the current display points of handles 0 and 1, so the
      // bisector follows those handles wherever they are.
      DPoint p1 = mHandles[0].getDisplayPoint();
      DPoint p2 = mHandles[1].getDisplayPoint();
      DPoint mdPoint = Geometry.midPoint(p1, p2);
      DLine aline = new DLine(p1, p2);
      DLine pline = aline.perpendicularThroughPoint(mdPoint);
      p = pline.closestPoint(p);
    }
    // Same truncation as at drag start; the base class only ever sees the constrained point.
    super.continueHandleDrag(shiftDown, (int) p.x, (int)p.y);

  }
  /****************************************************************************
   * Figures
   ****************************************************************************/


  protected void addFigures()
  {
    // Base figures are added first, so the four figures below come after them in list order.
    super.addFigures();

    // getView() is used without a null check, so a view must be attached before figures are built.
    BodyAxis currentAxis = BodyAxis.getBodyAxis(getView().getCurrentXrayView());
    boolean isSagital    = currentAxis == BodyAxis.SAGITTAL;
    // Same sagittal-versus-other rule as updateWizardMeasurements, so meter labels match the
    // measurement labels.
    String longitudinalString = ((isSagital) ?  "TSF_Longitudinal_RING_SAG" : "TSF_Longitudinal_RING_TRANS");
    String transverseString = ((isSagital) ?  "TSF_Transverse_RING_SAG" : "TSF_Transverse_RING_TRANS");

    // add the figures
    mFigureList.addFigure(new LineFigure(7,
                                         6, Figure.DASHED_STYLE));

    // The meter spans handles 4 to 7, the same pair as the longitudinal measurement, so the drawn
    // value and the recorded one describe one segment.
    mFigureList.addFigure(new LineMeterFigure(4,

                                              7, mResBundle.getString(longitudinalString)));

    // Solid line over handles 7 and 3, the same pair the transverse meter after it covers.
    mFigureList.addFigure(new LineFigure(7, 3));

    // The transverse meter uses the handle pair behind transA, so it matches the recorded
    // transverse value.
    mFigureList.addFigure(new LineMeterFigure(7, 3,
                                              11, mResBundle.getString(transverseString)));
  }
  /****************************************************************************
   * Visual Layout
   ****************************************************************************/

  /**
  * Calculate the guide line bounds: a single line from handle 4 to handle 6.
  */
  protected void calcGuideBounds()
  {
    // Each call replaces the path with a new one, so segments never pile up; display coordinates
    // are narrowed to float for GeneralPath.
    mGuideBounds = new GeneralPath();
    DPoint p1 = mHandles[4].getDisplayPoint();
    DPoint p2 = mHandles[6].getDisplayPoint();
    mGuideBounds.moveTo((float)p1.x, (float)p1.y);
    mGuideBounds.lineTo((float)p2.x, (float)p2.y);

  }
  /****************************************************************************
   * Save/Restore/Archive
   ****************************************************************************/

  protected int getArchiveKey()
  {
    // Returns the ring-specific archive constant rather than the TAB one.
    return DEFORMITY_WIZ_TAYLOR_FRAME_RING_ARC;
  }

}
