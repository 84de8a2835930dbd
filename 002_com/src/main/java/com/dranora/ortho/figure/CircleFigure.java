package com.dranora.ortho.figure;

import com.dranora.display.api.Scaling;
import com.dranora.display.api.VectorPad;
import com.dranora.ortho.geometry.DPoint;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.geometry.UPoint;
import com.dranora.ortho.geometry.URectangle;
import com.dranora.ortho.overlay.Boundary;
import com.dranora.ortho.overlay.Handle;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

/**
 * CircleFigures allow three styles of circle to be defined: a) an enclosing box, given the
 * rectangle that encloses it, b) centre-and-edge, in which two handles specify a point which is
 * the centre of the circle and another point that is on the edge, or c) diameter, in which two
 * handles are opposite ends of a diameter. Additionally, an arc may be defined by setting
 * specific angles (start/extent) or by assigning handles.
 *
 * In all cases, the location and size defining points are specified using Handles, not explicit
 * coordinates.
 *
 * Arc handles: with two handles, the arc goes anti-clockwise from the start handle to the end
 * handle. With a through handle as well, the arc goes from the start handle to the end handle in
 * whichever direction passes the through handle. Angles are in radians, anti-clockwise from the
 * east horizontal axis. Handle assignments are recalculated every time the figure is drawn and
 * override any angles set. If neither handles nor angles are defined, the full circle is drawn.
 */
public class CircleFigure extends Figure
{
	// Kinds of circle styles
	// Do not change the values of these, or at least not sequentially.
	public static final transient int ENCLOSING_BOX_HANDLES = 0;
	/**
	 * The constructor accepts only 0 to 2, so these values must stay in that range.
	 */
	public static final transient int CENTER_AND_EDGE_HANDLES = 1;
	public static final transient int DIAMETER_HANDLES = 2;

	// Definitions of items within the two element array of arc angles.
	protected static final int ANG_START = 0;
	protected static final int ARC_EXTENT = 1;

	/** Handle assignment to define point ANGLE at which the specified arc starts */
	protected static final int ARC_START = 0;
	/**
	 * Optional handle assignment to define point on the specified arc through which the arc goes.
	 */
	protected static final int ARC_THRU = 1;
	/** Optional handle assignment to define point ANGLE at which the specified arc finishes */
	protected static final int ARC_END = 2;
	/** Marker denoting that none is assigned. MUST be maximum range to indicate the fact. */
	protected static final int NO_THRU_HANDLE = Integer.MAX_VALUE;

	// Data
	protected int mLocH;
	protected int mSizeDefH;
	protected int mCircleStyle;
	/**
	 * [ANG_START, ARC_EXTENT] in radians. Null draws a full circle. makeShape overwrites the
	 * values while arc handles give a usable centre.
	 */
	protected double mArcDef[]; // Angles
	protected double mInnerCircleSpacingMm;
	/**
	 * Display-space corners written by makeShape. draw and getShape read them after calling it.
	 */
	private transient DPoint mSiz, mRef;
	private transient int mArcHandles[]; // First,[Through], Final
	private int mMyHandles[];

	/**
	 * Constructor.
	 *
	 * @param style ENCLOSING_BOX_HANDLES, CENTER_AND_EDGE_HANDLES or DIAMETER_HANDLES
	 * @param locH The location handle ID in the parent Handle array
	 * @param sizeDefH The definition handle ID in the parent Handle array
	 */
	public CircleFigure(final int style, final int locH, final int sizeDefH)
	{
		mLocH = locH;
		mSizeDefH = sizeDefH;
		// Rejects any style outside 0..2.
		if ((style < 0) || (style > 2))
			throw new IllegalArgumentException(
					"Invalid Style(" + style + ") passed to CircleFigure constructor");
		mCircleStyle = style;
	}

	public CircleFigure(final int style, final int locH, final int sizeDefH, boolean pale)
	{
		this(style, locH, sizeDefH);
		if (pale)
			setStyle(GUIDE_LINE_STYLE);
	}

	/**
	 * Set the angle definitions of the arc to be drawn. These are used only when no arc handles
	 * are assigned.
	 *
	 * @param start The angle in radians (0=E, +ve anti-clockwise) at which the arc starts
	 * @param end The angular extent of the arc in radians
	 */
	public void setArcAngles(final double start, final double end)
	{
		// Once arc handles have computed angles they stay in mArcDef; clearArcHandles alone does
		// not return to a full circle, and clearArcAngles is needed too.
		if (mArcDef == null)
			mArcDef = new double[2];
		mArcDef[ANG_START] = start;
		mArcDef[ARC_EXTENT] = end;
	}

