/*
 * Lets the user outline the femoral shaft with a four-corner widget and place one bearing-centre
 * handle; from these, setDerived computes hidden handles for the shaft axis, a bearing line turned
 * by the valgus angle, a parallel cut line and the bearing/shaft crossing. The mMeasuringLeft flag
 * decides which widget corners count as medial or lateral, which key-point names are used and
 * which way the bearing line turns. The valgus angle starts from the preferences, is replaced by a
 * value already stored in the view's Measurements, and is edited through a dialog opened from the
 * angle-meter figure. It is archived with the side flag and written back to Measurements.
 * buildHandlesList reads mFemoralShaftWidget, so buildWidgets must have run first, and the figures
 * must exist before setDerived toggles the cut-line figure.
 */
package com.dranora.ortho.wizard;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.display.api.DrawingModel;
import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.LifeStage;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.gui.dialogs.OVDialogFactory;
import com.dranora.gui.dialogs.OVDialogType;
import com.dranora.gui.fields.NumberParser;
import com.dranora.ortho.activity.PlanningActivity;
import com.dranora.ortho.activity.Procedure;
import com.dranora.ortho.activity.TemplatingActivity;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.figure.AngleMeterFigure;
import com.dranora.ortho.figure.LineFigure;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.gui.MainFrame;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContext;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextElementID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.overlay.HandleIndexGroup;
import com.dranora.ortho.overlay.HandleIndexGroupFactory;
import com.dranora.ortho.overlay.widget.BasicQuadrilateralWidget;
import com.dranora.ortho.overlay.widget.QuadrilateralWidget;
import com.dranora.ortho.overlay.widget.Widget;
import com.dranora.ortho.overlay.widget.WidgetProperties;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.series.Measurements;
import com.dranora.ortho.series.ProcedureData;
import com.dranora.ortho.series.Series;
import com.dranora.ortho.series.StaticMeasurementKey;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.series.WorkflowStage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.io.OptionalDataException;
import java.text.ParseException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Wizard for the AP view of the knee that derives the femoral bearing and cut
 * lines from the femoral shaft axis and a user-set valgus angle.
 *******************************************************************************/

public class KneeFemoralAPWizard extends ProsthesisWizard {
  /**
   * Static so that the static nested listener and the static updatePreopValgusMeasurements can
   * read labels and messages without a wizard instance.
   */
  private static final OVResourceBundle mResBundle = OVResourceBundle
      .getBundle("com.dranora.ortho.wizard.ResBundle");

  /**
   * Returned by toString, whereas the localized WIZARD_I18N_NAME is the one given to the base
   * constructors.
   */
  private final static String WIZARD_NAME = "Femoral_AP_Wizard";

  private final static String WIZARD_I18N_NAME = mResBundle.getString("Femoral_AP_Wizard");

// Indices of the wizard's own (non-widget) handles
  private static final int BEARING_CTR = 0;
  /**
   * Apart from BEARING_CTR, every handle from here to CUT_LAT is hidden, and setDerived computes
   * it again on each call.
   */
  private static final int SHAFT_HI_CTR = 1;
  private static final int SHAFT_LO_CTR = 2;
  private static final int SHAFT_BEARING_INTERCEPT = 3;
  private static final int ANG_ROOT = 4;
  private static final int BEARING_MED = 5;
  private static final int BEARING_LAT = 6;
  private static final int CUT_MED = 7;
  private static final int CUT_LAT = 8;
  /**
   * Passed to the base constructor and returned by getNonWidgetHandleCount. The widget's corner
   * handles are found through mFemoralShaftWidget.getHandleIndex, not through these constants.
   */
  private static final int NON_WIDGET_HANDLE_COUNT = 9;

  /**
   * Names the shaft corners by anatomical side; getWidgetIndex turns each name into a widget
   * corner index that depends on mMeasuringLeft.
   */
  enum WidgetHandleIdentifier {
    SHAFT_HI_MED, SHAFT_HI_LAT, SHAFT_LO_LAT, SHAFT_LO_MED
  }

// These constants are used in the ranging of the valgus angle
  private final static double SMALLEST_ANGLE_VALUE = 0d;
  /**
   * Inclusive bounds, checked only in AngleLabelListener. Values from the preferences or the
   * archive are not checked against them.
   */
  private final static double LARGEST_ANGLE_VALUE = 15d;
// Length of figures drawn on screen
  private final static double BAR_LENGTH = .3d;
  /**
   * Valgus angle in degrees. dispose sets it to null, and buildHandlesList and setDerived put the
   * preference default back when they find it null.
   */
  private Double mValgusAngle = OVPreferences.getDefaultValgusAngle();
// Widget marking the femoral shaft
  private transient QuadrilateralWidget mFemoralShaftWidget;
// Whether we are currently working on the left-hand side or right
  private boolean mMeasuringLeft;

