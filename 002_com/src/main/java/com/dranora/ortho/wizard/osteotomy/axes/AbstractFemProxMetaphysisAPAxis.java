/*
 * Defines a proximal femur axis for a sagittal view. Three head handles fix a circle whose centre
 * is the proximal pivot, and a greater-trochanter handle gives the lateral direction.
 * initialiseHandles first seeds side-specific key locations from the thigh shaft line, then binds
 * the handles to those keys. The outline methods derive a trochanter tip and a ten-point head arc
 * from the circle. updateBounds unions the head and joint-line hit areas, which startBodyDrag uses
 * to choose between moving the head, moving head and trochanter together, rotating, or the base
 * drag.
 */
package com.dranora.ortho.wizard.osteotomy.axes;

import com.dranora.env.typelists.BodyArea;
import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.env.typelists.Side;
import com.dranora.ortho.env.lang.I18NString;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.geometry.Angle;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.UCircle;
import com.dranora.ortho.geometry.ULine;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.geometry.URectangle;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.Handle;
import com.dranora.ortho.series.TemplatingView;
import com.dranora.ortho.wizard.osteotomy.AbstractDeformityPlanner;

import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;

/**
 * Axis definition for head and neck views
 *
 */
public abstract class AbstractFemProxMetaphysisAPAxis extends MetaphysisAxisDefiner
{
	// constants -----------------------------------
	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.wizard.osteotomy.axes.ResBundle");

		/**
		 * The head handles must stay at 0 to 2 with the trochanter at 3, because moveHead and
		 * moveAll loop over those index ranges.
		 */
		protected static final int FEM_HEAD_A 			= 0;
		protected static final int FEM_HEAD_B 			= 1;
	protected static final int FEM_HEAD_C 			= 2;
	protected static final int GREATER_TROCHANTER 	= 3;
	protected static final int TROCH_EXTENSION		= 4;
	protected static final int ANGLE_LABEL			= 5;
	protected static final int CENTER_HEAD		= 6;
	protected static final int AXIS_END			= 7;

	protected static final int HANDLE_COUNT 		= AXIS_END + 1;

	/** Head will be moving */
	protected static final int HEAD_DRAG		= 2;

	/** Axis will be moving */
	protected static final int JOINT_DRAG		= 3;

	/** the bounds of the femoral head */
	private transient Boundary 	mHeadBounds;

	/** the bounds of the joint line */
	private transient Boundary 	mJointLineBounds;


	/**
	 * Create a new FemProxMetaphysisAPAxis
	 */
	public AbstractFemProxMetaphysisAPAxis(AbstractDeformityPlanner planner,
											   I18NString wizName, TemplatingView view,
											   Integer id, MeasurementLaterality laterality)
	{
		super(planner, wizName, view, HANDLE_COUNT, id, laterality);
	}

	/**
	 * Create a new FemProxMetaphysisAPAxis
	 * @param wizName the name of the Wizard, to be displayed in the Wizard's title bar
	 */
	public AbstractFemProxMetaphysisAPAxis(I18NString wizName)
	{
		super(wizName);
	}
	
	public final UPoint getProximalShaftScreenPoint()
    {
        // The proximal shaft point is the AXIS_END handle, which initialiseHandles hides.
        return (mHandles[AXIS_END].getUserPoint());
    }
	
	public final UPoint getDistalShaftAxisPoint()
    {
        // This definer has no distal side, so all three distal queries return null and callers
        // must allow for that.
        return null;
    }
	
	public final UPoint getDistalShaftScreenPoint()
    {
        return null;
    }
	
	public final UPoint getDistalPivotPoint()
    {
        return null;
    }
	
	public final UPoint getProximalPivotPoint()
    {
		// The pivot is the centre of the circle through the three head points.
		UPoint headA = mHandles[FEM_HEAD_A].getUserPoint();
		UPoint headB = mHandles[FEM_HEAD_B].getUserPoint();
		UPoint headC = mHandles[FEM_HEAD_C].getUserPoint();
		UCircle  head = new UCircle(headA, headB, headC);
		return (head.getCenter());
    }
	
	public BodyAxis[] getAppropriateAxis()
    {
        return BodyAxis.SAGITTAL.getSingletonArray();
    }
	
