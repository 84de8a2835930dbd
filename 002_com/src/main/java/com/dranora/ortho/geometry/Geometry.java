package com.dranora.ortho.geometry;

import com.dranora.ortho.spine.view.BodyViewPoint;

import java.awt.Dimension;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Iterator;

/** A set of static  methods for common geometric problems. */
public abstract class Geometry {

	/** Rotates the <code>client</code> point around the <code>pivot</code> point
	 * by an angle of <code>angleDelta</code> (in radians).
	 */
	public static UPoint rotatePoint(UPoint client, UPoint pivot, double angleDelta) {
		// r is the 3D distance because the UPoint overload of distance includes z. Points that
		// differ in z therefore rotate on a larger radius than their x-y separation.
		double r = distance(pivot, client);
		double angle = 0d;
		// angle() throws on identical points. When client sits on the pivot, the angle stays 0
		// and, with r near 0, the result is the pivot.
		if (!closeToZero(r)) {
			angle = angle(pivot, client);
		}
		
		double xPrime = pivot.x + (r * Math.cos(angle+angleDelta));
		double yPrime = pivot.y + (r * Math.sin(angle+angleDelta));
		
		return new UPoint(xPrime, yPrime);
	}

	/** Rotates the <code>client</code> point around the <code>pivot</code> point
	 * by an angle of <code>angleDelta</code> (in radians).
	 */
	public static MPoint rotatePoint(MPoint client, MPoint pivot, double angleDelta) {
		double r = distance(pivot, client);
		double angle = 0d;
		// Equal points make angle() throw. The angle then stays 0 and r is 0, so the pivot is
		// returned.
		try {
			angle = angle(pivot, client);
		} catch (IdenticalPointsException ipe) {} // just being paranoid
		
		double xPrime = pivot.x + (r * Math.cos(angle+angleDelta));
		double yPrime = pivot.y + (r * Math.sin(angle+angleDelta));
		
		return new MPoint(xPrime, yPrime);
	}

	/** Returns the point with coordinates relative to the supplied 
	 * reference point.
	 */
	public static UPoint getPolarPoint(UPoint ref, double angle, double distance) {
		return getPolarPoint(ref.x, ref.y, angle, distance);
	}

	/* Returns the point with coordinates relative to the supplied 
	 reference point.
	 */
	public static DPoint getPolarPoint(DPoint ref, double angle, double distance) {
		UPoint pt = getPolarPoint(ref.x, ref.y, angle, distance);
		return new DPoint(pt.x,pt.y);
	}

	/* Returns the point with coordinates relative to the supplied 
	 reference point.
	 */
	public static MPoint getPolarPoint(MPoint ref, double angle, double distance) {
		UPoint pt = getPolarPoint(ref.x, ref.y, angle, distance);
		return new MPoint(pt.x,pt.y);
	}

	/* Returns the point with coordinates relative to the supplied 
	 reference point.
	 */
	public static Point2D getPolarPoint(Point2D ref, double angle, double distance) {
		UPoint pt = getPolarPoint(ref.getX(), ref.getY(), angle, distance);
		return new Point2D.Double(pt.x,pt.y);
	}

	/** Returns the point with coordinates relative to the point
	 * (<code>x</code>, <code>y</code>).
	 */
	public static final UPoint getPolarPoint(
		double x, double y, double angle, double distance) {
		// Angle 0 points along +x and pi/2 along +y. For example, from (1,1) with angle 0 and
		// distance 2 the result is (3,1).
		return new UPoint(x+(distance*Math.cos(angle)), y+(distance*Math.sin(angle)));
	}