  /**
   * Gives only the name, unlike the view-bound constructor below, which also passes the handle
   * count, number and laterality.
   */
  public KneeFemoralAPWizard() {
    super(WIZARD_I18N_NAME);
  }

  /**
   * After the base dispose, releases the shaft widget and drops the figure references and the
   * angle; a later setDerived would restore only the angle.
   */
  public void dispose() {
    super.dispose();
    if (mFemoralShaftWidget != null) {
      mFemoralShaftWidget.dispose();
      mFemoralShaftWidget = null;
    }
    mValgusAngle = null;
    mCutLineFigure = null;
    mAngleMeterFigure = null;
  }

  public KneeFemoralAPWizard(TemplatingView pParentView, int pNumber,
                             MeasurementLaterality laterality) {
    super(WIZARD_I18N_NAME, pParentView, NON_WIDGET_HANDLE_COUNT, pNumber,
          laterality);
  }

  public String toString() {
    return WIZARD_NAME;
  }

  protected int getArchiveKey() {
    return WIZARD_KNEE_FEMORAL_AP_ARC;
  }

  /**
   * Each value is tagged with its own key, so that restoreObjectArchiveData can dispatch on the
   * class ID of every item it reads.
   */
  public void saveObjectArchiveData(ObjectArchiveStream pOut) throws IOException,
      ClassNotFoundException {
    super.saveObjectArchiveData(pOut);
    pOut.writeBoolean(mMeasuringLeft, KNEE_FEMAP_WIZ_FLIPPED_ARC);
    pOut.writeSimpleObject(mValgusAngle, KNEE_FEMAP_WIZ_VALGUS_ARC);
  }

  /**
   * All customized restore methods must call the base class version, and specify the
   * base class version when an unhandled case occurs.
   *******************************************************************************/
  public void restoreObjectArchiveData(ObjectRestoreStream pIn) throws 
     OptionalDataException, ClassNotFoundException, IOException {
    // Keys this class does not own go to the base class, so the base data written first by
    // saveObjectArchiveData restores there.
    switch (pIn.getClassID()) {
    case KNEE_FEMAP_WIZ_FLIPPED_ARC:
      mMeasuringLeft = pIn.readBoolean();
      break;
    case KNEE_FEMAP_WIZ_VALGUS_ARC:
      mValgusAngle = (Double)pIn.readSimpleObject();
      break;
    default:
      super.restoreObjectArchiveData(pIn);
    }
  }

  /**
   * The figure fields are transient and are not archived, so they are built again here and the
   * label is set from the restored angle.
   */
  public void restoreToAction(Object pParent) {
    super.restoreToAction(pParent);
    addFigures();
    updateValgusAngleDisplay();
  }

  protected WorkflowStage[] getAppropriateWorkflowStages() {
    return new WorkflowStage[] {
        WorkflowStage.PLANNING, WorkflowStage.TEMPLATING
        };
  }

  protected LifeStage[] getAppropriateLifeStages() {
    return LifeStage.ADULT.getSingletonArray();
  }

  protected BodyArea[] getAppropriateBodyArea() {
    return BodyArea.KNEE.getSingletonArray();
  }

  @Override
  public Procedure[] getAppropriateProcedures() {
    Procedure[] list =
        new Procedure[] {
        PlanningActivity.PLANNING, TemplatingActivity.TOTAL_KNEE_REPLACEMENT,
        TemplatingActivity.PARTIAL_KNEE_REPLACEMENT
        };
    return list;
  }

  public BodyAxis[] getAppropriateAxis() {
    return BodyAxis.SAGITTAL.getSingletonArray();
  }

  public MeasurementLaterality[] getAppropriateLaterality() {
    return MeasurementLaterality.LEFT_AND_RIGHT;
  }

  /**
   * Picks the uni-knee help section when the last knee procedure in the current series is a
   * partial replacement.
   */
  public HelpContext getHelpContext() {
    HelpContextSectionID sectionID = HelpContextSectionID.KNEE_FEMORAL_AP;
    if (isUnicompartmental()) {
      sectionID = HelpContextSectionID.UNIKNEE_FEMORAL_AP;
    }
    return Help.getContextInstance(HelpContextCategoryID.PLANNING_WIZARDS, sectionID);
  }

