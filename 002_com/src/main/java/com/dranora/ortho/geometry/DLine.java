package com.dranora.ortho.geometry;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.gui.fields.NumberParser;

import java.io.IOException;

/**
 * Double-precision line through points P (mPx, mPy) and Q (mQx, mQy). Most operations fill a new
 * DLine or DPoint through GLine's fill methods.
 */
public class DLine extends GLine {

	//no args constructor
	public DLine() {
	}

	//construct the line from two given points
	public DLine(final DPoint ptA, final DPoint ptB) {
		super(ptA, ptB);
	}

	/**
	 * construct the line from the coordinates of its two points
	 */
	protected DLine(final double px, final double py, final double qx, final double qy) {
		super(px, py, qx, qy);
	}

	//construct the line from point and angle
	public DLine(final DPoint ptA, final double angle) {
		super(ptA, angle);
	}

	public DLine(final DPoint ptA, final double angle, final double len) {
		super(ptA, angle, len);
	}

	/**
	 * Write a live object out to the stream
	 * @param save stream to write to
	 * @exception IOException thrown if a problem occurs
	 * @exception ClassNotFoundException thrown if a class cannot be found
	 */
	public void saveObjectArchive(final ObjectArchiveStream save) throws IOException, ClassNotFoundException {
		save.writeComplexObject(this, DLINE_ARC);
	}

	//set the line based on two points
	public void setLine(final DPoint a, final DPoint b) {
		super.setLine(a, b);
	}

	//set the line based on reference point and angle to the line
	public void setLine(final DPoint ref, final double angle) {
		super.setLine(ref, angle);
	}

	//set the line based on reference point and angle to the line
	public void setLine(final DPoint ref, final double angle, final double len) {
		super.setLine(ref, angle, len);
	}

	//return the reference point
	public DPoint getRef() {
		// Builds a new point on each call, so changing the result leaves the line unchanged.
		return new DPoint(mPx, mPy);
	}

	/**
	 * @return the line's start point
	 */
	public DPoint getStartPoint() {
		return new DPoint(mPx, mPy);
	}

	/**
	 * @return the line's end point
	 */
	public DPoint getEndPoint() {
		return new DPoint(mQx, mQy);
	}

	//return the mid point ;-)
	public DPoint midPoint() {
		return Geometry.midPoint(getStartPoint(), getEndPoint());
	}

	/**
	 * @return a String representation of this object
	 */
	@Override
	public String toString() {
		StringBuffer buff = new StringBuffer();
		buff.append("[");
		buff.append("DLine(");
		buff.append(NumberParser.asString0(mPx));
		buff.append(",");
		buff.append(NumberParser.asString0(mPy));
		buff.append(")-(");
		buff.append(NumberParser.asString0(mQx));
		buff.append(",");
		buff.append(NumberParser.asString0(mQy));
		buff.append(")");
		buff.append("]");
		return buff.toString();
	}

	/**
	 * find and return the perpendicular bisector for this line
	 */
	public DLine perpendicularBisector() throws IdenticalPointsException {

		return perpendicularThroughPoint(midPoint());
	}

	/**
	 * is the given line parallel to this line?
	 * @param line the line to test
	 * @return true if the two lines are parallel
	 */
	public boolean isParallelTo(final DLine line) {
		return super.isParallelTo(line);
	}

	/**
	 * make a line parallel to this one passing through the given reference point
	 * @param ref reference point which the parallel passes through
	 * @return the parallel line
	 */
	public DLine parallelThroughPoint(final DPoint ref) {
		final DLine rtn = new DLine();
		fillParallelThroughPoint(ref, rtn);
		return rtn;
	}

	/**
	 * return a line perpendicular to this one and passing through the reference
	 * point
	 * @param ptA point at which perpendicular passes through
	 * @return the perpendicular line
	 */
	public DLine perpendicularThroughPoint(final DPoint ptA) {
		return perpendicularThroughPoint(ptA.x, ptA.y);
	}

	/**
	 * find the point on the line closest to the given point. The line is
	 * considered infinite. The closest point on this line may be off-line.
	 * @param ref the point
	 * @return the closest point. Give in DISPLAY co-ordinates
	 * @throws IdenticalPointsException if the two points which define this line
	 * are identical
	 */
	public DPoint closestPoint(final DPoint ref) throws IdenticalPointsException {
		return closestPoint(ref.x, ref.y);
	}

