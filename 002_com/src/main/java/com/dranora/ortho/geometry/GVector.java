package com.dranora.ortho.geometry;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.ortho.archive.DranoRaArchivable;

import java.io.IOException;
import java.io.OptionalDataException;
import java.io.Serializable;

/**

 * This class represents a vector in 3D space.
 * This is an abstract class. Concrete Vector classes <B>MUST</B> extend this
 * class.
 * The reason this class is made abstract is because the methods a GVector are
 * destructive.
 * This poses a problem if a GVector is used to represent a GPoint (for which the
 * methods should NOT be destructive).
 */
public abstract class GVector implements DranoRaArchivable, Serializable {

	/** X component of the vector */
	private double mX;
	/** Y component of the vector */
	private double mY;
	/** Z component of the vector */
	private double mZ;


	//===========================================
	//              CONSTRUCTORS
	//===========================================

	protected GVector() {
	}


	/** Create a vector with the specified components */
	protected GVector(final double iX, final double iY, final double iZ) {
		this.set(iX, iY, iZ);
	}


	/**
	 * Create a vector from two points
	 * The tail is the first point, and the head is the second point.
	 */
	protected GVector(final double iTailX, final double iTailY, final double iTailZ, final double iHeadX, final double iHeadY, final double iHeadZ) {
		// The vector runs from tail to head, e.g. tail (1,1,1) and head (4,5,1) give (3,4,0).
		this.set(iHeadX - iTailX, iHeadY - iTailY, iHeadZ - iTailZ);
	}


	/**
	 * Create a vector from an angle and magnitude
	 * X and Y variables are mutually exclusive.
	 * If iIsAng is true then A and B represent the angle and magnitude,
	 * otherwise they represent the x and y components
	 */
	protected GVector(final boolean iIsAng, final double iA, final double iB) {
		// In both forms Z is set to 0. An angle of PI/2 with length 2 gives about (0,2,0).
		if (iIsAng) {
			// Create vector from angle and length.
			this.set(iB * Math.cos(iA), iB * Math.sin(iA));
		}
		else {
			this.set(iA, iB);
		}
	}


	/** A special constructor for copying a vector directly */
	protected GVector(final GVector iV) {
		this.set(iV);
	}

	//===========================================
	//              ACCESSORS
	//===========================================


	/** Retrieve the X component of the vector */
	public final double getX() {
		return mX;
	}

	/** Retrieve the Y component of the vector */
	public final double getY() {
		return mY;
	}


	/** Retrieve the Z component of the vector */
	public final double getZ() {
		return mZ;
	}

	/** Set the X component to the specified value */
	public final void setX(final double iX) {
		mX = iX;
	}


	/** Set the Y component to the specified value */
	public final void setY(final double iY) {
		mY = iY;
	}


	/** Set the Z component to the specified value */
	public final void setZ(final double iZ) {
		mZ = iZ;
	}

	/** Set the x,y,z components */
	public final void set(final double iX, final double iY, final double iZ) {
		mX = iX;
		mY = iY;
		mZ = iZ;
	}


	/** Set the X and Y components */
	public final void set(final double iX, final double iY) {
		// Any earlier Z value is overwritten with 0, so this always yields a vector in the XY
		// plane.
		this.set(iX, iY, 0.0);
	}


	/** Set the vector to be identical to iO */
	protected final void set(final GVector iO) {
		this.set(iO.mX, iO.mY, iO.mZ);
	}


	/**
	 * Set the vector components from the specified points.
	 * The tail is the first point, and the head is the second point.
	 */
	protected final void set(final GPoint iTail, final GPoint iHead) {
		this.set(iHead.x - iTail.x, iHead.y - iTail.y, iHead.z - iTail.z);
	}


	/** Configure the vector from the specified angel, and magnitude */
	public final void setAngleAndMagnitude(final double iAng, final double iLen) {
		// The angle is in radians from the positive X axis and Z is reset to 0. A negative length
		// points the vector the opposite way.
		this.set(iLen * Math.cos(iAng), iLen * Math.sin(iAng));
	}


	//===========================================
	//              OBJECT METHODS
	//===========================================

	/**
	 * Generate a hashcode
	 *
	 * Objects that exhibit equality (as defined below) must have the same
	 * hashcode.
	 *
	 * This method is marked <STRONG> UNSUPPORTED </STRONG> because GVectors are
	 * mutable.
	 */
	public final int hashCode() {
		// Equality is tolerance based, so no hash can agree with it. GVectors therefore cannot be
		// used as keys in hash based collections.
		throw new UnsupportedOperationException("GVector does not support hash codes");
	}


	/**
	 * Generate an equality test
	 *
	 * Returns TRUE when iOther is a non-null GVector who's x,y and z components
	 * equal this object's components.
	 */
	public boolean equals(final Object iOther) {
		boolean isEqual = false;
		if (iOther != null && iOther instanceof GVector) {
			GVector other = (GVector) iOther;
			// Components are compared with Geometry.closeTo, so vectors that differ only within
			// that tolerance count as equal.
			isEqual = Geometry.closeTo(mX, other.mX) && Geometry.closeTo(mY, other.mY) && Geometry.closeTo(mZ, other.mZ);
		}

		return isEqual;
	}

