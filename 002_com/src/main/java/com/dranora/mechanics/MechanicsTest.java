package com.dranora.mechanics;

import com.dranora.ortho.geometry.Geometry;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JPanel;

/**
 * Demo panel holding one jointed triangle pair and one isolated rigid body. Each click drags the
 * nearer triangle end to the click point and repaints.
 */
public class MechanicsTest extends JPanel
{
  private static final String ISO_A = "IsoA";
  private static final String ISO_B = "IsoB";

  private static final int PROX_X = 200;
  private static final int PROX_Y = 100;
  private static final int PROX_SIZE_X = 150;
  private static final int PROX_SIZE_Y = 100;

  private static final int DIST_SIZE_X = 80;
  private static final int DIST_SIZE_Y = 60;
  /**
   * Leaves an 80 unit gap past the proximal box: 200 + 150 + 80 = 430.
   */
  private static final int DIST_X = PROX_X + PROX_SIZE_X + 80;
  private static final int DIST_Y = 260;

  private static final int ANVIL_X = 100;
  private static final int ANVIL_Y = 30;

  private static final int INNER_FACE_X = ANVIL_X + 20;
  /**
   * Each face steps 20 units right of the one before, giving 120 and 140.
   */
  private static final int OUTER_FACE_X = INNER_FACE_X + 20;

  private JPanel mContents = new JPanel();
  private ArrayList mJoints;
  private RigidBodyShape mRigidBodyShape;
  private String mCurrentPivot;
  private double mPrevAng;
  private Point2D mHit;

  public MechanicsTest()
  {
    super(new BorderLayout());
    add(mContents, BorderLayout.CENTER);
    // Must be set before buildContents, which hands this pivot name to the isolated body.
    mCurrentPivot = ISO_A;
    buildContents();
    addMouseListener(new Interaction(this));
  }

  /**
   * Children are painted first, so the diagnostics land on top of them.
   */
  public void paint(Graphics g)
  {
    super.paint(g);
    drawContents(g);
  }

  protected void buildContents()
  {
    mJoints = new ArrayList();

    Point2D proxP = new Point2D.Double(PROX_X,PROX_Y);
    Point2D distP = new Point2D.Double(DIST_X,DIST_Y);
    Point2D mid = Geometry.midPoint(proxP,distP);
    double ang = Geometry.angle(proxP,distP);
    // For the default ends (200,100) and (430,260) the span is about 280. The hinge then sits
    // about 56 from the midpoint, and each triangle leg below is about 84 long.
    double rad = Geometry.distance(proxP,distP);

    //  Put the hinge point at an angle of 60 degrees rotated counter clock wise about the
    //  midpoint of prox/dist.  Displace it by 20% the radius between prox and dist.

    Point2D hinge = Geometry.getPolarPoint(mid,ang+Math.PI/3.0,rad*0.2);

    //  Set up a triangle shape for the distal arm.  This shape describes the osteo segment
    //  and triangle.

    //  Construct a line drawn from hinge away from the prox point.

    Point2D altHingeV = Geometry.getPolarPoint(hinge,
                                               ang-Math.PI/2.0+0.2,
                                               rad*0.3);

    GeneralPath triangleV = new GeneralPath();
    triangleV.moveTo((float)distP.getX(),(float)distP.getY());
    triangleV.lineTo((float)hinge.getX(),(float)hinge.getY());
    triangleV.lineTo((float)altHingeV.getX(),(float)altHingeV.getY());
    triangleV.closePath();

    //  Set up a triangle shape for the proximal arm.  This shape describes the u axis segment
    //  and triangles.

    //  Construct a line drawn from hinge away from the dist point.
    Point2D altHingeU = Geometry.getPolarPoint(hinge,
                                               ang-Math.PI/2.0-0.2,
                                               rad*0.3);

    GeneralPath triangleU = new GeneralPath();
    triangleU.moveTo((float)proxP.getX(),(float)proxP.getY());
    triangleU.lineTo((float)hinge.getX(),(float)hinge.getY());
    triangleU.lineTo((float)altHingeU.getX(),(float)altHingeU.getY());
    triangleU.closePath();

    // The V points and triangleV come before the U points and triangleU; keep each set with its
    // own shape.
    JointedBody osteo = new JointedTriangles("JT",distP,altHingeV,
                                             proxP,altHingeU,hinge,
                                             new BasicRigidBodyShape(triangleV),
                                             new BasicRigidBodyShape(triangleU));

    mJoints.add(osteo);

    // The box is 50 by 40, so ISO_B at (422,360) is the corner opposite ISO_A.
    int refX = 372;
    int refY = 320;

    mRigidBodyShape = new BasicRigidBodyShape(new Rectangle2D.Double(refX,refY,50,40));

    RigidBody isolated = new BasicRigidBody();
    isolated.setLocation(ISO_A,new Point2D.Double(refX,refY));
    isolated.setLocation(ISO_B,new Point2D.Double(refX+50,refY+40));
    isolated.setShape(mRigidBodyShape);
    isolated.setPivot(mCurrentPivot);
    mJoints.add(isolated);
  }

