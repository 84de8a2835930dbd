package com.dranora.mechanics;

import com.pellarix.archive.MTLArchivable;
import com.dranora.archive.DranoRaArchiveKeys;
import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.geometry.UTriangle;
import com.dranora.util.DebugUtils;

import java.awt.Graphics;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.OptionalDataException;

public class JointedTriangles implements JointedBody
{
  public static final String EXTRA_ACTIVE_ID = "ExtraARef";
  public static final String EXTRA_PASSIVE_ID = "ExtraPRef";
  
  private static int mCounter = 0;
  
  private Hinge mLeftHinge;
  private Hinge mRightHinge;
  private HingeControlledShape mActiveLeftShape;
  private HingeControlledShape mPassiveLeftShape;
  private HingeControlledShape mActiveRightShape;
  private HingeControlledShape mPassiveRightShape;
  private ShapeProxy mActiveShape;
  private ShapeProxy mPassiveShape;
  
  private UTriangle mActiveTriangle;
  private UTriangle mPassiveTriangle;

  // One of these hinges is the real one, the other is the reflection to allow
  // maximum flexing.
  private transient boolean mLeftHingeActive;

  public JointedTriangles(String id,
                   Point2D activeEnd,
                   Point2D activeExtra,
                   Point2D passiveEnd,
                   Point2D passiveExtra,
                   Point2D hinge,
                   Point2D[] activePoints,
                   Point2D[] passivePoints)
  {
    this();
    init(id,
         activeEnd,
         activeExtra,
         passiveEnd,
         passiveExtra,
         hinge,
         makeShape(activePoints),
         makeShape(passivePoints));
  }

  public JointedTriangles(String id,
                          Point2D activeEnd,
                          Point2D activeExtra,
                          Point2D passiveEnd,
                          Point2D passiveExtra,
                          Point2D hinge,
                          RigidBodyShape activeShape,
                          RigidBodyShape passiveShape)
  {
    this();
    init(id,
         activeEnd,
         activeExtra,
         passiveEnd,
         passiveExtra,
         hinge,
         activeShape,
         passiveShape);
  }
  
  public JointedTriangles()
  {
    
  }

  /**
   * Sets the constraint on both hinges.
   */
  public void setConstraint(int constraint)
  {
    // Both hinges get the same constraint, so a switch keeps the same limit.
    mLeftHinge.setConstraint(constraint);
    mRightHinge.setConstraint(constraint);
  }

  public void setShapes(RigidBodyShape activeShape,
                        RigidBodyShape passiveShape)
  {
    mActiveShape.setShape(activeShape);
    mPassiveShape.setShape(passiveShape);
  }
  
  public void drawDiagnostics(Graphics g)
  {
    if (mLeftHingeActive)
    {
      mLeftHinge.drawDiagnostics(g);
      mActiveLeftShape.drawXform(g);
      mPassiveLeftShape.drawXform(g);
    }
    else
    {
      mRightHinge.drawDiagnostics(g);
      mActiveRightShape.drawXform(g);
      mPassiveRightShape.drawXform(g);
    }
  }

  /**
   * Moves the active end. This will not perform any 'natural' interactions.
   */
  @Override
  public void moveActiveEnd(double x, double y)
  {
    moveEndU(x,y);
  }

  /**
   * Moves the active end onto the slider line, keeping its distance from the
   * hinge.
   */
  @Override
  public void flexToSlider(UPoint sliderPassive, UPoint sliderActive)
  {
    try
    {
      // Kept only to log when the move has switched the active hinge.
      boolean leftWasActive = mLeftHingeActive;
      ULine slideBar = new ULine(sliderPassive,sliderActive);
      Point2D hinge2D = getHinge();
      UPoint hingeU = new UPoint(hinge2D.getX(),hinge2D.getY());
      Point2D end2D = getEndU();
      UPoint endU = new UPoint(end2D.getX(),end2D.getY());
      UPoint activeOnSlide = getActiveOnSide(slideBar,hingeU,endU);
      moveEndU(activeOnSlide.getX(),activeOnSlide.getY());
      // Diagnostics for when the active hinge has been switched by the move.
      if (mLeftHingeActive!=leftWasActive)
      {
        Point2D actExtra = getExtraActive();
        Point2D passExtra = getExtraPassive();
        DebugUtils.println("JointedTriangles.flexToSlider() act=" + getActiveEnd() + ", pass=" + getPassiveEnd() + ", hinge=" + getHinge() + ", actExtra=" + actExtra + ", passExtra=" + passExtra);
      }
    }
    catch (Exception ex)
    {
      // Ignore, these are geometry exceptions thrown by ULine, usually will happen
      // if the two slider points are one the same position.
    }
  }

