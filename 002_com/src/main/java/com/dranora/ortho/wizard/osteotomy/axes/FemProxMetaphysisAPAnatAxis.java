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
 * This class represents the Femoral Anatomic (in AP) proximal metaphysis
 * axis. The femoral head center is mHandles[6] (the center of
 * mHandles[0], [1] and [2]) and the trochanter is at mHandles[3].
 */
public class FemProxMetaphysisAPAnatAxis extends AbstractFemProxMetaphysisAPAxis {

  /** Resource bundle from where to get all Strings. */
  private static final OVResourceBundle mResBundle;
  static {
    // Must run before WIZARD_I18N_NAME is initialised below, because static initialisers run in
    // source order.
    mResBundle = OVResourceBundle.getBundle(
        "com.dranora.ortho.wizard.osteotomy.axes.ResBundle");
  }

  /** The name of this Wizard ('fem_prox_metaphysis_ap_anat_axis'). */
  private static final String WIZARD_NAME = "fem_prox_metaphysis_ap_anat_axis";

  /** The name of this Wizard as an I18NString. */
  private static final I18NString WIZARD_I18N_NAME =
      I18NString.getI18NString(mResBundle.getString(WIZARD_NAME));

  /** The anatomic medial proximal femoral angle (aMPFA) in radians,
   * 84 degrees by default.
   */
  private double mA_MPFAAngle = Math.toRadians(84.0);

  // Last known head center and head points.
  private transient UPoint tHead = null;
  /**
   * These fields are transient, so they are null after construction or restore. Because
   * equals(null) is false, the first setDerived then takes the else branch and computes the centre
   * from the three head points.
   */
  private transient UPoint tHeadA = null;
  private transient UPoint tHeadB = null;
  private transient UPoint tHeadC = null;

  /** The Angle Meter Figure. */
  private transient AngleMeterFigure mAnatAngFig;

  /**
   * Construct this.
   *
   * @param parentPlanner The owning AbstractDeformityPlanner
   * @param view The view this axis is drawn on.
   * @param id The id of this axis.
   * @param laterality The measurement laterality.
   */
  public FemProxMetaphysisAPAnatAxis(AbstractDeformityPlanner parentPlanner,
      TemplatingView view, Integer id, MeasurementLaterality laterality) {
    super(parentPlanner, WIZARD_I18N_NAME, view, id, laterality);
  }

  /** Deserialize. */
  public FemProxMetaphysisAPAnatAxis() {
    super(WIZARD_I18N_NAME);
  }

  /** Return the ProximalShaftAxisPoint (mHandles[3]) on the trochanter.
   *
   * @return The ProximalShaftAxisPoint.
   */
  @Override
  public final UPoint getProximalShaftAxisPoint() {
    // The anatomic axis starts from the trochanter. The mechanical axis uses the head centre
    // instead.
    return mHandles[3].getUserPoint();
  }

