package com.dranora.ortho.geometry;

/**
 * Class for storing a cubic bezier curve as double values
 */
public class BezierSpline {

	/**
	 * create a circular arc spline from its end points and the tangent angle
	 * at one of them
	 * @param x0 start x
	 * @param y0 start y
	 * @param x3 end x
	 * @param y3 end y
	 * @param angRef MUST BE START_POINT OR END_POINT
	 * @param ang the tangent angle at the referenced point
	 */
	public BezierSpline(final double x0, final double y0, final double x3, final double y3, final int angRef, final double ang) {
		approximateArc(x0, y0, x3, y3, angRef, ang);
	}

	/**
	 * Spline points
	 */
	public final static int START_POINT = 0;

	/**
	 * Spline points
	 */
	public final static int START_CONTROL_POINT = 1;

	/**
	 * Spline points
	 */
	public final static int END_CONTROL_POINT = 2;

	/**
	 * Spline points
	 */
	public final static int END_POINT = 3;

	/**
	 * gives the control point distance, relative to the radius, for an arc
	 * given the angle of the arc (Angle subtended at center)
	 */
	public final static double approxCircularArc(final double arcAngle) {
		// The limit is 2PI/3 (120 degrees). Wider arcs need splitting before calling this. The
		// result is 4/3 tan(arcAngle/4), about 0.5523 for a 90-degree arc.
		if (arcAngle > 2.0943951023931953d) //2PI / 3
			throw new IllegalArgumentException("ArcAngle must 120 degrees or less");

		return (4 * Math.tan(arcAngle / 4)) / 3;

	}

	/**
	 * the start x point
	 */
	private double mX0;

	/**
	 * the start y point
	 */
	private double mY0;

	/**
	 * the start control x point
	 */
	private double mX1;

	/**
	 * the start control y point
	 */
	private double mY1;

	/**
	 * the end control x point
	 */
	private double mX2;

	/**
	 * the end control y point
	 */
	private double mY2;

	/**
	 * the end x point
	 */
	private double mX3;

	/**
	 * the end y point
	 */
	private double mY3;

	/**
	 * creates an empty curve
	 */
	public BezierSpline() {
	}

	/**
	 * a Bezier curve defined by four points
	 * @param x0 the start x
	 * @param y0 the start y
	 * @param x1 start control x
	 * @param y1 start control y
	 * @param x2 end control x
	 * @param y2 end control y
	 * @param x3 end x
	 * @param y3 end y
	 */
	public BezierSpline(final double x0, final double y0, final double x1, final double y1, final double x2, final double y2, final double x3, final double y3) {
		set(x0, y0, x1, y1, x2, y2, x3, y3);
	}

	/**
	 * set all the points
	 * @param x0 the start x
	 * @param y0 the start y
	 * @param x1 start control x
	 * @param y1 start control y
	 * @param x2 end control x
	 * @param y2 end control y
	 * @param x3 end x
	 * @param y3 end y
	 */
	public void set(final double x0, final double y0, final double x1, final double y1, final double x2, final double y2, final double x3, final double y3) {
		mX0 = x0;
		mY0 = y0;
		mX1 = x1;
		mY1 = y1;
		mX2 = x2;
		mY2 = y2;
		mX3 = x3;
		mY3 = y3;

	}

	/**
	 * approximate an arc using a Bezier curve
	 * @param x0 start x pt
	 * @param y0 startpt
	 * @param x3 endpt
	 * @param y3 end pt pt
	 * @param angleConstraintPtRef reference of the point for which angle is known,
	 * either START_POINT or END_POINT (not mid-point)
	 * @param angleConstraint the tangent angle of the arc at the point
	 * given by angleConstraintPtRef
	 */
	public void approximateArc(final double x0, final double y0, final double x3, final double y3, final int angleConstraintPtRef, final double angleConstraint) {

		//initial values
		mX0 = x0;
		mY0 = y0;
		mX3 = x3;
		mY3 = y3;

		// the line bisecting start to end pts
		final double perp = Geometry.angle(x0, y0, x3, y3) + (Math.PI / 2.0d);
		final UPoint chordMidPt = Geometry.midPoint(x0, y0, x3, y3);
		final ULine bisector = new ULine(chordMidPt, perp);

		//find the center of the curve (find the reference node which has an angle
		//relative to the curve's tangent at that node)
		UPoint circleCtr = null;
		try {
			ULine angleRef;
			// The radius at the constrained point is perpendicular to the tangent there, so the
			// centre also lies on this line.
			if (angleConstraintPtRef == START_POINT)
				angleRef = new ULine(new UPoint(x0, y0), angleConstraint + (Math.PI / 2.0d));
			else if (angleConstraintPtRef == END_POINT)
				angleRef = new ULine(new UPoint(x3, y3), angleConstraint + (Math.PI / 2.0d));
			else
				throw new IllegalArgumentException("Illegal node reference (" + angleConstraintPtRef + ") - must be START_POINT or END_POINT.");

			// If the tangent runs along the chord, the two lines are parallel and no centre is
			// found.
			circleCtr = Geometry.crossingPoint(
				angleRef,
				bisector
			);
		}
		catch (ParallelLinesException ex) {
		}

		// Without a centre, the control points sit on the end points and the curve is a straight
		// segment.
		if (circleCtr == null) {
			// no centre found: use a straight curve
			mX1 = x0;
			mY1 = y0;
			mX2 = x3;
			mY2 = y3;
		}

		else {
			final double radius = Geometry.distance(circleCtr.x, circleCtr.y, x0, y0);
			final double ae = 0.5d * Geometry.distance(x0, y0, x3, y3);
			double phi = 0.5d * Geometry.angle(x0, y0, circleCtr.x, circleCtr.y, x3, y3);
			// phi is half the angle subtended at the centre, because sin(phi) = half chord /
			// radius. A half chord equal to the radius gives phi = PI/2.
			phi = Math.asin(ae / radius);
			double k1 = Math.sin(phi);
			double k2 = Math.cos(phi);

			// l1 is the control pair's distance from the centre toward the chord midpoint, and l2
			// is each control point's offset across that direction. For radius 1 and phi = PI/2:
			// l1 = 4/3 and l2 = 1.
			final double l1 = (radius * (4d - k2)) / 3d;
			final double l2 = (radius * (1d - k2) * (3d - k2)) / (3d * k1);

			double angle2PtCtr = Geometry.angle(circleCtr, chordMidPt);
			UPoint cPt = Geometry.getPolarPoint(circleCtr.x, circleCtr.y, angle2PtCtr, l1);
			UPoint cPt1 = Geometry.getPolarPoint(cPt, angle2PtCtr + (Math.PI / 2), l2);
			UPoint cPt2 = Geometry.getPolarPoint(cPt, angle2PtCtr + (Math.PI / 2), -l2);

			// The control point nearer the start becomes the start control, so the curve does not
			// loop back on itself.
			if(Geometry.distance(x0, y0, cPt1.x, cPt1.y) > Geometry.distance(x0, y0, cPt2.x, cPt2.y)) {
				mX1 = cPt2.x;
				mY1 = cPt2.y;
				mX2 = cPt1.x;
				mY2 = cPt1.y;
			} else {
				mX1 = cPt1.x;
				mY1 = cPt1.y;
				mX2 = cPt2.x;
				mY2 = cPt2.y;
			}
		}

	}