  /**
   * Moves the passive end. This will not perform any 'natural' interactions.
   */
  @Override
  public void movePassiveEnd(double x, double y)
  {
    // The passive end is translated, so the active hinge is not re-chosen here.
    translateEndV(x,y);
  }

  @Override
  public Point2D getActiveEnd()
  {
    return getEndU();
  }

  @Override
  public Point2D getPassiveEnd()
  {
    return getEndV();
  }
  
  @Override
  public Point2D getHinge()
  {
    // Hinge, extras and ends are always read from the hinge the flag selects.
    return mLeftHingeActive ? mLeftHinge.getHinge() : mRightHinge.getHinge();
  }
  
  public Point2D getExtraActive()
  {
    return mLeftHingeActive ? mLeftHinge.getExtraU() : mRightHinge.getExtraU();
  }
  
  public Point2D getExtraPassive()
  {
    return mLeftHingeActive ? mLeftHinge.getExtraV() : mRightHinge.getExtraV();
  }
  
  /**
   * Both hinges get every move, so either can take over when setActiveHinge switches.
   */
  public void moveEndU(double x, double y)
  {
    mLeftHinge.moveEndU(x,y);
    mRightHinge.moveEndU(x,y);
    setActiveHinge();
  }

  public void moveEndV(double x, double y)
  {
    mLeftHinge.moveEndV(x, y);
    mRightHinge.moveEndV(x, y);
    setActiveHinge();
  }

  /**
   * Translations move both hinges but do not re-select the active one.
   */
  public void translateEndU(double x, double y)
  {
    mLeftHinge.translateEndU(x, y);
    mRightHinge.translateEndU(x, y);
  }

  public void translateEndV(double x, double y)
  {
    mLeftHinge.translateEndV(x, y);
    mRightHinge.translateEndV(x, y);
  }

  public Point2D getEndU()
  {
    return mLeftHingeActive ? mLeftHinge.getEndU() : mRightHinge.getEndU();
  }

  public Point2D getEndV()
  {
    return mLeftHingeActive ? mLeftHinge.getEndV() : mRightHinge.getEndV();
  }
  
  private Point2D calcOpenHingeEnd(Point2D activeEnd,
                                   Point2D activeExtra,
                                   Point2D passiveEnd,
                                   Point2D passiveExtra,
                                   Point2D hinge)
  {
    // Calculate the new angle of the open hinge.
    UTriangle hingeTriangle = new UTriangle();
    // The angle at the open hinge is the two triangles' angles at vertex 1, less the angle between
    // the extra points as seen from the hinge. Vertex 1 is the hinge when the extras are on the
    // left and the extra point when they are on the right, following the vertex order set in init.
    double hingeAngle = mPassiveTriangle.getAngle(1) +
                        mActiveTriangle.getAngle(1) -
                        Geometry.angle(passiveExtra, hinge, activeExtra);
    // Distance from the passive end to its extra pivot point.
    double altVLen = Geometry.distance(passiveEnd, passiveExtra);
    // The third side is found from the two extra-arm lengths and the included angle, by the law of
    // cosines.
    hingeTriangle.setSidesAndIncludedAngle(altVLen,
                                           Geometry.distance(activeEnd,activeExtra),
                                           hingeAngle);
    // The open hinge end lies this far from the passive end, in the direction
    // of the active end.
    double hingeExtent = hingeTriangle.getSide(2);
    // The open end goes on the straight line from the passive end toward the given active end, at
    // the distance just found.
    double axisAngle = Geometry.angle(passiveEnd,activeEnd);
    return Geometry.getPolarPoint(passiveEnd, axisAngle, hingeExtent);    
  }
  
