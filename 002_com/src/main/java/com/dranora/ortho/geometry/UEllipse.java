package com.dranora.ortho.geometry;

import java.io.Serializable;

/**
 * The constructors that take two radii keep mMajor at least mMinor. mMajorAxisAngle stays 0 unless
 * a point-based constructor sets it.
 */
public
class UEllipse implements Serializable
{
	//-------------------------------------------------------------------------
	//	Instance variables and constants
	//-------------------------------------------------------------------------

	/**
	 * Larger radius.
	 */
	protected double mMajor;
	/**
	 * Smaller radius.
	 */
	protected double mMinor;

	/**
	 * Center.
	 */
	protected double mCenterX;
	/**
	 * Center.
	 */
	protected double mCenterY;

	/**
	 * Angle of the major axis.
	 */
	protected double mMajorAxisAngle;

	//----------------------------------------------------------------------------
	//	Constructors
	//-----------------------------------------------------------------------------

	public UEllipse()
	{
		this(0,0,0,0);
	}

	public UEllipse(double r1, double r2, UPoint c)
		{
		this(r1,r2,c.x,c.y);
		}

	public UEllipse(double r1, double r2, double cX, double cY)
	{
		// Radii are stored in order, so passing them swapped gives the same ellipse.
		if (r1 >= r2)
		{
			mMajor = r1;
			mMinor = r2;
		}
		else
		{
			mMajor = r2;
			mMinor = r1;
		}
		mCenterX = cX;
		mCenterY = cY;
	}

	public UEllipse(UCircle disc, double angle)
	{
		mCenterX = disc.getCenter().x;
		mCenterY = disc.getCenter().y;
		mMajor = disc.getRadius();
		// Models a disc tilted by angle radians: radius 10 at 60 degrees gives a minor radius of
		// 5. getDiscRotationAngle reverses this.
		mMinor = mMajor * Math.cos(angle);
	}

	public UEllipse(UPoint d1, UPoint d2, UPoint p3)
	{
		ellipseThruPoints(d1,d2,p3);
	}

	public UEllipse(DPoint d1, DPoint d2, DPoint p3)
	{
		ellipseThruPoints(
			new UPoint(d1.x,d1.y),
			new UPoint(d2.x,d2.y),
			new UPoint(p3.x,p3.y));
	}

	public UEllipse(UPoint ctr, double major, UPoint p, UPoint g)
	{
		ellipsethruGeneralPoints(ctr,major,p,g);
	}

	public UEllipse(DPoint ctr, double major, DPoint p, DPoint g)
	{
		ellipsethruGeneralPoints(
			new UPoint(ctr.x,ctr.y),major,
			new UPoint(p.x,p.y),
			new UPoint(g.x,g.y));
	}

	//-------------------------------------------------------------------------
	//	Public methods
	//-------------------------------------------------------------------------

	public UDimension getSize()
		{
		return new UDimension(mMajor + mMajor, mMinor + mMinor);
		}

	public UPoint getCenter()
		{
		return new UPoint(mCenterX, mCenterY);
		}

	public double getMajorRadius()
		{
		return mMajor;
		}

	public double getMinorRadius()
		{
		return mMinor;
		}

	public double getEccentricity()
		{
		// Ratio minor/major: 1 for a circle and 0 for a flat line. A zero major radius gives NaN.
		return mMinor / mMajor;
		}

	public String toString()
		{
		return "[r=" + mMajor + ":" +
			mMinor + " c=(" + mCenterX + "," + mCenterY + ")]";
		}

	public double getDiscRotationAngle()
		{
		return Math.acos(mMinor / mMajor);
		}

	public double majorAxisAngle()
	{
		return mMajorAxisAngle;
	}