	/** Gets the point where lines M & N cross and fills it in to the
	 * <code>result</code> Point2D.
	 * 
	 * @param m the m
	 * @param n the n
	 * @param result the result
	 * @return the crossing point
	 * @throws IdenticalPointsException the identical points exception
	*/
   public static Point2D crossingPoint(ULine m, ULine n, Point2D result)
                                throws IdenticalPointsException {
	  // Invoke crossingPoint(), then fill out result.
      UPoint xp = crossingPoint(m, n);
      // Only x and y are copied. ParallelLinesException from the ULine overload also passes
      // through here, unchecked.
      result.setLocation(xp.x, xp.y);
      return result;
   }
   /** Gets the point where Line <code>m</code> and Line <code>n</code> meet. */
	public static DPoint crossingPoint(DLine m, DLine n)
	throws IdenticalPointsException {
		DPoint rtn = new DPoint();
		fillCrossingPoint(m.getStartPoint(),m.getEndPoint(),
							n.getStartPoint(),n.getEndPoint(), rtn);
		return rtn;
	}
	/** Gets the point where Line <code>m</code> and Line <code>n</code> meet. */
	public static MPoint crossingPoint(MLine m, MLine n)
	throws IdenticalPointsException {
		MPoint rtn = new MPoint();
		fillCrossingPoint(m.getStartPoint(),m.getEndPoint(),
							n.getStartPoint(),n.getEndPoint(), rtn);
		return rtn;
	}
	/** Gets and fills in the point where Line <code>m</code> and 
	 * Line <code>n</code> meet. */
	public static MPoint crossingPoint(MLine m, MLine n, MPoint result)
	throws IdenticalPointsException {
		// Invoke crossingPoint(), then fill out result.
		MPoint xp = crossingPoint(m, n);
		// The caller's result is overwritten in place and also returned. Its z is left as it was.
		result.x = xp.x;
		result.y = xp.y;
		return result;
	}

	/** Gets the UPoint where lines M and N meet. */
	public static UPoint crossingPoint(ULine m, ULine n)
		throws IdenticalPointsException, ParallelLinesException {
			
		UPoint rtn = new UPoint();
		fillCrossingPoint(m.getStartPoint(),m.getEndPoint(),
							n.getStartPoint(),n.getEndPoint(), rtn);
		return rtn;
	}

	public static void fillCrossingPoint(
		GPoint mStart, GPoint mEnd, GPoint nStart, GPoint nEnd,
		GPoint pointToFill )
					throws IdenticalPointsException, ParallelLinesException {

		// a - b is the cross product of the two direction vectors. It is near zero exactly when
		// the lines are parallel or collinear.
		double a = (mEnd.x-mStart.x)*(nEnd.y - nStart.y);
		double b = (mEnd.y-mStart.y)*(nEnd.x - nStart.x);
		
		// Degenerate lines are checked before parallelism, so a zero-length line raises
		// IdenticalPointsException rather than ParallelLinesException. All tolerances are an
		// absolute 1e-6.
		if (closeTo(mStart,mEnd)) {
			throw new IdenticalPointsException("Line M is indeterminate: " +
				mStart + "-" + mEnd);
		}
		if (closeTo(nStart,nEnd)) {
			throw new IdenticalPointsException("Line N is indeterminate: " +
				nStart + "-" + nEnd);
		}
		if (closeTo(a,b)) {
			throw new ParallelLinesException("Geometry.crossingPoint( " +
				mStart + " - " + mEnd + ", " +
				nStart + " - " + nEnd + ")");
		}

		// The lines are treated as infinite, so the point may lie beyond either segment, and only
		// x and y are set. Example: m (0,0)-(2,2) and n (0,2)-(2,0) give a = -4 and b = 4, so x =
		// 8/8 = 1 and y = -8/-8 = 1.
		pointToFill.x = (
			(mStart.x*b) - (nStart.x*a) + (
				(nStart.y-mStart.y) * (mEnd.x-mStart.x) * (nEnd.x-nStart.x)
			)
		)/(b-a);
		
		pointToFill.y = (
			(mStart.y*a) - (nStart.y*b) + (
				(nStart.x-mStart.x) * (mEnd.y-mStart.y) * (nEnd.y-nStart.y)
			)
		  )/(a-b);
	}
	
	/** Finds the angle between two sets of points (x1,y1) and (x2,y2) using 
	 * the inverse tangent of theta = delta(Y)/delta(X). */
	public static final double angle(
		double x1, double y1, double x2, double y2) {
			
		double deltaX = x2-x1;
		double deltaY = y2-y1;
		
		// atan2 returns values in [-pi, pi]. Normalising maps -pi to pi, so the result is in (-pi,
		// pi]. For example, (0,0) to (0,1) gives pi/2.
		return normaliseAngle(Math.atan2(deltaY, deltaX));
	}
	