  private UPoint getActiveOnSide(ULine slideBar, UPoint hinge, UPoint active)
  {
    UPoint hingeOnSlide = slideBar.closestPoint(hinge);
    double activeLen = Geometry.distance(active,hinge);
    double hingeDist = Geometry.distance(hingeOnSlide,hinge);
    // This is Pythagoras: the active end keeps its distance from the hinge and lands on the slide
    // line. For example, an arm of 5 with the hinge 3 from the line gives as = 25 - 9 = 16. The
    // end then sits 4 from the foot of the perpendicular, in the line's own direction.
    double as = activeLen*activeLen-hingeDist*hingeDist;
    UPoint activeOnSlide;
    // Zero or less means the arm cannot reach the line. The end then points straight at the line
    // at full length: an arm of 2 with the line 3 away stops 1 short.
    if (as > 0)
    {
      activeOnSlide = Geometry.getPolarPoint(hingeOnSlide, slideBar.getAngle(), Math.sqrt(as));
    }
    else
    {
      double ang = Geometry.angle(hinge,hingeOnSlide);
      activeOnSlide = Geometry.getPolarPoint(hinge, ang, activeLen);
    }
    return activeOnSlide;
  }

  /**
   * Chooses which of the two hinges is the real one. It switches when the arms, measured through
   * their extra points on the outer side, span more than the joined angle at the hinge. The end
   * and hinge getters read from the chosen hinge, so they are only meaningful after this has run.
   */
  protected void setActiveHinge()
  {
    // Select the active hinge. This is done based on the smallest gap between the real
    // and extra angles.
    Point2D act = getActiveEnd();
    Point2D pass = getPassiveEnd();
    Point2D hinge = getHinge();
    Point2D actExtra = getExtraActive();
    Point2D passExtra = getExtraPassive();
    // Calculate joined hinge angle
    double hingeAng = Geometry.angle(act,hinge,pass);
    // Calculate non-joined angle
    double actAng = Geometry.angle(act,hinge,actExtra);
    double passAng = Geometry.angle(passExtra,hinge,pass);
    double nonGapAng = Geometry.normaliseAngle(actAng+passAng);
    boolean switchNeeded = nonGapAng > hingeAng;
    if (switchNeeded)
    {
      // All four holders get the new flag, so that from now on only the selected pair passes moves
      // on to the proxies.
      mLeftHingeActive = !mLeftHingeActive;
      mActiveLeftShape.setLeftHingeActive(mLeftHingeActive);
      mPassiveLeftShape.setLeftHingeActive(mLeftHingeActive);
      mActiveRightShape.setLeftHingeActive(mLeftHingeActive);
      mPassiveRightShape.setLeftHingeActive(mLeftHingeActive);
      // The newly active pair pushes its current origin and angle to the shared proxies at once.
      // The outline jumps to that side's pose instead of waiting for the next move.
      if (mLeftHingeActive)
      {
        mActiveLeftShape.updateShape();
        mPassiveLeftShape.updateShape();
      }
      else
      {
        mActiveRightShape.updateShape();
        mPassiveRightShape.updateShape();
      }
    }
  }