  /** Draws the reference box, the body diagnostics and the last hit coordinate. */
  public void drawContents(Graphics g)
  {
    //  Draw the reference box
    ((Graphics2D)g).draw(mRigidBodyShape.getOutline());

    Iterator i = mJoints.iterator();
    while(i.hasNext())
    {
      Object obj = i.next();

      //  Draw the body diagnostics
      if(obj instanceof Body)
      {
        ((Body)obj).drawDiagnostics(g);
      }
    }

    if(mHit != null)
    {
      drawCoord(g,mHit);
    }
  }

  /**
   * Records the hit for the coordinate label, then moves whichever jointed end lies closer to it.
   */
  private void moveThem(int x,int y,boolean rotate)
  {
    mHit = new Point2D.Double(x,y);

    Iterator i = mJoints.iterator();
    while(i.hasNext())
    {
      Object obj = i.next();

      //  Drag the triangles.
      if(obj instanceof JointedBody)
      {
        JointedBody jointed = (JointedBody)obj;

        Point2D pivoted = jointed.getEndV();
        Point2D constrained = jointed.getEndU();

        double distPivoted = Geometry.distance(pivoted,mHit);
        double distConstrained = Geometry.distance(constrained,mHit);

        // On a tie the U end moves.
        if(distConstrained <= distPivoted)
        {
          jointed.moveEndU(x,y);
        }
        else
        {
          jointed.moveEndV(x,y);
        }
      }
      else if(obj instanceof RigidBody)
      {
      }
    }

    //  Ask the panel to re-paint itself.
    repaint();
  }

  /**
   * The 20 wide round stroke gives an arm 20 thick that reaches 10 past each end point.
   */
  protected RigidBodyShape makeArm(Point2D ptA,Point2D ptB)
  {
    GeneralPath arm = new GeneralPath();
    arm.moveTo((float)ptA.getX(),(float)ptA.getY());
    arm.lineTo((float)ptB.getX(),(float)ptB.getY());

    Stroke s = new BasicStroke(20,BasicStroke.CAP_ROUND,BasicStroke.JOIN_ROUND);

    return new BasicRigidBodyShape(s.createStrokedShape(arm));
  }

  private final void drawCoord(Graphics g,Point2D coord)
  {
    // Coordinates are truncated for the label, which is drawn 5 pixels right of the point.
    int x = (int)coord.getX();
    int y = (int)coord.getY();
    g.drawString(Integer.toString(x)+','+Integer.toString(y),x+5,y);
  }

  /**
   * Static, so it reaches the private moveThem through the panel passed in.
   */
  private static class Interaction extends MouseAdapter
  {
    private MechanicsTest mParentMechanicsTest;

    private Interaction(MechanicsTest parentMechanicsTest)
    {
      super();
      mParentMechanicsTest = parentMechanicsTest;
    }

    public void mouseClicked(MouseEvent evt)
    {
      //  Any click without the first mouse button is flagged as a rotate request.
      boolean rightClick = ((evt.getModifiers() & InputEvent.BUTTON1_MASK) == 0);
      mParentMechanicsTest.moveThem(evt.getX(),evt.getY(),rightClick);
    }
  }
}