	public static double angle(UPoint p1, UPoint p2)
	throws IdenticalPointsException {
		if (p1.equals(p2)) {
			throw new IdenticalPointsException("Unable to find angle between " + p1 + 
												" and " + p2);
		}
		return angle(p1.x, p1.y, p2.x, p2.y);
	}
	
	public static double angle(DPoint p1, DPoint p2) 
	throws IdenticalPointsException {
		if (p1.equals(p2)) {
			throw new IdenticalPointsException("Unable to find angle between " + p1 + 
												" and " + p2);
		}
		return angle(p1.x, p1.y, p2.x, p2.y);
	}
	
	/** Returns the angle in radians between two points. */
	public static double angle(Point2D p1, Point2D p2)
	throws IdenticalPointsException {
		// Point2D.equals compares exact coordinates. Points a rounding error apart pass this check
		// and give an angle taken from that noise.
		if (p1.equals(p2)) {
			throw new IdenticalPointsException("Unable to find angle between " + p1 + 
												" and " + p2);
		}
		return angle(p1.getX(), p1.getY(), p2.getX(), p2.getY());
	}
	
	public static double angle(MPoint p1, MPoint p2) 
	throws IdenticalPointsException {
		if (p1.equals(p2)) {
			throw new IdenticalPointsException("Unable to find angle between " + p1 + 
												" and " + p2);
		}
		return angle(p1.x, p1.y, p2.x, p2.y);
	}
	
	/** Finds the angle (in radians) between the lines (x1,y1)-(crossX, crossY) 
	 * and (x2,y2)-(crossX,crossY)
	 */
	public static final double angle(
		double x1, double y1, double crossX, double crossY, double x2, double y2) {
			
		// Differences in y are taken as crossY - y, so y is treated as growing downwards, unlike
		// the two-point angle().
		double angle1 = Math.atan2(crossY-y1, x1-crossX);
		double angle2 = Math.atan2(crossY-y2, x2-crossX);
		
		// Both angles lie in [-pi, pi], so their difference lies in [-2pi, 2pi] and one
		// normalisation step is enough.
		double angWidthFrom1 = normaliseAngle(angle2-angle1);
		double angWidthFrom2 = normaliseAngle(angle1-angle2);
		
		double angWidth;
		
		// The two widths are negatives of each other, so this keeps the non-negative one and the
		// result is unsigned, in [0, pi]. For example, p1 (1,0), cross (0,0) and p2 (0,1) give
		// pi/2.
		if (angWidthFrom2 > angWidthFrom1) {
			angWidth = angWidthFrom2;
		} else {
			angWidth = angWidthFrom1;
		} 
		
		return(angWidth);
	}
	
	/** Finds the angle (in radians) between two line on a two-dimensional map:
	 * one drawn from <code>p1</code> to <code>cross</code>, and one from 
	 * <code>p2</code>. to <code>cross</code>.
	 */
	public static double angle(DPoint p1, DPoint cross, DPoint p2)
	 throws IdenticalPointsException {
		 
		if (p1.equals(cross) || p2.equals(cross)) {
			throw new IdenticalPointsException("Unable to find angle between " + p1 + 
												", " + cross + " and " + p2);
		}
		
		return angle(p1.x, p1.y, cross.x, cross.y, p2.x, p2.y);
	 }
	
	/** Finds the angle (in radians) between two line on a two-dimensional map:
	 * one drawn from <code>p1</code> to <code>cross</code>, and one from 
	 * <code>p2</code>. to <code>cross</code>.
	 */
	public static double angle(UPoint p1, UPoint cross, UPoint p2)
	 throws IdenticalPointsException {
		 
		if (p1.equals(cross) || p2.equals(cross)) {
			throw new IdenticalPointsException("Unable to find angle between " + p1 + 
												", " + cross + " and " + p2);
		}
		
		return angle(p1.x, p1.y, cross.x, cross.y, p2.x, p2.y);
	 }
	
	/** Finds the angle (in radians) between two line on a two-dimensional map:
	 * one drawn from <code>p1</code> to <code>cross</code>, and one from 
	 * <code>p2</code>. to <code>cross</code>.
	 */
	public static double angle(MPoint p1, MPoint cross, MPoint p2)
	throws IdenticalPointsException {
		
		if (p1.equals(cross) || p2.equals(cross)) {
			throw new IdenticalPointsException("Unable to find angle between " + p1 + 
				", " + cross + " and " + p2);
		}
		
		return angle(p1.x, p1.y, cross.x, cross.y, p2.x, p2.y);
	}
	
