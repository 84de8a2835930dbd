package com.dranora.ortho.wizard.osteotomy.axes;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.env.typelists.Side;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.figure.AngleMeterFigure;
import com.dranora.ortho.figure.CircleFigure;
import com.dranora.ortho.figure.Figure;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.IdenticalPointsException;
import com.dranora.ortho.geometry.UCircle;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.geometry.URectangle;
import com.dranora.ortho.help.context.HelpContextElementID;
import com.dranora.ortho.series.StaticMeasurementKey;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.wizard.osteotomy.AbstractDeformityPlanner;

import java.io.IOException;
import java.io.OptionalDataException;

/**
 * This class represents the Femoral Mechanical (in AP) proximal metaphysis
 * axis. The femoral head center is mHandles[6] (the center of
 * mHandles[0], [1] and [2]) and the trochanter is at mHandles[3].
 */
public class FemProxMetaphysisAPMechAxis extends AbstractFemProxMetaphysisAPAxis {

  /** Resource bundle from where to get all Strings. */
  private static final OVResourceBundle mResBundle;
  static {
    // Must run before WIZARD_I18N_NAME is initialised below, because static initialisers run in
    // source order.
    mResBundle = OVResourceBundle.getBundle(
        "com.dranora.ortho.wizard.osteotomy.axes.ResBundle");
  }

  /** The name of this Wizard ('fem_prox_metaphysis_ap_mech_axis'). */
  private static final String WIZARD_NAME = "fem_prox_metaphysis_ap_mech_axis";

  /** The name of this Wizard as an I18NString. */
  private static final I18NString WIZARD_I18N_NAME =
      I18NString.getI18NString(mResBundle.getString(WIZARD_NAME));

  /** The mechanical lateral proximal femoral angle (mLPFA) in radians,
   * 90 degrees by default.
   */
  private double mM_LPFAAngle = Math.toRadians(90.0);

  // Last known head center and head points.
  private transient UPoint tHead = null;
  /**
   * These fields are transient, so they are null after construction or restore. Because
   * equals(null) is false, the first setDerived then recalculates the centre from the three head
   * points.
   */
  private transient UPoint tHeadA = null;
  private transient UPoint tHeadB = null;
  private transient UPoint tHeadC = null;

  /** The Angle Meter Figure. */
  private transient AngleMeterFigure mMechAngFig;

  /**
   * Construct this.
   *
   * @param parentPlanner The owning AbstractDeformityPlanner
   * @param view The view this axis is drawn on.
   * @param id The id of this axis.
   * @param laterality The measurement laterality.
   */
  public FemProxMetaphysisAPMechAxis(AbstractDeformityPlanner parentPlanner,
      TemplatingView view, Integer id, MeasurementLaterality laterality) {
    super(parentPlanner, WIZARD_I18N_NAME, view, id, laterality);
  }

  /** Deserialize. */
  public FemProxMetaphysisAPMechAxis() {
    super(WIZARD_I18N_NAME);
  }

  /** Return the ProximalShaftAxisPoint (mHandles[6]) on the femoral head.
   *
   * @return The ProximalShaftAxisPoint.
   */
  @Override
  public final UPoint getProximalShaftAxisPoint() {
    // The mechanical axis starts from the head centre. The anatomic axis uses the trochanter
    // instead.
    return mHandles[6].getUserPoint();
  }

  /**
   * Return the name of this Wizard ('fem_prox_metaphysis_ap_mech_axis').
   * @return the wizard name.
   */
  @Override
  public String toString() {
    return WIZARD_NAME;
  }

  /**
   * Override the default save() for this object archive,
   * with this class's members.
   *
   * @param sos The ObjectArchiveStream.
   * @exception ClassNotFoundException if the class is not found.
   * @exception IOException For IO exceptions.
   */
  @Override
  public void saveObjectArchiveData(ObjectArchiveStream sos)
				  throws ClassNotFoundException, IOException {
    super.saveObjectArchiveData(sos);

    // Only the angle is archived; the handles are recomputed by setDerived. The tag 8323 differs
    // from the anatomic axis's 8320 and must match the case in restoreObjectArchiveData.
    sos.writeDouble(mM_LPFAAngle, OSTEOTOMY_FPMAPMECH_AXIS_ANGLE_ARC);
  }