  /**
   * Return the name of this Wizard ('fem_prox_metaphysis_ap_anat_axis').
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

    // Only the angle is archived; every derived handle is recomputed by setDerived. The tag 8320
    // must match the case in restoreObjectArchiveData.
    sos.writeDouble(mA_MPFAAngle, OSTEOTOMY_FPMAP_AXIS_ANGLE_ARC);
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
    // Records with any other class ID go to the base class. If no 8320 record is present, the
    // angle keeps its 84 degree default.
    switch (ros.getClassID()) {
      case OSTEOTOMY_FPMAP_AXIS_ANGLE_ARC:
	mA_MPFAAngle = ros.readDouble();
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
    return HelpContextElementID.PLANNING_WIZARDS_FEM_PROX_META_ANAT_AXIS;
  }

  /**
   * Update our angle, display value, and WizardMeasurements.
   */
  @Override
  public void updateWizardMeasurements() {
    if (getView() != null) {
      // setDerived runs first so the handles match the current angle before it is reported in
      // degrees, 84 by default.
      setDerived();
			updateMeasurement(StaticMeasurementKey.FULL_LEG_OST_A_MPFA_MKEY,
										"FEM_aMPFA_range", Math.toDegrees(mA_MPFAAngle), 3);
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
    mA_MPFAAngle = angInRadians;

    updateWizardMeasurements();
  }

  /** Get the Angle.
   *
   * @return The angle arrived at from calculations.
   */
  @Override
  public double getAngle() {
    return mA_MPFAAngle;
  }

  /**
   * Set Derived (Proximal Shaft Axis) data based on the 3P Anatomic Axis.
   * The head center mHandles[6] is the center of the first 3 handles;
   * moving the center alone moves the 3 head handles with it.
   */
  @Override
  protected void setDerived() {
    // Without a drawing model nothing is recomputed and the angle meter is not added.
    if (getDrawingModel() != null) {
      try {
        URectangle panelBoundary = getDrawingModel().getDrawingPanelUBoundary();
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

        /* If the headA, headB and headC points are unchanged but the
         * head center has moved, move the 3 head points by the same amount.
         * Otherwise recalc the center from the 3 head points.
         */
        if (headA.equals(tHeadA) && headB.equals(tHeadB) && headC.equals(tHeadC)
              && !head.equals(tHead)) {
         // Reset the new points.
          headA = tHeadA.move(tHead, head);
          // Each head point moves by the same offset as the centre. A centre shift of (5, -3)
          // moves each head point by (5, -3).
          headB = tHeadB.move(tHead, head);
          headC = tHeadC.move(tHead, head);

          mHandles[0].setUserPoint(headA);
          mHandles[1].setUserPoint(headB);
          mHandles[2].setUserPoint(headC);
          tHead = head;
        }
        else {
          // Set CtrPt from the 3 head Pts. Used for display purposes.
          UCircle headCirc = new UCircle(headA, headB, headC);
          // Coincident head points throw IdenticalPointsException. The catch below then leaves
          // every handle where it was.
          tHead = headCirc.getCenter();
        }

        /* Reset the head center handle and remember the current points. */
        mHandles[6].setUserPoint(tHead);

        // The points are stored after any move, so on the next call they count as unchanged unless
        // one of them is dragged.
        tHeadA = headA;
        tHeadB = headB;
        tHeadC = headC;

        // Trochanter Handle.
        UPoint troch = mHandles[3].getUserPoint();
        // Line from the head center to the trochanter.
        ULine jointLine = new ULine(tHead, troch);

        // Extension of the joint line beyond the trochanter.
        UPoint trochExt = Geometry.getPolarPoint(troch,
            jointLine.getAngle(), 2 * ss2);
        // Handle 4 sits 20 mm (2 * ss2) past the trochanter, continuing the head-to-trochanter
        // direction.
        mHandles[4].setUserPoint(trochExt);

        // Shaft axis direction, set by the aMPFA from the joint line
        // depending on the side.
        double shaftAngle = (getDisplaySide() == Side.LEFT) ?
          (jointLine.getAngle() - (Math.PI - mA_MPFAAngle)) :
            (jointLine.getAngle() + (Math.PI - mA_MPFAAngle));

        // The shaft axis line from the trochanter, clipped to the panel.
        ULine axisLine = new ULine(troch, shaftAngle);

        // shaftAngle turns the joint-line angle by pi minus the aMPFA, subtracting on the left and
        // adding on the right. The default 84 degrees gives a 96 degree turn. Clipping is skipped
        // for a panel of zero width or height, and the unclipped line is kept.
        if (panelBoundary.getWidth() > 0 && panelBoundary.getHeight() > 0) {
          axisLine = axisLine.clippedLine(panelBoundary);
        }

        // Put the intra-canal handle on the end of the clipped line that
        // lies in the shaft direction from the trochanter.
        double angSt = Geometry.angle(troch, axisLine.getStartPoint());
        // The clipped line's ends can come in either order. The end whose bearing from the
        // trochanter is nearer shaftAngle is taken. The difference is normalised so bearings just
        // either side of the pi wrap compare as close rather than about 2 pi apart.
        double angEn = Geometry.angle(troch, axisLine.getEndPoint());

        if (Math.abs(Geometry.normaliseAngle(shaftAngle - angSt)) <
            Math.abs(Geometry.normaliseAngle(shaftAngle - angEn))) {
          mHandles[7].setUserPoint(axisLine.getStartPoint());
        }
        else {
          mHandles[7].setUserPoint(axisLine.getEndPoint());
        }

        // Finally, consider the handles that make the boundaries of the head
        // and the min/max joint line handles.
        calcHeadBounds();
        // These run last, after handles 6 and 7 have their final positions.
        calcJointLineBounds();
      }
      catch (IdenticalPointsException ex) {
    /* Coincident points: leave the handles as they are. */
      }
      // Add the Angle Figure found on this wizard, (not on the base class)
      if (!mFigureList.contains(mAnatAngFig)) {
        // This is outside the try, so it runs even when the points coincide. The contains check
        // stops repeated calls from adding the meter twice.
        mFigureList.addFigure(mAnatAngFig);
      }
    }
  }

  /**
   * Add the figures: the head circle, the line from the head center to
   * the trochanter, its extension and the aMPFA angle meter.
   */
  @Override
  protected void addFigures() {
    // Circle through the first 3 points
    CircleFigure head = new CircleFigure(CircleFigure.CENTER_AND_EDGE_HANDLES, 6, 0);
    head.setTransparency(0.1F, 1.0F);
    mFigureList.addFigure(head);

    // From mHandles[6] to the trochanter (mHandles[3])
    addLineFig(6, 3, Figure.STANDARD_STYLE, null, 1.0F);
    //  From trochanter (mHandles[3]), out to mHandles[4]
    addLineFig(3, 4, Figure.GUIDE_LINE_STYLE, null, 1.0F);

    // The angle figure for this Wizard.
    mAnatAngFig = new AngleMeterFigure(6, 3, 7);
    // Built from the head centre (6), trochanter (3) and shaft end (7), the three points
    // setDerived uses to place the shaft from the aMPFA.
    mAnatAngFig.addActionListener(new MetaphysisAxisDefiner.AngleActionListener(this));
    mAnatAngFig.setToolTipText(mResBundle.getString("aMPFA"));
    mFigureList.addFigure(mAnatAngFig);
  }
}