	public UPoint[] calculateProximalOutline(boolean isLeft)
    {
		UPoint headA = mHandles[FEM_HEAD_A].getUserPoint();
		UPoint headB = mHandles[FEM_HEAD_B].getUserPoint();
		UPoint headC = mHandles[FEM_HEAD_C].getUserPoint();
		UCircle  head = new UCircle(headA, headB, headC);

		UPoint headCtr = head.getCenter();
		UPoint troch = mHandles[GREATER_TROCHANTER].getUserPoint();
		// Twelve slots: [0] lateral trochanter, [1] trochanter tip, [2] to [11] ten points along
		// the head arc.
		UPoint[] outline = new UPoint[12];

		// Both points lie on the line from head centre through the trochanter, with factors 1.1
		// and 1.7.
		UPoint trochMid = headCtr.extend(troch, 1.1);
		UPoint trochLat = headCtr.extend(troch, 1.7);
		// proxAng is perpendicular to the centre-to-trochanter direction: +90 degrees for left,
		// -90 for right. The tip sits half a head radius from trochMid in that direction.
		double proxAng = headCtr.angle(troch) + (isLeft ? Math.PI / 2.0 : -Math.PI / 2.0);
		UPoint trochTip = trochMid.polarPoint(proxAng, head.getRadius() / 2.0);

		outline[0] = trochLat;
		outline[1] = trochTip;

		double latAng 	= headCtr.angle(troch);
		// Right side, latAng 0: distAng is 90 degrees, proxAngle is 90-135 = -45 degrees, and
		// headEndAng is 110 degrees. Left side turns the other way.
		double distAng 	= Geometry.normaliseAngle(latAng + (isLeft ? -Math.PI / 2.0 : Math.PI / 2.0));
		Angle  proxAngle 	= new Angle(distAng + (isLeft ? Math.PI: -Math.PI) * 0.75);
		double headEndAng 	= Geometry.normaliseAngle(distAng + (isLeft ? -Math.toRadians(20.0) : Math.toRadians(20.0)));
		double arc = proxAngle.arcBig(headEndAng);

		for (int i = 0; i < 10; i++)
		{
			// Steps of arc/9 for i from 0 to 9, so the first point is at proxAngle and the tenth
			// at proxAngle plus arc.
			double ang = proxAngle.val() + (arc * i)/ 9.0;
			outline[i + 2] = head.radialPoint(ang);
		}

		return (outline);
    }
	
	public UPoint[] calculateBoneDownOutline(boolean isLeft)
    {
		UPoint headA = mHandles[FEM_HEAD_A].getUserPoint();
		UPoint headB = mHandles[FEM_HEAD_B].getUserPoint();
		UPoint headC = mHandles[FEM_HEAD_C].getUserPoint();
		UCircle  head = new UCircle(headA, headB, headC);
		UPoint headCtr = head.getCenter();

		UPoint troch = mHandles[GREATER_TROCHANTER].getUserPoint();

		double latAng 	= headCtr.angle(troch);
		double distAng 	= Geometry.normaliseAngle(latAng + (isLeft ? -Math.PI / 2.0 : Math.PI / 2.0));
		Angle  proxAng 	= new Angle(distAng + (isLeft ? Math.PI: -Math.PI) * 0.75 );
		double headEndAng 	= Geometry.normaliseAngle(distAng + (isLeft ? -Math.toRadians(20.0) : Math.toRadians(20.0)));
		double arc = proxAng.arcBig(headEndAng);
		// Using 10/9 of the arc places this single point one more step past the last head point of
		// calculateProximalOutline.
		double ang = proxAng.val() + (arc * 10.0)/ 9.0;
		return(new UPoint[]{head.radialPoint(ang)});
    }
	
	public UPoint[] calculateBoneUpOutline(boolean isLeft)
    {
		UPoint headA = mHandles[FEM_HEAD_A].getUserPoint();
		UPoint headB = mHandles[FEM_HEAD_B].getUserPoint();
		UPoint headC = mHandles[FEM_HEAD_C].getUserPoint();

		UCircle  head = new UCircle(headA, headB, headC);
		UPoint headCtr = head.getCenter();

		UPoint trochProx = mHandles[GREATER_TROCHANTER].getUserPoint();
		// The same factor-1.7 point as outline[0] of calculateProximalOutline, so both outlines
		// meet there.
		UPoint trochLat = headCtr.extend(trochProx, 1.7);
		return(new UPoint[]{trochLat});
    }
	
