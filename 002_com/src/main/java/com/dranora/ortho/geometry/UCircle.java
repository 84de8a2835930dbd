/*
 * Represents a circle as a radius and a UPoint centre, set directly or fitted through three points
 * via perpendicular bisectors. radialPoint places circumference points, which getArc samples in
 * fixed angular steps; cut and cutInBounds intersect the circle with a ULine.
 */
package com.dranora.ortho.geometry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A floating point implementation of a circle.
 */
public
class UCircle implements Serializable
{

	/**
	 * Arcs are sampled in 36 steps of 2π/36 radians (10 degrees), which also caps the points
	 * getArc adds before its end point.
	 */
	static private final double ARC_SEGMENTS = 36;
	static private final double ARC_FRACTION_ANGLE = 2 * Math.PI / ARC_SEGMENTS;

	/**
	 * Radius.
	 */
	protected double mR;
	/**
	 * Center.
	 */
	protected UPoint mC;

	public UCircle()
	{
		this(0.0d,0.0d,0.0d);
	}

	public UCircle(double r, UPoint c)
	{
		this(r,c.x,c.y);
	}

	public UCircle(double r, DPoint c)
	{
		this(r,c.x,c.y);
	}

	public UCircle(double r, double cX, double cY)
	{
		mR = r;
		mC = new UPoint(cX,cY);
	}

	public UCircle(UPoint p1, UPoint p2, UPoint p3)
	{
		circleThruPoints(p1,p2,p3);
	}

	public UCircle(DPoint p1, DPoint p2, DPoint p3)
	{
		UPoint up1 = new UPoint(p1.x,p1.y);
		UPoint up2 = new UPoint(p2.x,p2.y);
		UPoint up3 = new UPoint(p3.x,p3.y);
		circleThruPoints(up1,up2,up3);
	}

	public UPoint radialPoint(double angle)
	{
		return Geometry.getPolarPoint(mC.x,mC.y,angle,mR);
	}

	/**
	 * Top-left of the bounding square: centre (5,5), radius 2 gives (3,3).
	 */
	public UPoint getRef()
	{
		return new UPoint(mC.x - mR, mC.y - mR);
	}

	public UDimension getSize()
	{
		return new UDimension(mR + mR, mR + mR);
	}

	public UPoint getCenter()
	{
		return new UPoint(mC.x,mC.y);
	}

	/**
	 * Keeps the given object itself, so later changes to head move this centre.
	 */
	public void setCenter(UPoint head)
		{
		mC = head;
		}

	public double getRadius()
	{
		return mR;
	}

	public String toString()
	{
		return "[r +=" + mR + "c=(" + mC.x + "," + mC.y + ")]";
	}

	public URectangle getBounds()
	{
		return new URectangle(mC.x - mR, mC.y - mR, mR + mR, mR + mR);
	}

	/**
	 * Only the directions from the centre matter; the arc lies on this circle whatever the points'
	 * distances.
	 */
	public UPoint[] getArc(UPoint startPoint, UPoint endPoint, boolean clockwise)
	{
		double startAngle = new ULine(getCenter(), startPoint).getAngle();
		double endAngle = new ULine(getCenter(), endPoint).getAngle();
		return getArc(startAngle, endAngle, clockwise);
	}

	public UPoint[] getArc(double startAngle, double endAngle, boolean clockwise)
	{
		startAngle = Geometry.normaliseAngle(startAngle);
		endAngle = Geometry.normaliseAngle(endAngle);
		List points = new ArrayList();
		double fractionAngle = clockwise ? -ARC_FRACTION_ANGLE : ARC_FRACTION_ANGLE;
		double angle = startAngle;
		// Forces the sweep sign to match the direction; equal angles give a full 2π turn, not
		// nothing.
		double difference = endAngle - angle;
		if (clockwise)
			while (difference >= 0) difference -= 2 * Math.PI;
		else
			while (difference <= 0) difference += 2 * Math.PI;
		// Counter-clockwise 0 to 25 degrees adds 0, 10 and 20 (remaining −5 stops it), then the
		// exact end 25.
		for (int i = 0; i < ARC_SEGMENTS; i++)
			{
			points.add(radialPoint(angle));
			angle += fractionAngle;
			difference -= fractionAngle;
			if ((clockwise == false && difference <= 0) ||
				(clockwise == true && difference >= 0))
				break;
			}
		points.add(radialPoint(endAngle));
		return (UPoint[])points.toArray(new UPoint[0]);
	}

	public UPoint[] cut(ULine line)
	{
		// The perpendicular foot decides tangent, miss or crossing; the near-tangent test runs
		// first, so a tolerance-close miss still yields one point.
		UPoint close = line.closestPoint(mC);
		double ctr2Line = close.distance(mC);

		if (Geometry.closeTo(ctr2Line, mR))
		{
			// nearest point to centre is pretty much on circle,
			// therefore is tangent.
			return new UPoint[]{close};
		}
		else
		if (ctr2Line > mR)
		{
			// no intercept
			return new UPoint[0];
		}
		// Radius 5 at distance 3 gives half-chord 4, so crossings lie 4 either side of the foot.
		double semiChord = Math.sqrt(mR * mR - ctr2Line * ctr2Line);
		double angle = line.getAngle();
		return new UPoint[]{close.polarPoint(angle, -semiChord),
				close.polarPoint(angle, semiChord)};
	}

	/**
	 *	Returns the points where the line enters or leaves the circle
	 *	that lie within the bounds of the line.
	 *	If the line is tangent to the circle at one point, that is the
	 *	only point returned.
	 */
	public UPoint[] cutInBounds(ULine line)
	{
		// Keeps only the cut points line.isInsideBounds accepts, so zero to two come back.
		java.util.ArrayList cuts = new java.util.ArrayList();
		UPoint[] rawCuts = cut(line);
		for (int i = 0; i < rawCuts.length; i++)
		{
			if (line.isInsideBounds(rawCuts[i]))
			{
				cuts.add(rawCuts[i]);
			}
		}
		UPoint[] rtn = new UPoint[cuts.size()];
		cuts.toArray(rtn);
		return rtn;
	}

	public boolean pointWithin(UPoint point)
	{
		return point.distance(mC) <= mR;
	}


	// -----------------------------------------------------
	// private methods
	// -----------------------------------------------------
	private void circleThruPoints(UPoint p, UPoint q, UPoint r)
	{
		try
			{
			ULine m = new ULine(p, q).perpendicularBisector();
			ULine n = new ULine(q, r).perpendicularBisector();
			mC = Geometry.crossingPoint(m, n);
			}
		catch (ParallelLinesException ex)
			{
			// When the bisectors cannot meet, as for collinear (0,0), (2,0), (4,0), this gives
			// centre (1,0), radius 1, leaving r off the circle.
			mC = Geometry.midPoint(p, q);
			}
		catch (IdenticalPointsException ex)
			{
			// p and q may be identical
			if (Geometry.closeTo(p.x, q.x) &&
				Geometry.closeTo(p.y, q.y))
				mC = Geometry.midPoint(q, r);
			else
				mC = Geometry.midPoint(p, q);
			}
		// Measured to p in every branch; with a midpoint centre only the averaged points are sure
		// to lie on the circle.
		mR = Geometry.distance(mC, p);
	}

}
