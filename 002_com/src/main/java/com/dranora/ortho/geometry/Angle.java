package com.dranora.ortho.geometry;

import com.dranora.gui.fields.NumberParser;

/**
 * An Angle wrapper to get around the peculiarities of angles.
 * Rules:<br>
 * Angles are measured as radians from +ve x axis.<br>
 * +ve angles rotate clockwise from +ve x axis.<br>
 * -ve angles rotate counter-clockwise to the +ve x axis<br>
 * Angles outside the range -PI to +PI are normalised for output/printing<br>
 * Normalisation is via rotation of a multiple of 2*PI radians.
 */
public class Angle {

	/** A right angle, in radians */
	public static final double PI_OVER_2 = Math.PI / 2;

	/**
	 * is this angle parallel to the given angle
	 * @param ang are we parallel to this
	 * @return true if the angles are parallel
	 */
	public boolean isParallel(final Angle ang) {
		return areParallel(this, ang);
	}

	/**
	 * is this angle parallel to the given angle
	 * @param ang are we parallel to this
	 * @return true if the angles are parallel
	 */
	public boolean isParallel(final double ang) {
		return areParallel(mAngle, ang);
	}

	//constructor
	public Angle() {
	}

	//constructor
	public Angle(final double ang) {
		mAngle = ang;
	}

	//convert angle value to a string for printing
	public static String asString(final double ang) {
		return NumberParser.asString(Math.toDegrees(Geometry.normaliseAngle(ang)))
			+ "\u00b0"; //degree sign
	}

	/**
	 * Reflects ang about ref and normalises the result. For example, ang 0.2 and ref 0.5 give a
	 * difference of 0.3 and a result of 0.8.
	 */
	public static double mirror(double ang, double ref) {
		double diff = Geometry.normaliseAngle(ref - ang);
		return Geometry.normaliseAngle(ref + diff);
	}

	//static function to check whether angle1 and angle2 are parallel
	public static boolean areParallel(final double a1, final double a2) {
		// Parallel means a normalised difference of about 0 or about PI. abs() folds -PI onto PI,
		// so opposite directions count as parallel.
		double diff = Math.abs(Geometry.normaliseAngle(a1 - a2));
		return (Geometry.closeToZero(diff) || Geometry.closeTo(diff, Math.PI));
	}

	//convenience method using class type
	public static boolean areParallel(final Angle a1, final Angle a2) {
		return areParallel(a1.mAngle, a2.mAngle);
	}

	//angles within 90 deg either side are similar
	public static boolean similarDirection(final double angle1, final double angle2) {
		// A strict test, so directions exactly 90 degrees apart are not similar.
		final double diff = Math.abs(normalise(angle1 - angle2));
		return diff < (Math.PI / 2.0);
	}

	//static method to normalise angle between -PI and +PI
	public static double normalise(double angle) {
		// Applies Geometry.normaliseAngle repeatedly until the value stops changing, so the result
		// is one that a further pass leaves unchanged.
		double prev;
		do {
			prev = angle;
			angle = Geometry.normaliseAngle(angle);
		} while (prev != angle);
		return angle;
	}

	//get the angle
	public final double val() {
		return mAngle;
	}

	//set the angle
	public final void set(final double ang) {
		mAngle = ang;
	}

	//set the angle
	public final void set(final Angle ang) {
		set(ang.mAngle);
	}

	//get the angle as a string
	@Override
	public final String toString() {
		return asString(mAngle);
	}

	//add another angle
	public final void add(final double ang) {
		mAngle += ang;
	}

	//add another angle
	public final void add(final Angle ang) {
		add(ang.mAngle);
	}

	//reverse the angle
	public final void reverse() {
		mAngle = -mAngle;
	}

	//mirror by angle2
	public final double mirror(final double ref) {
		// Unlike the static mirror, the result is not normalised. mAngle 0.2 with ref 0.5 gives
		// 0.8, while mAngle 3.0 with ref 3.1 gives 3.2.
		return ref + (ref - mAngle);
	}

	//make this angle non-negative by dropping its sign
	public final void clockwise() {
		mAngle = Math.abs(mAngle);
	}

	//scale this angle to be -PI -> +PI
	public final void normalise() {
		mAngle = normalise(mAngle);
	}

	//compare similarity of this angle with given angle
	public final boolean similarDirection(final Angle angle) {
		return similarDirection(angle.mAngle);
	}

	//compare similarity of this angle with given angle
	public final boolean similarDirection(final double angle) {
		final double diff = Math.abs(normalise(mAngle - angle));
		return diff < (Math.PI / 2.0);
	}

	//return the angular displacement going from this angle to the given
	//angle, taking the LARGE route!! (Never takes the small path)
	public final double arcBig(final Angle ang) {
		return arcBig(ang.mAngle);
	}

	//return the angular displacement going from this angle to the given
	//angle, taking the SMALL route (Never takes the large path)
	public final double arcSmall(final Angle ang) {
		return arcSmall(ang.mAngle);
	}

	//return the angular displacement going from this angle to the given
	//angle
	public final double arcBig(final double ang) {
		// Both ends are normalised first. The sign of the result is opposite to the short route's:
		// from 0 to PI/2 gives -3PI/2.
		double startAngle = Geometry.normaliseAngle(mAngle);
		double endAngle = Geometry.normaliseAngle(ang);
		boolean backwards = (startAngle > endAngle);
		double arc = backwards?
			(startAngle - endAngle) :
			(endAngle - startAngle);
		// An arc of exactly PI is left as it is, because it is already the long way round.
		if (arc < Math.PI) {
			arc -= 2 * Math.PI;
		}
		arc = backwards? -arc : arc;
		return arc;
	}

	//return the angular displacement going from this angle to the given
	//angle
	public final double arcSmall(final double ang) {
		double startAngle = Geometry.normaliseAngle(mAngle);
		double endAngle = Geometry.normaliseAngle(ang);
		boolean backwards = (startAngle > endAngle);
		double arc = backwards?
			(startAngle - endAngle) :
			(endAngle - startAngle);
		// Wraps to the short way round. From -3 to 3 the raw arc is 6, which becomes 6 - 2PI,
		// about -0.283.
		if (arc > Math.PI) {
			arc -= 2 * Math.PI;
		}
		arc = backwards? -arc : arc;
		return arc;
	}

	//the angle in radians
	double mAngle;
}