	public void initialiseKeyPoints(boolean beLeft)
    {
		// cm is 10 mm converted to user units; the defaults below are sized in it.
		double cm = getView().getScaling().mmToUsr(10.0);
		ULine shaftLine = getShaftLine(BodyArea.THIGH);
		double distAng = shaftLine.getAngle();
		UPoint troch  = shaftLine.getStartPoint();
		// medAng is perpendicular to the shaft, turned -90 degrees for left and +90 for right.
		double medAng = beLeft ? distAng - (Math.PI / 2.0) : distAng + (Math.PI / 2.0);
		// hdRad is 2.2 cm divided by 1.414, about 1.56 cm. The default head centre is placed 3 cm
		// along medAng from the shaft start.
		double hdRad = (2.2 * cm) / 1.414;

		UPoint hdCtr = troch.polarPoint(medAng, 3.0 * cm);

		if (beLeft)
		{
			String temp = "LegOstTrochSagLeft";

			// Defaults are written only when the trochanter key is unset, so existing locations
			// are not overwritten. This one key guards all five.
			if (!getDrawingModel().isKeyLocationSet(temp))
			{
				// The three points lie on a circle of radius hdRad at +45, -135 and -45 degrees
				// from medAng, so their circle's centre hd falls back on hdCtr.
				UPoint hdA = hdCtr.polarPoint(medAng + (Math.PI / 4), hdRad);
				UPoint hdB = hdCtr.polarPoint(medAng - (3*Math.PI / 4), hdRad);
				UPoint hdC = hdCtr.polarPoint(medAng - (Math.PI / 4), hdRad);
				UPoint hd = new UCircle(hdA, hdB, hdC).getCenter();
				addKeyLocation("LegOstHeadSagALeft", hdA);
				addKeyLocation("LegOstHeadSagBLeft", hdB);
				addKeyLocation("LegOstHeadSagCLeft", hdC);
				addKeyLocation(temp, troch);
				addKeyLocation("LegOstHeadSagCtrLeft", hd);
			}
		}
		else
		{
			String temp = "LegOstTrochSagRight";

			if (!getDrawingModel().isKeyLocationSet(temp))
			{
				// Mirrors the left case, with the angle offsets negated for the right side.
				UPoint hdA = hdCtr.polarPoint(medAng - (Math.PI / 4), hdRad);
				UPoint hdB = hdCtr.polarPoint(medAng + (3*Math.PI / 4), hdRad);
				UPoint hdC = hdCtr.polarPoint(medAng + (Math.PI / 4), hdRad);
				UPoint hd = new UCircle(hdA, hdB, hdC).getCenter();
				addKeyLocation("LegOstHeadSagARight", hdA);
				addKeyLocation("LegOstHeadSagBRight", hdB);
				addKeyLocation("LegOstHeadSagCRight", hdC);
				addKeyLocation(temp, troch);
				addKeyLocation("LegOstHeadSagCtrRight", hd);
			}
		}
    }
	
	public final BodyArea getAppropriateBone()
    {
		return BodyArea.THIGH;
    }

	/**
	 * Calculate the bounds of the axis (a union of the head and joint line bounds).
	 * @return A Boundary representing a union of the head and joint line bounds
	 */
	protected com.dranora.ortho.overlay.Boundary updateBounds()
	{
		Boundary b = new Boundary();

		// Returns an empty boundary while the axis is hidden or before the head handles exist.
		if (isVisible() && mHandles[FEM_HEAD_A] != null)
		{
			setDerived();
			b.addBoundary(mHeadBounds);
			b.addBoundary(mJointLineBounds);
		}

		return b;
	}