	/** Finds the angle (in radians) between two line on a two-dimensional map:
	 * one drawn from <code>p1</code> to <code>cross</code>, and one from 
	 * <code>p2</code>. to <code>cross</code>.
	 * @param p1 The point from which the angle will be measured, a Point2D.
	 * @param cross The point at which the angle is measured.
	 * @param p2 The end point, a Point2D.	 
	 * @return The least angle of rotation that will move <code>p1</code> from 
	 * <code>p2</code> through <code>cross</code>.
	 * @throws IdenticalPointsException If <code>.equals()</code> returns true
	 * for <code>p1</code> or <code>p2</code> and <code>cross</code>.
	 */
	public static double angle(Point2D p1, Point2D cross, Point2D p2)
	 throws IdenticalPointsException {
		 
		if (p1.equals(cross) || p2.equals(cross)) {
			throw new IdenticalPointsException("Unable to find angle between " + p1 + 
				", " + cross + " and " + p2);
		}
		return angle(p1.getX(), p1.getY(), cross.getX(), cross.getY(), 
				p2.getX(), p2.getY());
	}
	
	/** Finds the <em>clockwise</em> angle (in radians) between the lines 
	 * (crossX,crossY)-(x1,y1) and (crossX,crossY)-(x2,y2). 
	 */
	protected static double clockwiseAngle(
	 double x1, double y1, double crossX, double crossY, double x2, double y2) {
		 
		double angle1 = normaliseAngle(Math.atan2(crossY-y1, x1-crossX));
		double angle2 = normaliseAngle(Math.atan2(crossY-y2, x2-crossX));
		
		double angWidthFrom1 = normaliseAngle(angle2-angle1);
		double angWidthFrom2 = normaliseAngle(angle1-angle2);
		
		double angWidth;
		
		if (angWidthFrom2 > angWidthFrom1) {
			angWidth = angWidthFrom2;
		} else {
			angWidth = angWidthFrom1;
		}
		
		// The result is positive when adding the width to p1's direction reaches p2's direction,
		// and negative otherwise. For example, p1 (1,0), cross (0,0) and p2 (0,1) give angle1 0
		// and angle2 -pi/2, so the result is -pi/2.
		if (!closeTo(normaliseAngle(angle1+angWidth), angle2)) {
			angWidth = -angWidth;
		}
		
		return(angWidth);
	}
	
	/** Finds the <em>clockwise</em> angle (in radians) between two line on 
	 * a two-dimensional map:<ul>
	 * <li>from <code>cross</code> to <code>p1</code>,</li>
	 * <li>from <code>cross</code> to <code>p2</code></li>
	 * </ul>
	 */
	public static double clockwiseAngle(UPoint p1, UPoint cross, UPoint p2)
	 throws IdenticalPointsException {
		 
		if (p1.equals(cross) || p2.equals(cross)) {
			throw new IdenticalPointsException("Unable to find angle between " + p1 + 
												", " + cross + " and " + p2);
		}
		
		return clockwiseAngle(p1.x, p1.y, cross.x, cross.y, p2.x, p2.y);
	 }
	
	/** Finds the <em>clockwise</em> angle (in radians) between two line on 
	 * a two-dimensional map:<ul>
	 * <li>from <code>cross</code> to <code>p1</code>,</li>
	 * <li>from <code>cross</code> to <code>p2</code></li>
	 * </ul>
	 */
	public static double clockwiseAngle(MPoint p1, MPoint cross, MPoint p2)
	 throws IdenticalPointsException {
		 
		if (p1.equals(cross) || p2.equals(cross)) {
			throw new IdenticalPointsException("Unable to find angle between " + p1 + 
												", " + cross + " and " + p2);
		}
		
		return clockwiseAngle(p1.x, p1.y, cross.x, cross.y, p2.x, p2.y);
	}
	
