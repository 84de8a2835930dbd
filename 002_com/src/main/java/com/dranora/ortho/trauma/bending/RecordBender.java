package com.dranora.ortho.trauma.bending;

import com.pellarix.common.env.MTLDisposable;
import com.dranora.env.typelists.BodyAxis;
import com.dranora.env.typelists.Orientation;
import com.dranora.ortho.geometry.Geometry;
import com.dranora.ortho.manufacturer.TemplateDBRecord;
import com.dranora.ortho.trauma.TraumaDBRecord;
import com.dranora.ortho.trauma.holes.TemplateHole;
import com.dranora.templatedb.TemplateDrawing;

import java.util.Iterator;
import java.util.List;

/**
 * A RecordBender wraps the bending information needed to build a BentTemplateDBRecord
 * from an unbent record: the bent drawing, the hole bender, the bend orientation and
 * the bend angles.
 */
public class RecordBender implements MTLDisposable {
	private TemplateDrawing mBentDrawing;
	private HoleBender mHoleBender;
	private Orientation mBendOrientation;
	/**
	 * The caller's list is kept as given, so later changes to it also change equals results.
	 */
	private List<Double> mBendAngles;

	/**
	 * Created all in one whack - not modifiable
	 */
	public RecordBender (TemplateDrawing bentDrawing, HoleBender holeBender,
						 Orientation bendOrientation, List<Double> anglesBent) {
		mBentDrawing = bentDrawing;
		mHoleBender = holeBender;
		mBendOrientation = bendOrientation;
		mBendAngles = anglesBent;
	}
	
	/**
	 * Clean up
	 */
	public void dispose () {
	}
	
	/**
	 * Give the dest a bent version of their drawing
	 */
	public TemplateDrawing getDrawing () { return mBentDrawing; }

	/**
	 * Give the dest a collection of bent holes
	 */
	public HoleBender getHoleBender () { return mHoleBender; }

	/**
	 * Callers use this to make sure they don't pass us a template whose orientation
	 * doesn't match ours
	 */
	public Orientation getBendOrientation () { return mBendOrientation; }

	/**
	 * return the original angle list
	 */
	public List<Double> getBendAngles () { return mBendAngles; }

	// ===============================================================
	// equality
	// ===============================================================

	/**
	 * Bender equality compares the bend angles, the bend orientation
	 * and the hole benders.
	 * @param o
	 * @return
	 */
	public boolean equals(Object o)
	{
		boolean equals = false;
		if (o instanceof RecordBender) {
			RecordBender toCompare = (RecordBender)o;
			// The hole bender comparison walks every bent hole, so it runs only after the angle
			// and orientation checks pass.
			equals = anglesMatch(toCompare);
			if (equals) {		// angles the same?
				// orientation matches?
				equals = mBendOrientation == toCompare.mBendOrientation;
				if (equals)
					equals = mHoleBender.equals(toCompare.mHoleBender);
			}
        }
        return equals;
	}
	
	// ===============================================================
	// private
	// ===============================================================
	private boolean anglesMatch (RecordBender toCompare) {
		// Sizes are compared first so the paired iteration can never run the second iterator past
		// its end.
		boolean anglesMatch = (toCompare.mBendAngles.size() == mBendAngles.size());
		if (anglesMatch) {			// same number?
			// ok, check the individual angles
			Iterator<Double> i1 = mBendAngles.iterator ();
			Iterator<Double> i2 = toCompare.mBendAngles.iterator ();
			while (i1.hasNext() && anglesMatch) {	// all are the same
				Double ang1 = i1.next();
				Double ang2 = i2.next();
				// Angles count as equal within Geometry.closeTo's tolerance, not only when exactly
				// equal.
				if (!Geometry.closeTo (ang1.doubleValue(), ang2.doubleValue()))
					anglesMatch = false;
			}
		}
		return anglesMatch;
	}

	/**
	 * Hash from the angle count and the hole bender; angles match only within a tolerance.
	 * @return
	 */
	public int hashCode() {
	  return 31 * mBendAngles.size() + mHoleBender.hashCode();
	}

	// ===============================================================
	// query
	// ===============================================================
	
	/**
	 * Check if the bend recorder can be applied to a given template.  The record must be a
	 * TraumaDBRecord whose drawing orientation matches ours (or its sagittal flip), and
	 * every one of its holes must be bendable by our hole bender.
	 */
	public boolean canBend (TemplateDBRecord record) {
		// Non-trauma records are rejected before the cast to TraumaDBRecord below.
		boolean canBend = record instanceof TraumaDBRecord;
		if (canBend) {
			// does the plate's original orientation match ours?
			Orientation bendOrientation = record.getDrawingOrientation();
			Orientation recordOrientation = this.getBendOrientation();
			// The record's drawing orientation must equal the bend orientation or its flip across
			// the sagittal plane.
			canBend = (
				bendOrientation == recordOrientation ||
				bendOrientation == Orientation.flipInPlane(recordOrientation, BodyAxis.SAGITTAL)
			);

			if (canBend) { // check the holes
				Iterator holesToBend = (((TraumaDBRecord)record).getHoles()).iterator();
				// Stops at the first hole the bender cannot bend; a record with no holes passes.
				while (holesToBend.hasNext() && canBend) {
					TemplateHole holeToBend = (TemplateHole)holesToBend.next();
					canBend = mHoleBender.canBend(holeToBend);
				}
			}
		}
		return canBend;
	}
}