  private void init(String id, Point2D activeEnd,
                    Point2D activeExtra, Point2D passiveEnd,
                    Point2D passiveExtra, Point2D hinge,
                    RigidBodyShape activeShape,
                    RigidBodyShape passiveShape)
  {
    // A null id gives ids made of the suffix alone, e.g. "_AL".
    String parentID = (id==null) ? "" : id;
    // The left and right holders of each role share one proxy, so only one pose per role is ever
    // shown.
    mActiveShape = new ShapeProxy(parentID+"_A",activeShape);
    mPassiveShape = new ShapeProxy(parentID+"_P",passiveShape);
    mActiveLeftShape = new HingeControlledShape(parentID+"_AL",mActiveShape,true, mLeftHingeActive);
    mPassiveLeftShape = new HingeControlledShape(parentID+"_PL",mPassiveShape, true, mLeftHingeActive);
    mActiveRightShape = new HingeControlledShape(parentID+"_AR",mActiveShape, false, mLeftHingeActive);
    mPassiveRightShape = new HingeControlledShape(parentID+"_PR",mPassiveShape, false, mLeftHingeActive);
    
    // Sidedness is judged on X alone; an extra point with the same X as the hinge counts as right.
    boolean activeExtraIsLeft = activeExtra.getX() < hinge.getX();
    boolean passiveExtraIsLeft = passiveExtra.getX() < hinge.getX();
    // Both extras must be on the same side. If they are not, nothing is built past the proxies and
    // holders, and the object is left without hinges.
    if (activeExtraIsLeft != passiveExtraIsLeft)
    {
      throw new IllegalArgumentException(
              "Both extra pivot points must be on the same side. A=" + activeExtra + ", B=" + passiveExtra);
    }
    
    // The hinge built from the given points goes on the side away from the extras. The other hinge
    // is the mirrored one, which pivots on passiveExtra.
    if (activeExtraIsLeft)
    {
      mActiveTriangle = new UTriangle(activeEnd,hinge,activeExtra);
      mPassiveTriangle = new UTriangle(passiveEnd,hinge,passiveExtra);
      
      mRightHinge = new Hinge(activeEnd, hinge, passiveEnd, mActiveRightShape, mPassiveRightShape);
      mRightHinge.setConstraint(4);
      mRightHinge.addPoint(0, EXTRA_ACTIVE_ID, activeExtra);
      mRightHinge.addPoint(1, EXTRA_PASSIVE_ID, passiveExtra);

      // Not flipped, calculate it explicitly.
      Point2D u = calcOpenHingeEnd(activeEnd,activeExtra,passiveEnd,passiveExtra,hinge);
      // Copy the right-hand shape to the left-hand side.
      double offsX = passiveExtra.getX()-activeExtra.getX();
      double offsY = passiveExtra.getY()-activeExtra.getY();
      // While init runs mLeftHingeActive is still false, so this only moves the holder's own
      // origin and end, not the proxy.
      mActiveLeftShape.updateTranslation(offsX,offsY);
      // When using the 'actual' version of the active shape, only need the active and
      // passive ends of the hinge to transform them. Fortunately there is no rotation
      // involved, so they are correlated by the difference in the hinges. This will
      // be used when initialising the hinge.
      mLeftHinge = new Hinge(u, passiveExtra, passiveEnd, mActiveLeftShape, mPassiveLeftShape);
      mLeftHinge.setConstraint(4);
      // This is where it is - the active needs 'correcting', but the hinge can be added as is.
      AffineTransform correction = AffineTransform.getTranslateInstance(offsX, offsY);
      // The mirrored active extra is the real hinge shifted by the same offset, and the mirrored
      // passive extra is the real hinge itself.
      mLeftHinge.addPoint(0, EXTRA_ACTIVE_ID, correction.transform(hinge,new Point2D.Double()));
      mLeftHinge.addPoint(1, EXTRA_PASSIVE_ID, hinge);
    }
    else
    {
      mActiveTriangle = new UTriangle(activeEnd,activeExtra,hinge);
      mPassiveTriangle = new UTriangle(passiveEnd,passiveExtra,hinge);
      
      mLeftHinge = new Hinge(activeEnd, hinge, passiveEnd, mActiveLeftShape, mPassiveLeftShape);
      mLeftHinge.setConstraint(4);
      mLeftHinge.addPoint(0, EXTRA_ACTIVE_ID, activeExtra);
      mLeftHinge.addPoint(1, EXTRA_PASSIVE_ID, passiveExtra);
  
      // Not flipped, calculate it explicitly.
      Point2D u = calcOpenHingeEnd(activeEnd,activeExtra,passiveEnd,passiveExtra,hinge);
      // Copy the left-hand shape to the right-hand side.
      // See explanation given for the opposite case.
      double offsX = passiveExtra.getX()-activeExtra.getX();
      double offsY = passiveExtra.getY()-activeExtra.getY();
      mActiveRightShape.updateTranslation(offsX,offsY);
      // When using the 'actual' version of the active shape, only need the active and
      // passive ends of the hinge to transform them. Fortunately there is no rotation
      // involved, so they are correlated by the difference in the hinges. This will
      // be used when initialising the hinge.
      mRightHinge = new Hinge(u, passiveExtra, passiveEnd, mActiveRightShape, mPassiveRightShape);
      mRightHinge.setConstraint(4);
      // This is where it is - the active needs 'correcting', but the hinge can be added as is.
      AffineTransform correction = AffineTransform.getTranslateInstance(offsX, offsY);
      mRightHinge.addPoint(0, EXTRA_ACTIVE_ID, correction.transform(hinge,new Point2D.Double()));
      mRightHinge.addPoint(1, EXTRA_PASSIVE_ID, hinge);
    }
    // This must run after both hinges exist, since it reads points from whichever hinge the flag
    // names and may flip it.
    setActiveHinge();
  }