  public void updateWizardMeasurements() {
    TemplatingView view = getView();
    // A missing view or a hidden wizard records nothing, so earlier values in Measurements stay.
    if (view == null || !isVisible()) {
      return;
    }
    Measurements m = view.getMeasurements();
    boolean uncal = uncalSpace();
    m.addMeasurement(StaticMeasurementKey.USER_SET_VALGUS_ANGLE_KEY, getLaterality(),
                     view, mResBundle.getString("User_Set_Valgus_Angle"),
                     mValgusAngle.doubleValue(), uncal, 3);

    // Measured from the low to the high shaft centre and stored as Geometry.angle returns it.
    // updatePreopValgusMeasurements applies Math.toDegrees only to the difference.
    double shaftAngle =
        Geometry.angle(mHandles[SHAFT_LO_CTR].getUserPoint(),
                       mHandles[SHAFT_HI_CTR].getUserPoint());
    m.addMeasurement(StaticMeasurementKey.FEMORAL_SHAFT_ANG_AP_MKEY, getLaterality(),
                     view, shaftAngle, uncal);
    updatePreopValgusMeasurements(m, getLaterality(), view, uncal);
  }

  /**
   * Records the pre-operative valgus or varus angle once both the femoral and
   * the tibial shaft angles have been measured.
   */
  public static void updatePreopValgusMeasurements(Measurements m,
                                                   MeasurementLaterality laterality,
                                                   TemplatingView view, boolean uncal) {
    // Does nothing until both shaft angles exist for this laterality and view, so the femoral and
    // tibial wizards can call it in either order.
    if (m.isMeasured(StaticMeasurementKey.TIBIAL_SHAFT_ANG_AP_MKEY, laterality, view) &&
        m.isMeasured(StaticMeasurementKey.FEMORAL_SHAFT_ANG_AP_MKEY, laterality, view)) {
      // have both. Do the math
      double femAngle =
          m.getMeasurement(StaticMeasurementKey.FEMORAL_SHAFT_ANG_AP_MKEY, laterality,
                           view);
      double tibAngle =
          m.getMeasurement(StaticMeasurementKey.TIBIAL_SHAFT_ANG_AP_MKEY, laterality,
                           view);
      // Example: femoral 1.60 and tibial 1.55 give a difference of 0.05, which is valgus on the
      // right and varus on the left after the flip. Either way the stored value is
      // toDegrees(0.05), about 2.86. Both cases use the same key, and only the label differs.
      double angleDif = femAngle - tibAngle;
      boolean valgus = (angleDif > 0d);
      if (laterality == MeasurementLaterality.LEFT) {
        valgus = !valgus;
      }
      if (valgus) {
        m.addMeasurement(StaticMeasurementKey.PREOP_VALGUS_ANGLE_MKEY, laterality,
                         view, mResBundle.getString("Pre_operative_Valgus"),
                         Math.toDegrees(Math.abs(angleDif)), uncal,
                         3);
      } else {
        m.addMeasurement(StaticMeasurementKey.PREOP_VALGUS_ANGLE_MKEY, laterality,
                         view, mResBundle.getString("Pre_operative_Varus"),
                         Math.toDegrees(Math.abs(angleDif)), uncal,
                         3);
      }
    }
  }

  /**
   * The order of the two points is swapped by side so that mirrored legs are measured in the same
   * sense, and the result is negated before it is returned.
   */
  public double getFemoralCutAngle() {
    double cutAngle;
    if (mMeasuringLeft) {
      cutAngle =
          -Geometry.angle(mHandles[CUT_MED].getUserPoint(),
                          mHandles[CUT_LAT].getUserPoint());
    } else {
      cutAngle =
          -Geometry.angle(mHandles[CUT_LAT].getUserPoint(),
                          mHandles[CUT_MED].getUserPoint());
    }
    return cutAngle;
  }

  /**
   * @return the femoral reference point for the given procedure.
   */
  public UPoint getFemoralRefPoint(Procedure procedure) {
    UPoint ref;
    if (procedure.equals(TemplatingActivity.PARTIAL_KNEE_REPLACEMENT)) {
      // For partial knee, the reference point is the bearing centre.
      ref = mHandles[BEARING_CTR].getUserPoint();
    } else {
      // Shaft/bearing crossing point, shifted 3mm along the bearing line towards BEARING_LAT
      ULine bearingLine =
          new ULine(mHandles[BEARING_MED].getUserPoint(),
                    mHandles[BEARING_LAT].getUserPoint());
      ULine shaftLine =
          new ULine(mHandles[SHAFT_LO_CTR].getUserPoint(),
                    mHandles[SHAFT_HI_CTR].getUserPoint());
      ref = Geometry.crossingPoint(bearingLine, shaftLine);
      double bearingAngle =
          Geometry.angle(ref, mHandles[BEARING_LAT].getUserPoint());
      // The 3 mm is turned into user units with the scaling of the bearing-centre handle, so the
      // offset follows the image calibration.
      double u3mm = mHandles[BEARING_CTR].getScaling().mmToUsr(3d);
      UPoint offsetRef = Geometry.getPolarPoint(ref, bearingAngle, u3mm);
      ref = offsetRef;
    }
    return ref;
  }