	/**
	 *		Returns the 2 points tangent to the supplied
	 *		angle.
	 *		@param rawAngle the angle to create a tangent to.
	 *		@return UPoint[] 2 tangential points
	 */
	public UPoint[] getEdgePoints(double rawAngle)
	{
		// The two results are reflections of each other through the centre. ang is measured from
		// the major axis and then rotated by mMajorAxisAngle.
		double angle;
		angle = Math.atan2(mMajor * Math.cos(rawAngle),
				mMinor * Math.sin(rawAngle));
		double majorAxisFrac = Math.cos(angle); // fraction of major axis
		double curveDist = getIntercept(majorAxisFrac); // fraction of minor axis
		double majorDist = mMajor * majorAxisFrac; // fraction of major axis

		double ang = Math.atan2(curveDist, majorDist);
		double rad = Math.sqrt(curveDist * curveDist + majorDist * majorDist);

		UPoint[] result = new UPoint[2];
		result[0] = Geometry.getPolarPoint(
						mCenterX, mCenterY, ang + mMajorAxisAngle, rad);
		result[1] = Geometry.getPolarPoint(
						mCenterX, mCenterY, ang + mMajorAxisAngle, -rad);
		return result;
	}

	public double getIntercept(double majorAxisFraction)
	{
		// Returns the half-height of the ellipse at fraction f of the major radius, minor·√(1−f²).
		// With major 10, minor 5 and f 0.6 this gives 4. Fractions of 1 or more return 0.
		majorAxisFraction = Math.abs(majorAxisFraction);
		double intercept = 0;
		if (majorAxisFraction < 1)
		{
			double axisToBoundingCircle;
			if (mMajor > mMinor)
			{
				double axisDist = mMajor * majorAxisFraction;
				axisToBoundingCircle = Math.sqrt(mMajor * mMajor - axisDist * axisDist);
			}
			else
			{
				double axisDist = mMinor * majorAxisFraction;
				axisToBoundingCircle = Math.sqrt(mMinor * mMinor - axisDist * axisDist);
			}
			intercept = axisToBoundingCircle * mMinor / mMajor;
		}
		return intercept;
	}


	//-------------------------------------------------------------------------
	//	Private Algorithms
	//-------------------------------------------------------------------------



	private void ellipseThruPoints(UPoint point1, UPoint point2, UPoint point3)
	{
		double diam = Geometry.distance(point1, point2);
		double chord1 = Geometry.distance(point1, point3);
		double chord2 = Geometry.distance(point2, point3);

		// Any coinciding pair collapses the ellipse to a line: minor 0, major the full
		// point1-point2 distance, centre at point1, and the axis angle unchanged.
		if (Geometry.closeToZero(diam) ||
			Geometry.closeToZero(chord1) ||
			Geometry.closeToZero(chord2))
		{
			// 2 forced points coincide so ellipse is a line
			mMinor = 0;
			mMajor = diam;
			mCenterX = point1.getX();
			mCenterY = point1.getY();
			return;
		}

		ULine diamLine = new ULine(point1, point2);
		// ellipseBase is the foot of point3 on the diameter, and base is its distance from the
		// centre.
		UPoint ellipseBase = diamLine.closestPoint(point3);

		double radius = diam / 2;
		mCenterX = (point1.getX() + point2.getX()) / 2;
		mCenterY = (point1.getY() + point2.getY()) / 2;
		double base = Geometry.distance(ellipseBase,
				new UPoint(mCenterX, mCenterY));

		// A foot at or beyond an end of the diameter gives a flat ellipse.
		if (base >= radius)
		{
			// -- point3 is close to the ends of the major axis
			mMajor = radius;
			mMinor = 0;
		}
		else
		{
			// circleHeight is the height of the circle of this radius above the foot. Inside it,
			// the diameter stays the major axis and minor = radius·ellipseHeight/circleHeight.
			// Radius 10 and base 6 give circleHeight 8, so an ellipseHeight of 4 gives minor 5.
			double circleHeight = Math.sqrt(radius * radius - base * base);
			double ellipseHeight = Geometry.distance(ellipseBase, point3);
			if (ellipseHeight <= circleHeight)
			{
				// -- point3 is within the scaled disc circumference
				mMajor = radius;
				double ang = Geometry.angle(point1, point2);
				// A NaN or infinite angle keeps the previous axis angle.
				if(!(Double.isNaN(ang) || Double.isInfinite(ang)))
					mMajorAxisAngle = ang;
				double zAngle = Math.acos(ellipseHeight / circleHeight);
				mMinor = mMajor * Math.cos(zAngle);
			}
			else
			{
				// -- point3 is outside the disc
				mMinor = radius;
				double ang = Geometry.angle(point1, point2) + (Math.PI / 2);
				if(!(Double.isNaN(ang) || Double.isInfinite(ang)))
					mMajorAxisAngle = ang;
				// Outside it, the diameter becomes the minor axis, turned 90 degrees, and major =
				// radius·ellipseHeight/circleHeight. An ellipseHeight of 16 with circleHeight 8
				// gives major 20.
				double zAngle = Math.acos(circleHeight / ellipseHeight);
				mMajor = mMinor / Math.cos(zAngle);
			}
		}
	}

