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
import com.dranora.ortho.figure.CircleFigure;
import com.dranora.ortho.figure.Figure;
import com.dranora.ortho.figure.PolygonFigure;
import com.dranora.ortho.geometry.Angle;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.IdenticalPointsException;
import com.dranora.ortho.geometry.UCircle;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.geometry.URectangle;
import com.dranora.ortho.help.context.HelpContextElementID;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.series.StaticMeasurementKey;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.wizard.osteotomy.AbstractDeformityPlanner;

import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.io.OptionalDataException;

/**
 * Class that manages a Anterior-Posterior mechanical axis for use in
 * planning an Osteotomy.
 *
 * The set of handles used by the class are:
 * [0, 3)  - three points on the femoral head.
 * [3, 7)  - handles to the cortical box
 * [7, 8)  - point on the box axis nearest the head (greater trochanter)
 * [8, 9)  - extension of the line from the head through the trochanter
 * [9, 10) - angle label
 * [10, 11)- Centre of head
 * [11, 12)- Guide-end of parallel guide line
 * [12, 13)- End of guide line for box, proximal
 * [13, 14)- End of guide line for box, distal
 * [14, 15)- End of mechanical axis
 *
 */

@SuppressWarnings("serial")

public class FemProxDiaphysisAPMechAxis extends MetaphysisAxisDefiner {

  private static final OVResourceBundle mResBundle =
    OVResourceBundle.getBundle("com.dranora.ortho.wizard.osteotomy.axes.ResBundle");

  private static final String WIZARD_NAME = "fem_prox_diaphysis_ap_mech_axis";
  private static final I18NString WIZARD_I18N_NAME = I18NString.getI18NString(
    mResBundle.getString(WIZARD_NAME));
  
  /**
   * Indices 0 to 6 must stay contiguous in this order. moveHead, moveBox and moveAll loop over
   * 0-2, 3-6 and 0-6.
   */
  public static final int FEM_HEAD_A = 0;
  public static final int FEM_HEAD_B = 1;
  public static final int FEM_HEAD_C = 2;
  
  // Handles used by this wizard.
  public static final int PROX_MED = 3;  
  public static final int PROX_LAT = 4;  
  public static final int DIST_MED = 5;  
  public static final int DIST_LAT = 6;  
  
  public static final int GREATER_TROCHANTER = 7;
  public static final int TROCH_EXTENSION = 8;
  public static final int ANGLE_LABEL = 9;
  public static final int CENTER_HEAD = 10;
  public static final int PARALLEL_GUIDE_END = 11;
  public static final int BOX_PROX_GUIDE_END = 12;
  public static final int BOX_DIST_GUIDE_END = 13;
  public static final int AXIS_END = 14;
  /**
   * Must be one more than the highest handle index. It sizes mHandles through the superclass
   * constructor.
   */
  public static final int HANDLE_COUNT = 15;
  
  // Drag types used by this wizard.
  public static final int HEAD_DRAG = 2;
  /**
   * Drag types start at 2. startBodyDrag treats 0 as no component claimed.
   */
  public static final int JOINT_DRAG = 3;
  public static final int BOX_DRAG = 4;
  
  
  private double mAnatMechAngle = Math.toRadians(7.0);
  
  /**
   * These are rebuilt from display points by setDerived and are not archived.
   */
  private transient Boundary mHeadBounds, mJointLineBounds, mBoxBounds;
  
  // Temporary variables used in setDerived()
  private transient UPoint tHead = null;  // Centre of the head...
  /**
   * Snapshot of the head points and centre as left by the last setDerived call.
   */
  private transient UPoint tHeadA = null;  // ...three points on the head...
  private transient UPoint tHeadB = null;
  private transient UPoint tHeadC = null;


  /**
   * Constructor used to create a new instance of the wizard.
   *
   * @param parent  the Planner that knows about this AbstractWizard.
   * @param tView   the TemplatingView with which measurements may be made.
   * @param srsId   the Series Id of the templated image.
   * @param side    the Side of the image being templated.
   */

  public FemProxDiaphysisAPMechAxis
    (AbstractDeformityPlanner parent, TemplatingView tView,
     Integer srsId, MeasurementLaterality side) {
    super(parent, WIZARD_I18N_NAME, tView, HANDLE_COUNT, srsId, side); 
  }

  
  public FemProxDiaphysisAPMechAxis() {
    super(WIZARD_I18N_NAME);
  }


  /**
   *  Method to return a UPoint on the proximal shaft axis, which
   *  is used for lining things up in the block planning manager.
   *
   *  In this instance, this is the centre of the head.
   *
   * @return  A UPoint on the proximal shaft axis.
   */