	//===========================================
	//              DEFORMING METHODS
	//===========================================


	/** Add the specified vector to this vector.  The original values are NOT altered */
	protected final void add(final GVector iOther, final GVector iResult) {
		// All three sums are evaluated before set is called, so iResult may be this vector or
		// iOther.
		iResult.set(iOther.mX + mX, iOther.mY + mY, iOther.mZ + mZ);
	}


	/** Convenience routine for translating points */
	protected final void add(final double iX, final double iY, final GPoint iP) {
		// The point takes this vector's Z as its Z; only X and Y are offset.
		iP.setLocation(iX + mX, iY + mY, mZ);
	}


	/** Convenience routine for translating points */
	protected final void add(final double iX, final double iY, final double iZ, final GPoint iP) {
		iP.setLocation(iX + mX, iY + mY, iZ + mZ);
	}


	/** Convenience routine for translating points */
	protected final void add(final GPoint iSource, final GPoint iDest) {
		this.add(iSource.x, iSource.y, iSource.z, iDest);
	}


	/**
	 * Invert the components of the vector.  The original values are NOT altered.
	 */
	protected final void invert(final GVector iResult) {
		iResult.set(-mX, -mY, -mZ);
	}


	/** Compute the dot product of this vector and iOther */
	protected final double dot(final GVector iOther) {
		return mX * iOther.mX + mY * iOther.mY + mZ * iOther.mZ;
	}


	/** Compute the cross product in the order this cross with iOther */
	protected final void cross(final GVector iOther, final GVector iResult) {
		// The components go into locals before iResult is written, so iResult may alias this
		// vector or iOther without corrupting the result.
		final double x = mY * iOther.mZ - mZ * iOther.mY;
		final double y = mZ * iOther.mX - mX * iOther.mZ;
		final double z = mX * iOther.mY - mY * iOther.mX;
		iResult.set(x, y, z);
	}


	/** Compute the cross product in the order iOther cross with this */
	protected final void preCross(final GVector iOther, final GVector iResult) {
		// This gives the negation of cross(iOther, iResult) and has the same aliasing rule.
		final double x = iOther.mY * mZ - iOther.mZ * mY;
		final double y = iOther.mZ * mX - iOther.mX * mZ;
		final double z = iOther.mX * mY - iOther.mY * mX;
		iResult.set(x, y, z);
	}


	/** Compute the angle that this vector points towards, on the XY plane (in radians) */
	public final double angle() {
		// The result lies in (-PI, PI] and ignores Z. For example (0,-1,z) gives -PI/2 for any z.
		return Math.atan2(mY, mX);
	}


	/** Compute the angle between this vector and the specified vector */
	protected final double angle(final GVector iOther) {
		// The result lies in [0, PI].
		return Math.acos(Math.max(-1.0, Math.min(1.0, this.dot(iOther) / (this.magnitude() * iOther.magnitude()))));
	}


	/**
	 * Compute the magnitude (the length) of this vector in 3D space.
	 */
	public final double magnitude() {
		return Math.sqrt(mX * mX + mY * mY + mZ * mZ);
	}


	/**
	 * Compute the angle between the positive x axis and a 2D projection of
	 * this vector.
	 * In other words, compute |180--45--90 degree angles| on a cartesian grid.
	 */
	public final double angleXY() {
		double mag = Math.sqrt(mX * mX + mY * mY);
		// A zero-length projection has no direction, so 0 is returned rather than dividing by zero.
		if (!Geometry.closeToZero(mag)) {
			// For negative X the angle is mirrored to PI - posAngle, so results span -PI/2 to
			// 3PI/2. For example (-1,1,0) gives PI - PI/4 = 3PI/4.
			double posAngle = Math.asin(mY / mag);

			// Asin returns a positive or negative angle from -90 to 90 degrees.
			return ((mX < 0.0) ? Math.PI - posAngle : posAngle);
		}
		else {
			return 0.0;
		}
	}


	/**
	 * Compute the angle between the positive z axis and a 2D projection of
	 * this vector.
	 * In other words, compute |180--45--90 degree angles| on a cartesian grid.
	 */
	public final double angleXZ() {
		double mag = Math.sqrt(mX * mX + mZ * mZ);
		if (!Geometry.closeToZero(mag)) {
			double posAngle = Math.asin(mZ / mag);
			// Asin returns a positive or negative angle from -90 to 90 degrees.
			return ((mX < 0.0) ? Math.PI - posAngle : posAngle);
		}
		else {
			return 0.0;
		}
	}