	/**
	 * find the point on the line closest to the given point. The line is
	 * considered to be the segment defined by its two points, so the
	 * closest point returned lies within that segment.
	 * @param ptA the point
	 * @return the closest point. Give in DISPLAY co-ordinates
	 */
	public DPoint closestBoundedPoint(final DPoint ptA) {
		return closestBoundedPoint(ptA.x, ptA.y);
	}

	/**
	 * find crossing pt of the two lines
	 * may be off ends of lines
	 */
	public DPoint crossing(final DLine line) throws ParallelLinesException {
		return Geometry.crossingPoint(this, line);
	}

	/**
	 * find the crossing point of this line and that passed
	 * if the two infinite lines cross. If the crossing point cannot be inside
	 * the bounds of the passed line then the method returns null
	 */
	public DPoint crossingInBoundsOf(final DLine passed) {
		// Parallel lines always give null, and crossingPoint is not reached in that case.
		DPoint rtn = null;
		double passedLength = passed.getLength();
		if (!isParallelTo(passed)) {
			// A zero-length passed line counts as crossed only when its single point lies on this
			// line.
			if (Geometry.closeToZero(passedLength)) {
				if (Geometry.closeToZero(distance(passed.getEndPoint()))) {
					rtn = passed.getEndPoint();
				}
			} else {
				DPoint cross = Geometry.crossingPoint(this, passed);
				double dP = Geometry.distance(cross.x, cross.y, passed.mPx, passed.mPy);
				double dQ = Geometry.distance(cross.x, cross.y, passed.mQx, passed.mQy);
				// A point on the passed line that is within its length of both ends lies between
				// them. With P (0,0), Q (10,0) and a crossing at (12,0), dP is 12, which exceeds
				// 10, so the result is null.
				if (dP > passedLength)
					cross = null;
				else if (dQ > passedLength)
					cross = null;
				rtn = cross;
			}
		}
		return rtn;
	}

	/**
	 * find distance of line from the given point
	 * @param pt the point to which we want the distance
	 * @return the distance from this line to the given point
	 */
	public double distance(final DPoint pt) {
		return distance(pt.x, pt.y);
	}

	/**
	 * determine if arbitrary points "a" and "b" are on the same side of this
	 * line
	 * @param a point on a side of the line
	 * @param b point on a side of the line
	 * @return true if a and b lie on the same side of line
	 */
	public boolean sameSide(final DPoint a, final DPoint b) {
		return super.sameSide(a, b);
	}

	/**
	 * Find the shortest distance from a given point on this line so
	 * that the closest point found is within the segment defined by this
	 * line (i.e. contained within endpoints of line)
	 * @param pt the reference point for which we are finding the distance
	 * @return distance from the given point to the closest point which lies on
	 * the segment of this line
	 */
	public double boundedDistance(final DPoint pt) {
		return boundedDistance(pt.x, pt.y);
	}

	/**
	 * find the reflection of a point about this line
	 * @param pt point to reflect
	 * @return the reflected point
	 */
	public DPoint reflect(final DPoint pt) {
		final DPoint rtn = new DPoint();
		fillReflect(pt, rtn);
		return rtn;
	}

	/**
	 * get the intercept of a perpendicular line through this line and
	 * given point
	 * @param pt the point to find the intercept
	 * @return the point where a perpendicular from <code>this</code>
	 * crosses <code>pt</code>
	 */
	public DPoint intercept(final DPoint pt) {
		return intercept(pt.x, pt.y);
	}

	/**
	 * given a value on the y axis, return a point on the line from which the value was gotten.
	 * @param y the value in the yaxis
	 * @return a point on the line with the corresponding y value
	 */
	public DPoint yPoint(final double y) {
		final DPoint rtn = new DPoint();
		fillYPoint(y, rtn);
		return rtn;
	}

	/**
	 * given a value on the x axis, return a point on the line from which the value was gotten.
	 * @param x the value in the xaxis
	 * @return a point on the line with the corresponding x value
	 */
	public DPoint xPoint(final double x) {
		final DPoint rtn = new DPoint();
		fillXPoint(x, rtn);
		return rtn;
	}

	/**
	 * get the point extended by given length from end of the line
	 * @param len how far to extend
	 * @return the extended point
	 */
	public DPoint extend(final double len) {
		final DPoint rtn = new DPoint();
		fillExtend(len, rtn);
		return rtn;
	}

