package com.dranora.ortho.geometry;

import com.dranora.gui.fields.NumberParser;

/**
 * Represents a vector.
 */
public class
	UVector
extends
	GVector
{
	/**
	 * Constructs an empty vector
	 */
	public
	UVector()
	{
	}

	/**
	 * Constructs a vector from its x and y components on the XY plane
	 * @param dx the x component
	 * @param dy the y component
	 */
	public
	UVector
	(
		final double dx,
		final double dy
	)
	{
		// The two values are rectangular components, not a magnitude and a direction.
		this(false, dx, dy);
	}

	/**
	 * creates a new UVector from its x, y and z components
	 */
	public
	UVector
	(
		final double x,
		final double y,
		final double z
	)
	{
		super(x, y, z);
	}

	/**
	 * creates a new UVector from the first point to the second point
	 */
	public
	UVector
	(
		final UPoint upo1,
		final UPoint upo2
	)
	{
		this(upo1.x, upo1.y, upo1.z, upo2.x, upo2.y, upo2.z);
	}

	/**
	 * creates a new UVector based on the differences between x1 and x2, y1 and y2 and z1 and z2
	 */
	public
	UVector
	(
		final double x1,
		final double y1,
		final double z1,
		final double x2,
		final double y2,
		final double z2
	)
	{
		// The vector points from the first point to the second. (1,2,0) to (4,6,0) gives <3,4,0>.
		super(x2 - x1, y2 - y1, z2 - z1);
	}

	/**
	 * creates a new UVector based on the differences between x1 and x2, y1 and y2 with a zero z component
	 */
	public
	UVector
	(
		final double x1,
		final double y1,
		final double x2,
		final double y2
	)
	{
		// Both z values are 0, so the z component is 0.
		this(x1, y1, 0, x2, y2, 0);
	}

	/**
	 * Constructs a vector of the specified polar magnitude and direction on the XY plane
	 * or a vector of the specified rectangular componants (x, y) i.e. <5, 3>
	 * @param is_polar if true then x,y represent the magnitude and direction on the XY plane
	 * @param x the vector's magnitude if polar, otherwise its x component
	 * @param y the direction of the vector if polar, otherwise its y component
	 */
	public
	UVector
	(
		final boolean is_polar,
		final double x,
		final double y
	)
	{
		super(is_polar, x, y);
	}

	/**
	 * Construct an instance of UVector from another UVector instance.
	 */
	public
	UVector
	(final UVector vector)
	{
		super(vector);
	}

	/**
	 * Sets this instance of UVector with the new values from the other instance.
	 */
	public final void
	set
	(final UVector vector)
	{
		super.set(vector);
	}

	/**
	 * Sets this instance of UVector with the differences between the two specified points.
	 */
	public final void
	set
	(
		final UPoint ptA,
		final UPoint ptB
	)
	{
		super.set(ptA, ptB);
	}

	@Override
	public final boolean
	equals
	(Object obj)
	{
		// Only UVector instances can compare equal. Another GVector type with the same components
		// does not.
		boolean isEqual = false;

		if (obj != null)
		{
			if (obj instanceof UVector)
			{
				UVector dVector = (UVector) obj;
				isEqual = super.equals(obj);
			}
		}
		return isEqual;
	}

	public final UVector
	add
	(UVector vector)
	{
		// The sum goes into a new UVector, and the same applies to the other add, invert, cross
		// and preCross methods.
		UVector result = new UVector();

		super.add(vector, result);
		return result;
	}

	public final UPoint
	add
	(double x, double y)
	{
		UPoint pt = new UPoint();

		super.add(x, y, pt);
		return pt;
	}

	public final UPoint
	add
	(double x, double y, double z)
	{
		UPoint pt = new UPoint();

		super.add(x, y, z, pt);
		return pt;
	}

	public final UPoint
	add
	(UPoint pt)
	{
		UPoint result = new UPoint();

		super.add(pt, result);
		return result;
	}

	public final UVector
	invert()
	{
		final UVector	vector = new UVector();
		invert(vector);

		return vector;
	}

	/**
	 * Package-private, so only code in this package can call it.
	 */
	final UVector
	cross
	(final UVector vector)
	{
		UVector result = new UVector();

		super.cross(vector, result);
		return result;
	}

	final UVector
	preCross
	(UVector vector)
	{
		UVector result = new UVector();

		super.preCross(vector, result);
		return result;
	}

	/**
	 * Calculates the angle between this vector and another vector.
	 * @param otherVector the vector to measure from this one
	 * @return the angle between otherVector and this vector
	 */
	public final double
	angle
	(UVector otherVector)
	{
		return super.angle(otherVector);
	}

	@Override
	public String
	toString()
	{
		// When z is exactly 0, the vector prints as angle, magnitude and x,y components. Otherwise
		// it prints as three components.
		if (getZ() == 0.0)
			return "<" + Angle.asString(angleXY())+ "," + NumberParser.asString3(magnitude()) + ", dxy="+NumberParser.asString3(getX())+","+NumberParser.asString3(getY())+"uu"+">";
		return "<" + NumberParser.asString3(getX())+"uu," +NumberParser.asString3(getY())+"uu,"+NumberParser.asString3(getZ())+"uu" + ">";
	}
}