  /**
   * Override the default resolve() for this object
   * archive, with this class's members.
   * @param ros The ObjectRestoreStream.
   * @exception ClassNotFoundException if the Object is not found.
   * @exception IOException For IO exceptions
   * @exception OptionalDataException If an OptionalDataException occurs.
   */
  @Override
  public void restoreObjectArchiveData(ObjectRestoreStream ros)
			      throws ClassNotFoundException,
				     IOException, OptionalDataException {
    // Records with any other class ID go to the base class. Without an 8323 record the angle keeps
    // its 90 degree default.
    switch (ros.getClassID()) {
      case OSTEOTOMY_FPMAPMECH_AXIS_ANGLE_ARC:
	mM_LPFAAngle = ros.readDouble();
	break;
      default:
	super.restoreObjectArchiveData(ros);
	break;
    }
  }

  /**
   * Get the appropriate axis for this Class (SAGITTAL).
   * @return the axis constant in an array.
   */
  @Override
  public BodyAxis[] getAppropriateAxis() {
    return BodyAxis.SAGITTAL.getSingletonArray();
  }

  /**
   * Get the ID to use for this wizard's help.
   * @return the ID to use for this wizard's help
   */
  @Override
  public final HelpContextElementID getHelpContextElementID() {
    return HelpContextElementID.PLANNING_WIZARDS_FEM_PROX_META_MECH_AXIS;
  }

  /**
   * Update our angle, display value, and WizardMeasurements.
   */
  @Override
  public void updateWizardMeasurements() {
    if (getView() != null) {
      // setDerived runs first so the handles reflect the current angle before it is reported in
      // degrees, 90 by default.
      setDerived();
			updateMeasurement(StaticMeasurementKey.FEMORAL_OST_M_LPFA_MKEY,
									"FEM_mLPFA_range", Math.toDegrees(mM_LPFAAngle), 3);
    }

    super.updateWizardMeasurements();
  }

  /** Set the Angle when it changes.
   *
   * @param angInRadians The new angle.
   */
  @Override
  public void setAngle(double angInRadians) {
    // Any value is stored as given, in radians. The handles are then recomputed through
    // updateWizardMeasurements.
    mM_LPFAAngle = angInRadians;

    updateWizardMeasurements();
  }

  /** Get the Angle.
   *
   * @return The angle arrived at from calculations.
   */
  @Override
  public double getAngle() {
    return mM_LPFAAngle;
  }