  /**
   * The flag is set first because getWidgetIndex and getWidgetKeyPoint read it. Each corner handle
   * is then rebound to the key point of the corner that now holds that anatomical role, and the
   * bearing centre to its side-specific key.
   */
  protected void updateFigureFlip(boolean beLeftSide) {
    mMeasuringLeft = beLeftSide;
    mHandles[mFemoralShaftWidget.getHandleIndex(getWidgetIndex(WidgetHandleIdentifier.SHAFT_HI_MED))]
        .changeKeyPoint(getWidgetKeyPoint(WidgetHandleIdentifier.SHAFT_HI_MED));
    mHandles[mFemoralShaftWidget.getHandleIndex(getWidgetIndex(WidgetHandleIdentifier.SHAFT_HI_LAT))]
        .changeKeyPoint(getWidgetKeyPoint(WidgetHandleIdentifier.SHAFT_HI_LAT));
    mHandles[mFemoralShaftWidget.getHandleIndex(getWidgetIndex(WidgetHandleIdentifier.SHAFT_LO_MED))]
        .changeKeyPoint(getWidgetKeyPoint(WidgetHandleIdentifier.SHAFT_LO_MED));
    mHandles[mFemoralShaftWidget.getHandleIndex(getWidgetIndex(WidgetHandleIdentifier.SHAFT_LO_LAT))]
        .changeKeyPoint(getWidgetKeyPoint(WidgetHandleIdentifier.SHAFT_LO_LAT));
    mHandles[BEARING_CTR].changeKeyPoint(getKeyPoint(BEARING_CTR));
  }

  /**
   * Return whether the knee replacement is unicompartmental.
   * 
   * @return true if the knee is unicompartmental.
   */
  private boolean isUnicompartmental() {
    // The last knee procedure in the list wins, and other procedures are ignored. Example: [total,
    // other, partial] gives true, and [partial, total] gives false. With no current series, or no
    // knee procedure, the result is false.
    boolean lastKneeIsUnicompartmental = false;
    if (Series.getCurrentSeries() != null) {
      Iterator procedureDataIterator =
          Series.getCurrentSeries().getProcedureList().iterator();
      while (procedureDataIterator.hasNext()) {
        Procedure procedure =
            ((ProcedureData)procedureDataIterator.next()).getUserSelection()
                .getProcedure();
        if (procedure.equals(TemplatingActivity.TOTAL_KNEE_REPLACEMENT) ||
            procedure.equals(TemplatingActivity.PARTIAL_KNEE_REPLACEMENT)) {
          lastKneeIsUnicompartmental =
              procedure.equals(TemplatingActivity.PARTIAL_KNEE_REPLACEMENT);
        }
      }
    }
    return lastKneeIsUnicompartmental;
  }

  /**
   * Only BEARING_CTR has a key point; any other index throws, so it must not be called for derived
   * handles.
   */
  private String getKeyPoint(int handleIndex) {
    switch (handleIndex) {
    case BEARING_CTR:
      return mMeasuringLeft ? "KneeAPFemBearingCtrLeft" : "KneeAPFemBearingCtrRight";
    default:
      throw new IllegalArgumentException("Unsupported handle number:" + handleIndex);
    }
  }

  /**
   * Return the index of the widget corresponding to the requested point
   * relative to the currently measured leg.
   * 
   * @param whi
   *          indicator of the widget handle
   * @return index within the widget of the requested handle
   */
  protected int getWidgetIndex(WidgetHandleIdentifier whi) {
    // Corners 0 and 1 form the high pair and 2 and 3 the low pair, as setDerived reads them.
    // Right: HI_MED 0, HI_LAT 1, LO_MED 3, LO_LAT 2. Left swaps each pair: 1, 0, 2, 3.
    switch (whi) {
    case SHAFT_HI_MED:
      return mMeasuringLeft ? 1 : 0;
    case SHAFT_HI_LAT:
      return mMeasuringLeft ? 0 : 1;
    case SHAFT_LO_MED:
      return mMeasuringLeft ? 2 : 3;
    case SHAFT_LO_LAT:
      return mMeasuringLeft ? 3 : 2;
    default:
      throw new IllegalArgumentException("Unsupported WidgetHandleIdentifier:" + whi);
    }
  }