  private RigidBodyShape makeShape(Point2D[] points)
  {
    return new BasicRigidBodyShape(points);
  }
  
  /**
   * Shape holders which are linked to the mLeftHinge etc. and which
   * control the update of mActiveShape and mPassiveShape. They handle the update
   * of their matched Shape objects so that THEY THEMSELVES handle moving the
   * ShapeProxy objects, which are the real shapes. All the linked hinges can
   * then be accumulated.
   */
  private static class HingeControlledShape implements RigidBodyShape
  {    
    protected AffineTransform mTransform;
    protected Point2D mOrigin;
    protected Point2D mEnd;
    protected double mAxisX;
    protected double mAxisY;
    protected ShapeProxy mShape;
    protected boolean mIsLeft;
    protected String mID;
    // Positions this shape's diagnostic text line.
    private int mNum;
    private boolean mInnerLeftHingeActive;
    
    public HingeControlledShape(String id, ShapeProxy shape, boolean isLeft, boolean leftHingeActive)
    {
      mID = id;
      mShape = shape;
      mIsLeft = isLeft;
      mInnerLeftHingeActive = leftHingeActive;
      mTransform = new AffineTransform();
      mOrigin = new Point2D.Double();
      // A unit vector at angle 0, so the angle from origin to end starts at 0 and then follows the
      // accumulated rotation.
      mEnd = new Point2D.Double(Math.cos(0.0),Math.sin(0.0));
      // The counter is static, so every holder of every instance gets its own line, 15 pixels
      // below the one before.
      mNum = mCounter++;
    }
    
    public HingeControlledShape()
    {
      mTransform = new AffineTransform();
      mOrigin = new Point2D.Double();
      mEnd = new Point2D.Double(Math.cos(0.0),Math.sin(0.0));
      mNum = mCounter++;
    }
    
    private void setLeftHingeActive(boolean leftHingeActive)
    {
      mInnerLeftHingeActive = leftHingeActive;
    }
    
    /**
     * The inactive holder still moves its origin and end. This way, when the hinge switches,
     * updateShape hands over a current pose.
     */
    @Override
    public void updateTranslation(double dX, double dY)
    {
      mTransform.setToTranslation(dX, dY);
      mTransform.transform(mOrigin, mOrigin);
      mTransform.transform(mEnd, mEnd);
      if (mInnerLeftHingeActive==mIsLeft)
      {
        updateShape();
      }
    }
    
    @Override
    public void updateRotation(double axisX, double axisY, double dAng)
    {
      // Store the axis for later.
      mAxisX = axisX;
      mAxisY = axisY;
      // Rotating about its own origin leaves mOrigin in place and turns only mEnd. The stored axis
      // is used only when the proxy is updated.
      mTransform.setToRotation(dAng,mOrigin.getX(),mOrigin.getY());
      mTransform.transform(mOrigin, mOrigin);
      mTransform.transform(mEnd, mEnd);
      if (mInnerLeftHingeActive==mIsLeft)
      {
        updateShape();
      }
    }
    
    final public void updateShape()
    {
      double ang = Geometry.angle(mOrigin, mEnd);
      mShape.doTransformation(mOrigin.getX(),mOrigin.getY(),ang,mAxisX,mAxisY);
    }
    
    @Override
    public Shape getOutline()
    {
      // Null while inactive, so only one of each left and right pair gives an outline.
      if (mInnerLeftHingeActive==mIsLeft)
      {
        return mShape.getOutline();
      }
      return null;
    }
    
    public void drawXform(Graphics g)
    {
      int x = (int) mOrigin.getX();
      int y = (int) mOrigin.getY();
      int a = (int) Math.toDegrees(Geometry.angle(mOrigin,mEnd));
      g.drawString((mID==null ? "" : mID + "=") + x + "," + y + "," + a + "\u00b0",5,(mNum+1)*15);
    }

    @Override
    public void saveObjectArchive(ObjectArchiveStream save) throws IOException, ClassNotFoundException
    {
      save.writeComplexObject(this, DranoRaArchiveKeys.HINGE_CONTROLLED_SHAPE_ARC);
    }

    @Override
    public void saveObjectArchive(ObjectArchiveStream save, int objectID) throws IOException, ClassNotFoundException
    {
      save.writeComplexObject(this, objectID);
    }