	/**
	 * Start the dragging of the body (i.e. all the handles in it).
	 * @param shiftDown whether the shift key was pressed or not.
	 * @param specialDrag true if the axis is to be rotated.
	 * @param cursorX display point X.
	 * @param cursorY display point Y.
	 */
	protected void startBodyDrag(boolean shiftDown, boolean specialDrag, int cursorX, int cursorY)
	{
		super.startBodyDrag(shiftDown, specialDrag, cursorX, cursorY);

		// Only acts when the base start left no component selected, which is component 0.
		if (mDraggingComponent == 0)
		{
			/* Determine whether we're rotating or moving the axis */
			mRotating = (shiftDown || specialDrag);

			if (mRotating)
			{
				startRotate(cursorX, cursorY);
			}
			else
			{
				// The head area is tested before the joint line, so a cursor over both starts a
				// head drag.
				if (mHeadBounds.contains(cursorX, cursorY))
				{
					/* Moving the head */
					mDraggingComponent = HEAD_DRAG;

					/* Record where we start */
					mRefVect.x = cursorX - mHandles[FEM_HEAD_A].getDisplayPoint().x;
					// mRefVect holds the cursor's offset from the handle, so the drag keeps that
					// offset instead of snapping the handle to the cursor.
					mRefVect.y = cursorY - mHandles[FEM_HEAD_A].getDisplayPoint().y;
				}
				else
				if (mJointLineBounds.contains(cursorX, cursorY))
				{
					/* Moving the head and trochanter */
					mDraggingComponent = JOINT_DRAG;

					/* Record where we start */
					mRefVect.x = cursorX - mHandles[GREATER_TROCHANTER].getDisplayPoint().x;
					mRefVect.y = cursorY - mHandles[GREATER_TROCHANTER].getDisplayPoint().y;
				}
				else
				{
					// When the cursor is in neither area, mDraggingComponent stays 0 and
					// continueBodyDrag falls to the base drag.
					mDragState = 1;
				}
			}
		}
	}

	/**
	 * Handles dragging based on information stored in the fields.
	 * @param shiftDown whether the shift key was pressed or not.
	 * @param cursorX display point X.
	 * @param cursorY display point Y.
	 */
	protected void continueBodyDrag(boolean shiftDown, int cursorX, int cursorY)
	{
		setHasBeenManipulated(true);

		if (mRotating)
		{
			rotate(cursorX, cursorY);
		}
		else
		{
			switch(mDraggingComponent)
			{
				case HEAD_DRAG:
				{
					DPoint d = mHandles[FEM_HEAD_A].getDisplayPoint();
					double relX = cursorX - d.x;
					double relY = cursorY - d.y;
					// The move is the current offset minus the start offset. Example: if it
					// started 5 px right and is now 8 px right, moveHead shifts by 3 and the
					// offset is back to 5.
					moveHead(relX - mRefVect.x, relY - mRefVect.y);
					break;
				}

				case JOINT_DRAG:
				{
					DPoint d = mHandles[GREATER_TROCHANTER].getDisplayPoint();
					double relX = cursorX - d.x;
					double relY = cursorY - d.y;
					moveAll(relX - mRefVect.x, relY - mRefVect.y);
					break;
				}

				default:
				{
					super.continueBodyDrag(shiftDown, cursorX, cursorY);
					break;
				}
			}
		}
	}