  private String getWidgetKeyPoint(WidgetHandleIdentifier whi) {
    switch (whi) {
    case SHAFT_HI_MED:
      return mMeasuringLeft ? "KneeAPFemShaftHiMedLeft" : "KneeAPFemShaftHiMedRight";
    case SHAFT_HI_LAT:
      return mMeasuringLeft ? "KneeAPFemShaftHiLatLeft" : "KneeAPFemShaftHiLatRight";
    case SHAFT_LO_MED:
      return mMeasuringLeft ? "KneeAPFemShaftLoMedLeft" : "KneeAPFemShaftLoMedRight";
    case SHAFT_LO_LAT:
      return mMeasuringLeft ? "KneeAPFemShaftLoLatLeft" : "KneeAPFemShaftLoLatRight";
    default:
      throw new IllegalArgumentException("Unsupported WidgetHandleIdentifier:" + whi);
    }
  }

  protected int getNonWidgetHandleCount() {
    return NON_WIDGET_HANDLE_COUNT;
  }

  /**
   * Builds the only widget and keeps it in mFemoralShaftWidget for the handle mapping. Only its
   * north and south parts can be dragged, and the key-lock entry is hidden from its properties.
   */
  protected List<Widget> buildWidgets() {
    mFemoralShaftWidget =
        new BasicQuadrilateralWidget("Femoral_Shaft_AP_Knee",
                                     mResBundle.getString("Femoral_Shaft_AP_Knee"));
    mFemoralShaftWidget.setTransparency(0.1f, 1.0f);
    mFemoralShaftWidget.getProperties().setVisible(WidgetProperties.ENTRY_KEY_LOCK,
                                                   false);
    // The widget's help uses the same category and section as the wizard, so it too follows
    // isUnicompartmental at build time, with the femoral-canal element added.
    HelpContext wizardHelpContext = getHelpContext();
    mFemoralShaftWidget.setHelpContext(
        Help.getContextInstance(
            wizardHelpContext.getCategoryID(),
            wizardHelpContext.getSectionID(),
            HelpContextElementID.FEMORAL_CANAL));
    mFemoralShaftWidget.
        setRotationPointCenter(3,
                               2);
    mFemoralShaftWidget.setDraggableComponents(QuadrilateralWidget.DraggableComponent.NORTH, QuadrilateralWidget.DraggableComponent.SOUTH);
    return Collections.singletonList((Widget)mFemoralShaftWidget);
  }

  /**
   * Builds the wizard's handles; mValgusAngle may not be set yet when this is
   * called, so it is initialised here if needed.
   **/
  protected void buildHandlesList(boolean measuringLeft) {
    DrawingModel model = getDrawingModel();
    mMeasuringLeft = measuringLeft;
    // Checked before any handle is made. A bearing key location that is not yet set in the drawing
    // model means first use, and the handles are then made visible at the end.
    boolean hasInitialised = model.isKeyLocationSet(getKeyPoint(BEARING_CTR));
    if (mValgusAngle == null) {
      mValgusAngle = OVPreferences.getDefaultValgusAngle();
    }
    TemplatingView view = getView();
    if (view != null) {
      Measurements m = view.getMeasurements();
      // An angle already stored for this laterality and view takes precedence over the default or
      // the archived value.
      if (m.isMeasured(StaticMeasurementKey.USER_SET_VALGUS_ANGLE_KEY,
                       getLaterality(), view)) {
        mValgusAngle =
            new Double(m.getMeasurement(
                StaticMeasurementKey.USER_SET_VALGUS_ANGLE_KEY,
                getLaterality(), view));
      }
    }
    mMeasuringLeft = measuringLeft;

    // Only the bearing centre is bound to a key point; the other eight own handles get positions
    // only from setDerived.
    mHandles[BEARING_CTR] = new Handle(getDrawingModel(), getKeyPoint(BEARING_CTR));
    mHandles[SHAFT_HI_CTR] = new Handle(getDrawingModel());
    mHandles[SHAFT_LO_CTR] = new Handle(getDrawingModel());
    mHandles[SHAFT_BEARING_INTERCEPT] = new Handle(getDrawingModel());
    mHandles[ANG_ROOT] = new Handle(getDrawingModel());
    mHandles[BEARING_MED] = new Handle(getDrawingModel());
    mHandles[BEARING_LAT] = new Handle(getDrawingModel());
    mHandles[CUT_MED] = new Handle(getDrawingModel());
    mHandles[CUT_LAT] = new Handle(getDrawingModel());

    // The bearing centre is the only own handle that can be seen; the rest exist only to feed
    // figures and bounds.
    mHandles[BEARING_CTR].setDisplayStyle(Handle.PERISCOPE_STYLE);
    mHandles[SHAFT_HI_CTR].setVisible(false);
    mHandles[SHAFT_LO_CTR].setVisible(false);
    mHandles[SHAFT_BEARING_INTERCEPT].setVisible(false);
    mHandles[ANG_ROOT].setVisible(false);
    mHandles[BEARING_MED].setVisible(false);
    mHandles[BEARING_LAT].setVisible(false);
    mHandles[CUT_MED].setVisible(false);
    mHandles[CUT_LAT].setVisible(false);
    
    // Each shaft corner handle is bound to the side-specific key location of its anatomical role,
    // using the mapping from getWidgetIndex.
    int hiMedIndex = mFemoralShaftWidget.getHandleIndex(getWidgetIndex(WidgetHandleIdentifier.SHAFT_HI_MED));
    mHandles[hiMedIndex].setKeyLocation(getWidgetKeyPoint(WidgetHandleIdentifier.SHAFT_HI_MED), null);

    int hiLatIndex = mFemoralShaftWidget.getHandleIndex(getWidgetIndex(WidgetHandleIdentifier.SHAFT_HI_LAT));
    mHandles[hiLatIndex].setKeyLocation(getWidgetKeyPoint(WidgetHandleIdentifier.SHAFT_HI_LAT), null);

    int loMedIndex = mFemoralShaftWidget.getHandleIndex(getWidgetIndex(WidgetHandleIdentifier.SHAFT_LO_MED));
    mHandles[loMedIndex].setKeyLocation(getWidgetKeyPoint(WidgetHandleIdentifier.SHAFT_LO_MED), null);

    int loLatIndex = mFemoralShaftWidget.getHandleIndex(getWidgetIndex(WidgetHandleIdentifier.SHAFT_LO_LAT));
    mHandles[loLatIndex].setKeyLocation(getWidgetKeyPoint(WidgetHandleIdentifier.SHAFT_LO_LAT), null);

    // Figures are made before the label update, since updateValgusAngleDisplay does nothing while
    // mAngleMeterFigure is null.
    addFigures();
    updateValgusAngleDisplay();
    // Runs only on first placement, over the bearing centre and all four shaft corners.
    if (!hasInitialised) {
      HandleIndexGroup hig =
          HandleIndexGroupFactory.createHandleIndexGroup(
              BEARING_CTR, hiLatIndex, loMedIndex, loLatIndex, hiMedIndex);
      enforceVisibility(hig);
    }
  }