	/** Finds the <em>clockwise</em> angle (in radians) between two line on 
	 * a two-dimensional map, measured with the opposite sign:<ul>
	 * <li>from <code>cross</code> to <code>p1</code>,</li>
	 * <li>from <code>cross</code> to <code>p2</code></li>
	 * </ul>
	 */
	public static double clockwiseAngle(DPoint p1, DPoint cross, DPoint p2)
	 throws IdenticalPointsException {
		 
		if (p1.equals(cross) || p2.equals(cross)) {
			throw new IdenticalPointsException("Unable to find angle between " + p1 + 
				", " + cross + " and " + p2);
		}
		
		// The value is negated here, so this overload returns the opposite sign to the UPoint and
		// MPoint overloads for the same coordinates.
		return -clockwiseAngle(p1.x, p1.y, cross.x, cross.y, p2.x, p2.y);
	}
	
	/** Computes the "center of gravity" of the polygon with the supplied vertices.*/
	public static UPoint centerOfGravity(UPoint[] uPoints) {
		// An empty array throws ArrayIndexOutOfBoundsException. A single point is returned as the
		// same object.
		if (uPoints.length <= 1) {
			return uPoints[0];
		} else if (uPoints.length == 2) {
			return uPoints[0].midPoint(uPoints[1]);
		}
		// Find center of gravity of first three points.
		UPoint uCombinedCenter = centerOfGravity(uPoints[0], uPoints[1], uPoints[2]);
		// Areas come from area(), which is never negative, so each fan triangle from point 0 adds
		// weight and none is subtracted.
		double uCombinedArea = area(uPoints[0], uPoints[1], uPoints[2]);
		
		// Find center of gravity of triangle defined by first point, working point
		// and previous working point.
		for (int i = 3; i < uPoints.length; i++) {
			UPoint uNextTriangleCenter = 
			centerOfGravity(uPoints[0], uPoints[i-1], uPoints[i]);
			
			// Find distance between combined center of gravity and current triangle's
			// center of gravity.
			double centerDifference = uCombinedCenter.distance(uNextTriangleCenter);
			
			// Find area of current triangle.
			double uNextTriangleArea = area(uPoints[0], uPoints[i-1], uPoints[i]);
			
			// If the area of the current triangle is 0, or if no distance exists
			// between current triangle's center of gravity and the previously
			// computed center of gravity, ignore this component.
			if ((centerDifference > 0) && (uNextTriangleArea > 0)) {
				// Find "limit of stretch".
				double totalWeight = uCombinedArea + uNextTriangleArea;
				// This moves the combined centre toward the new triangle's centre in proportion to
				// its share of the area. For example, combined area 3 at (0,0) and new area 1 at
				// (4,0) shift the centre by 4 * 1 / 4 = 1, giving (1,0).
				double distanceToOffsetCenter = 
				centerDifference / totalWeight * uNextTriangleArea;
				double angleToOffset = uCombinedCenter.angle(uNextTriangleCenter);
				uCombinedCenter = uCombinedCenter.polarPoint(angleToOffset, 
					distanceToOffsetCenter);
				uCombinedArea = totalWeight;
			}
		}
		
		return uCombinedCenter;
	}
	
	public static UPoint centerOfGravity(UPoint a, UPoint b, UPoint c) {
		// A triangle's centroid is the mean of its vertices. Only x and y are used.
		return new UPoint((1D/3D) * (a.getX() + b.getX() + c.getX()), 
			(1D/3D) * (a.getY() + b.getY() + c.getY()));
	}

	public static UPoint centroid(
		UPoint topLeft, UPoint topRight, UPoint bottomLeft, UPoint bottomRight)
	throws IdenticalPointsException {
		UPoint out = new UPoint();
		centroid(topLeft, topRight, bottomLeft, bottomRight, out);
		return out;
	}

	public static MPoint centroid(
		MPoint topLeft, MPoint topRight, MPoint bottomLeft, MPoint bottomRight)
	throws IdenticalPointsException {
		MPoint out = new MPoint();
		centroid(topLeft, topRight, bottomLeft, bottomRight, out);
		return out;
	}

	public static DPoint centroid(
		DPoint topLeft, DPoint topRight, DPoint bottomLeft, DPoint bottomRight)
	throws IdenticalPointsException {
		DPoint out = new DPoint();
		centroid(topLeft, topRight, bottomLeft, bottomRight, out);
		return out;
	}

