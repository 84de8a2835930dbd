package com.dranora.ortho.bodymodel;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.gui.fields.NumberParser;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.geometry.Geometry;

import java.io.IOException;
import java.io.OptionalDataException;

/**
 * This class represents a point in body space.
 */
public class BodyPoint implements DranoRaArchivable {

	/**
	 * Coordinates are mutable. Use the copy constructor before keeping a point that is shared with
	 * others.
	 */
	private double x, y, z;

	public BodyPoint() {
		this(0, 0, 0);
	}

	public BodyPoint(double X, double Y, double Z) {
		x = X;
		y = Y;
		z = Z;
	}

	/**
	 * Copies the values, so later changes to p do not affect this point.
	 */
	public BodyPoint(BodyPoint p) {
		x = p.x;
		y = p.y;
		z = p.z;
	}

	/**
	 * Get the x coordinate. This is 0.0 by default.
	 */
	public final double getX() {
		return x;
	}

	/**
	 * Get the y coordinate. This is 0.0 by default.
	 */
	public final double getY() {
		return y;
	}

	/**
	 * Get the z coordinate. This is 0.0 by default.
	 */
	public final double getZ() {
		return z;
	}

	/**
	 * Compare one point with another. If the other point has the same coordinates the result is 0. Otherwise the return
	 * value is greater than zero if this point is greater than the other point, less than zero if this point is less than the other point. Comparisons start with the x
	 * value then consider only the y if the x values are the same and the z if the x and y values are exactly the same. If the other object is not a BodyPoint then -1
	 * is returned.
	 *
	 * @param o The object to compare with.
	 * @return An int indicating the magnitude of this BodyPoint compared to the other point.
	 */
	public final int compareTo(Object o) {
		// A subclass instance is never treated as a BodyPoint here. Any class mismatch, and null,
		// returns -1 in both directions.
		if (o == null || !getClass().equals(o.getClass())) {
			return -1;
		}
		BodyPoint up = (BodyPoint) o;
		// Only the sign of the exact difference is kept. Example: x values 2.0 and 1.5 give 0.5,
		// which returns 1. Points that equals() accepts as close can still compare non-zero, and a
		// NaN difference returns 0.
		double compare = getX() - up.getX();
		if (compare == 0) {
			compare = getY() - up.getY();
			if (compare == 0) {
				compare = getZ() - up.getZ();
			}
		}
		if (compare > 0) {
			return 1;
		} else if (compare < 0) {
			return -1;
		} else {
			return 0;
		}
	}

	/**
	 * Changes the location of the BodyPoint.
	 */
	public final void translate(double dx, double dy, double dz) {
		x += dx;
		y += dy;
		z += dz;
	}

	/**
	 * This is a convenience method to set the location of the BodyPoint. Note that BodyPoints are mutable.
	 */
	public final void setLocation(double X, double Y, double Z) {
		x = X;
		y = Y;
		z = Z;
	}

	/**
	 * Returns a string describing this BodyPoint suitable for display.
	 *
	 * @return A string of the format "(x, y, zbp)"
	 */
	public String toString() {
		StringBuffer buff = new StringBuffer();
		buff.append("(");
		buff.append(NumberParser.asString3(x));
		buff.append(", ");
		buff.append(NumberParser.asString3(y));
		buff.append(", ");
		buff.append(NumberParser.asString3(z));
		buff.append("bp)");
		return (buff.toString());
	}

	/**
	 * Compares this object with another. If "o" is a BodyPoint with coordinates that are close to the coordinates of this object then equals() returns true. Otherwise
	 * it returns false.
	 *
	 * @return "true" if the argument is a BodyPoint with the same coordinates as this BodyPoint.
	 */
	public boolean equals(Object o) {
		boolean retVal = false;
		if (o != null && o.getClass() == this.getClass()) {
			BodyPoint d = (BodyPoint) o;
			// Uses a tolerance for each axis, unlike the exact comparison in compareTo.
			if (Geometry.closeTo(x, d.x) && Geometry.closeTo(y, d.y) && Geometry.closeTo(z, d.z)) {
				retVal = true;
			}
		}
		return (retVal);
	}

	/**
	 * Points that equals() accepts as close may have slightly different coordinates, so every point of
	 * the same class shares one hash code.
	 */
	public int hashCode() {
		return getClass().hashCode();
	}

	/**
	 * Calculate the point that is midway between two points. The new point is created with double precision.
	 *
	 * @param other The second point.
	 */
	public final BodyPoint midPoint(BodyPoint other) {
		// Example: (0, 0, 0) and (2, 4, 6) give (1, 2, 3). A new point is returned and neither
		// input changes.
		return (new BodyPoint((x + other.x) / 2, (y + other.y) / 2, (z + other.z) / 2));
	}

	/**
	 * Calculate the distance between this point and another. This is done using double precision.
	 *
	 * @param other The other point.
	 */
	public final double distance(BodyPoint other) {
		return (Geometry.distance(x, y, z, other.x, other.y, other.z));
	}

	public void saveObjectArchive(ObjectArchiveStream save) throws IOException, ClassNotFoundException {
		// The whole point uses ID 15090. The coordinates use 15091 to 15093, which
		// restoreObjectArchiveData matches.
		save.writeComplexObject(this, BODYPOINT_ARC);
	}

	public void saveObjectArchive(ObjectArchiveStream save, int objectID) throws IOException, ClassNotFoundException {
		save.writeComplexObject(this, objectID);
	}

	public void saveObjectArchiveData(ObjectArchiveStream save) throws ClassNotFoundException, IOException {
		save.writeDouble(x, BODYPOINT_X_ARC);
		save.writeDouble(y, BODYPOINT_Y_ARC);
		save.writeDouble(z, BODYPOINT_Z_ARC);
	}

	public void restoreObjectArchiveData(ObjectRestoreStream restore) throws ClassNotFoundException, IOException, OptionalDataException {
		// Unknown IDs are skipped. A coordinate missing from the archive keeps its current value,
		// which is 0 for a point made with the default constructor.
		switch (restore.getClassID()) {
			case BODYPOINT_X_ARC:
				x = restore.readDouble();
				break;
			case BODYPOINT_Y_ARC:
				y = restore.readDouble();
				break;
			case BODYPOINT_Z_ARC:
				z = restore.readDouble();
				break;
			default:
				restore.skipObject();
				break;
		}
	}

	public void restoreToAction(Object action) {
		// No action required
	}
}