	/**
	 * Set the arc by means of assignment of Handles for the three defining points.
	 *
	 * @param start Handle id for starting point of arc
	 * @param thru Handle id for a point through which the arc goes
	 * @param end Handle id for finishing point of arc
	 */
	public void setArcHandles(final int start, final int thru, final int end)
	{
		if (mArcHandles == null)
			mArcHandles = new int[3];
		mArcHandles[ARC_START] = start;
		mArcHandles[ARC_THRU] = thru;
		mArcHandles[ARC_END] = end;

		// Important! This array must exist
		mMyHandles = new int[] { start, thru, end };
	}

	/**
	 * Set the arc by means of assignment of Handles for its two end points, without a through
	 * point.
	 *
	 * @param start The handle ID in the parent Handle array for the start point of the arc
	 * @param end The handle ID in the parent Handle array for the finishing point of the arc
	 */
	public void setArcHandles(final int start, final int end)
	{
		if (mArcHandles == null)
			mArcHandles = new int[3];
		mArcHandles[ARC_START] = start;
		// Sentinel only: makeShape checks for it before using the through slot as an index.
		mArcHandles[ARC_THRU] = NO_THRU_HANDLE;
		mArcHandles[ARC_END] = end;

		// Important! This array must exist
		mMyHandles = new int[] { start, end };
	}

	/**
	 * Clear all handle assignments for the arc definition. If angles are not defined either, then
	 * the whole circle will be drawn.
	 */
	public void clearArcHandles()
	{
		mArcHandles = null;
	}

	/**
	 * Clear the angle definitions of the arc to be drawn. If the handle definitions for an arc are
	 * undefined, this will result in a full circle drawn when the figure is drawn.
	 */
	public void clearArcAngles()
	{
		mArcDef = null;
	}

	/**
	 * Set the spacing for Inner circles of the circle
	 *
	 * @param spacing The spacing between concentric inner circle in mm.
	 */
	public void setInnerCircleSpacing(double spacing)
	{
		mInnerCircleSpacingMm = spacing;
	}

	public void fill(
			VectorPad panel, Handle[] handles, Graphics g, boolean selected, boolean visible)
	{
		if (visible)
		{
			Graphics2D g2d = (Graphics2D) g;
			g2d.fill(makeShape(handles));
		}
	}


	/*
	 * Parameters: panel - display surface; handles - the full set of handles; g - the graphics
	 * context to be targeted when drawing; selected - true when figure is selected; visible - true
	 * when figure is visible, else false.
	 */
	public void draw(
			VectorPad panel, Handle[] handles, Graphics g, boolean selected, boolean visible)
	{
		if (visible)
		{
			if (mMyHandles == null)
			{
				// Due to timing of object creation and serialisation, it is
				// possible that this will be null. Fix it on the fly now.
				if ((mArcHandles != null) && (mArcHandles[ARC_THRU] == NO_THRU_HANDLE))
					mMyHandles = new int[] { mArcHandles[ARC_START], mArcHandles[ARC_END] };
				else
					mMyHandles = new int[0];
			}

			// Handles are drawn first, then the outline over them.
			drawHandles(handles, g, selected, mMyHandles);
			Shape shape = makeShape(handles);

			Graphics2D g2d = (Graphics2D) g;

			g2d.draw(shape);

			// If inner circles enabled for this circle.
			// The extent of outer circle will be three times of the
			// inner circle's spacing.
			Scaling scale = getDrawingModel().getScaling();
			Color savedColor = g.getColor();
			g2d.setStroke(getStroke(2, panel));
			// Get the center of the circle
			DPoint center = new DPoint((mRef.x + mSiz.x) / 2, (mRef.y + mSiz.y) / 2);
			// Get the extent of the circle = the radius
			double radius = Math.abs(mSiz.x - mRef.x) / 2;
			// Get the inner circle size in pixel
			double spacing = scale.mmToPix(mInnerCircleSpacingMm);
			// Draw the inner circles only when the size is at least 5
			if (spacing >= 5.0)
			{
				// Get the maximum of inner circle's extent
				double radiusLimit = radius + (spacing * 3);
				// Determine the initial inner circle extent
				double innerRadius = spacing;
				// Get the clip area which is the display window viewable area
				URectangle displayU = panel.getDrawingModel().getDrawingPanelUBoundary();
				DPoint loLeft = scale.transform(displayU.getLoLeft());
				DPoint upRight = scale.transform(displayU.getUpRight());
				// Display y grows downwards, so upRight supplies the top edge and loLeft.y -
				// upRight.y is the height.
				Rectangle2D displayRect = new Rectangle2D.Double(
						loLeft.x,
						upRight.y,
						upRight.x - loLeft.x,
						loLeft.y - upRight.y);
				drawGuideCircles(g2d, center, innerRadius, radiusLimit, spacing, new Area(displayRect));
			}
			g.setColor(savedColor);
		}
	}