	public static BodyViewPoint centroid(
		BodyViewPoint topLeft, BodyViewPoint topRight, 
		BodyViewPoint bottomLeft, BodyViewPoint bottomRight)
	throws IdenticalPointsException {
		// z is averaged over all non-null corners, including corners that the x-y centroid later
		// drops as duplicates.
		int zCount = 0;
		double meanZ = 0f;
		// -1 means not yet set. The first non-null corner sets the view direction, and the other
		// corners are compared only when assertions are enabled.
		int viewDirection = -1;
		
		if (null != topLeft) {
			meanZ += topLeft.getZ();
			zCount++;
			if (viewDirection == -1) {
				viewDirection = topLeft.getViewDirection();
			} else {
				assert(viewDirection == topLeft.getViewDirection());
			}
		}
			
		if (null != topRight) {
			meanZ += topRight.getZ();
			zCount++;
			if (viewDirection == -1) {
				viewDirection = topRight.getViewDirection();
			} else {
				assert(viewDirection == topRight.getViewDirection());
			}
		}
			
		if (null != bottomLeft) {
			meanZ += bottomLeft.getZ();
			zCount++;
			if (viewDirection == -1) {
				viewDirection = bottomLeft.getViewDirection();
			} else {
				assert(viewDirection == bottomLeft.getViewDirection());
			}
		}
			
		if (null != bottomRight) {
			meanZ += bottomRight.getZ();
			zCount++;
			if (viewDirection == -1) {
				viewDirection = bottomRight.getViewDirection();
			} else {
				assert(viewDirection == bottomRight.getViewDirection());
			}
		}

		assert(viewDirection != -1);
		
		// This guards the division when all corners are null and zCount is 0. A zero sum yields 0
		// either way.
		if (meanZ != 0) {
			meanZ /= zCount;
		}
				
		// If every corner is null, centroid() returns null without touching c, so the point is
		// built at (0,0).
		Point2D c = new Point2D.Double();
		centroid(topLeft, topRight, bottomLeft, bottomRight, c);
		return new BodyViewPoint(c.getX(), c.getY(), meanZ, viewDirection);
	}

	/** Computes the centroid of the supplied corner points, ignoring null and
	 * duplicate points. Returns null if no points are supplied.
	 */
	 public static Point2D centroid(
		Point2D topLeft, Point2D topRight, Point2D bottomLeft, 
		Point2D bottomRight, Point2D out) {
		ArrayList nonNullPoints = new ArrayList(4);
		Point2D centroid = null;
		
		// Build a collection of non-null points.
		addUniqueCentroidPoint(nonNullPoints, topLeft);
		addUniqueCentroidPoint(nonNullPoints, topRight);
		addUniqueCentroidPoint(nonNullPoints, bottomLeft);
		addUniqueCentroidPoint(nonNullPoints, bottomRight);
		
		if (nonNullPoints.size() == 1) {
	 		// With one distinct point, the caller's own object is used. setLocation below copies
	 		// its coordinates into out.
	 		centroid = (Point2D) nonNullPoints.get(0);
	 	} else if (nonNullPoints.size() == 2) {
			centroid = midPoint((Point2D)nonNullPoints.get(0), 
								(Point2D)nonNullPoints.get(1));
	 	} else if (nonNullPoints.size() == 3) {
	 		Point2D baseA = midPoint((Point2D)nonNullPoints.get(0), 
	 								 (Point2D)nonNullPoints.get(1));
	 		Point2D apexA = (Point2D) nonNullPoints.get(2);
	 		double height = distance(baseA, apexA);
	 		// This throws IdenticalPointsException when the apex lies exactly on the base
	 		// midpoint, e.g. (0,0), (2,0), (1,0).
	 		double angle = angle(baseA, apexA);
	 		// One third of the way from a side's midpoint to the opposite vertex is the triangle's
	 		// centroid. For example, with (0,0), (6,0), (0,3), going from (3,0) toward (0,3) gives
	 		// (2,1), the vertex mean.
	 		centroid = new UPoint(baseA.getX(), baseA.getY()).polarPoint(angle,
	 							 height / 3);
	 	} else if (nonNullPoints.size() == 4) {
	 		// Compute centroid of four points:
	 		// Find midpoint along two line segments defined by two pairs of points:
	 		Point2D midL = midPoint(topLeft, bottomLeft);
	 		Point2D midR = midPoint(topRight, bottomRight);
	 		
	 		Point2D midT = midPoint(topLeft, topRight);
	 		Point2D midB = midPoint(bottomLeft, bottomRight);
	 		// Instantiate lines on the left-right and top-bottom sides.
	 		ULine hor = new ULine(
	 						new UPoint(midL.getX(), midL.getY()),
	 						new UPoint(midR.getX(), midR.getY()));
	 		
	 		ULine ver = new ULine(
	 						new UPoint(midT.getX(), midT.getY()),
	 						new UPoint(midB.getX(), midB.getY()));
	 		// If lines are parallel, the "centroid" is a projection around the middle.
	 		if (hor.isParallelTo(ver)) {
	 			centroid = (hor.midPoint()).midPoint(ver.midPoint());
	 		} else {
	 			centroid = hor.crossing(ver); 
	 		} 
	 	}
	 	
	   // centroid is null only when every argument was null. out is then left unchanged.
	   if (centroid == null) {
	      return(null);
	    }
	   
	   out.setLocation(centroid);
	   return out;
	}
	