  public final UPoint getProximalShaftAxisPoint() {
    // This is the handle position as of the last setDerived. getProximalPivotPoint instead refits
    // the circle from the three head points on every call.
    return mHandles[CENTER_HEAD].getUserPoint();
  }


  
  /**
   *  Method to return a UPoint on the proximal shaft that can
   *  be used for alignment in the drawing planning manager.
   *
   * @return  A UPoint on the proximal shaft axis.
   */

  
  public final UPoint getProximalShaftScreenPoint() {
    return mHandles[AXIS_END].getUserPoint();
  }



  /**
   * Method to return the point of the proximal pivot point
   * on the bone shaft axis.
   *
   *  In this instance, this is the centre of the head.
   *
   * @return  The UPoint of the proximal pivot point, in
   *          user coordinates.
   */

  public final UPoint getProximalPivotPoint() {
    UPoint headA = mHandles[FEM_HEAD_A].getUserPoint();
    UPoint headB = mHandles[FEM_HEAD_B].getUserPoint();
    UPoint headC = mHandles[FEM_HEAD_C].getUserPoint();

    UCircle head = new UCircle(headA, headB, headC);
    return head.getCenter();
  }



  /**
   *  Method to return a UPoint on the distal shaft that can
   *  be used for alignment in the block planning manager.
   *
   *  In this instance, there is no distal point and so this returns
   *  null.
   *
   * @return  A UPoint on the distal shaft.
   */
   
  public final UPoint getDistalShaftAxisPoint() {
    // There is no distal point for this axis. Callers must handle null.
    return null;
  }



  /**
   *  Method to return a UPoint on the distal shaft that can
   *  be used for alignment in the drawing planning manager.
   *
   *  In this instance, there is no distal point and so this
   *  returns null.
   *
   * @return  A UPoint on the distal shaft.
   */

  public final UPoint getDistalShaftScreenPoint() {
    return null;
  }



  /**
   * Method to return the point of the distal pivot point
   * on the bone shaft axis.
   *
   *  In this instance, there is no distal point and so this
   *  returns null.
   *
   * @return  The UPoint of the distal pivot point, in
   *          user coordinates.
   */


  public final UPoint getDistalPivotPoint() {
    return null;
  }


  /**
   * Method to return an internal name for this wizard.
   *
   * @return  A string to identify this wizard.
   */

  public String toString() {
    return WIZARD_NAME;
  }



  /**
   *  Method to set the angle between the proximal anatomic axis
   *  and the proximal mechanical axis, and update the measurements.
   *
   * @param angInRadians  The angle, in radians.
   */

  public void setAngle(double angInRadians) {
    mAnatMechAngle = angInRadians;
    // No range check is done here. Any value is stored and the measurements are refreshed at once.
    updateWizardMeasurements();
  }



  /**
   *  Method to return the angle between the proximal anatomic axis
   *  and the proximal mechanical axis.
   *
   * @return  The angle, in radians.
   */

  public double getAngle() {
    return mAnatMechAngle;
  }




  /**
   * Method to save this object's archivable data through
   * the given ObjectArchiveStream, after the superclass data.
   *
   * @param save  the ObjectArchiveStream to use.
   *
   * @exception java.io.IOException  if such is generated by the
   *   ObjectArchiveStream.
   * @exception java.lang.ClassNotFoundException if such is generated
   *   while saving.
   */

  public void saveObjectArchiveData
    (ObjectArchiveStream save)
    throws java.lang.ClassNotFoundException, java.io.IOException {
    
    super.saveObjectArchiveData(save);
    // The id 8322 must match the case in restoreObjectArchiveData. Ids not handled there are
    // passed to the superclass.
    save.writeDouble(mAnatMechAngle, OSTEOTOMY_FANMECH_AXIS_ANGLE_ARC);
  }
  
  
  
  
  /**
   * Method to restore this object's archived data through
   * the given restore-stream.  The id value passed with each
   * attribute decides which attribute is updated; ids not
   * handled here are passed to the superclass.
   *
   * @param restore  the ObjectRestoreStream to use.
   *
   * @exception java.io.OptionalDataException if the attribute
   *    is missing.
   * @exception java.io.IOException  if such is generated
   *    by the ObjectRestoreStream.
   * @exception java.lang.ClassNotFoundException if such is generated
   *    while restoring.
   */

  public void restoreObjectArchiveData
    (ObjectRestoreStream restore)
    throws java.lang.ClassNotFoundException, java.io.IOException,
    java.io.OptionalDataException {

    switch(restore.getClassID()) {
      case OSTEOTOMY_FANMECH_AXIS_ANGLE_ARC:
	mAnatMechAngle = restore.readDouble();
	break;
      default:
        super.restoreObjectArchiveData(restore);
        break;
    }
  }



  /**
   *  Method to return the appropriate orthopaedic axis of the
   *  bone for this axis definer.
   *
   *  In this case, it is the sagittal axis.
   *
   * @return  An array containing the appropriate axis.
   */