  /**
   * Runs in a fixed order: shaft midpoints, axis angle, bearing line, angle root, cut line,
   * intercept. Each step reads points set by the steps before it. Example, right leg with axis
   * angle pi/2 and a valgus of 6: the bearing direction is pi/2 + toRadians(84), about 3.037 rad.
   * The left leg gives pi/2 - 1.466, about 0.105 rad. A valgus of 0 makes the bearing line
   * perpendicular to the axis.
   */
  protected void setDerived() {
    // Grab some handy shorthand names
    Handle hi1 = mHandles[mFemoralShaftWidget.getHandleIndex(1)];
    Handle hi2 = mHandles[mFemoralShaftWidget.getHandleIndex(0)];
    Handle lo1 = mHandles[mFemoralShaftWidget.getHandleIndex(2)];
    Handle lo2 = mHandles[mFemoralShaftWidget.getHandleIndex(3)];
    
    mHandles[SHAFT_HI_CTR].setUserPoint(Geometry.midPoint(hi1.getUserPoint(),
                                                          hi2.getUserPoint()));
    mHandles[SHAFT_LO_CTR].setUserPoint(Geometry.midPoint(lo1.getUserPoint(),
                                                          lo2.getUserPoint()));
    // Mid-shaft-axial angle line
    UPoint hiCtr = mHandles[SHAFT_HI_CTR].getUserPoint();
    ULine femoral =
        new ULine(hiCtr,
                  mHandles[SHAFT_LO_CTR].getUserPoint());
    // Measured from high to low centre, the reverse of the angle stored in
    // updateWizardMeasurements.
    double angle =
        Geometry.angle(hiCtr,
            mHandles[SHAFT_LO_CTR].getUserPoint());

    UPoint ref = mHandles[BEARING_CTR].getUserPoint();
    if (mValgusAngle == null) {
      mValgusAngle = OVPreferences.getDefaultValgusAngle();
    }
    double cutLineAngle;
    if (mMeasuringLeft) {
      cutLineAngle = angle - Math.toRadians(90d - mValgusAngle.doubleValue());
    } else {
      cutLineAngle = angle + Math.toRadians(90d - mValgusAngle.doubleValue());
    }
    // The two end points are BAR_LENGTH on either side of the bearing centre, so BEARING_CTR is
    // the midpoint of the bearing line.
    mHandles[BEARING_MED].setUserPoint(Geometry.getPolarPoint(ref, cutLineAngle, BAR_LENGTH));
    mHandles[BEARING_LAT].setUserPoint(Geometry.getPolarPoint(ref, cutLineAngle + Math.PI, BAR_LENGTH));
    
    // ANG_ROOT is the foot of BEARING_MED on the line through the bearing centre perpendicular to
    // the shaft, so the angle at the centre between ANG_ROOT and BEARING_MED equals the valgus
    // angle. At 0 the two points coincide.
    ULine angleRootLine = femoral.perpendicularThroughPoint(ref);
    mHandles[ANG_ROOT].setUserPoint(angleRootLine.closestPoint(mHandles[BEARING_MED].getUserPoint()));

    // Cut line: parallel to the bearing line, offset by the nominal thickness on the side nearer the shaft
    ULine bearing =
        new ULine(mHandles[BEARING_MED].getUserPoint(),
                  mHandles[BEARING_LAT].getUserPoint());
    double thickness = getNominalThickness(3);
    ULine perp = bearing.perpendicularThroughPoint(ref);
    // Two candidate points lie the nominal thickness away from the bearing centre, on either side
    // of the bearing line. The one nearer the high shaft centre is chosen, and the first wins a
    // tie.
    UPoint cutAxisJoin1 = perp.extend(ref, thickness);
    UPoint cutAxisJoin2 = perp.extend(ref, -thickness);
    ULine cut;
    if (Geometry.distance(hiCtr, cutAxisJoin1) > Geometry.distance(hiCtr,
                                                                   cutAxisJoin2)) {
      cut = bearing.parallelThroughPoint(cutAxisJoin2);
    } else {
      cut = bearing.parallelThroughPoint(cutAxisJoin1);
    }
    // Projecting the bearing centre onto the cut line keeps the cut end points square to the
    // bearing end points, with the same direction and length.
    UPoint cutRef = cut.closestPoint(ref);
    mHandles[CUT_MED].setUserPoint(Geometry.getPolarPoint(cutRef, cutLineAngle, BAR_LENGTH));
    mHandles[CUT_LAT].setUserPoint(Geometry.getPolarPoint(cutRef,
                                                          cutLineAngle + Math.PI, BAR_LENGTH));
    
    // The drawn shaft line ends at this crossing of the bearing line with the shaft axis.
    mHandles[SHAFT_BEARING_INTERCEPT].setUserPoint(Geometry.crossingPoint(bearing, femoral));

    // Partial knee hides the cut line. The contains check keeps the figure from being added twice,
    // since this runs on every update.
    if (isUnicompartmental()) {
      mFigureList.removeFigure(mCutLineFigure);
    } else if (!mFigureList.contains(mCutLineFigure)) {
      mFigureList.addFigure(mCutLineFigure);
    }
  }