	public void ellipsethruGeneralPoints(UPoint ctr, double major, UPoint p, UPoint g)
	{
		// move p and g to the circumference if they're outside
		mMajor = major;
		mCenterX = ctr.getX();
		mCenterY = ctr.getY();
		double cToP = Geometry.distance(ctr, p);
		double cToG = Geometry.distance(ctr, g);
		// p and g beyond major are pulled in along their direction onto the circle of radius
		// major, so the branches below see distances of at most major.
		if (cToP > major)
		{
			p = Geometry.getPolarPoint(ctr, Geometry.angle(ctr, p), major);
			cToP = major;
		}
		if (cToG > major)
		{
			g = Geometry.getPolarPoint(ctr, Geometry.angle(ctr, g), major);
			cToG = major;
		}

		if (cToP >= major && cToG >= major)
		{
			// -- both are on the disc circumference
			// -- forms a perfect circle
			mMinor = mMajor;
		}
		else
		if (cToP >= major)
		{
			// -- p is on circumference and defines the major axis
			// -- use p-ctr-p as diameter and g to find minor radius
			mMajorAxisAngle = Geometry.angle(ctr, p);
			// diamA and diamB span 2·major through ctr, so ellipseThruPoints keeps ctr as the
			// centre. g lies within that circle, so major stays the major radius.
			UPoint diamA = Geometry.getPolarPoint(ctr, mMajorAxisAngle, major);
			UPoint diamB = Geometry.getPolarPoint(ctr, mMajorAxisAngle, -major);
			ellipseThruPoints(diamA, diamB, g);
		}
		else
		if (cToG >= major)
		{
			// -- g is on circumference and defines the major axis
			// -- use g-ctr-g as diameter and p to find minor radius
			mMajorAxisAngle = Geometry.angle(ctr, g);
			UPoint diamA = Geometry.getPolarPoint(ctr, mMajorAxisAngle, major);
			UPoint diamB = Geometry.getPolarPoint(ctr, mMajorAxisAngle, -major);
			ellipseThruPoints(diamA, diamB, p);
		}
		else
		{
			// centre distance from p and g is different.
			double majSquared = major * major;
			// k = √((a²−cp²)/(a²−cg²)) picks the point on segment p-g at distance pg·k/(1+k) from
			// p, and its direction from ctr becomes the major axis. With a=10, cp=6 and cg=8, k is
			// 4/3, so pg 7 gives a point 4 from p.
			double cpBycq = Math.sqrt((majSquared - cToP * cToP) /
						(majSquared - cToG * cToG));
			double pg = Geometry.distance(p, g);
			double distFromP = pg * cpBycq / (1 + cpBycq);
			UPoint intercept = Geometry.getPolarPoint(p, Geometry.angle(p, g), distFromP);
			double ang = Geometry.angle(ctr, intercept);
			// If that point is ctr itself the angle is undefined, and the method returns with only
			// the major radius and centre updated.
			if (Double.isNaN(ang) || Double.isInfinite(ang)) return;
			UPoint majorAxisEnd1 = Geometry.getPolarPoint(ctr, ang, major);
			UPoint majorAxisEnd2 = Geometry.getPolarPoint(ctr, ang, -major);
			ellipseThruPoints(majorAxisEnd1, majorAxisEnd2, g);
		}
	}

}