	/**
	 * approximate the circle passing through two points.
	 * @param x0 start pt
	 * @param y0 start pt
	 * @param x3 end of arc
	 * @param y3 end of arc
	 * @param xc center of the circle
	 * @param yc center of circle
	 */
	public void approximateArc(final double x0, final double y0, final double x3, final double y3, final double xc,
			final double yc) {

		final UPoint start = new UPoint(x0, y0);
		final UPoint end = new UPoint(x3, y3);
		final UPoint center = new UPoint(xc, yc);

		// Coincident ends produce a degenerate curve with each control point on its end point.
		if (start.isCloseTo(end)) {
			//NO ARC
			set(x0, y0, x0, y0, x3, y3, x3, y3);
		}

		else {

			//calculate handles
			final double radius = center.distance(end);
			// The radius is measured to the end point, and the start is assumed to be at the same
			// distance. Arcs over 120 degrees make approxCircularArc throw.
			final double arcAng = Geometry.angle(start, center, end);
			final double controlLen = radius * approxCircularArc(arcAng);

			// tangents
			final ULine startTangent = new ULine(start, center.angle(start) + (Math.PI / 2));
			final ULine endTangent = new ULine(end, center.angle(end) + (Math.PI / 2));

			// corner point
			final UPoint meetPt = startTangent.crossing(endTangent);

			// calculate the handles
			final double startTangentAng = start.angle(meetPt);
			// meetPt is where the two end tangents cross. Each control point lies controlLen along
			// its own end's tangent, heading toward that corner.
			final double endTangentAng = end.angle(meetPt);
			final UPoint startControl = start.polarPoint(startTangentAng, controlLen);
			final UPoint endControl = end.polarPoint(endTangentAng, controlLen);

			// use the calculated control points
			set(x0, y0, startControl.x, startControl.y, endControl.x, endControl.y, x3, y3);
		}
	}

	/**
	 * @return the start x point
	 */
	public final double x0() {
		return mX0;
	}

	/**
	 * @return the start y point
	 */
	public final double y0() {
		return mY0;
	}

	/**
	 * @return the start point x control
	 */
	public final double x1() {
		return mX1;
	}

	/**
	 * @return the start point y control
	 */
	public final double y1() {
		return mY1;
	}

	/**
	 * @return the end point x control
	 */
	public final double x2() {
		return mX2;
	}

	/**
	 * @return the end point y control
	 */
	public final double y2() {
		return mY2;
	}

	/**
	 * @return the end x point
	 */
	public final double x3() {
		return mX3;
	}

	/**
	 * @return the end y point
	 */
	public final double y3() {
		return mY3;
	}

	/**
	 * START_POINT and END_POINT give the direction from the end point toward its control point.
	 * The control-point cases give the reverse direction. Any other value throws.
	 */
	public double getTangent(final int pt) {
		switch (pt) {
			case START_POINT :
				return Geometry.angle(mX0, mY0, mX1, mY1);
			case START_CONTROL_POINT :
				return Geometry.angle(mX1, mY1, mX0, mY0);
			case END_CONTROL_POINT :
				return Geometry.angle(mX2, mY2, mX3, mY3);
			case END_POINT :
				return Geometry.angle(mX3, mY3, mX2, mY2);
		}
		throw new IllegalArgumentException("Illegal point reference");

	}

}