  /**
   * Derived points are computed first so the bounds match what is drawn. moveTo starts each of the
   * three segments (shaft, bearing, cut) separately so they are not joined, and the stroked path
   * is then merged with the widget's own boundary.
   */
  protected Boundary updateBounds() {
    setDerived();
    GeneralPath path = new GeneralPath();
    DPoint p = mHandles[SHAFT_LO_CTR].getDisplayPoint();
    path.moveTo((float)p.x, (float)p.y);
    p = mHandles[SHAFT_BEARING_INTERCEPT].getDisplayPoint();
    path.lineTo((float)p.x, (float)p.y);
    p = mHandles[BEARING_MED].getDisplayPoint();
    path.moveTo((float)p.x, (float)p.y);
    p = mHandles[BEARING_LAT].getDisplayPoint();
    path.lineTo((float)p.x, (float)p.y);
    p = mHandles[CUT_MED].getDisplayPoint();
    path.moveTo((float)p.x, (float)p.y);
    p = mHandles[CUT_LAT].getDisplayPoint();
    path.lineTo((float)p.x, (float)p.y);
    Boundary bounds = new Boundary(STROKE_FACTORY.createStrokedShape(path));
    bounds.addBoundary(mFemoralShaftWidget.getBoundary());
    return bounds;
  }

  /**
   * Transient and not archived; addFigures makes new figures on each call, and restoreToAction
   * rebuilds them after a restore.
   */
  private transient LineFigure mCutLineFigure;
  private transient AngleMeterFigure mAngleMeterFigure;