    @Override
    public void saveObjectArchiveData(ObjectArchiveStream save) throws IOException, ClassNotFoundException
    {
      // A null field writes nothing, and on restore it keeps the value set by the no-arg
      // constructor.
      if (mTransform!=null)
      {
        save.writeAffineTransform(mTransform, DranoRaArchiveKeys.HCS_TRANSFORM_ARC);
      }
      if (mOrigin!=null)
      {
        save.writePoint2D(mOrigin, DranoRaArchiveKeys.HCS_ORIGIN_ARC);
      }
      if (mEnd!=null)
      {
        save.writePoint2D(mEnd, DranoRaArchiveKeys.HCS_END_ARC);
      }
      save.writeDouble(mAxisX, DranoRaArchiveKeys.HCS_AXIS_X_ARC);
      save.writeDouble(mAxisY, DranoRaArchiveKeys.HCS_AXIS_Y_ARC);
      save.writeBoolean(mIsLeft, DranoRaArchiveKeys.HCS_IS_LEFT_ARC);
      if (mID!=null)
      {
        save.writeSimpleObject(mID, DranoRaArchiveKeys.HCS_ID_ARC);
      }
      save.writeInt(mNum, DranoRaArchiveKeys.HCS_NUM_ARC);
      save.writeBoolean(mInnerLeftHingeActive, DranoRaArchiveKeys.HCS_INNER_LEFT_ACTIVE_ARC);
      if (mShape!=null)
      {
        mShape.saveObjectArchive(save);
      }
    }
  
    @Override
    public void restoreObjectArchiveData(ObjectRestoreStream restore)
            throws OptionalDataException, ClassNotFoundException, IOException
    {
      // Each call restores one field, keyed by the ID it was saved with. These IDs must match
      // saveObjectArchiveData; any other ID is skipped.
      switch (restore.getClassID())
      {
        case DranoRaArchiveKeys.HCS_INNER_LEFT_ACTIVE_ARC:
          mInnerLeftHingeActive = restore.readBoolean();
          break;
        case DranoRaArchiveKeys.HCS_NUM_ARC:
          mNum = restore.readInt();
          break;
        case DranoRaArchiveKeys.HCS_ID_ARC:
          mID = restore.readString();
          break;
        case DranoRaArchiveKeys.HCS_IS_LEFT_ARC:
          mIsLeft = restore.readBoolean();
          break;
        case DranoRaArchiveKeys.HCS_AXIS_Y_ARC:
          mAxisY = restore.readDouble();
          break;
        case DranoRaArchiveKeys.HCS_AXIS_X_ARC:
          mAxisX = restore.readDouble();
          break;
        case DranoRaArchiveKeys.HCS_END_ARC:
          mEnd = restore.readPoint2D();
          break;
        case DranoRaArchiveKeys.HCS_ORIGIN_ARC:
          mOrigin = restore.readPoint2D();
          break;
        case DranoRaArchiveKeys.HCS_TRANSFORM_ARC:
          mTransform = restore.readAffineTransform();
          break;
        case DranoRaArchiveKeys.PROXY_RIGID_BODY_SHAPE_ARC:
          mShape = restore.restoreObjectReference(new ShapeProxy());
          break;
        default:
          restore.skipObject();
      }
    }
    
    @Override
    public void  restoreToAction(Object anObject)
    {
      // Not required
    }
  }
  
  /**
   * A shape wrapper which allows the shape to be rigidly transformed and
   * to which the shapes in the Hinge can be linked.
   */
  private static class ShapeProxy implements MTLArchivable
  {
    private RigidBodyShape mShape;
    private double mOriginX;
    private double mOriginY;
    private double mRotation;
    private String mID;
    
    public ShapeProxy(String id, RigidBodyShape shape)
    {
      mID = id;
      mShape = shape;
    }
    
    public ShapeProxy()
    {
      
    }
    
    public void setShape(RigidBodyShape shape)
    {
      mShape = shape;
    }
    
    /**
     * Only the change in origin is applied to the shape; the new origin is stored even when there
     * is no shape.
     */
    public void adjustPosition(double originX, double originY)
    {
      if (mShape != null && (originX != mOriginX || originY != mOriginY))
      {
        double dX = originX - mOriginX;
        double dY = originY - mOriginY;
        if (dX!=0 || dY!=0)
          mShape.updateTranslation(dX,dY);
      }
      mOriginX = originX;
      mOriginY = originY;
    }
    