	/**
	 * Private method for drawing the series of concentric (inner) circles of the circle.
	 *
	 * @param g2d Graphics2D context object to draw the circles.
	 * @param center Center point of the circle.
	 * @param initialRad Starting radius.
	 * @param maxRad Maximum radius
	 * @param posIncrement Radius increments of each inner circle
	 * @param clip clip area for inner circle visibility
	 */
	private static void drawGuideCircles(
			Graphics2D g2d,
			DPoint center,
			double initialRad,
			double maxRad,
			double posIncrement,
			Area clip)
	{
		// Return immediately when not all arguments satisfy the assertion
		if (!(initialRad > 0.0
				&& posIncrement > 0.0
				&& initialRad < maxRad))
			return;

		// Loop until the radius has reached to maximum
		double currentRadius = initialRad;
		do
		{
			// Get the diameter
			double diameter = currentRadius + currentRadius;
			// Construct a ellipse object
			Ellipse2D ellipse = new Ellipse2D.Double(
					center.x - currentRadius,
					center.y - currentRadius,
					diameter,
					diameter);
			// Each circle is cut to the visible area; a circle wholly outside it draws nothing.
			Area circ = new Area(ellipse);
			// Get the visible area only
			circ.intersect(clip);
			// Draw it
			g2d.draw(circ);
			// Advance the radius to the next inner circle
			currentRadius += posIncrement;
		}
		while (posIncrement > 0.0 && currentRadius < maxRad);
	}

	// -------------------------------------------------------------------------
	// Code