  /**
   * Set Derived (Proximal Shaft Axis) data based on the 3P Mech Axis.
   * The head center mHandles[6] is the center of the first 3 handles;
   * moving the center alone moves the 3 head handles with it.
   */
  @Override
  protected void setDerived() {
    // Without a drawing model nothing is recomputed and the angle meter is not added.
    if (getDrawingModel() != null) {
      try {
        URectangle panelBoundary = getDrawingModel().getDrawingPanelUBoundary();
        // ss2 is 10 mm in user units, so handle 4 ends up 20 mm past the trochanter.
        double ss2 = getView().getScaling().mmToUsr(10.0);

        // First 3 handles are points on the femoral head.
        UPoint headA = mHandles[0].getUserPoint();
        UPoint headB = mHandles[1].getUserPoint();
        UPoint headC = mHandles[2].getUserPoint();

        // Head CtrPt.
        mHandles[6].syncKeyLocation();
        // Synced before it is read, because comparing it with tHead below decides whether the
        // centre alone was dragged.
        UPoint head = mHandles[6].getUserPoint();

        /* If the 3 head handles are unchanged but the center has moved,
         * move the 3 head handles by the same amount so that they keep
         * the same offset from the center. Otherwise recalc the center
         * from the 3 head points.
         */
        if (headA.equals(tHeadA) && headB.equals(tHeadB) && headC.equals(tHeadC)
              && !head.equals(tHead)) {
         // Reset the new points to maintain their previous relationship
         // to the head center.
          headA = tHeadA.move(tHead, head);
          // Each head point moves by the centre's offset. A centre shift of (5, -3) moves each
          // head point by (5, -3).
          headB = tHeadB.move(tHead, head);
          headC = tHeadC.move(tHead, head);
          tHead = head;

          mHandles[0].setUserPoint(headA);
          mHandles[1].setUserPoint(headB);
          mHandles[2].setUserPoint(headC);
        }
        else {
          // Set CtrPt from the 3 head Pts. Used for display purposes.
          UCircle headCirc = new UCircle(headA, headB, headC);
          // Coincident head points throw IdenticalPointsException. The catch below then leaves
          // every handle unchanged.
          tHead = headCirc.getCenter();
          head = tHead;
        }

        /* Reset the head center handle and remember the current points. */
        mHandles[6].setUserPoint(tHead);

        // The points are stored after any move, so on the next call they count as unchanged unless
        // one is dragged.
        tHeadA = headA;
        tHeadB = headB;
        tHeadC = headC;

        // Trochanter Handle.
        UPoint troch = mHandles[3].getUserPoint();
        // Line from the head center to the trochanter.
        ULine jointLine = new ULine(head, troch);

        // Extension of the joint line beyond the trochanter.
        UPoint trochExt = Geometry.getPolarPoint(troch,
            jointLine.getAngle(), 2 * ss2);
        // Handle 4 continues the head-to-trochanter direction for 20 mm (2 * ss2).
        mHandles[4].
                                              setUserPoint(trochExt);

        // Mechanical axis direction, set by the mM_LPFAAngle from the
        // joint line depending on the side.
        double shaftAngle = (getDisplaySide() == Side.LEFT) ?
          (jointLine.getAngle() - (mM_LPFAAngle)) :
            (jointLine.getAngle() + (mM_LPFAAngle));

        // The mechanical axis line from the head center, clipped to the panel.
        ULine axisLine = new ULine(head, shaftAngle);

        // Unlike the anatomic axis, the turn here is the mLPFA itself rather than pi minus it, and
        // the line starts at the head centre rather than the trochanter. The default 90 degrees
        // turns the joint line by a right angle, subtracted on the left and added on the right. A
        // panel of zero width or height leaves the line unclipped.
        if (panelBoundary.getWidth() > 0 && panelBoundary.getHeight() > 0) {
          axisLine = axisLine.clippedLine(panelBoundary);
        }

        // Put the axis end handle on the end of the clipped line that
        // lies in the axis direction as seen from the trochanter.
        double angSt = Geometry.angle(troch, axisLine.getStartPoint());
        // The line runs from the head centre, but its ends are compared by bearing from the
        // trochanter. The end nearer shaftAngle, after normalising across the pi wrap, becomes
        // handle 7.
        double angEn = Geometry.angle(troch, axisLine.getEndPoint());

        if (Math.abs(Geometry.normaliseAngle(shaftAngle - angSt)) <
            Math.abs(Geometry.normaliseAngle(shaftAngle - angEn))) {
          mHandles[7].setUserPoint(axisLine.getStartPoint());
        }
        else {
          mHandles[7].setUserPoint(axisLine.getEndPoint());
        }

        // Last, consider the handles that make the boundaries of the head
        // and the min/max joint line handles.
        calcHeadBounds();
        // These run last, after handles 6 and 7 are in their final positions.
        calcJointLineBounds();
      }
      catch (IdenticalPointsException ex) {
    /* Coincident points: leave the handles as they are. */
      }
      // Add the Angle Figure found on this Mech Wizard.
      if (!mFigureList.contains(mMechAngFig)) {
        // This is outside the try, so it runs even when the points coincide. The contains check
        // keeps repeated calls from adding the meter twice.
        mFigureList.addFigure(mMechAngFig);
      }
    }
  }

  /**
   * Add the figures: the head circle, the line from the head center to
   * the trochanter, its extension and the mLPFA angle meter.
   */
  @Override
  protected void addFigures() {
    // Circle through the first 3 points
    CircleFigure head = new CircleFigure(CircleFigure.CENTER_AND_EDGE_HANDLES, 6, 0);
    head.setTransparency(0.1F, 1.0F);
    mFigureList.addFigure(head);

    // The Handle (6) to the trochanter (3).
    addLineFig(6, 3, Figure.STANDARD_STYLE, null, 1.0F);
    // From the trochanter (3) out to handle 4.
    addLineFig(3, 4, Figure.GUIDE_LINE_STYLE, null, 1.0F);

    // Beware, the end Pt of this line (#7) may or may not be seen ie/off screen
    mMechAngFig = new AngleMeterFigure(3, 6, 7);
    // Built from the trochanter (3), head centre (6) and axis end (7), the points setDerived uses
    // to place the axis from the mLPFA.
    mMechAngFig.addActionListener(new MetaphysisAxisDefiner.AngleActionListener(this));
    mMechAngFig.setToolTipText(mResBundle.getString("mLPFA"));
    mFigureList.addFigure(mMechAngFig);
  }
}