  /**
   * Adds new figures without removing any earlier ones. Both callers, restoreToAction and
   * buildHandlesList, run updateValgusAngleDisplay next, which replaces the default-angle text set
   * here with the current angle.
   */
  private void addFigures() {
    mFigureList.addFigure(new LineFigure(SHAFT_HI_CTR, SHAFT_BEARING_INTERCEPT, true));
    mFigureList.addFigure(new LineFigure(BEARING_MED, BEARING_LAT));
    mCutLineFigure = new LineFigure(CUT_MED, CUT_LAT, true);
    mFigureList.addFigure(mCutLineFigure);
    mAngleMeterFigure =
        new AngleMeterFigure(ANG_ROOT, BEARING_CTR, BEARING_MED,
                             mResBundle.getString("User_Set_Valgus_Angle"));
    // Archived series get no listener, so there the angle label cannot open the edit dialog.
    if (!getView().getSeries().isArchive()) {
      mAngleMeterFigure.addActionListener(new AngleLabelListener(this));
    }
    mAngleMeterFigure.setForcedText(Measurements.formatValue(
        OVPreferences.getDefaultValgusAngle(),
        mAngleMeterFigure.getLabelAccuracy(), true));
    mFigureList.addFigure(mAngleMeterFigure);
  }

  /**
   * Does nothing before addFigures has made the angle meter.
   */
  private void updateValgusAngleDisplay() {
    if (mAngleMeterFigure != null) {
      mAngleMeterFigure.setForcedText(Measurements.formatValue(mValgusAngle,
                                                               mAngleMeterFigure.
                                                                   getLabelAccuracy(),
                                                               true));
    }
  }

  /**
   * Static, with an explicit reference to the wizard, so it reaches the wizard's private angle and
   * methods only through that field.
   */
  private static class AngleLabelListener implements ActionListener {
    private KneeFemoralAPWizard mParentKneeFemoralAPWizard;

    public AngleLabelListener(KneeFemoralAPWizard parentKneeFemoralAPWizard) {
      mParentKneeFemoralAPWizard = parentKneeFemoralAPWizard;
    }

    public void actionPerformed(ActionEvent evt) {
      // Asks again until the user cancels or enters a value in range. Each rejected or unreadable
      // entry shows an error, and the prompt shows the unchanged current angle again.
      boolean OK = false;
      while (!OK) {
        try {
          double currAngle =
              mParentKneeFemoralAPWizard.mValgusAngle.doubleValue();
          String message = mResBundle.getString("Please_select_the");
          String text = NumberParser.asString(currAngle);
          String reply = OVDialogFactory.showInputTextOKCancel(MainFrame.getCurrentDataPanel(), message, text);
          // Cancel leaves the angle and Measurements unchanged; continue goes back to the loop
          // test, which now ends the loop.
          if (reply == null) {
            OK = true;
            continue;
          }
          double angle = NumberParser.parseDouble(reply);
          // Example: -2 is too small, 20 is too big, and the bounds 0 and 15 themselves are
          // accepted. Both messages get both bounds as arguments.
          if (angle < SMALLEST_ANGLE_VALUE) {
            String smallestStr = NumberParser.asString(SMALLEST_ANGLE_VALUE);
            I18NString[] msgArgs = {
                I18NString.getI18NString(
                    SMALLEST_ANGLE_VALUE),
                I18NString.getI18NString(
                    LARGEST_ANGLE_VALUE)
                };
            String msg = mResBundle.getString("angle_too_small", msgArgs);
            OVDialogFactory.showMessage(msg, OVDialogType.ERROR);
            continue;
          }
          if (angle > LARGEST_ANGLE_VALUE) {
            I18NString[] msgArgs = {
                I18NString.getI18NString(
                    SMALLEST_ANGLE_VALUE),
                I18NString.getI18NString(
                    LARGEST_ANGLE_VALUE)
                };
            String msg = mResBundle.getString("angle_too_big", msgArgs);
            OVDialogFactory.showMessage(msg, OVDialogType.ERROR);
            continue;
          }
          // Commits in order: field, measurement in calibrated space, label, then setDerived so
          // the bearing and cut lines move before the repaint.
          mParentKneeFemoralAPWizard.mValgusAngle = new Double(angle);
          TemplatingView view =
              mParentKneeFemoralAPWizard.getView();
          if (view != null) {
            Measurements m = view.getMeasurements();
            m.addMeasurement(
                StaticMeasurementKey.USER_SET_VALGUS_ANGLE_KEY,
                mParentKneeFemoralAPWizard.getLaterality(), view,
                mResBundle.getString("User_Set_Valgus_Angle"),
                mParentKneeFemoralAPWizard.mValgusAngle.doubleValue(),
                false, 3);
          }
          mParentKneeFemoralAPWizard.updateValgusAngleDisplay();
          OK = true;
          mParentKneeFemoralAPWizard.setDerived();
          mParentKneeFemoralAPWizard.repaint();
        } catch (ParseException e) {
          String msg = mResBundle.getString("Im_sorry_I_didn_t");
          OVDialogFactory.showMessage(msg, OVDialogType.ERROR);
        }
      }
    }
  }
}