	/**
	 * extend a line by a given distance.
	 * The point given to this method must be at one end of the
	 * line and the new point returned is at the other end of the line.
	 * @param refPoint the end point of the line which is to be extended
	 * @param len the length by which to extend this line
	 */
	public DPoint extend(final DPoint refPoint, final double len) throws IdenticalPointsException {
		final DPoint rtn = new DPoint();
		fillExtend(refPoint, len, rtn);
		return rtn;
	}

	/**
	 * take a line which lies on the
	 * given area, given the clipping, and return the clipped line. If no point
	 * on the given area you will get an empty line
	 * @param area the area for which we are clipping the line
	 * @return the given line clipped to the bounds of the area
	 */
	public DLine clippedLine(final DRectangle area) {
		DLine rtn = null;
		//0)the area's position and size
		double aX = area.getRef().x;
		double aY = area.getRef().y;
		double aW = area.getSize().width;
		double aH = area.getSize().height;

		//1)determine the slope of the line; distances along the axis
		double width = mQx - mPx;
		double height = mQy - mPy;

		// A vertical line spans the area's full height at mPx, and a horizontal one spans its full
		// width at mPy. A zero-length line assigns nothing and ends up empty.
		if (Geometry.closeToZero(width)) {
			//vertical line
			if (!Geometry.closeToZero(height)) {
				//not a zero length
				//clip the top and bottom
				rtn = (height > 0) ? new DLine(mPx, aY, mPx, aY + aH) : new DLine(mPx, aY + aH, mPx, aY);
			}
		} else {
			if (Geometry.closeToZero(height)) {
				//horizontal line
				if (!Geometry.closeToZero(width)) {
					//clip the sides
					rtn = (width > 0) ? new DLine(aX, mPy, aX + aW, mPy) : new DLine(aX + aW, mPy, aX, mPy);
				}
			} else {
				// The infinite line meets all four edge lines. Along the line, the two middle
				// crossings are where it enters and leaves the area, so the outermost two are
				// dropped.
				DPoint startPoint = null;
				DPoint endPoint = null;
				//crossings of this line with the four edges of the area
				final DPoint[] intercepts = new DPoint[4];

				//top edge
				intercepts[0] =
					Geometry.crossingPoint(
						this,
						new DLine(aX, aY, aX + aW, aY + 0.0d));
				//left edge
				intercepts[1] =
					Geometry.crossingPoint(
						this,
						new DLine(aX, aY, aX + 0.0d, aY + aH));
				//bottom edge
				intercepts[2] =
					Geometry.crossingPoint(
						this,
						new DLine(aX, aY + aH, aX + aW, aY + aH + 0.0d));
				//right edge
				intercepts[3] =
					Geometry.crossingPoint(
						this,
						new DLine(aX + aW, aY, aX + aW + 0.0d, aY + aH));

				//drop the outermost intercepts by y value
				if (width > height) {
					// Ranking by either coordinate orders points along a line that is neither
					// vertical nor horizontal. Example: area (0,0) 10x10 with a line of slope 0.5
					// through the origin. The crossings are (0,0), (0,0), (20,10) and (10,5).
					// Dropping min y and max y leaves (0,0) and (10,5).
					double min = intercepts[0].y;
					double max = intercepts[0].y;
					for (int i = 1; i < 4; i++) {
						if (intercepts[i].y < min)
							min = intercepts[i].y;
						if (intercepts[i].y > max)
							max = intercepts[i].y;
					}
					//delete first min and last max
					for (int i = 0; i < 4; i++) {
						// Exact comparison is sound because min and max were copied from these
						// same array values. Only the first min and the last max are removed, so
						// tied crossings such as a corner keep one copy.
						if (intercepts[i].y == min) {
							intercepts[i] = null;
							break;
						}
					}
					// Entries already nulled by the min pass are skipped.
					for (int i = 3; i >= 0; i--) {
						if (intercepts[i] != null) {
							if (intercepts[i].y == max) {
								intercepts[i] = null;
								break;
							}
						}
					}
					//should be only 2 guys left, find first
					for (int i = 0; i < 4; i++) {
						// Array order, not line order, decides which survivor comes first; the
						// order is corrected below.
						if (intercepts[i] != null) {
							if (startPoint != null) {
								endPoint = intercepts[i];
								break;
							} else {
								startPoint = intercepts[i];
							}
						}
					}
				}

				//drop the outermost intercepts by x value
				else {
					double min = intercepts[0].x;
					double max = intercepts[0].x;
					for (int i = 1; i < 4; i++) {
						if (intercepts[i].x < min)
							min = intercepts[i].x;
						if (intercepts[i].x > max)
							max = intercepts[i].x;
					}
					//delete first min and last max
					for (int i = 0; i < 4; i++) {
						if (intercepts[i].x == min) {
							intercepts[i] = null;
							break;
						}
					}
					for (int i = 3; i >= 0; i--) {
						if (intercepts[i] != null) {
							if (intercepts[i].x == max) {
								intercepts[i] = null;
								break;
							}
						}
					}
					//should be only 2 guys left, find first
					for (int i = 0; i < 4; i++) {
						if (intercepts[i] != null) {
							if (startPoint != null) {
								endPoint = intercepts[i];
								break;
							} else {
								startPoint = intercepts[i];
							}
						}
					}
				}

				// We have start and end points, but they probably are in the
				// wrong order
				if (endPoint != null) {
					// If the two points coincide, the angle throws and the current order is kept.
					try {
						// get the angle formed by original line
						double origAng = Geometry.angle(getStartPoint(), getEndPoint());

						// get the two angles to compare against
						double diffAng1 = Math.abs(Geometry.angle(startPoint, endPoint) - origAng);
						// Keeps whichever ordering has an angle closer to the original, so the
						// clipped line points the same way as the original.
						double diffAng2 = Math.abs(Geometry.angle(endPoint, startPoint) - origAng);

						// check which way is closer to the original
						if (diffAng1 > diffAng2) {
							// we should swap them
							DPoint temp = startPoint;
							startPoint = endPoint;
							endPoint = temp;
						}
					}
					catch (IdenticalPointsException ipe) {
					}

					rtn = new DLine(startPoint, endPoint);
				}
			}
		}

		// if nothing has yet been assigned, return an empty line
		if (rtn == null) {
			// An empty line is the result when nothing was assigned above.
			rtn = new DLine();
		}

		return rtn;
	}