  public BodyAxis[] getAppropriateAxis() {


		return BodyAxis.SAGITTAL.getSingletonArray();
    
  }



  /**
   *  Method to get the HelpContextElementID of this OrthoSeriesElement.
   *
   *  @return  The help id
   */

  public final HelpContextElementID getHelpContextElementID() {
    return HelpContextElementID.PLANNING_WIZARDS_FEM_PROX_DIA_MECH_AXIS;
  }



  /**
   *  Method to update any measurements generated by the wizard.
   */


  public void updateWizardMeasurements() {

    // setDerived needs the view's scaling, so derived handles are updated only once a view exists.
    // The superclass update always runs.
    if (getView() != null) {

      setDerived();

      // The angle is stored in radians and reported in degrees, so the default gives 7.0.
      updateMeasurement(
        StaticMeasurementKey.FULL_LEG_OST_AMA_MKEY, "AMA_range",
        Math.toDegrees(mAnatMechAngle), 3);
    }

    super.updateWizardMeasurements();
  }


  /**
   * Method to initialise the handles drawn by this class.
   */

  protected void initialiseHandles() {

    boolean beLeftSide =
	    (getDisplaySide() == Side.LEFT);

    // Key locations are added before the handles named after them are created below.
    initialiseKeyPoints(beLeftSide);

    if(beLeftSide) {
      mHandles[FEM_HEAD_A] = new Handle(getDrawingModel(), "LegOstHeadSagALeft");
      mHandles[FEM_HEAD_B] = new Handle(getDrawingModel(), "LegOstHeadSagBLeft");
      mHandles[FEM_HEAD_C] = new Handle(getDrawingModel(), "LegOstHeadSagCLeft");
    }
    else {
      mHandles[FEM_HEAD_A] = new Handle(getDrawingModel(), "LegOstHeadSagARight");
      mHandles[FEM_HEAD_B] = new Handle(getDrawingModel(), "LegOstHeadSagBRight");
      mHandles[FEM_HEAD_C] = new Handle(getDrawingModel(), "LegOstHeadSagCRight");
    }

    // The CortBox.
    double cm = getView().getScaling().mmToUsr(10.0);
    ULine axis = getShaftLine(getAppropriateBone());
    UPoint troch = axis.getStartPoint();
    // Tilts the box about 1.8 degrees (pi/100 rad) off the shaft line, mirrored for the right
    // side.
    double distAng =
      axis.getAngle() + (beLeftSide ? 0.031415926535897934 : -0.031415926535897934);
    double latAng =
	    (beLeftSide ? distAng + Math.PI / 2 : distAng - Math.PI / 2);
    // The box centre is 7 cm down the shaft from its start point. The box runs 2 cm either side of
    // that centre along the shaft and halfShaft (2 cm) either side across it, giving a 4 cm by 4
    // cm box.
    UPoint mid = Geometry.getPolarPoint(troch, distAng, 7.0 * cm);
    UPoint dist = Geometry.getPolarPoint(mid, distAng, 2.0 * cm);
    UPoint prox = Geometry.getPolarPoint(mid, distAng, -2.0 * cm);
    double halfShaft = 2.0 * cm;
    mHandles[PROX_MED] = new Handle(
    		  getDrawingModel(),
      getKeyPoint(PROX_MED),
    	Geometry.getPolarPoint(prox, latAng, -halfShaft));
   
    mHandles[PROX_LAT] = new Handle(
    		getDrawingModel(),
        getKeyPoint(PROX_LAT),
        Geometry.getPolarPoint(prox, latAng, halfShaft));
    
    mHandles[DIST_MED] = new Handle(
      getDrawingModel(),
      getKeyPoint(DIST_MED),
      Geometry.getPolarPoint(dist, latAng, -halfShaft));
    
    mHandles[DIST_LAT] = new Handle(
      getDrawingModel(),
      getKeyPoint(DIST_LAT),
      Geometry.getPolarPoint(dist, latAng, halfShaft));



    mHandles[GREATER_TROCHANTER] = new Handle(getDrawingModel());
    mHandles[TROCH_EXTENSION] = new Handle(getDrawingModel());
    mHandles[ANGLE_LABEL] = new Handle(getDrawingModel());
    mHandles[CENTER_HEAD] = new Handle(getDrawingModel(),
      (beLeftSide ? "LegOstHeadSagCtrLeft" : "LegOstHeadSagCtrRight"));
    mHandles[PARALLEL_GUIDE_END] = new Handle(getDrawingModel());
    mHandles[BOX_PROX_GUIDE_END] = new Handle(getDrawingModel());
    mHandles[BOX_DIST_GUIDE_END] = new Handle(getDrawingModel());
    mHandles[AXIS_END] = new Handle(getDrawingModel());

    
    mHandles[GREATER_TROCHANTER].setVisible(false);


    mHandles[TROCH_EXTENSION].setVisible(false);
    mHandles[ANGLE_LABEL].setVisible(false);
    mHandles[AXIS_END].setVisible(false);
    mHandles[PARALLEL_GUIDE_END].setVisible(false);
    mHandles[BOX_PROX_GUIDE_END].setVisible(false);
    mHandles[BOX_DIST_GUIDE_END].setVisible(false);
    mHandles[CENTER_HEAD].setInteractive(false);
    mHandles[CENTER_HEAD].setDisplayStyle(Handle.CROSS_HAIR_STYLE);

    addFigures();
    enforceInitialVisibility(0, 6);

    
  }

 
  private void calcHeadBounds() {

    // Uses display points, since these bounds are hit-tested against mouse positions.
    UCircle circ = new UCircle(mHandles[FEM_HEAD_A].getDisplayPoint(),
      mHandles[FEM_HEAD_B].getDisplayPoint(), mHandles[FEM_HEAD_C].getDisplayPoint());
    URectangle rect = circ.getBounds();
    
    // The ellipse filling the circle's bounding square is the head circle itself.
    Shape b = new Ellipse2D.Double(
      rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
    mHeadBounds = new Boundary(b);
  }


  private void calcJointLineBounds() {

    DPoint pa = mHandles[TROCH_EXTENSION].getDisplayPoint();
    DPoint pb = mHandles[CENTER_HEAD].getDisplayPoint();

    GeneralPath path = new GeneralPath();
    path.moveTo((float)pa.x, (float)pa.y);
    path.lineTo((float)pb.x, (float)pb.y);
    GeneralPath stroked = new GeneralPath();
    // Stroking gives the one-pixel-wide line an area that contains() can hit.
    stroked.append(STROKE_FACTORY.createStrokedShape(path), false);
    mJointLineBounds = new Boundary(stroked);
    
  }


  private void calcBoxBounds() {

    DPoint pm = mHandles[PROX_MED].getDisplayPoint();
    DPoint pl = mHandles[PROX_LAT].getDisplayPoint();
    DPoint dm = mHandles[DIST_MED].getDisplayPoint();
    DPoint dl = mHandles[DIST_LAT].getDisplayPoint();

    GeneralPath path = new GeneralPath();
    // The corners are visited around the perimeter, so the path does not cross itself.
    path.moveTo((float)pm.x, (float)pm.y);
    path.lineTo((float)dm.x, (float)dm.y);
    path.lineTo((float)dl.x, (float)dl.y);
    path.lineTo((float)pl.x, (float)pl.y);
    path.closePath();
    mBoxBounds = new Boundary(path);
  }


  
  /**
   * Method to start the dragging of the whole wizard.
   *
   * @param shiftDown    set to true if shift is pressed (starts a
   *                     rotation).
   * @param specialDrag  set to true during rotation ('right-drag')
   * @param hitX         the x-position at which the drag has started.
   * @param hitY         the y-position at which the drag has started.
   */

  protected void startBodyDrag
    (boolean shiftDown, boolean specialDrag, int hitX, int hitY)
  {
    super.startBodyDrag(shiftDown, specialDrag, hitX, hitY);

     // The wizard's own components are tested only when the superclass left the drag unclaimed
     // (0). Rotation wins first, then head, joint line and box, so a hit on overlapping areas goes
     // to the earlier one.
     if(mDraggingComponent == 0) {

      // See if we are hitting something
      mRotating = (shiftDown || specialDrag);
      if(mRotating) {
        startRotate(hitX, hitY);
      }
      else if(mHeadBounds.contains(hitX, hitY)) {
        mDraggingComponent = HEAD_DRAG;
        // Stores the hit position relative to head A, so the head keeps its grab offset instead of
        // jumping to the cursor.
        mRefVect.x = hitX - mHandles[FEM_HEAD_A].getDisplayPoint().x;
        mRefVect.y = hitY - mHandles[FEM_HEAD_A].getDisplayPoint().y;
      }
      else if(mJointLineBounds.contains(hitX, hitY)) {
        mDraggingComponent = JOINT_DRAG;
        mRefVect.x = hitX - mHandles[GREATER_TROCHANTER].getDisplayPoint().x;
        mRefVect.y = hitY - mHandles[GREATER_TROCHANTER].getDisplayPoint().y;
      }
      else if(mBoxBounds.contains(hitX, hitY)) {
        mDraggingComponent = BOX_DRAG;
        mRefVect.x = hitX - mHandles[PROX_MED].getDisplayPoint().x;
        mRefVect.y = hitY - mHandles[PROX_MED].getDisplayPoint().y;
      }
      else {
        mDragState = 1;
      }
    }
  }
  
  
  /**
   * Method to continue the dragging of the wizard.
   *
   * @param shiftDown   whether shift is pressed.
   * @param hitX        the last x-position of the drag.
   * @param hitY        the last y-position of the drag.
   */

  protected void continueBodyDrag
    (boolean shiftDown, int hitX, int hitY)
  {
	  
	 
	  setHasBeenManipulated(true);
    if(mRotating) {
      rotate(hitX, hitY);
    }
    else {
      DPoint ref;
      double relX, relY;

      switch(mDraggingComponent) {
        case(HEAD_DRAG):
          ref = mHandles[FEM_HEAD_A].getDisplayPoint();
          relX = hitX - ref.x;
          relY = hitY - ref.y;
          // The head moves by the change in grab offset. For example, grabbed 5 px right of head A
          // and now 8 px right of it, the head moves 3 px right.
          moveHead(relX - mRefVect.x, relY - mRefVect.y);
          break;

        case(JOINT_DRAG):
          ref = mHandles[GREATER_TROCHANTER].getDisplayPoint();
          relX = hitX - ref.x;
          relY = hitY - ref.y;
          // The joint line has no handles of its own, so dragging it moves the head and the box
          // together. The derived handles follow on the next setDerived.
          moveAll(relX - mRefVect.x, relY - mRefVect.y);
          break;

        case(BOX_DRAG):
          ref = mHandles[PROX_MED].getDisplayPoint();
          relX = hitX - ref.x;
          relY = hitY - ref.y;
          moveBox(relX - mRefVect.x, relY - mRefVect.y);
          break;
		  
        default:
          super.continueBodyDrag(shiftDown, hitX, hitY);
          break;
      }
    }
  }
  


  /**
   * Method to set any derived handle locations after the handles
   * have been manually dragged around.
   *
   *
   */
  
  protected void setDerived() {

    if (getDrawingModel() != null) {

      // If any step throws IdenticalPointsException, the rest of this update is skipped, and the
      // later derived handles and bounds keep their previous values.
      try {
        URectangle panelBoundary = getDrawingModel().getDrawingPanelUBoundary();
        double cm = getView().getScaling().mmToUsr(10.0);

        UPoint headA = mHandles[FEM_HEAD_A].getUserPoint();
        UPoint headB = mHandles[FEM_HEAD_B].getUserPoint();
        UPoint headC = mHandles[FEM_HEAD_C].getUserPoint();

        mHandles[CENTER_HEAD].syncKeyLocation();
        UPoint head = mHandles[CENTER_HEAD].getUserPoint();

        // If the user has dragged the center handle, but not moved
        // any point on the circle, then move the circle to match.
        // Otherwise, recalculate the center of the circle.
        if (headA.equals(tHeadA) && headB.equals(tHeadB)
          && headC.equals(tHeadC) && !head.equals(tHead)) {
          headA = tHeadA.move(tHead, head);
          headB = tHeadB.move(tHead, head);
          headC = tHeadC.move(tHead, head);

          mHandles[FEM_HEAD_A].setUserPoint(headA);
          mHandles[FEM_HEAD_B].setUserPoint(headB);
          mHandles[FEM_HEAD_C].setUserPoint(headC);
          tHead = head;

        } else {
          UCircle headCirc = new UCircle(headA, headB, headC);
          tHead = headCirc.getCenter();
          head = tHead;
        }

        mHandles[CENTER_HEAD].setUserPoint(tHead);
        // These snapshots let the next call tell a drag of the centre handle apart from a drag of
        // any point on the circle.
        tHeadA = headA;
        tHeadB = headB;
        tHeadC = headC;

        UPoint midProx = (mHandles[PROX_MED].getUserPoint()).midPoint(
          mHandles[PROX_LAT].getUserPoint());
        UPoint midDist =
          (mHandles[DIST_MED].getUserPoint()).midPoint(
            mHandles[DIST_LAT].getUserPoint());

        ULine boxAxis = new ULine(midProx, midDist);
        double anatAng = boxAxis.getAngle();
        // The mechanical axis is the box (anatomic) axis turned by mAnatMechAngle toward the
        // side's medial direction. With the default of 7 degrees, a box axis at 90 degrees gives
        // 97 degrees on the left and 83 on the right.
        double mechAng =
	        (getDisplaySide() == Side.LEFT ? anatAng + mAnatMechAngle :
	         anatAng - mAnatMechAngle);
        ULine mechAxis = new ULine(head, mechAng, cm);

        // Clip the box axis and the mechanical axis to the drawing panel.

        if (panelBoundary.getWidth() > 0 && panelBoundary.getHeight() > 0) {
          boxAxis = boxAxis.clippedLine(panelBoundary);
          mHandles[BOX_PROX_GUIDE_END].setUserPoint(boxAxis.getStartPoint());
          mHandles[BOX_DIST_GUIDE_END].setUserPoint(boxAxis.getEndPoint());

          mechAxis = mechAxis.clippedLine(panelBoundary);
          mHandles[AXIS_END].setUserPoint(mechAxis.getEndPoint());
        }

        // The guide starts at the head centre and runs 10 cm along the anatomic direction. The
        // angle figure measures between this guide and AXIS_END about CENTER_HEAD.
        mHandles[PARALLEL_GUIDE_END].setUserPoint(head.polarPoint(anatAng,
          10.0 * cm));

        // The point on the box axis nearest the head...
        mHandles[GREATER_TROCHANTER].setUserPoint((boxAxis.closestPoint(head)));

        UPoint troch = mHandles[GREATER_TROCHANTER].getUserPoint();
        ULine jointLine = new ULine(head, troch);
        // The drawn joint line runs 2 cm beyond the trochanter point, along the direction from the
        // head centre.
        UPoint trochExt =
          Geometry.getPolarPoint(troch, jointLine.getAngle(), 2.0 * cm);
        mHandles[TROCH_EXTENSION].setUserPoint(trochExt);

        // Update the shapes around the moving handles
        calcHeadBounds();
        // Bounds are rebuilt only after the derived handles are placed, because the joint-line
        // bounds read CENTER_HEAD and TROCH_EXTENSION.
        calcJointLineBounds();
        calcBoxBounds();
      }
      catch (IdenticalPointsException ex) {}
    }
  }


  /**
   * Method to get the initial proximal outline of the
   * bone in this wizard.
   *
   * @param isLeft  set to true if the visible leg is left.
   */

  public UPoint[] calculateProximalOutline(boolean isLeft) {

    UPoint headA = mHandles[FEM_HEAD_A].getUserPoint();
    UPoint headB = mHandles[FEM_HEAD_B].getUserPoint();
    UPoint headC = mHandles[FEM_HEAD_C].getUserPoint();

    UCircle head = new UCircle(headA, headB, headC);
    UPoint headCtr = head.getCenter();
    UPoint troch = mHandles[GREATER_TROCHANTER].getUserPoint();

    // Adjust the troch point to look better...
    UPoint[] outline = new UPoint[12];

    // The trochanter points are scaled out from the head centre. A trochanter 30 mm from the
    // centre gives trochMid at 33 mm and trochLat at 51 mm.
    UPoint trochMid = headCtr.extend(troch, 1.1);
    UPoint trochLat = headCtr.extend(troch, 1.7);
    double proxAng =
      headCtr.angle(troch)
      + (isLeft ? Math.PI / 2 : -Math.PI / 2);
    // The tip is offset proximally by half the head radius.
    UPoint trochTip =
      trochMid.polarPoint(proxAng, head.getRadius() / 2.0);
    outline[0] = trochLat;
    outline[1] = trochTip;

    double latAng = headCtr.angle(troch);
    double distAng =
      Geometry.normaliseAngle(latAng
        + (isLeft ? -Math.PI / 2 : Math.PI / 2));
    // The head arc starts 135 degrees from the distal direction, turning the side's way. It ends
    // 20 degrees from distal, taken the long way round.
    Angle proxAngle =
      new Angle(distAng
        + (isLeft ? Math.PI : -Math.PI) * 0.75);
    double headEndAng = Geometry.normaliseAngle(
      distAng
        + (isLeft ? -Math.toRadians(20.0) : Math.toRadians(20.0)));
    double arc = proxAngle.arcBig(headEndAng);
    // Ten points with i/9 include both arc ends, filling outline[2] to outline[11] after the two
    // trochanter points.
    for(int i = 0; i < 10; i++) {
      double ang = proxAngle.val() + (arc * i / 9);
      outline[i + 2] = head.radialPoint(ang);
    }

    return outline;
  }



  /**
   * Method to get the initial downwards-pointing outline of the
   * bone in this wizard.
   *
   * @param isLeft  set to true if the visible leg is left.
   */

  public UPoint[] calculateBoneDownOutline(boolean isLeft)
  {
    UPoint headA = mHandles[FEM_HEAD_A].getUserPoint();
    UPoint headB = mHandles[FEM_HEAD_B].getUserPoint();
    UPoint headC = mHandles[FEM_HEAD_C].getUserPoint();

    UCircle head = new UCircle(headA, headB, headC);
    UPoint headCtr = head.getCenter();
    UPoint troch = mHandles[GREATER_TROCHANTER].getUserPoint();

    // Continue the head arc one step past its end.
    double latAng = headCtr.angle(troch);
    double distAng =
      Geometry.normaliseAngle(latAng
        + (isLeft ? -Math.PI / 2 : Math.PI / 2));
    Angle proxAngle =
      new Angle(distAng
        + (isLeft ? Math.PI : -Math.PI) * 0.75);
    double headEndAng = Geometry.normaliseAngle(
      distAng
        + (isLeft ? -Math.toRadians(20.0) : Math.toRadians(20.0)));
    double arc = proxAngle.arcBig(headEndAng);
    // One ninth-step past the last proximal-outline point, so this outline continues that arc.
    double ang = proxAngle.val() + (arc * 10) / 9;

    return new UPoint[] {head.radialPoint(ang)};
  }



  /**
   * Method to get the initial upwards-pointing outline of the
   * bone in this wizard.
   *
   * @param isLeft  set to true if the visible leg is left.
   */

  public UPoint[] calculateBoneUpOutline(boolean isLeft)
  {
    UPoint headA = mHandles[FEM_HEAD_A].getUserPoint();
    UPoint headB = mHandles[FEM_HEAD_B].getUserPoint();
    UPoint headC = mHandles[FEM_HEAD_C].getUserPoint();

    UCircle head = new UCircle(headA, headB, headC);
    UPoint headCtr = head.getCenter();
    UPoint trochProx = mHandles[GREATER_TROCHANTER].getUserPoint();

    // Uses the same 1.7 factor as trochLat in calculateProximalOutline, so both outlines meet at
    // that point.
    UPoint trochLat = headCtr.extend(trochProx, 1.7);

    return new UPoint[] { trochLat };
  }



  /**
   * Method to intialise the key points used by this wizard.
   */

  public void initialiseKeyPoints(boolean beLeft)
  {

    double cm = getView().getScaling().mmToUsr(10.0);
    ULine shaftLine = getShaftLine(BodyArea.THIGH);
    double distAng = shaftLine.getAngle();
    UPoint troch = shaftLine.getStartPoint();
    double medAng =
	    (beLeft ? distAng - Math.PI / 2 : distAng + Math.PI / 2);
    // With 1 cm = cm user units, the default head radius is 2.2 / 1.414, about 1.56 cm. The centre
    // is placed 3 cm medial of the shaft start.
    double hdRad = cm * 2.2 / 1.414;
    UPoint hdCtr = troch.polarPoint(medAng, cm * 3.0);

    if(beLeft) {
      // Defaults are written only while the A key is unset, so saved or earlier positions are
      // never overwritten. Only the A key is checked for all four names.
      if(!getDrawingModel().isKeyLocationSet("LegOstHeadSagALeft")) {
        // The three points lie 45 degrees either side of the medial direction and 135 degrees from
        // it, all on the same circle. Right-side points mirror these.
        UPoint hdA = hdCtr.polarPoint(medAng + Math.PI * 0.25, hdRad);
        UPoint hdB = hdCtr.polarPoint(medAng - Math.PI * 0.75, hdRad);
        UPoint hdC = hdCtr.polarPoint(medAng - Math.PI * 0.25, hdRad);
        // The centre is refitted from the three points rather than taken as hdCtr, so it matches
        // what UCircle yields for them.
        UPoint hd = new UCircle(hdA, hdB, hdC).getCenter();
        addKeyLocation("LegOstHeadSagALeft", hdA);
        addKeyLocation("LegOstHeadSagBLeft", hdB);
        addKeyLocation("LegOstHeadSagCLeft", hdC);
        addKeyLocation("LegOstHeadSagCtrLeft", hd);
      }
    }
    else {
      if(!getDrawingModel().isKeyLocationSet("LegOstHeadSagARight")) {
        UPoint hdA = hdCtr.polarPoint(medAng - Math.PI * 0.25, hdRad);
        UPoint hdB = hdCtr.polarPoint(medAng + Math.PI * 0.75, hdRad);
        UPoint hdC = hdCtr.polarPoint(medAng + Math.PI * 0.25, hdRad);
        UPoint hd = new UCircle(hdA, hdB, hdC).getCenter();
        addKeyLocation("LegOstHeadSagARight", hdA);
        addKeyLocation("LegOstHeadSagBRight", hdB);
        addKeyLocation("LegOstHeadSagCRight", hdC);
        addKeyLocation("LegOstHeadSagCtrRight", hd);
      }
    }
  }
  
  
    
  /**
   * Method to return the constant corresponding to the appropriate
   * bone to be used for this femur-related axis definer.
   *
   * @return  Constant corresponding to the thigh.
   */
  
  public BodyArea getAppropriateBone() {
	  
	  return BodyArea.THIGH;
  }

 

  /**
   * Method to move the handles required to move the head as an
   * offset.
   *
   * @param dX  the required x-offset.
   * @param dY  the required y-offset.
   */

  private void moveHead(double dX, double dY)
  {
    for(int i = 0; i <= 2; i++) {
      double newX = mHandles[i].getDisplayPoint().x + dX;
      double newY = mHandles[i].getDisplayPoint().y + dY;
      mHandles[i].setDisplayPoint(newX, newY);
    }
  }



  /**
   * Method to move the handles required to move the box as an
   * offset.
   *
   * @param dX  the required x-offset.
   * @param dY  the required y-offset.
   */

  private void moveBox(double dX, double dY)
  {
    for(int i = 3; i <= 6; i++) {
      double newX = mHandles[i].getDisplayPoint().x + dX;
      double newY = mHandles[i].getDisplayPoint().y + dY;
      mHandles[i].setDisplayPoint(newX, newY);
    }
  }



  /**
   * Method to move the head and box handles together as an
   * offset.
   *
   * @param dX  the required x-offset.
   * @param dY  the required y-offset.
   */

  private void moveAll(double dX, double dY)
  {
	for(int i = 0; i <= 6; i++) {
      double newX = mHandles[i].getDisplayPoint().x + dX;
      double newY = mHandles[i].getDisplayPoint().y + dY;
      mHandles[i].setDisplayPoint(newX, newY);
    }
  }
  
  
  /**
   * Method to get the string for the corresponding handle
   * position.
   */
  
  
  private String getKeyPoint(int handle) {
	  
	    boolean beLeftSide =
		      (getDisplaySide() == Side.LEFT);
	  
	  switch(handle) {
	  
	    case PROX_MED:
	      return (beLeftSide ? "LegOstFemBoxProxMedLeft" :
		          "LegOstFemBoxProxMedRight");
	  
	    case PROX_LAT:
	      return (beLeftSide ? "LegOstFemBoxProxLatLeft" :
		          "LegOstFemBoxProxLatRight");
	  
	    case DIST_MED:
	      return (beLeftSide ? "LegOstFemBoxDistMedLeft" :
		          "LegOstFemBoxDistMedRight");
	  
	    case DIST_LAT:
	      return (beLeftSide ? "LegOstFemBoxDistLatLeft" :
		          "LegOstFemBoxDistLatRight");
	  
	    default:
	      // Only the four box corners have key names.
	      throw new java.lang.IllegalArgumentException("Unsupported handle number");
	    }
	}
 

  /**
    * Method to add the figures required by the wizard.
    */

  protected void addFigures()
  {
    CircleFigure head = new CircleFigure(CircleFigure.CENTER_AND_EDGE_HANDLES, CENTER_HEAD, 0);
    head.setTransparency(0.1F, 1.0F);
    mFigureList.addFigure(head);

    PolygonFigure box =
      new PolygonFigure(new int[] { PROX_MED, DIST_MED, DIST_LAT, PROX_LAT });
    box.setTransparency(0.1F, 0.0F);
    mFigureList.addFigure(box);

    addArrowFig(DIST_MED, PROX_MED, Figure.DASHED_STYLE, null, 1.0F);
    addLineFig(PROX_MED, PROX_LAT, Figure.DASHED_STYLE, null, 1.0F);
    addArrowFig(DIST_LAT, PROX_LAT, Figure.DASHED_STYLE, null, 1.0F);
    addLineFig(DIST_MED, DIST_LAT, Figure.DASHED_STYLE, null, 1.0F);

    addLineFig(CENTER_HEAD, TROCH_EXTENSION, Figure.GUIDE_LINE_STYLE, null, 1.0F);
    addLineFig(CENTER_HEAD, PARALLEL_GUIDE_END, Figure.DASHED_STYLE, null, 0.6F);
    addLineFig(BOX_PROX_GUIDE_END, BOX_DIST_GUIDE_END, Figure.DASHED_STYLE, null, 0.6F);

    AngleMeterFigure angFig = new AngleMeterFigure(
      PARALLEL_GUIDE_END, CENTER_HEAD, AXIS_END);
    angFig.addActionListener(new AngleActionListener(this, 0.0, 15.0));
    angFig.setToolTipText(mResBundle.getString("AMA"));
    mFigureList.addFigure(angFig);
  }


  /**
   * Method to update the bounds of the wizard.
   * Looks at the positions of the handles on-screen, and calculates an
   * appropriate polygon outline based on that.
   *
   * @return  A boundary around all that could be moved by the
   *   wizard handles.
   */

  protected Boundary updateBounds() {

    Boundary bounds = new Boundary();

    // setDerived reads the handles, so bounds stay empty until they exist.
    if (isVisible() && mHandles[FEM_HEAD_A] != null) {

      setDerived();
      bounds.addBoundary(mHeadBounds);
      bounds.addBoundary(mJointLineBounds);
      bounds.addBoundary(mBoxBounds);
    }

    return bounds;
  }

}
