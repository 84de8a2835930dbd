/*
 * Specialises BasicTaylorSpatialFrame for the TAB variant, reading handles 3, 8, 9 and 10 of the
 * base handle array. It records a longitudinal distance between handles 8 and 10 and a transverse
 * distance between handles 3 and 10, in millimetres. Over those handles it draws a dashed line, a
 * solid line and two meters, and it builds the guide path from handle 8 to handle 9. Labels switch
 * between _SAG and _TRANS keys according to the view's current body axis; unlike the ring variant,
 * no handle drag is constrained.
 */
package com.dranora.ortho.wizard.osteotomy;

import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.figure.Figure;
import com.dranora.ortho.figure.LineFigure;
import com.dranora.ortho.figure.LineMeterFigure;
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
 * TaylorSpatialFrameTAB
 *
 */
public class TaylorSpatialFrameTAB extends BasicTaylorSpatialFrame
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
  private static final String WIZARD_NAME = "TSF_Wizard_TAB";
  /**
   * Translated once when the class loads, while toString keeps returning the untranslated key.
   */
  private static final String WIZARD_I18N_NAME =
    mResBundle.getString(WIZARD_NAME);

  public String toString()
  {
    return WIZARD_NAME;
  }

  /****************************************************************************
   * Constructor
   ****************************************************************************/

  public TaylorSpatialFrameTAB(TemplatingView view, int id,
                                 MeasurementLaterality laterality)
  {
    // No handle count is passed here, so the base frame class decides how many handles there are.
    super(WIZARD_I18N_NAME, view, id, laterality);
  }

  public TaylorSpatialFrameTAB()
  {
    // No-argument form that takes only the translated name, with no view, id or laterality.
    super(WIZARD_I18N_NAME);
  }

  /****************************************************************************
   * Help Context
   ****************************************************************************/

  public final HelpContext getHelpContext()
  {
    // Selects the TSF_TAB section within the planning-wizard help category.
    return Help.getContextInstance(HelpContextCategoryID.PLANNING_WIZARDS,
                                   HelpContextSectionID.TSF_TAB);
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
      // Handle 10 is the shared end of both distances. For example, handle 8 at (0,0), handle 3 at
      // (6,0) and handle 10 at (0,8) mm give a longitudinal value of 8 and a transverse value of
      // 10.
      Measurements m = view.getMeasurements();

      // Longitudinal measurement in mm
      double longA = Geometry.distance(mHandles[8].getMmPoint(),
                                       mHandles[10].getMmPoint());

      // Transverse measurement in mm
      double transA  =
        Geometry.distance(mHandles[3].getMmPoint(),
                          mHandles[10].getMmPoint());

      BodyAxis currentAxis = BodyAxis.getBodyAxis(view.getCurrentXrayView());
      boolean isSagital    = currentAxis == BodyAxis.SAGITTAL;
      // Any axis other than SAGITTAL keeps these _TRANS keys, and only sagittal swaps both of
      // them.
      String longitudinalString = "TSF_Longitudinal_TAB_TRANS";
      String transverseString   = "TSF_Transverse_TAB_TRANS";
      if (isSagital)
      {
        longitudinalString = "TSF_Longitudinal_TAB_SAG";
        transverseString   = "TSF_Transverse_TAB_SAG";
      }

      // add the measurement
      m.addMeasurement(StaticMeasurementKey.TSF_LONGITUDINAL_TAB_MKEY,
                       getLaterality(), view,
                       mResBundle.getString(longitudinalString), longA,
                       uncalSpace(), 1);

      // add the measurement
      m.addMeasurement(StaticMeasurementKey.TSF_TRANSVERSE_TAB_MKEY,
                       getLaterality(), view,
                       mResBundle.getString(transverseString), transA,
                       uncalSpace(), 1);
    }
  }


  /****************************************************************************
   * Figures
   ****************************************************************************/


  protected void addFigures()
  {
    // Base figures come first in the list, and these four follow.
    super.addFigures();

    // getView() is used without a null check here, so a view must be attached before figures are
    // built.
    BodyAxis currentAxis = BodyAxis.getBodyAxis(getView().getCurrentXrayView());
    boolean isSagital    = currentAxis == BodyAxis.SAGITTAL;
    String longitudinalString = "TSF_Longitudinal_TAB_TRANS";
    String transverseString   = "TSF_Transverse_TAB_TRANS";
    if (isSagital)
    {
      longitudinalString = "TSF_Longitudinal_TAB_SAG";
      transverseString   = "TSF_Transverse_TAB_SAG";
    }

    // add the figures
    mFigureList.addFigure(new LineFigure(10,
                                         9, Figure.DASHED_STYLE));

    // The meter spans handles 8 to 10, the same pair as the longitudinal measurement.
    mFigureList.addFigure(new LineMeterFigure(8,

                                              10, mResBundle.getString(longitudinalString)));

    // Solid line over handles 10 and 3, the same pair the transverse meter below covers and the
    // pair behind transA.
    mFigureList.addFigure(new LineFigure(10, 3));

    mFigureList.addFigure(new LineMeterFigure(10,
                                              3,
                                              11, mResBundle.getString(transverseString)));
  }

  /****************************************************************************
   * Visual Layout
   ****************************************************************************/

  /**
   * Calculate the guide line bounds: a single line from handle 8 to handle 9.
   */
  protected void calcGuideBounds()
  {
    // Each call replaces the path with a new one running from handle 8 to handle 9, so segments
    // never pile up.
    mGuideBounds = new GeneralPath();
    DPoint p1 = mHandles[8].getDisplayPoint();
    DPoint p2 = mHandles[9].getDisplayPoint();
    mGuideBounds.moveTo((float)p1.x, (float)p1.y);
    mGuideBounds.lineTo((float)p2.x, (float)p2.y);

  }
  /****************************************************************************
   * Save/Restore/Archive
   ****************************************************************************/

  protected int getArchiveKey()
  {
    // Returns the TAB-specific archive constant rather than the ring one.
    return DEFORMITY_WIZ_TAYLOR_FRAME_TAB_ARC;
  }

}