    /**
     * Whole-body transformation. Effective on both active and passive shapes,
     * if they refer to the same ShapeProxy.
     * @param originX the X coordinate of the body origin
     * @param originY the Y coordinate of the body origin
     * @param rotation the absolute angle of the body
     * @param axisX the X position of an axis of rotation
     * @param axisY the Y position of an axis of rotation
     */
    public void doTransformation(double originX, double originY, double rotation, double axisX, double axisY)
    {
      // Origin and rotation are stored even with no shape, so a shape set later is moved only by
      // changes made after that.
      if (mShape != null)
      {
        // Update position of object.
        if (originX != mOriginX || originY != mOriginY)
        {
          double dX = originX - mOriginX;
          double dY = originY - mOriginY;
          if (dX!=0 || dY!=0)
            mShape.updateTranslation(dX,dY);
        }
        // Update rotation of body
        if (rotation != mRotation)
        {
          // The rotation is passed on as a change, e.g. going from 0.3 to 0.5 turns the shape by
          // 0.2 about the given axis.
          double dA = rotation - mRotation;
          if (dA!=0)
            mShape.updateRotation(axisX,axisY,dA);
        }
      }
      mOriginX = originX;
      mOriginY = originY;
      mRotation = rotation;    
    }
    
    public Shape getOutline()
    {
      if (mShape==null)
        return null;
      return mShape.getOutline();
    }

    public void saveObjectArchive(ObjectArchiveStream save) throws IOException, ClassNotFoundException
    {
      save.writeComplexObject(this,DranoRaArchiveKeys.PROXY_RIGID_BODY_SHAPE_ARC);
    }

    public void saveObjectArchive(ObjectArchiveStream save, int objectID) throws IOException, ClassNotFoundException
    {
      save.writeComplexObject(this, objectID);
    }

    @Override
    public void saveObjectArchiveData(ObjectArchiveStream save) throws IOException, ClassNotFoundException
    {
      save.writeDouble(mOriginX,DranoRaArchiveKeys.PRB_ORIGIN_X_ARC);
      save.writeDouble(mOriginY,DranoRaArchiveKeys.PRB_ORIGIN_Y_ARC);
      save.writeDouble(mRotation,DranoRaArchiveKeys.PRB_ROTATION_ARC);
      if (mID!=null)
      {
        save.writeSimpleObject(mID,DranoRaArchiveKeys.PRB_ID_ARC);
      }
    }

    @Override
    public void restoreObjectArchiveData(ObjectRestoreStream restore)
            throws OptionalDataException, ClassNotFoundException, IOException
    {
      switch (restore.getClassID())
      {
        case DranoRaArchiveKeys.PRB_ID_ARC:
          mID = restore.readString();
          break;
        case DranoRaArchiveKeys.PRB_ROTATION_ARC:
          mRotation = restore.readDouble();
          break;
        case DranoRaArchiveKeys.PRB_ORIGIN_Y_ARC:
          mOriginY = restore.readDouble();
          break;
        case DranoRaArchiveKeys.PRB_ORIGIN_X_ARC:
          mOriginX = restore.readDouble();
          break;
        default:
          restore.skipObject();
      }
    }
    
    @Override
    public void  restoreToAction(Object anObject)
    {
      // The inner shape is not in this proxy's archive data and arrives here as a separately
      // restored object.
      mShape = (RigidBodyShape)anObject;
    }
  }

  public void saveObjectArchive(ObjectArchiveStream save) throws IOException, ClassNotFoundException
  {
    save.writeComplexObject(this, DranoRaArchiveKeys.JOINTED_TRIANGLES_ARC);
  }

  public void saveObjectArchive(ObjectArchiveStream save, int objectID) throws IOException, ClassNotFoundException
  {
    save.writeComplexObject(this, objectID);
  }