	/**
	 * Compute the angle between the positive z axis and a 2D projection of
	 * this vector.
	 * In other words, compute |180--45--90 degree angles| on a cartesian grid.
	 */
	public final double angleYZ() {
		double mag = Math.sqrt(mY * mY + mZ * mZ);
		if (!Geometry.closeToZero(mag)) {
			double posAngle = Math.asin(mZ / mag);
			// Asin returns a positive or negative angle from -90 to 90 degrees.
			return ((mY < 0.0) ? Math.PI - posAngle : posAngle);
		}
		else {
			return 0.0;
		}
	}


	/**
	 * Compute the angle that the vector makes with the X axis
	 * The angle will be in the range -90 to +90 degrees.
	 * This is equivalent to the angle these will make on a 2D mechanical
	 * drawing.
	 */
	public final double angleX() {
		return Math.asin(mX / this.magnitude());
	}


	/**
	 * Compute the angle that the vector makes with the Y axis
	 * The angle will be in the range -90 to +90 degrees.
	 * This is equivalent to the angle these will make on a 2D mechanical
	 * drawing.
	 */
	public final double angleY() {
		return Math.asin(mY / this.magnitude());
	}


	/**
	 * Configure the vector from an angle (in the xz plane) and a 2D projection
	 * angle (in the xz plane)
	 * Since the routine to project two angles onto the xz plane in unfinished
	 * you MUST pass zero for the Z angle.
	 */
	public final void setAngXZ(final double iAngX, final double iAngZ) {
		// The 3D magnitude is kept but Z is zeroed, so (0,0,5) with iAngX 0 becomes (5,0,0). A
		// zero-length vector is left unchanged.
		double length = magnitude();
		if (!Geometry.closeToZero(length)) {
			if (Geometry.closeToZero(iAngZ)) {
				this.set(length * Math.cos(iAngX), length * Math.sin(iAngX), 0.0);
			}
			else {
				final String msg = "This routine is unfinished. angZ MUST be zero.";
				throw new IllegalArgumentException(msg);
			}
		}
	}


	/**
	 * Set the angle of the vector in the XY plane, keeping its magnitude.
	 */
	public final void setAngX(final double iAngX) {
		setAngXZ(iAngX, 0.0);
	}


	/**
	 * Compute the angle that the vector makes with the Z axis
	 * The angle will be in the range -90 to +90 degrees.
	 * This is equivalent to the angle these will make on a 2D mechanical
	 * drawing.
	 */
	public final double angleZ() {
		return Math.asin(mZ / this.magnitude());
	}


	/**
	 * Rotate the vector in the XY plane. If the specified angle of rotation is
	 * positive, the rotation occurs in a counter-clockwise direction.
	 */
	public final void rotate(final double iAngleInRadians) {
		// The current XY angle is added to the rotation. For example (1,0,0) rotated by PI/2
		// becomes about (0,1,0); any Z is folded into the XY length.
		this.setAngX(iAngleInRadians + this.angle());
	}


	//===========================================
	//              ARCHIVABLE OBJECTS
	//===========================================

	/** Write this object to an archive */
	public void saveObjectArchive(final ObjectArchiveStream iOut) throws IOException, ClassNotFoundException {
		// This class ID and the field IDs written below must match the IDs that
		// restoreObjectArchiveData switches on.
		iOut.writeComplexObject(this, UVECTOR_ARC);
	}

	/** Write this object to an archive */
	public void saveObjectArchive(final ObjectArchiveStream iOut, final int iSaveID) throws IOException, ClassNotFoundException {
		iOut.writeComplexObject(this, iSaveID);
	}

	/** Write this object's data to an archive */
	public void saveObjectArchiveData(final ObjectArchiveStream iOut) throws IOException, ClassNotFoundException {
		// These field IDs pair with the case labels in restoreObjectArchiveData; changing one side
		// alone breaks restoring.
		iOut.writeDouble(mX, UVECTOR_DX_ARC);
		iOut.writeDouble(mY, UVECTOR_DY_ARC);
		iOut.writeDouble(mZ, UVECTOR_DZ_ARC);
	}

	/** Restore the data for this object from an archive */
	public void restoreObjectArchiveData(final ObjectRestoreStream iIn) throws OptionalDataException, ClassNotFoundException, IOException {
		// Z= FORCE TO ZERO for 2D vectors
		this.setZ(0.0);

		// Each call restores at most one component, chosen by the record's ID. Unknown IDs are
		// skipped so the stream stays aligned.
		switch(iIn.getClassID()) {
			case UVECTOR_DX_ARC:
				this.setX(iIn.readDouble());
				break;
			case UVECTOR_DY_ARC:
				this.setY(iIn.readDouble());
				break;
			case UVECTOR_DZ_ARC:
				this.setZ(iIn.readDouble());
				break;
			default:
				iIn.skipObject();
				break;
		}
	}

	/**
	 * Generate the undelete action
	 * This routine regenerates the complex action for undeletion.
	 */
	public void restoreToAction(final Object iActionStack) {
	}
}