	/**
	 * make a line perpendicular to this one and passing through the reference point
	 * @param x the x value of the reference point
	 * @param y the y value of the reference point
	 * @return the perpendicular line
	 */
	private DLine perpendicularThroughPoint(final double x, final double y) {
		final DLine perpendicularThroughPoint = new DLine();
		fillPerpendicularThroughPoint(x, y, perpendicularThroughPoint);
		return perpendicularThroughPoint;
	}

	/**
	 * find the point on the line closest to the given point
	 * @param x the x value of the point
	 * @param y the y value of the point
	 * @return the closest point. Give in DISPLAY co-ordinates
	 * @throws IdenticalPointsException if the two points which define this line
	 * are identical
	 */
	private DPoint closestPoint(final double x, final double y) throws IdenticalPointsException {
		final DPoint closestPoint = new DPoint();
		fillClosestPoint(x, y, closestPoint);
		return closestPoint;
	}

	/**
	 * find the point on the line closest to the given point
	 *
	 * @param x the x value of the point
	 * @param y the value of the point
	 * @return the closest point. Give in DISPLAY co-ordinates
	 */
	private DPoint closestBoundedPoint(final double x, final double y) {
		final DPoint closestBoundedPoint = new DPoint();
		fillClosestBoundedPoint(x, y, closestBoundedPoint);
		return closestBoundedPoint;
	}

	/**
	 * get the intercept of a perpendicular line through this line and
	 * given point
	 * @param x
	 * @param y
	 * @return the point where a perpendicular from <code>this</code>
	 * crosses the given point
	 */
	private DPoint intercept(final double x, final double y) {
		final DPoint rtn = new DPoint();
		fillIntercept(x, y, rtn);
		return rtn;
	}

	/**
	 * Find the shortest distance from a given point on this line so
	 * that the closest point found is within the segment defined by this
	 * line (i.e. contained within endpoints of line)
	 * @param x the x value of the reference point
	 * @param y the y value of the reference point
	 * @return distance from the given point to the closest point which lies on
	 * the segment of this line
	 */
	private double boundedDistance(final double x, final double y) {
		// Measured against the closest point within the segment, not the closest point on the
		// infinite line.
		return super.boundedDistance(x, y, closestBoundedPoint(x, y));
	}

}