  public void saveObjectArchiveData(ObjectArchiveStream save) throws IOException, ClassNotFoundException
  {
    // Members that are null are not written and stay unset after restore.
    if (mLeftHinge!=null)
    {
      mLeftHinge.saveObjectArchive(save, DranoRaArchiveKeys.JT_LEFT_HINGE_ARC);
    }
    if (mRightHinge!=null)
    {
      mRightHinge.saveObjectArchive(save, DranoRaArchiveKeys.JT_RIGHT_HINGE_ARC);
    }
    if (mActiveLeftShape!=null)
    {
      mActiveLeftShape.saveObjectArchive(save, DranoRaArchiveKeys.JT_ACTIVE_LEFT_SHAPE_ARC);
    }
    if (mPassiveLeftShape!=null)
    {
      mPassiveLeftShape.saveObjectArchive(save, DranoRaArchiveKeys.JT_PASSIVE_LEFT_SHAPE_ARC);
    }
    if (mActiveRightShape!=null)
    {
      mActiveRightShape.saveObjectArchive(save, DranoRaArchiveKeys.JT_ACTIVE_RIGHT_SHAPE_ARC);
    }
    if (mPassiveRightShape!=null)
    {
      mPassiveRightShape.saveObjectArchive(save, DranoRaArchiveKeys.JT_PASSIVE_RIGHT_SHAPE_ARC);
    }
    if (mActiveShape!=null)
    {
      mActiveShape.saveObjectArchive(save, DranoRaArchiveKeys.JT_ACTIVE_SHAPE_ARC);
    }
    if (mPassiveShape!=null)
    {
      mPassiveShape.saveObjectArchive(save, DranoRaArchiveKeys.JT_PASSIVE_SHAPE_ARC);
    }
    if (mActiveTriangle!=null)
    {
      mActiveTriangle.saveObjectArchive(save, DranoRaArchiveKeys.JT_ACTIVE_TRIANGLE_ARC);
    }
    if (mPassiveTriangle!=null)
    {
      mPassiveTriangle.saveObjectArchive(save, DranoRaArchiveKeys.JT_PASSIVE_TRIANGLE_ARC);
    }
  }

  public void restoreObjectArchiveData(ObjectRestoreStream restore)
          throws OptionalDataException, ClassNotFoundException, IOException
  {
    // The IDs here must match those written in saveObjectArchiveData; any other ID is skipped.
    switch (restore.getClassID())
    {
      case DranoRaArchiveKeys.JT_PASSIVE_TRIANGLE_ARC:
        mPassiveTriangle = restore.restoreObjectReference(new UTriangle());
        break;
      case DranoRaArchiveKeys.JT_ACTIVE_TRIANGLE_ARC:
        mActiveTriangle = restore.restoreObjectReference(new UTriangle());
        break;
      case DranoRaArchiveKeys.JT_PASSIVE_SHAPE_ARC:
        mPassiveShape = restore.restoreObjectReference(new ShapeProxy());
        break;
      case DranoRaArchiveKeys.JT_ACTIVE_SHAPE_ARC:
        mActiveShape = restore.restoreObjectReference(new ShapeProxy());
        break;
      case DranoRaArchiveKeys.JT_PASSIVE_RIGHT_SHAPE_ARC:
        mPassiveRightShape = restore.restoreObjectReference(new HingeControlledShape());
        break;
      case DranoRaArchiveKeys.JT_ACTIVE_RIGHT_SHAPE_ARC:
        mActiveRightShape = restore.restoreObjectReference(new HingeControlledShape());
        break;
      case DranoRaArchiveKeys.JT_PASSIVE_LEFT_SHAPE_ARC:
        mPassiveLeftShape = restore.restoreObjectReference(new HingeControlledShape());
        break;
      case DranoRaArchiveKeys.JT_ACTIVE_LEFT_SHAPE_ARC:
        mActiveLeftShape = restore.restoreObjectReference(new HingeControlledShape());
        break;
      case DranoRaArchiveKeys.JT_RIGHT_HINGE_ARC:
        mRightHinge = restore.restoreObjectReference(new Hinge());
        break;
      case DranoRaArchiveKeys.JT_LEFT_HINGE_ARC:
        mLeftHinge = restore.restoreObjectReference(new Hinge());
        break;
      default:
        restore.skipObject();
    }
  }

  /**
   * This links each hinge to its restored shape holders, which pass moves on to the proxies.
   * The hinge flag is not archived, so setActiveHinge works it out again from the restored hinges.
   */
  public void  restoreToAction(Object anObject)
  {
    mLeftHinge.setShapes(mActiveLeftShape,mPassiveLeftShape);
    mRightHinge.setShapes(mActiveRightShape,mPassiveRightShape);
    setActiveHinge();
  }
  
}