	/**
	 * Convert the current handle positions and user coordinates into an Shape object, ready for
	 * drawing or other purpose. Obviously, this can only be called after the handles have been set
	 * or loaded from a file. The shape returned may simply be an Ellipse2D.Double, or it may be an
	 * Arc2D.Double, if arc angle or handle definitions are set.
	 */
	private Shape makeShape(Handle[] handles)
	{
		DPoint ref = new DPoint();
		DPoint siz = new DPoint();

		Scaling scale = handles[mSizeDefH].getScaling();

		if (mCircleStyle == ENCLOSING_BOX_HANDLES)
		{
			ref = handles[mLocH].getDisplayPoint();
			siz = handles[mSizeDefH].getDisplayPoint();
		}

		else if (mCircleStyle == CENTER_AND_EDGE_HANDLES)
		{// Calculate radius

			UPoint c = handles[mLocH].getUserPoint();
			double r = Geometry.distance(c, handles[mSizeDefH].getUserPoint());
			// User y points up, so c.y + r maps to the top-left corner and c.y - r to the
			// bottom-right.
			ref = scale.transform(new UPoint(c.x - r, c.y + r));
			siz = scale.transform(new UPoint(c.x + r, c.y - r));
		}

		else if (mCircleStyle == DIAMETER_HANDLES)
		{
			// Calculate radius
			double radius = Geometry.distance(
					handles[mLocH].getUserPoint(), handles[mSizeDefH].getUserPoint()) / 2;

			UPoint center = Geometry.midPoint(
					handles[mLocH].getUserPoint(), handles[mSizeDefH].getUserPoint());

			ref = scale.transform(new UPoint(center.x - radius, center.y + radius));
			siz = scale.transform(new UPoint(center.x + radius, center.y - radius));
		}

		if (mArcHandles != null)
		{
			// The arc centre is the centre of the circle, which depends on the style.
			UPoint ctr = (mCircleStyle == CENTER_AND_EDGE_HANDLES)
					? handles[mLocH].getUserPoint()
					: Geometry.midPoint(handles[mLocH].getUserPoint(), handles[mSizeDefH].getUserPoint());
			UPoint arcStart = handles[mArcHandles[ARC_START]].getUserPoint();
			UPoint arcEnd = handles[mArcHandles[ARC_END]].getUserPoint();

			// The centre must be different to START and END handles
			if (!Geometry.closeTo(ctr, arcStart) && !Geometry.closeTo(ctr, arcEnd))
			{
				if (mArcDef == null)
					mArcDef = new double[2];

				double angA = Geometry.angle(ctr, arcStart); // Angles to A, B (any start/end order)
				double angB = Geometry.angle(ctr, arcEnd);

				if (mArcHandles[ARC_THRU] == NO_THRU_HANDLE)
				{
					// Calculate A->B in the anti-clockwise direction
					mArcDef[ANG_START] = angA;
					double aToB = Geometry.normaliseAngle(angB - angA);
					mArcDef[ARC_EXTENT] = aToB;
				}
				else
				{
					double angThru = Geometry.angle(ctr, handles[mArcHandles[ARC_THRU]].getUserPoint());

					// Angles ANTI-clockwise so ALL of A, THRU, B must be in
					// increasing values, no larger than 360deg or less than 0deg
					double ab = Geometry.normaliseAngle(angB - angA);

					if (ab >= 0)
					{
						// More specifically, only if Thru is between A and B, angles
						// increase
						final double aToThru = Geometry.normaliseAngle(angThru - angA);
						final boolean betweenAB = ((aToThru >= 0) && (aToThru <= ab));
						if (betweenAB)
						{
							mArcDef[ANG_START] = angA;
							mArcDef[ARC_EXTENT] = ab;
						}
						else
						{
							mArcDef[ANG_START] = angA;
							// A negative extent goes clockwise. With A=0, B=pi/2 and the through
							// point at pi, ab is pi/2 and the extent is -3pi/2, passing pi.
							mArcDef[ARC_EXTENT] = ab - (2.0 * Math.PI);
						}
					}

					else
					{// We have ab < 0 so the other order
						final double bToThru = Geometry.normaliseAngle(angThru - angB);
						final boolean betweenBA = ((bToThru >= 0) && (bToThru <= -ab));
						if (betweenBA)
						{
							mArcDef[ANG_START] = angA;
							mArcDef[ARC_EXTENT] = ab;
						}
						else
						{
							mArcDef[ANG_START] = angA;
							// This mirrors the clockwise case: adding 2pi turns the arc
							// anti-clockwise the long way round.
							mArcDef[ARC_EXTENT] = (2.0 * Math.PI) + ab;
						}
					}
				}
			}
		}

		final Shape shape;
		if (mArcDef == null)
			shape = new Ellipse2D.Double(ref.x, ref.y, siz.x - ref.x, siz.y - ref.y);
		else
		{
			// Arc2D takes the start and extent in degrees, with 0deg horizontal
			// to the right and +ve angles anti-clockwise.
			shape = new Arc2D.Double(
					ref.x, ref.y, siz.x - ref.x, siz.y - ref.y,
					Math.toDegrees(mArcDef[ANG_START]),
					Math.toDegrees(mArcDef[ARC_EXTENT]),
					Arc2D.OPEN);
		}

		mRef = ref;
		mSiz = siz;

		return shape;
	}

	/**
	 * Get the shape of the figure, enlarged to cover the inner circles if they are enabled.
	 *
	 * @param handles The full set of handles
	 * @return The shape of the figure
	 */
	public Shape getShape(Handle[] handles)
	{
		final Shape rtn = makeShape(handles);

		if (mRef != null && mInnerCircleSpacingMm != 0)
		{
			// Get the center of the circle
			DPoint center = new DPoint((mRef.x + mSiz.x) / 2, (mRef.y + mSiz.y) / 2);
			// Get the extent of the circle = the radius
			double radius = Math.abs(mSiz.x - mRef.x) / 2;
			// Determine the inner circles extent
			Scaling scale = handles[mSizeDefH].getScaling();
			double mmSpacing = scale.mmToPix(mInnerCircleSpacingMm);
			// Increase the radius to the outermost spacing step, so the bounds cover the circles
			if (mmSpacing > 0)
			{
				// Get the maximum of inner circle's extent
				double radiusLimit = radius + (mmSpacing * 3);
				// Add 2 pixel extra to handle this shape
				radius = radiusLimit - (radiusLimit % mmSpacing) + 2;
			}

			double refX = center.x - radius;
			double refY = center.y - radius;
			double diameter = radius * 2;

			if (mArcDef == null)
				return new Ellipse2D.Double(refX, refY, diameter, diameter);
			else
				// Return an Arc2D shape
				return new Arc2D.Double(
						refX, refY,
						diameter, diameter,
						Math.toDegrees(mArcDef[ANG_START]),
						Math.toDegrees(mArcDef[ARC_EXTENT]),
						Arc2D.OPEN);
		}

		return rtn;

	}

	public Boundary getBounds(Handle[] handles)
	{
		// The bounds include the guide circles, so repaints cover them.
		return new Boundary(getShape(handles));
	}
}