	/** Helper method for <code>centroid</code> method.*/
	private static void addUniqueCentroidPoint(ArrayList points, Point2D point) {
		if (null != point) {
			Point2D curr = null;
			for (Iterator i = points.iterator(); i.hasNext(); ) {
				curr = (Point2D) i.next();
				// The tolerance is an absolute 1e-6. The first point passed is kept, so argument
				// order decides which duplicate survives.
				if (closeTo(curr, point)) {
					return;
				}
			}
			points.add(point);
		}
	}
	
	public static double area(UPoint a, UPoint b, UPoint c) {
		double base = a.distance(b);
		// The area is half of base times perpendicular height. Both are distances, so the area is
		// never negative.
		double height = new ULine(a,b).distance(c);
		return 0.5 * base * height;
	}
	
	public static double midAngle(double a1, double a2) {
		double norm1 = normaliseAngle(a1);
		double norm2 = normaliseAngle(a2);
		// This averages the normalised values rather than taking the shorter arc, so 3 and -3 give
		// 0, not an angle near pi.
		return Geometry.normaliseAngle((norm1 + norm2) / 2D);
	}
	
	public static UPoint midPoint(UPoint p, UPoint q) {
		return (Geometry.midPoint(p.x, p.y, q.x, q.y));
	}
	
	public static Point2D midPoint(Point2D p, Point2D q) {
		UPoint mid = (Geometry.midPoint(p.getX(), p.getY(), q.getX(), q.getY()));
		return new Point2D.Double(mid.x, mid.y);
	}
   
	/**
	 * The DPoint and MPoint midpoints carry z. The UPoint and Point2D midpoints do not.
	 */
	public static DPoint midPoint(DPoint p, DPoint q) {
		return new DPoint((p.x + q.x) / 2D, 
							(p.y + q.y) / 2D, 
								(p.z + q.z) / 2D);
	}
	
	public static UPoint midPoint(double pX, double pY, double qX, double qY) {
		return new UPoint((pX + qX) / 2D, (pY + qY) / 2D);
	}
	
	public static MPoint midPoint(MPoint p, MPoint q) {
		return new MPoint((p.x + q.x) / 2D, 
							(p.y + q.y) / 2D, 
								(p.z + q.z) / 2D);
	}
	
	/**
	 * Distance.
	 * 
	 * @param pX the p x
	 * @param pY the p y
	 * @param qX the q x
	 * @param qY the q y
	 * @return the double
	 */
	public static final double distance(double pX, double pY, double qX, double qY){
		return distance(pX, pY, 0, qX, qY, 0);
	}
	
	/**
	 * Distance.
	 * 
	 * @param pX the p x
	 * @param pY the p y
	 * @param pZ the p z
	 * @param qX the q x
	 * @param qY the q y
	 * @param qZ the q z
	 * @return the double
	 */
	public static final double distance(
		double pX, double pY, double pZ, 
		double qX, double qY, double qZ){
			
		return Math.sqrt(
			((pX - qX)*(pX - qX)) + ((pY - qY)*(pY - qY)) + ((pZ - qZ)*(pZ - qZ)));
	}
	
