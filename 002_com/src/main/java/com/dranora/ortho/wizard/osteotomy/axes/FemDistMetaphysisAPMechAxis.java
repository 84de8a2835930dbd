package com.dranora.ortho.wizard.osteotomy.axes;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.env.typelists.Side;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.figure.AngleMeterFigure;
import com.dranora.ortho.figure.Figure;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.IdenticalPointsException;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.geometry.URectangle;
import com.dranora.ortho.help.context.HelpContextElementID;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.series.StaticMeasurementKey;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.wizard.osteotomy.AbstractDeformityPlanner;

import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.io.OptionalDataException;

/**
 * A class that encapsulates the definition of an anterio posterior mechanical
 * axis at the metaphysis (for the knee)
 * 
 */
public class FemDistMetaphysisAPMechAxis
  extends MetaphysisAxisDefiner
{
  private static final OVResourceBundle mResBundle =
    OVResourceBundle.getBundle("com.dranora.ortho.wizard.osteotomy.axes.ResBundle");

  private static final String WIZARD_NAME = "fem_dist_metaphysis_ap_mech_axis";
  private static final I18NString WIZARD_I18N_NAME =
    I18NString.getI18NString(mResBundle.getString(WIZARD_NAME));

  /**
   * public index to handle objects
   */
  public static final int FEM_CONDYLE_MED = 0;
  public static final int FEM_CONDYLE_LAT = 1;
  public static final int GUIDE_MED = 2;
  public static final int GUIDE_LAT = 3;
  public static final int ANGLE_LABEL = 4;
  public static final int CENTER_KNEE = 5;
  public static final int AXIS_END = 6;
  /**
   * Size of mHandles. The indices 0 to 6 above address that array.
   */
  public static final int HANDLE_COUNT = 7;

  /**
   * dragging components
   */
  public static final int KNEE_DRAG = 2;

  /**
   * the angle
   */
  private double mMLDFAAngle = Math.toRadians(88.0);

  /**
   * some fields that throw themselves out when serialised
   */
  private transient Boundary mKneeBounds;
  /**
   * These cache the last condyle and centre positions and let setDerived tell a knee-centre move
   * from a condyle move. Being transient, they are null after deserialisation.
   */
  private transient UPoint tCondyleMed = null;
  private transient UPoint tCondyleLat = null;
  private transient UPoint tCenterKnee = null;

  /**
   * The public constructor
   * @param wizard the AbstractDeformityPlanner that owns the axis
   * @param view the view that is being templated
   * @param id the integer identification of this wizard
   * @param laterality the laterality to use
   */
  public FemDistMetaphysisAPMechAxis(AbstractDeformityPlanner wizard,
                                     TemplatingView view,
                                     Integer id,
                                     MeasurementLaterality laterality)
  {
    super(wizard, WIZARD_I18N_NAME, view, HANDLE_COUNT, id, laterality);
  }

  /**
   * De-serialiser constructor
   */
  public FemDistMetaphysisAPMechAxis()
  {
    super(WIZARD_I18N_NAME);
  }

  /**============================================================================
   *  Overridden methods from MetaphysisAxisDefiner
   *====
   */

  /**
   * Always null for this axis.
   * {@inheritDoc}
   */
  public final UPoint getProximalShaftAxisPoint()
  {
    return null;
  }

  /**
   * Always null for this axis.
   * {@inheritDoc}
   */
  public final UPoint getProximalShaftScreenPoint()
  {
    return null;
  }

  /**
   * Always null for this axis.
   * {@inheritDoc}
   */
  public final UPoint getProximalPivotPoint()
  {
    return null;
  }

  /**
   * The point where the vector indicating the mechanical axis
   * meets the center of the drawn axis - i.e. the axis point
   */
  public final UPoint getDistalShaftAxisPoint()
  {
    return mHandles[CENTER_KNEE].getUserPoint();
  }

  /**
   * The point that defines the orientation of the mechanical axis
   */
  public final UPoint getDistalShaftScreenPoint()
  {
    return mHandles[AXIS_END].getUserPoint();
  }

  /**
   * Get the accurate concrete point of the pivot
   */
  public final UPoint getDistalPivotPoint()
  {
    // There is no distal pivot when the planner corrects the lower leg.
    if (plannerUsesCorrectableBone(BodyArea.LOWER_LEG))
    {
      return null;
    }
    else
    {
      return getDistalShaftAxisPoint();
    }
  }

  public String toString()
  {
    return WIZARD_NAME;
  }

  /**
   * The planes that this definition class can be used in
   */
  public BodyAxis[] getAppropriateAxis()
  {
    return BodyAxis.SAGITTAL.getSingletonArray();
  }

  /**
   * The help mapping
   */
  public final HelpContextElementID getHelpContextElementID()
  {
    return HelpContextElementID.PLANNING_WIZARDS_FEM_DIST_META_MECH_AXIS;
  }

  /**
   * Recalculate mechanical axis values
   */
  public void updateWizardMeasurements()
  {
    // Without a view nothing is derived. The measurement is reported in degrees after the geometry
    // has been refreshed.
    if (getView() != null)
    {
      setDerived();

      // update the current measurements
      updateMeasurement(StaticMeasurementKey.FEMORAL_OST_M_LDFA_MKEY,
                        "FEM_mLDFA_range",
                        Math.toDegrees(mMLDFAAngle),
                        3);
    }

    // let super do its job as well
    super.updateWizardMeasurements();
  }

  /**
   * {@inheritDoc}
   */
  public void setAngle(double angInRadians)
  {
    // Takes radians, and the geometry and measurement are redone at once.
    mMLDFAAngle = angInRadians;
    updateWizardMeasurements();
  }

  /**
   * {@inheritDoc}
   */
  public double getAngle()
  {
    return mMLDFAAngle;
  }

  /**
   * {@inheritDoc}
   */
  public UPoint[] calculateDistalOutline(boolean isLeft)
  {
    UPoint med = mHandles[FEM_CONDYLE_MED].getUserPoint();
    UPoint lat = mHandles[FEM_CONDYLE_LAT].getUserPoint();

    // work out the contour angle
    double angle = (isLeft)
                   ? lat.angle(med)
                   : med.angle(lat);
    // The left side negates the distance and swaps the angle's endpoints, which mirrors the
    // outline.
    double distance = (isLeft)
                      ? -lat.distance(med)
                      : med.distance(lat);

    // define the contour
    UPoint mid = med.midPoint(lat);
    // Worked example with a condyle width of 40: contour1 and contour4 lie 20 off the midpoint
    // perpendicularly and 56 to either side. contour2 and contour3 lie 60 off and 36 to either
    // side.
    UPoint point = mid.polarPoint(angle + Math.PI / 2, med.distance(lat) / 2);
    UPoint contour1 = point.polarPoint(angle, -distance * 1.4);
    UPoint contour4 = point.polarPoint(angle, distance * 1.4);

    point = mid.polarPoint(angle + Math.PI / 2, med.distance(lat) * 1.5);
    UPoint contour2 = point.polarPoint(angle, -distance * 0.9);
    UPoint contour3 = point.polarPoint(angle, distance * 0.9);

    return new UPoint[] {contour1,
                         contour2,
                         contour3,
                         contour4};

  }

  /**
   * {@inheritDoc}
   */
  public UPoint[] calculateBoneDownOutline(boolean isLeft)
  {
    UPoint med = mHandles[FEM_CONDYLE_MED].getUserPoint();
    UPoint lat = mHandles[FEM_CONDYLE_LAT].getUserPoint();
    // Placed 0.6 of the condyle width from the medial condyle, in the direction lat.angle(med).
    UPoint point = med.polarPoint(lat.angle(med), lat.distance(med) * 0.6);

    return new UPoint[] {point};
  }

  /**
   * {@inheritDoc}
   */
  public UPoint[] calculateBoneUpOutline(boolean isLeft)
  {
    UPoint med = mHandles[FEM_CONDYLE_MED].getUserPoint();
    UPoint lat = mHandles[FEM_CONDYLE_LAT].getUserPoint();
    // Mirror of calculateBoneDownOutline, measured from the lateral condyle.
    UPoint point = lat.polarPoint(med.angle(lat), med.distance(lat) * 0.6);

    return new UPoint[] {point};
  }

  /**
   * This method is public so that it can be called before the dialog is displayed to extract the
   * current set of key points.
   *
   * @param beLeft true if this is to target the left side.
   */
  public void initialiseKeyPoints(boolean beLeft)
  {
    double cm = getView().getScaling().mmToUsr((double) 10);
    ULine anatomicalAxis = getMechanicalAxis(getAppropriateBone());
    double distAng = anatomicalAxis.getAngle();
    double medAng = (beLeft)
                    ? (distAng - Math.PI / 2)
                    : (distAng + Math.PI / 2);
    // The default knee centre is 3 mm back from the axis end. The condyles go 30 mm to either side
    // of it, 60 mm apart.
    UPoint kneeCtr = anatomicalAxis.getEndPoint().polarPoint(distAng, -cm * 0.30);
    double kneeW = cm * 3.0;
    UPoint med = kneeCtr.polarPoint(medAng, kneeW);
    UPoint lat = kneeCtr.polarPoint(medAng, -kneeW);

    // Existing condyle locations are kept. The midpoint is only written together with new
    // condyles.
    if (beLeft)
    {
      if (getDrawingModel().isKeyLocationSet("LegOstFemCondSagMedLeft")
          && getDrawingModel().isKeyLocationSet("LegOstFemCondSagLatLeft"))
      {
        return;
      }
      else
      {
        addKeyLocation("LegOstFemCondSagMedLeft", med);
        addKeyLocation("LegOstFemCondSagLatLeft", lat);
        // and this one set as well
        UPoint mid = med.midPoint(lat);
        addKeyLocation("LegOstFemCondSagMidLeft", mid);
      }
    }
    else
    {
      if (getDrawingModel().isKeyLocationSet("LegOstFemCondSagMedRight")
          && getDrawingModel().isKeyLocationSet("LegOstFemCondSagLatRight"))
      {
        return;
      }
      else
      {
        addKeyLocation("LegOstFemCondSagMedRight", med);
        addKeyLocation("LegOstFemCondSagLatRight", lat);
        // and this one set as well
        UPoint mid = med.midPoint(lat);
        addKeyLocation("LegOstFemCondSagMidRight", mid);
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  public void saveObjectArchiveData(ObjectArchiveStream save)
    throws ClassNotFoundException, IOException
  {
    super.saveObjectArchiveData(save);
    // Tag 8311 must match the case in restoreObjectArchiveData.
    save.writeDouble(mMLDFAAngle, OSTEOTOMY_FDMAPMECH_AXIS_ANGLE_ARC);
  }

  /**
   * {@inheritDoc}
   */
  public void restoreObjectArchiveData(ObjectRestoreStream restore)
    throws ClassNotFoundException, IOException, OptionalDataException
  {
    // Any tag other than 8311 belongs to the superclass.
    switch (restore.getClassID())
    {
      case OSTEOTOMY_FDMAPMECH_AXIS_ANGLE_ARC:
        mMLDFAAngle = restore.readDouble();
        break;
      default:
        super.restoreObjectArchiveData(restore);
    }
  }

  /**
   * which bone does it work with.
   *
   * @return the body area of the bone.
   */
  public BodyArea getAppropriateBone()
  {
    return BodyArea.THIGH;
  }

  /**
   * {@inheritDoc}
   */
  protected void setDerived()
  {
    if (getDrawingModel() != null)
    {
      try
      {
        URectangle panelBoundary = getDrawingModel().getDrawingPanelUBoundary();
        //
        // the femoral condyles
        UPoint med = mHandles[FEM_CONDYLE_MED].getUserPoint();
        UPoint lat = mHandles[FEM_CONDYLE_LAT].getUserPoint();

        // sync the knee centre with its key location
        mHandles[CENTER_KNEE].syncKeyLocation();

        // Read after syncKeyLocation() so the comparison below sees the synced position rather
        // than a stale one.
        UPoint knee = mHandles[CENTER_KNEE].getUserPoint();

        ULine distFemJointLine = new ULine(med, lat);
        double ang;

        if (getDisplaySide() == Side.LEFT)
        {
          ang = distFemJointLine.getAngle() - Math.PI / 2;
        }
        else
        {
          ang = distFemJointLine.getAngle() + Math.PI / 2;
        }

        // One centimetre (10 mm) expressed in user units.
        double cm = getView().getScaling().mmToUsr((double) 10);
        // The guides sit 2 cm back along the perpendicular to the joint line. The perpendicular
        // direction flips with the display side.
        mHandles[GUIDE_MED].setUserPoint(Geometry.getPolarPoint(med, ang, -cm * 2));
        mHandles[GUIDE_LAT].setUserPoint(Geometry.getPolarPoint(lat, ang, -cm * 2));

        // When only the knee centre has moved since the last pass, for example through its synced
        // key location, both condyles are shifted by the same displacement so the joint line
        // follows it. Any other change recomputes the centre as the condyle midpoint. On the first
        // pass the cached points are null, so equals() is false and the else branch runs.
        if (med.equals(tCondyleMed) && lat.equals(tCondyleLat) && !knee.equals(tCenterKnee))
        {
          med = tCondyleMed.move(tCenterKnee, knee);
          lat = tCondyleLat.move(tCenterKnee, knee);

          mHandles[FEM_CONDYLE_MED].setUserPoint(med);
          mHandles[FEM_CONDYLE_LAT].setUserPoint(lat);
          tCenterKnee = knee;
        }
        else
        {
          tCenterKnee = Geometry.midPoint(med, lat);
        }

        mHandles[CENTER_KNEE].setUserPoint(tCenterKnee);
        tCondyleMed = med;
        tCondyleLat = lat;

        //
        // line from the knee
        ULine jointLine = new ULine(med, lat);
        double shaftAngle;

        // The side decides the sign, so a given mLDFA opens toward the same anatomical side on
        // left and right images.
        if (getDisplaySide() == Side.LEFT)
        {
          shaftAngle = jointLine.getAngle() + mMLDFAAngle;
        }
        else
        {
          shaftAngle = jointLine.getAngle() - mMLDFAAngle;
        }

        // Always anchored at the cached centre, which the branch above has just made consistent
        // with the condyles.
        ULine axisLine = new ULine(tCenterKnee, shaftAngle);

        // A panel with zero width or height would give no usable clip, so the unclipped line is
        // kept in that case.
        if (panelBoundary.getWidth() > 0 && panelBoundary.getHeight() > 0)
        {
          axisLine = axisLine.clippedLine(panelBoundary);
        }

        // The clipped line runs through the centre to both panel edges. AXIS_END takes whichever
        // end lies in the shaftAngle direction from the centre, so it always sits on the shaft
        // side and not the opposite side.
        double angSt = Geometry.angle(tCenterKnee, axisLine.getStartPoint());
        double angEn = Geometry.angle(tCenterKnee, axisLine.getEndPoint());

        if (Math.abs(Geometry.normaliseAngle(shaftAngle - angSt))
            < Math.abs(Geometry.normaliseAngle(shaftAngle - angEn)))
        {
          mHandles[AXIS_END].setUserPoint(axisLine.getStartPoint());
        }
        else
        {
          mHandles[AXIS_END].setUserPoint(axisLine.getEndPoint());
        }

        // calc the knee bounds
        calcKneeBounds();
      }
      catch (IdenticalPointsException error)
      {
        // we ignore this problem by keeping the old sag line.
      }
    }
  }

  /**
   * Calculate the bounds of the knee
   */
  protected Boundary updateBounds()
  {
    Boundary bounds = new Boundary();
    // A null medial handle means initialiseHandles has not run yet, so the bounds stay empty.
    if (isVisible() && mHandles[FEM_CONDYLE_MED] != null)
    {
      // Refreshes mKneeBounds before it is read.
      setDerived(); // ensure it is calculated
      // add the knee bounds
      bounds.addBoundary(mKneeBounds);
    }
    return bounds;
  }

  /**
   * create the figure list
   */
  protected void addFigures()
  {
    addLineFig(FEM_CONDYLE_MED, FEM_CONDYLE_LAT, Figure.STANDARD_STYLE, null, 1);
    addLineFig(FEM_CONDYLE_MED, GUIDE_MED, Figure.GUIDE_LINE_STYLE, null, 1);
    addLineFig(FEM_CONDYLE_LAT, GUIDE_LAT, Figure.GUIDE_LINE_STYLE, null, 1);

    AngleMeterFigure figure =
      new AngleMeterFigure(FEM_CONDYLE_LAT, CENTER_KNEE, AXIS_END);
    figure.addActionListener(new AngleActionListener(this));
    figure.setToolTipText(mResBundle.getString("mLDFA"));
    mFigureList.addFigure(figure);
  }

  /**
   * {@inheritDoc}
   */
  protected void startBodyDrag(boolean forceBodyDrag,
                               boolean selected, int x, int y)
  {
    super.startBodyDrag(forceBodyDrag, selected, x, y);
    // 0: no component is being dragged
    if (mDraggingComponent == 0)
    {
      mRotating = forceBodyDrag || selected;
      if (mRotating)
      {
        startRotate(x, y);
      }
      else
      {
        // if the knee line has been hit, drag it, keeping the offset
        // from the medial condyle
        if (mKneeBounds.contains(x, y))
        {
          mDraggingComponent = KNEE_DRAG;
          // Stores the grab offset from the medial condyle so the line does not jump to the
          // cursor.
          mRefVect.x = x - (mHandles[FEM_CONDYLE_MED].getDisplayPoint()).x;
          mRefVect.y = y - (mHandles[FEM_CONDYLE_MED].getDisplayPoint()).y;
        }
        else
        {
          mDragState = 1;
        }
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  protected void continueBodyDrag(boolean forceBodyDrag, int x, int y)
  {
    // set the has been manipulated flag
    setHasBeenManipulated(true);
    if (mRotating)
    {
      rotate(x, y);
    }
    else
    {
      switch (mDraggingComponent)
      {
        case KNEE_DRAG:
        {
          // find the displacement from the corner
          DPoint ref = mHandles[FEM_CONDYLE_MED].getDisplayPoint();
          // Worked example: grabbed 5 px right of the medial condyle and now 8 px right, so both
          // condyles move 3 px.
          double relX = x - ref.x;
          double relY = y - ref.y;
          // move them both
          moveAll(relX - mRefVect.x, relY - mRefVect.y);
          break;
        }
        default:
          // let the parent handle other components
          super.continueBodyDrag(forceBodyDrag, x, y);
          break;
      }
    }
  }

  /**
   * define the interactive and fixed handles
   */
  protected void initialiseHandles()
  {
    // Key points must exist before the handles that are bound to their names are created.
    boolean beLeftSide = (getDisplaySide() == Side.LEFT);

    // defines the key points required
    initialiseKeyPoints(beLeftSide);

    if (beLeftSide)
    {
      mHandles[FEM_CONDYLE_MED] = new Handle(getDrawingModel(), "LegOstFemCondSagMedLeft");
      mHandles[FEM_CONDYLE_LAT] = new Handle(getDrawingModel(), "LegOstFemCondSagLatLeft");
    }
    else
    {
      mHandles[FEM_CONDYLE_MED] = new Handle(getDrawingModel(), "LegOstFemCondSagMedRight");
      mHandles[FEM_CONDYLE_LAT] = new Handle(getDrawingModel(), "LegOstFemCondSagLatRight");
    }
    mHandles[ANGLE_LABEL] = new Handle(getDrawingModel());
    mHandles[GUIDE_MED] = new Handle(getDrawingModel());
    mHandles[GUIDE_LAT] = new Handle(getDrawingModel());
    // Bound to the side's midpoint key location. The knee centre is not dragged directly and is
    // synced in setDerived.
    mHandles[CENTER_KNEE] = new Handle(getDrawingModel(),
                                       (beLeftSide ? "LegOstFemCondSagMidLeft" : "LegOstFemCondSagMidRight"));
    mHandles[AXIS_END] = new Handle(getDrawingModel());

    // don't display these handles
    mHandles[ANGLE_LABEL].setVisible(false);
    mHandles[AXIS_END].setVisible(false);
    mHandles[GUIDE_MED].setVisible(false);
    mHandles[GUIDE_LAT].setVisible(false);
    mHandles[CENTER_KNEE].setInteractive(false);
    mHandles[CENTER_KNEE].setDisplayStyle(Handle.CROSS_HAIR_STYLE);

    // set up the figure list
    addFigures();

    enforceInitialVisibility(FEM_CONDYLE_MED, FEM_CONDYLE_LAT);
  }

  /**
   * Calculate the knee bounds from the condyle line
   */
  private void calcKneeBounds()
  {
    GeneralPath path = new GeneralPath();

    DPoint med = mHandles[FEM_CONDYLE_MED].getDisplayPoint();
    DPoint lat = mHandles[FEM_CONDYLE_LAT].getDisplayPoint();

    path.moveTo((float) med.x, (float) med.y);
    path.lineTo((float) lat.x, (float) lat.y);

    GeneralPath stroked = new GeneralPath();
    // The stroked condyle line in display coordinates is the hit area used by startBodyDrag.
    stroked.append(STROKE_FACTORY.createStrokedShape(path), false);

    mKneeBounds = new Boundary(stroked);
  }

  /**
   *  Move all maintained point the same delta
   */
  private void moveAll(double dX, double dY)
  {
    // move both condyle handles
    for (int i = FEM_CONDYLE_MED; i <= FEM_CONDYLE_LAT; i++)
    {
      // so, get the points display point and add the delta
      double newX = mHandles[i].getDisplayPoint().x + dX;
      double newY = mHandles[i].getDisplayPoint().y + dY;
      // Only the two condyle handles move. On the next setDerived the changed condyles lead to the
      // branch that recomputes the knee centre as their midpoint.
      mHandles[i].setDisplayPoint(newX, newY);
    }
  }
}
