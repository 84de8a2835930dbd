package com.dranora.ortho.geometry;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.ortho.archive.DranoRaArchivable;

import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.OptionalDataException;
import java.io.Serializable;

/**
 * Represents a triangle.
 */
public class
	UTriangle
	implements Serializable, DranoRaArchivable
{
	/**
	 * Identifier for angle A (at the first point)
	 */
	public static final int A = 0;
	/**
	 * Identifier for angle B (at the second point)
	 */
	public static final int B = 1;
	/**
	 * Identifier for angle C (at the third point)
	 */
	public static final int C = 2;
	//
	protected double	mSideA, mSideB, mSideC;
	/**
	 * Side X is the side opposite angle X, and angles are in radians. NaN in any field means that
	 * value is not set.
	 */
	protected double	mAngA, mAngB, mAngC;

	/**
	 * Creates an empty triangle
	 */
	public
	UTriangle()
	{
		// Every value starts as NaN, so isValid() stays false until one of the setters has run.
		mSideA	= Double.NaN;
		mSideB	= Double.NaN;
		mSideC	= Double.NaN;
		mAngA	= Double.NaN;
		mAngB	= Double.NaN;
		mAngC	= Double.NaN;
	}

	/**
	 * Creates a copy of another triangle
	 */
	public
	UTriangle
	(final UTriangle copyThisTriangle)
	{
		mSideA	= copyThisTriangle.mSideA;
		mSideB	= copyThisTriangle.mSideB;
		mSideC	= copyThisTriangle.mSideC;
		mAngA	= copyThisTriangle.mAngA;
		mAngB	= copyThisTriangle.mAngB;
		mAngC	= copyThisTriangle.mAngC;
	}

	/**
	 * Creates a triangle with the given side lengths
	 */
	public
	UTriangle
	(
		final double sideA,
		final double sideB,
		final double sideC
	)
	{
		setSides(sideA, sideB, sideC);
	}

	/**
	 * Creates a triangle with the three given points
	 */
	public
	UTriangle
	(
		final UPoint pt1,
		final UPoint pt2,
		final UPoint pt3
	)
	{
		this(pt1.x, pt1.y, pt2.x, pt2.y, pt3.x, pt3.y);
	}

	/**
	 * Creates a triangle with the three given points
	 */
	public
	UTriangle
	(
		final DPoint pt1,
		final DPoint pt2,
		final DPoint pt3
	)
	{
		this(pt1.x, pt1.y, pt2.x, pt2.y, pt3.x, pt3.y);
	}

	/**
	 * Creates a triangle with the three given points
	 */
	public
	UTriangle
	(
		final Point2D pt1,
		final Point2D pt2,
		final Point2D pt3
	)
	{
		this(pt1.getX(), pt1.getY(), pt2.getX(), pt2.getY(), pt3.getX(), pt3.getY());
	}

	/**
	 * Creates a triangle with the three given points
	 */
	public
	UTriangle
	(
		double x1,
		double y1,
		double x2,
		double y2,
		double x3,
		double y3
	)
	{
		// Each side is named for the point it faces, so side1 joins points 2 and 3. For (0,0),
		// (3,0), (0,4) the sides are 5, 4 and 3, and angle A at (0,0) is 90 degrees.
		final double	side1	= Geometry.distance(x2, y2, x3, y3),
						side2	= Geometry.distance(x1, y1, x3, y3),
						side3	= Geometry.distance(x2, y2, x1, y1);

		setSides(side1, side2, side3);
	}

	/**
	 * Determines if a triangle is valid
	 * @return true if this triangle is valid
	 */
	public boolean
	isValid()
	{
		// Only NaN counts as invalid. Infinite or zero lengths still pass this test.
		return
			!Double.isNaN(mSideA) && !Double.isNaN(mSideB) && !Double.isNaN(mSideC) &&
			!Double.isNaN(mAngA) && !Double.isNaN(mAngB) && !Double.isNaN(mAngC);
	}

	/**
	 * Returns the size of the angle between the two sides emanating from the given point
	 * @param	angleID identifies the angle for which to retrieve the size
	 * @return the size (in radians) of the angle between the two sides emanating from the given point.
	 * @throws IllegalArgumentException for invalid angle identifiers
	 */
	public final double
	getAngle
	(final int angleID)
	{
		double ang = 0.0;

		switch (angleID)
		{
			case A:
			{
				ang = mAngA;
			}break;

			case B:
			{
				ang = mAngB;
			}break;

			case C:
			{
				ang = mAngC;
			}break;

			default:
			{
				throw new IllegalArgumentException("Unknown angle identifier (" + angleID + ")");
			}
		}
		return ang;
	}

	/**
	 * Returns the length of the side opposite the given point
	 * @param	angleID identifies the angle for which to retrieve the opposite side length
	 * @return the length of the side opposite the given point
	 * @throws IllegalArgumentException for invalid angle identifiers
	 */
	public final double
	getSide
	(final int angleID)
	{
		double side = 0.0;

		switch (angleID)
		{
			case A:
			{
				side = mSideA;
			}break;

			case B:
			{
				side = mSideB;
			}break;

			case C:
			{
				side = mSideC;
			}break;

			default:
			{
				throw new IllegalArgumentException("Unknown angle identifier (" + angleID + ")");
			}
		}
		return side;
	}

	/**
	 * Returns the height of the triangle using the given side as the base
	 * @param	angleID identifies the side to consider as the base
	 * @return the height of the triangle using the given side as the base
	 * @throws IllegalArgumentException for invalid angle identifiers
	 */
	public final double
	getHeight
	(final int angleID)
	{
		double height = 0.0;

		switch (angleID)
		{
			case A:
			{
				// The height onto side A equals side C times sin B. For a 3-4-5 triangle with A at
				// the right angle, a=5, b=4 and c=3, so the height is 3 * 4/5 = 2.4, which matches
				// area 6 = 0.5 * 5 * 2.4.
				height = mSideC * Math.sin(mAngB);
			}break;

			case B:
			{
				height = mSideA * Math.sin(mAngC);
			}break;

			case C:
			{
				height = mSideB * Math.sin(mAngA);
			}break;

			default:
			{
				throw new IllegalArgumentException("Unknown angle identifier (" + angleID + ")");
			}
		}
		return height;
	}

	/**
	 * Sets the 3 side lengths with the given values. The length of the sides must sum
	 * to a number greater than the largest side
	 * @param sideA is the length of the side opposite angle A
	 * @param sideB is the length of the side opposite angle B
	 * @param sideC is the length of the side opposite angle C
	 * @throws IllegalArgumentException for invalid sides (where at least one side is NaN)
	 */
	public final void
	setSides
	(
		final double sideA,
		final double sideB,
		final double sideC
	)
	{
		// Only NaN is rejected. Sides that break the triangle inequality, such as 1, 1, 3, are
		// stored, and the cosine works out to 1.5. Math.acos then returns NaN, so those angles are
		// NaN and isValid() is false.
		if
		(
			Double.isNaN(sideA) ||
			Double.isNaN(sideB) ||
			Double.isNaN(sideC)
		)
		{
			throw new IllegalArgumentException("one or more sides are Illegal (" + sideA +", " + sideB + ", " + sideC+")");
		}
		mSideA = sideA;
		mSideB = sideB;
		mSideC = sideC;

		// The first argument is the opposite side and the other two are the adjacent sides.
		// Swapping that order gives a different angle.
		mAngA = includedAngles(mSideA, mSideB, mSideC);
		mAngB = includedAngles(mSideB, mSideA, mSideC);
		mAngC = includedAngles(mSideC, mSideA, mSideB);
	}

	/**
	 * Sets two sides lengths of the triangle with the given values and an angle for the
	 * included angle between them.
	 * @param sideA is the length of the side opposite angle A
	 * @param sideB is the length of the side opposite angle B
	 * @param included is the value of the angle between sideA and sideB
	 * @throws IllegalArgumentException for invalid parameters (where at least one is NaN)
	 */
	public final void
	setSidesAndIncludedAngle
	(
		final double sideA,
		final double sideB,
		final double included
	)
	{
		if
		(
			Double.isNaN(sideA) ||
			Double.isNaN(sideB) ||
			Double.isNaN(included)
		)
		{
			throw new IllegalArgumentException("one or more parameters are Illegal (" + sideA +", " + sideB + ", " + included+")");
		}
		mSideA = sideA;
		mSideB = sideB;
		// The angle between sides A and B lies opposite side C, so it is angle C.
		mAngC = included;

		// Side C comes from the law of cosines. For a=3, b=4 and C=90 degrees this gives 5.
		mSideC = sideOppositeAngle(sideA, sideB, included);

		// If side C cannot be formed, the other two angles are set to NaN so isValid() reports
		// false. Sides A and B and angle C keep the values passed in.
		if (Double.isNaN(mSideC))
		{
			mAngA = Double.NaN;
			mAngB = Double.NaN;
		}else
		{
			mAngA = includedAngles(mSideA, mSideB, mSideC);
			mAngB = includedAngles(mSideB, mSideA, mSideC);
		}
	}

	/**
	 * Sets two angles of the triangle and the side between them
	 * @param angleA is the size of angle A in the triangle in radians
	 * @param angleB is the size of angle B in the triangle in radians
	 * @param included is the length of the side between angles A and B
	 * @throws IllegalArgumentException for invalid parameters (where at least one is NaN)
	 */
	public final void
	setAnglesAndSide
	(
		final double angleA,
		final double angleB,
		final double included
	)
	{
		if
		(
			Double.isNaN(angleA) ||
			Double.isNaN(angleB) ||
			Double.isNaN(included)
		)
		{
			throw new IllegalArgumentException("one or more parameters are Illegal (" + angleA +", " + angleB + ", " + included+")");
		}
		mAngA = angleA;
		mAngB = angleB;
		mSideC = included;

		// The three angles always sum to pi. When angleA + angleB equals pi, sinC is 0 and the
		// division below yields infinity or NaN.
		mAngC = Math.PI - (mAngA + mAngB);

		double sinC = Math.sin(mAngC);

		// Sine rule, a / sin A = c / sin C. With A = B = 60 degrees and c = 2, both a and b are 2.
		mSideA = included / sinC * Math.sin(mAngA);
		mSideB = included / sinC * Math.sin(mAngB);
	}

	/**
	 * Sets sides A and B and angle A (which is not included between them) and
	 * calculates the remaining side and angles. If no solution exists the remaining
	 * values are left unchanged.
	 * @param sideAB is the given length of side A
	 * @param sideBC is the given length of side B
	 * @param angleA is the given angle A
	 * @param largerCx where two solutions exist, true selects the one with the
	 * longer side C and false the one with the shorter side C
	 * @throws IllegalArgumentException for invalid parameters (where at least one is NaN)
	 */
	public final void
	setABAndExcludedAngle
	(
		final double sideAB,
		final double sideBC,
		final double angleA,
		final boolean largerCx
	)
	{
		if
		(
			Double.isNaN(sideAB) ||
			Double.isNaN(sideBC) ||
			Double.isNaN(angleA)
		)
		{
			throw new IllegalArgumentException("one or more parameters are Illegal (" + sideAB +", " + sideBC + ", " + angleA+")");
		}
		// These three fields are written before the solvability check. When no solution exists,
		// side C and angles B and C keep their previous values.
		mSideA = sideAB;
		mSideB = sideBC;
		mAngA = Geometry.normaliseAngle(angleA);
		
		// Sine rule, sin B = sin A * b / a. With a=1, b=2 and A=30 degrees, sinB is 1, so B is 90
		// degrees and both candidates coincide.
		final double	sinA = Math.sin(mAngA),
						sinB = sinA * sideBC / sideAB;

		// is it possible to construct the other sides of this triangle?
		if ((sinB <= 1) && (sinB >= -1))
		{
			// two possible solutions can exist here:
			final double	angB1 = Math.asin(sinB),
							angC1 = Math.PI - (angB1 + mAngA),
							lenC1 = (sideAB * Math.sin(angC1)) / sinA,
							// this one should always be >= 90 degrees
							angB2 = Math.PI - angB1,
							angC2 = Math.PI - (angB2 + mAngA),
							lenC2 = (sideAB * Math.sin(angC2)) / sinA;

			// The two candidate lengths are compared directly, so largerCx picks the right one
			// whichever candidate turns out longer.
			if (largerCx)
			{
				mAngB = lenC1 > lenC2 ? angB1 : angB2;
				mAngC = lenC1 > lenC2 ? angC1 : angC2;
				mSideC = lenC1 > lenC2 ? lenC1 : lenC2;
			}else
			{
				mAngB = lenC1 > lenC2 ? angB2 : angB1;
				mAngC = lenC1 > lenC2 ? angC2 : angC1;
				mSideC = lenC1 > lenC2 ? lenC2 : lenC1;
			}
		}
	}

	private double
	includedAngles
	(
		final double cSide,
		final double aSide,
		final double bSide
	)
	{
		// Law of cosines solved for the angle opposite cSide. A zero adjacent side makes this 0/0
		// (NaN) or infinite. Math.acos returns NaN for anything outside [-1, 1].
		double arccos = (aSide*aSide + bSide*bSide - cSide*cSide) / (2 * aSide * bSide);

		if (Double.isNaN(arccos))
			return Double.NaN;
		return Math.acos(arccos);
	}

	private double
	sideOppositeAngle
	(
		final double aSide,
		final double bSide,
		final double cAngle
	)
	{
		// Law of cosines for the side opposite cAngle. A negative result means no real side
		// exists.
		double square = aSide*aSide + bSide*bSide - 2 * aSide * bSide * Math.cos(cAngle);

		if (Double.isNaN(square) || (square < 0))
			return Double.NaN; // very large numbers go to infinity hence the isNaN test is required
		return Math.sqrt(square);
	}

	/**
	 * Saves a UTriangle in an ObjectArchiveStream
	 * @param objectArchiveStream the stream to store this object in
	 * @exception IOException is thrown if stream I/O problems occur
	 */
	public void
	saveObjectArchive
	(final ObjectArchiveStream objectArchiveStream)
	throws	IOException,
			ClassNotFoundException
	{
		// This class ID and the field IDs 15121 to 15126 must stay matched with
		// restoreObjectArchiveData, or saved archives will not load.
		objectArchiveStream.writeComplexObject(this, UTRIANGLE_ARC);
	}

	/**
	 * Save the UTriangle using the specified ClassID.
	 * @param objectArchiveStream the stream to save it in
	 * @param classID the ClassID to save as.
	 * @throws IOException is thrown if stream I/O problems occur
	 */
	public void
	saveObjectArchive
	(final ObjectArchiveStream objectArchiveStream, final int classID)
	throws	IOException,
			ClassNotFoundException
	{
		objectArchiveStream.writeComplexObject(this, classID);
	}

	/**
	 * Saves the UTriangle data in an ObjectArchiveStream
	 * @param objectArchiveStream the stream to store this object's data in
	 * @exception IOException is thrown if stream I/O problems occur
	 */
	public void
	saveObjectArchiveData
	(final ObjectArchiveStream objectArchiveStream)
	throws
		IOException,
		ClassNotFoundException
	{
		// Each value is tagged with its own ID, so restore matches fields by ID, not by write
		// order.
		objectArchiveStream.writeDouble(mSideA, UTRIANGLE_SIDE_A_ARC);
		objectArchiveStream.writeDouble(mSideB, UTRIANGLE_SIDE_B_ARC);
		objectArchiveStream.writeDouble(mSideC, UTRIANGLE_SIDE_C_ARC);
		objectArchiveStream.writeDouble(mAngA, UTRIANGLE_ANG_A_ARC);
		objectArchiveStream.writeDouble(mAngB, UTRIANGLE_ANG_B_ARC);
		objectArchiveStream.writeDouble(mAngC, UTRIANGLE_ANG_C_ARC);
	}

	/**
	 * Restores part of the UTriangle from an ObjectRestoreStream
	 * @param objectRestoreStream the stream to restore from
	 * @exception IOException is thrown if stream I/O problems occur
	 * @exception OptionalDataException
	 * @exception ClassNotFoundException
	 */
	public void
	restoreObjectArchiveData
	(final ObjectRestoreStream objectRestoreStream)
	throws
		OptionalDataException, ClassNotFoundException,
		IOException
	{
		// Each call handles one tagged entry. A field missing from the archive keeps its current
		// value, which is NaN on a newly constructed triangle.
		switch (objectRestoreStream.getClassID())
		{
			case UTRIANGLE_SIDE_A_ARC:
			{
				mSideA = objectRestoreStream.readDouble();
			}break;

			case UTRIANGLE_SIDE_B_ARC:
			{
				mSideB = objectRestoreStream.readDouble();
			}break;

			case UTRIANGLE_SIDE_C_ARC:
			{
				mSideC = objectRestoreStream.readDouble();
			}break;

			case UTRIANGLE_ANG_A_ARC:
			{
				mAngA = objectRestoreStream.readDouble();
			}break;

			case UTRIANGLE_ANG_B_ARC:
			{
				mAngB = objectRestoreStream.readDouble();
			}break;

			case UTRIANGLE_ANG_C_ARC:
			{
				mAngC = objectRestoreStream.readDouble();
			}break;

			default:
			{
				// Unknown IDs are skipped rather than rejected, so archives that carry extra
				// entries still load.
				objectRestoreStream.skipObject();
			}break;
		}
	}

	/**
	 * Translate a restored object to an action.
	 * @param restored the restored object
	 */
	public void
	restoreToAction
	(Object restored)
	{
	}
}