	/**
	 * Set up the handles for manipulation.
	 */
	protected void initialiseHandles()
	{

		boolean bl = (getDisplaySide() == Side.LEFT);
		// Key points must be seeded first, because the handles below are built from those key
		// names.
		initialiseKeyPoints(bl);

		if (bl)
		{
			mHandles[FEM_HEAD_A] = new Handle(getDrawingModel(), "LegOstHeadSagALeft");
			mHandles[FEM_HEAD_B] = new Handle(getDrawingModel(), "LegOstHeadSagBLeft");
			mHandles[FEM_HEAD_C] = new Handle(getDrawingModel(), "LegOstHeadSagCLeft");
			mHandles[GREATER_TROCHANTER] 		= new Handle(getDrawingModel(), "LegOstTrochSagLeft");
		}
		else
		{
			mHandles[FEM_HEAD_A] = new Handle(getDrawingModel(), "LegOstHeadSagARight");
			mHandles[FEM_HEAD_B] = new Handle(getDrawingModel(), "LegOstHeadSagBRight");
			mHandles[FEM_HEAD_C] = new Handle(getDrawingModel(), "LegOstHeadSagCRight");
			mHandles[GREATER_TROCHANTER] 	= new Handle(getDrawingModel(), "LegOstTrochSagRight");
		}

		mHandles[GREATER_TROCHANTER].setDisplayStyle(Handle.PERISCOPE_STYLE);

		// TROCH_EXTENSION, ANGLE_LABEL and AXIS_END have no key location; they are hidden and only
		// derived.
		mHandles[TROCH_EXTENSION]	= new Handle(getDrawingModel());

		mHandles[ANGLE_LABEL]		= new Handle(getDrawingModel());
		mHandles[CENTER_HEAD]	= new Handle(getDrawingModel(), bl ? "LegOstHeadSagCtrLeft" : "LegOstHeadSagCtrRight");
		mHandles[AXIS_END]			= new Handle(getDrawingModel());

		mHandles[TROCH_EXTENSION].setVisible(false);
		mHandles[ANGLE_LABEL].setVisible(false);
		mHandles[AXIS_END].setVisible(false);

		// Not interactive
		mHandles[CENTER_HEAD].setInteractive(false);
		mHandles[CENTER_HEAD].setDisplayStyle(Handle.CROSS_HAIR_STYLE);

		addFigures();

		// Called with the first and last user-placed handles, FEM_HEAD_A to GREATER_TROCHANTER.
		enforceInitialVisibility(FEM_HEAD_A, GREATER_TROCHANTER);
	}

	/**
	 * Calculate the bounding shape of the three head handles
	 */
	protected void calcHeadBounds()
	{
		// Built from display points, so the bounds share the screen coordinates of the cursor
		// tests in startBodyDrag.
		UCircle circ = new UCircle(mHandles[FEM_HEAD_A].getDisplayPoint(),
										mHandles[FEM_HEAD_B].getDisplayPoint(),
										mHandles[FEM_HEAD_C].getDisplayPoint());
		URectangle rect = circ.getBounds();

		// An ellipse filling the circle's bounding rectangle is the head circle itself.
		Shape bounds = new Ellipse2D.Double(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
		mHeadBounds = new Boundary(bounds);
	}

	/**
	 * Calculate the bounding shape along the joint line (trochanter extension to head centre)
	 */
	protected void calcJointLineBounds()
	{
		DPoint pa = mHandles[TROCH_EXTENSION].getDisplayPoint();
		DPoint pb = mHandles[CENTER_HEAD].getDisplayPoint();

		GeneralPath path = new GeneralPath();
		path.moveTo((float)pa.x, (float)pa.y);
		path.lineTo((float)pb.x, (float)pb.y);

		// Stroke
		GeneralPath stroked = new GeneralPath();
		// The line is stroked so that it has an area that contains can hit.
		stroked.append(STROKE_FACTORY.createStrokedShape(path), false);

		mJointLineBounds = new Boundary(stroked);
	}

	/**
	 * Moves the head without rotating
	 * @param dX the x delta
	 * @param dY the y delta
	 */
	protected void moveHead(double dX, double dY)
	{
		/* The head points */
		for (int i = 0; i <= FEM_HEAD_C; i++)
		{
			// Moves only handles 0 to FEM_HEAD_C, so the circle shifts while the trochanter stays
			// put.
			double newX = mHandles[i].getDisplayPoint().x + dX;
			double newY = mHandles[i].getDisplayPoint().y + dY;
			mHandles[i].setDisplayPoint(newX, newY);
		}
	}

	/**
	 * Moves the head and trochanter points without rotating
	 * @param dX the x delta
	 * @param dY the y delta
	 */
	protected void moveAll(double dX, double dY)
	{
		/* The head points and the trochanter */
		for (int i = 0; i <= GREATER_TROCHANTER; i++)
		{
			// Also moves GREATER_TROCHANTER, so the head and trochanter shift together and the
			// joint line keeps its angle.
			double newX = mHandles[i].getDisplayPoint().x + dX;
			double newY = mHandles[i].getDisplayPoint().y + dY;
			mHandles[i].setDisplayPoint(newX, newY);
		}
	}
}
