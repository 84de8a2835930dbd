package com.dranora.ortho.geometry;

/**
 * This class defines a point in multi-dimensional space with X, Y and Z values, and offers
 * navigational operations relative to other points.
 *
 */
public class UPoint extends GPoint  {

    /**
     * This default constructor creates a <b>UPoint</b> with default coordinate values.
     */
    public UPoint() {}

    /**
     * This constructor will construct a <b>UPoint</b> with the specified X and Y values.
     * @param X the x value of the point
     * @param Y the y value of the point
     */
    public UPoint(double X, double Y) {
        // Two-dimensional points get z 0.0. Because equals and compareTo include z, such a point
        // never matches one with a non-zero z.
        this(X, Y, 0.0);
    }

    /**
     * This constructor will construct a <b>UPoint</b> with the specified X, Y, and Z values.
     * @param X the x value of the point
     * @param Y the y value of the point
     * @param Z the z value of the point
     */
    public UPoint(double X, double Y, double Z) {
        x = X;
        y = Y;
        z = Z;
    }

    /**
     * This copy constructor will create a new <b>UPoint</b> that has the identical characteristics 
     * as the <b>UPoint</b> specified by <b>p</b>.  This new point can be freely modified without 
     * affecting the specified <b>p</b>.
     */
    public UPoint(UPoint p) {
        x = p.x;
        y = p.y;
        z = p.z;
    }
    
    /**
     * Determines the comparison between an object of this UPoint type and another UPoint.
     * <p>The points are compared by their X values first; if those are equal, by their Y values;
     * and if those are also equal, by their Z values.</p>
     * @param o is a reference of a <b>Object</b> class and it will be cast into
     *   a <b>UPoint</b> for comparison
     * @return an integer value representing whether the arguments were equal (0), or where
     *   this point is lower than the object (-1), or where this point is higher than the
     *   object (1).
     */
    public final int compareTo(Object o) {
        // Anything other than a UPoint fails this cast with ClassCastException, and a null
        // argument fails on the first access.
        UPoint up = (UPoint)o;

        // Ordering is by x, then y, then z. Example: (1,5) against (1,3) has an x difference of 0
        // and a y difference of 2, so 1 is returned.
        double compare = this.getX() - up.getX();
        if (compare == 0) {
            compare = this.getY() - up.getY();
            if (compare == 0)
                compare = this.getZ() - up.getZ();
        }

        // A NaN difference is neither above nor below zero, so it reports the points as equal.
        if (compare > 0.0)
            return 1;
        if (compare < 0.0)
            return -1;
        return 0;
    }

    /**
     * This method provides an ASCII representation of this <b>UPoint</b>.
     */
    @Override
    public String toString() {
        return "(" + super.toString() + "uu)";
    }

    /**
     * This method provides a means of determining if the passed object is physically the
     * same point as this <b>UPoint</b>.
     * @param o the object to check against for equality
     * @return <b>true</b> if <code>o</code> is a <b>UPoint</b> with the same X, Y, and Z values as this point
     */
    @Override
    public boolean equals(Object o) {
        boolean retVal = false;
        if (o instanceof UPoint) {
            UPoint d = (UPoint) o;
            // Exact comparison with no tolerance; points that are close but not identical are
            // unequal.
            if ((x == d.x) && (y == d.y) && (z == d.z))
                retVal = true;
        }
        return retVal;
    }

    /**
     * Only x and y take part; z is ignored.
     */
    public boolean isBetween(UPoint p, UPoint q) {
        return isBetween(p.x, p.y, q.x, q.y);
    }

    /** 
     * This method returns the mid-point between this and another point. 
     */
    public final UPoint midPoint(UPoint other) {
        return Geometry.midPoint(this, other);
    }

    /** 
     * This method returns the distance between this and another point. 
     */
    public final double distance(UPoint other) {
        return Geometry.distance(this, other);
    }

    /** 
     * This method gets a polar point position using this point as reference.  The new location will
     * be located at the angle <i>angle</i> and a distance away equal to the value of <i>distance</i>.
     * @param angle the direction of the new point from this point
     * @param distance the distance the new point is from this point
     * @return the polar point relative to this point
     */
    public final UPoint polarPoint(double angle, double distance) {
        return Geometry.getPolarPoint(this, angle, distance);
    }

    /** 
     * This method rotates this point to the angle specified relative to the pivot point.  The
     * rotated point will be located at <i>angle</i> from the pivot and a distance equal to the
     * distance between <b>this</b> and <i>pivot</i>.
     * @param angle the angle from the pivot to the rotated point
     * @param pivot the pivot reference point in this rotation
     * @return this point rotated about the point pivot; the point returned will be the same
     *    distance from the pivot as it was originally, but this point may have a drastically
     *    different location as a result of the rotation
     */
    public final UPoint rotateTo(UPoint pivot, double angle) {
        // The angle is absolute, measured from the pivot; rotateBy adds to the current angle
        // instead.
        return pivot.polarPoint(angle, distance(pivot));
    }

    /** 
     * This method rotates this point by the angle specified relative to the pivot point. The
     * rotation reference point will be located at the angle = angle from pivot to <b>this</b> + 
     * <i>angle</i> and a distance equal to the distance between <b>this</b> and <i>pivot</i>.
     * @param angle the rotation angle in addition to the current angle of orientation between 
     *                  <i>pivot</i> and this point
     * @param pivot the pivot reference point in this rotation
     * @return this point rotated about the point pivot; the point returned will be the same distance 
     *            from the pivot as it was originally, but this point may have a drastically different 
     *            location as a result of the rotation
     */
    public final UPoint rotateBy(UPoint pivot, double angle) {
        // pivot.angle(this) throws IdenticalPointsException when this point coincides with the
        // pivot.
        return pivot.polarPoint(pivot.angle(this) + angle, distance(pivot));
    }

    /**
     * This method returns a UPoint on the ray from this point through <i>that</i>, at the distance
     * between the two points multiplied by <i>factor</i>.  If the points are close to each other,
     * a copy of this point is returned.
     * @param that the point that gives the direction of the ray
     * @param factor the multiplier applied to the distance between the points
     */
    public final UPoint extend(UPoint that, double factor) {
        // The isCloseTo guard is what keeps angle below from being called on identical points.
        // Example: this (0,0), that (3,4) and factor 2 give (6,8).
        if (isCloseTo(that) == true)
            return new UPoint(this);
        else
            // angle() will throw IdenticalPointsException but points cannot be identical
            return this.polarPoint(angle(that), distance(that) * factor);
    }

    /**
     * This method will return the radian angle from this <b>UPoint</b> to the passed <b>UPoint</b>
     * parameter <i>other</i>.  If <i>this</i> <b>UPoint</b> and <i>other</i> are the same point, then
     * an IdenticalPointsException is thrown.
     */
    public final double angle(UPoint other) throws IdenticalPointsException {
        return Geometry.angle(this, other);
    }

    /**
     * This method moves this UPoint from one reference position to another.  The offset of this
     * point from <i>fromRefPoint</i> is applied to <i>toRefPoint</i> to form the returned point.
     */
    public final UPoint move(UPoint fromRefPoint, UPoint toRefPoint) {
        // The offset from fromRefPoint to this point is added to toRefPoint, and this point is not
        // changed. Example: this (5,5), from (1,1) and to (10,0) give (14,4).
        UVector vector = new UVector(fromRefPoint, this);
        UPoint newPoint = vector.add(toRefPoint);
        return newPoint;
    }
}
