/*
 * Stores one blade's radius in millimeters and arc in degrees, orders and compares blades by
 * radius first and arc second, and moves both values through the archive streams.
 * saveObjectArchive passes the blade to writeComplexObject under SAW_BLADE_ARC,
 * saveObjectArchiveData writes each double under its own tag, and restoreObjectArchiveData uses
 * the current tag from getClassID to choose which field to fill.
 */
package com.dranora.ortho.wizard.osteotomy.saws;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;

import java.io.IOException;
import java.io.OptionalDataException;

public abstract class AbstractSawBlade implements SawBlade{
	/*
	 * Base class for the required behaviors for saw blades.
	 */
	private double mRadius;
	private double mArc;
	/**
	 * A full specification set of saw geometries can
	 * be obtained by having available both the cutout area radius
	 * and included angle.
	 * @param radiusMM The radius value in millimeters
	 * @param angleDeg The arc "angle" in degrees
	 */
	protected AbstractSawBlade(double radiusMM, double angleDeg) {
		// Values are kept exactly as given, with no range check, so zero or negative sizes are
		// accepted.
		mRadius = radiusMM;
		mArc = angleDeg;
	}
	/**************************************************************************
	 * ------------------ ACCESSORS -------------------
	 **************************************************************************/
	public final double getRadiusMM() {
		return mRadius;
	}
	public final double getArc() {
		return mArc;
	}

	/**
	 * The argument must be an AbstractSawBlade or the cast throws ClassCastException; when radii
	 * match by ==, arcs decide, so radius 10 arc 20 sorts before radius 10 arc 30, while radius 8
	 * sorts before both whatever its arc.
	 */
	public int compareTo(Object _other) {
		AbstractSawBlade other = (AbstractSawBlade)_other;
		if (mRadius == other.getRadiusMM()){
			Double angle = new Double(mArc);
			Double otherAngle = new Double(other.getArc());
			return angle.compareTo(otherAngle);
		} else{
			Double radius = new Double(mRadius);
			Double otherRadius = new Double(other.getRadiusMM());
			return radius.compareTo(otherRadius);
		}
	}
	public boolean equals(Object _other) {
		// Null or any other type gives false; radii that match by == defer to the arc comparison.
		if (_other == null || !(_other instanceof AbstractSawBlade)){
			return false;
		}
		AbstractSawBlade other = (AbstractSawBlade)_other;
		if (mRadius == other.getRadiusMM()){
			Double angle = new Double(mArc);
			Double otherAngle = new Double(other.getArc());
			return angle.equals(otherAngle);
		} else{
			Double radius = new Double(mRadius);
			Double otherRadius = new Double(other.getRadiusMM());
			return radius.equals(otherRadius);
		}
	}
	/**************************************************************************
	 * ----------------- PERSISTENCE -------------------
	 **************************************************************************/
	public void saveObjectArchive(ObjectArchiveStream save) throws IOException, ClassNotFoundException {
		save.writeComplexObject(this, SAW_BLADE_ARC);
	}
	
	public void saveObjectArchiveData(ObjectArchiveStream save) throws IOException, ClassNotFoundException {
		save.writeDouble(mRadius, SAW_BLADE_RADIUS_ARC);
		save.writeDouble(mArc, SAW_BLADE_ARC_ARC);
	}
	
	public void restoreObjectArchiveData(ObjectRestoreStream restore) throws OptionalDataException, ClassNotFoundException, IOException{
		switch(restore.getClassID()){
			case SAW_BLADE_RADIUS_ARC:
				mRadius = restore.readDouble();
				break;
			case SAW_BLADE_ARC_ARC:
				mArc = restore.readDouble();
				break;
			default:
				// Entries with any other tag are skipped, leaving both fields unchanged.
				restore.skipObject();
		}
	}
	
	public void restoreToAction(Object action) {
		// do nothing method
	}
}