	public static double distance(UPoint p, UPoint q) {
		// This includes z, unlike the Point2D overload, which has no z.
		return distance(p.x, p.y, p.z, q.x, q.y, q.z);
	}
	
	public static double distance(DPoint p, DPoint q) {
		return distance(p.x, p.y, p.z, q.x, q.y, q.z);
	}
	
	public static double distance(MPoint p, MPoint q) {
		return distance(p.x, p.y, p.z, q.x, q.y, q.z);
	}
	
	public static double distance(Point2D p, Point2D q) {
		return distance(p.getX(), p.getY(), 0, q.getX(), q.getY(), 0);
	}
	
	/** Calculates the length of the hypotenuse of the triangle.
	 * @param d The size of the rectangle.
	 * @return The length of the hypotenuse of the triangle, from point (0,0)
	 * to point (d.width, d.height).
	 */
	public static double length(UDimension d) {
		return (distance(0, 0, 0, d.width, d.height, 0));
	}
	
	/** Calculates the length of the hypotenuse of the triangle with the 
	 * supplied properties.*/
	public static double length(double w, double h) {
		return(distance(0, 0, 0, w, h, 0));
	}
	
	/** Calculates the length of the hypotenuse of the triangle.
	 * @param d The size of the rectangle.
	 * @return The length of the hypotenuse of the triangle, from point (0,0)
	 * to point (d.width, d.height).
	 */
	public static double length(Dimension d) {
		return (distance(0, 0, 0, d.width, d.height, 0));
	}
	
	public static boolean closeTo(double n1, double n2) {
		return(closeToZero(n1-n2));
	}
	
	public static boolean closeTo(double x1, double y1, double x2, double y2) {
		return(closeTo(x1, x2) && closeTo(y1, y2));
	}
	
	public static boolean closeTo(UPoint p1, UPoint p2) {
		return(closeToZero(distance(p1, p2)));
	}
	
	public static boolean closeTo(Point2D p1, Point2D p2) {
		return(closeToZero(distance(p1, p2)));
	}
	
	public static boolean closeTo(DPoint p1, DPoint p2) {
		return(closeToZero(distance(p1, p2)));
	}
	
	/** Checks whether the value lies within a small tolerance of zero.*/
	public static boolean closeToZero(double n) {
		// The bounds are absolute and strict. NaN is never close to zero.
		return((n < 0.000001) && (n > -0.000001));
	}
	
	/** Ensures that the supplied angle is in the range (-pi, pi]. */
	public static double normaliseAngle(double angle) {
		// Only one 2pi correction is made, so input must lie in (-3pi, 3pi] to land in range. For
		// example, -pi becomes pi, while 4pi stays at 2pi.
		if (angle <= -Math.PI) {
			angle += 2 * Math.PI;
		} else if (angle > Math.PI) {
			angle -= 2 * Math.PI;
		}
		return(angle);
	}
	
	/** Checks whether the supplied <code>test</code> angle is between the 
	 * specified angles, and corrects if appropriate.
	 */
	public static double limitAngle(double test, double lim1, double lim2){
		// The shortest distance between the test point and each limit.
		double d1 = Math.abs(normaliseAngle(test-lim1));
		// d1 and d2 are each the shorter angular distance, in [0, pi]. When test lies on the
		// shorter arc between the limits, neither exceeds range.
		double d2 = Math.abs(normaliseAngle(test-lim2));
		// The shortest distance between the limits, range.
		double range = Math.abs(normaliseAngle(lim1-lim2));
		
		// This clamps to the nearer limit, and lim2 wins a tie. For example, limits 0 and 1 with
		// test 2 give d1 = 2 and d2 = 1, so 1 is returned. Limits more than pi apart are treated
		// as the shorter arc between them.
		if (d1 > range || d2 > range) {
			// If the "test" angle is beyond the range of the limits, 
			// then choose the limit closest to it.
			if (d1 < d2) {
				return(lim1);
			} else {
				return(lim2);
			}
		}
		
		// The test angle is within acceptable range.
		return(test);
	}
	
	/** Checks if the two supplied angles are parallel.*/
	public static boolean parallel(double angleA, double angleB) {
		double norm = Geometry.normaliseAngle(angleA-angleB);
		// Parallel includes opposite directions, so angles pi apart count.
		return(closeToZero(norm) || closeTo(norm, Math.PI));
	}

}
