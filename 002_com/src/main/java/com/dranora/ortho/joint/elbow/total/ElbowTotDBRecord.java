/*
 * Abstract base for one total elbow component record, ids 300 to 303, holding a single spec built
 * by the subclass through makeProsthesisSpec. getReport lists every set field of all four parts,
 * matches compares a query spec against the fields of this record's own part, and the archive
 * methods write and read the spec after the parent's data. A record built with the no-arg
 * constructor has no spec until restoreObjectArchiveData reads an ELBOWTOTSPEC_ARC entry, and
 * toString, getReport and matches all dereference the spec.
 */
package com.dranora.ortho.joint.elbow.total;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.manufacturer.MfrTemplateDBRecord;
import com.dranora.ortho.manufacturer.ProsthesisSpec;
import com.dranora.ortho.report.ReportItem;
import com.dranora.templatedb.TemplateLibRecord;
import com.dranora.util.DebugUtils;

import java.io.IOException;
import java.io.OptionalDataException;
import java.util.Vector;

public abstract class ElbowTotDBRecord extends MfrTemplateDBRecord  {
	/**
	 * Source of the localized labels for report rows, looked up by keys such as
	 * Elbow_Humeral_Size.
	 */
	private static final OVResourceBundle mResBundle =
		OVResourceBundle.getBundle("com.dranora.ortho.manufacturer.ResBundle");
	/**
	 * Set by the full constructor, and replaced outright by each spec restore.
	 */
	private ElbowTotProsthesisSpec mSpec;
	
	/**
	 * The spec is made before the id check, so an id outside 300 to 303 throws only after super
	 * and makeProsthesisSpec have run. Because makeProsthesisSpec is called from this constructor,
	 * a subclass's version runs before that subclass's own field initializers.
	 */
	public ElbowTotDBRecord(int componentID, TemplateLibRecord rec)
			throws IllegalArgumentException {
		super(componentID, rec);
		mSpec = makeProsthesisSpec();
		switch (componentID) {
			case 300:
			case 301:
			case 302:
			case 303:
				break;
			default:
				throw new IllegalArgumentException(
					"ElbowTotDBRecord.<init>() got an unknown part ID ("
					+ componentID + ")");
		}
	}
	/**
	 * Leaves mSpec null; restoreObjectArchiveData is what sets it for records made this way.
	 */
	public ElbowTotDBRecord() { super(); }
	/**
	 * Shows the class name and the spec's text in braces, so mSpec must be set.
	 */
	public String toString() {
		return "{" + DebugUtils.getClassName(this) + ": "
			+ mSpec.toString() + "}";
	}
	// DONT_CARE marks a field whose value is unknown
	public Vector getReport() {
		Vector report = new Vector();
		if (mSpec.getField(ELBOW_TOT_HUMERAL_SIZE_ID) 
			!= DONT_CARE)
			report.add(new ReportItem(mResBundle.getString("Elbow_Humeral_Size"),
				mSpec.getFieldDisplay(ELBOW_TOT_HUMERAL_SIZE_ID)));
		if (mSpec.getField(ELBOW_TOT_HUMERAL_LENGTH_ID) 
			!= DONT_CARE)
			report.add(new ReportItem(mResBundle.getString("Elbow_Humeral_Length"),
				mSpec.getFieldDisplay(ELBOW_TOT_HUMERAL_LENGTH_ID)));
		if (mSpec.getField(ELBOW_TOT_HUMERAL_TYPE_ID) 
			!= DONT_CARE)
			report.add(new ReportItem(mResBundle.getString("Elbow_Humeral_Type"),
				mSpec.getFieldDisplay(ELBOW_TOT_HUMERAL_TYPE_ID)));
		if (mSpec.getField(ELBOW_TOT_HUMERAL_STYLE_ID) 
			!= DONT_CARE)
			report.add(new ReportItem(mResBundle.getString("Elbow_Humeral_Style"),
				mSpec.getFieldDisplay(ELBOW_TOT_HUMERAL_STYLE_ID)));
		if (mSpec.getField(ELBOW_TOT_HUMERAL_SURFACE_ID) 
			!= DONT_CARE)
			report.add(new ReportItem(mResBundle.getString("Elbow_Humeral_Surface"),
				mSpec.getFieldDisplay(ELBOW_TOT_HUMERAL_SURFACE_ID)));
			
		if (mSpec.getField(ELBOW_TOT_ULNAR_SIZE_ID) 
			!= DONT_CARE)
			report.add(new ReportItem(mResBundle.getString("Elbow_Ulnar_Size"),
				mSpec.getFieldDisplay(ELBOW_TOT_ULNAR_SIZE_ID)));
		if (mSpec.getField(ELBOW_TOT_ULNAR_LENGTH_ID) 
			!= DONT_CARE)
			report.add(new ReportItem(mResBundle.getString("Elbow_Ulnar_Length"),
				mSpec.getFieldDisplay(ELBOW_TOT_ULNAR_LENGTH_ID)));
		if (mSpec.getField(ELBOW_TOT_ULNAR_TYPE_ID) 
			!= DONT_CARE)
			report.add(new ReportItem(mResBundle.getString("Elbow_Ulnar_Type"),
				mSpec.getFieldDisplay(ELBOW_TOT_ULNAR_TYPE_ID)));
		if (mSpec.getField(ELBOW_TOT_ULNAR_STYLE_ID) 
			!= DONT_CARE)
			report.add(new ReportItem(mResBundle.getString("Elbow_Ulnar_Style"),
				mSpec.getFieldDisplay(ELBOW_TOT_ULNAR_STYLE_ID)));
		if (mSpec.getField(ELBOW_TOT_ULNAR_SURFACE_ID) 
			!= DONT_CARE)
			report.add(new ReportItem(mResBundle.getString("Elbow_Ulnar_Surface"),
				mSpec.getFieldDisplay(ELBOW_TOT_ULNAR_SURFACE_ID)));
				
		if (mSpec.getField(ELBOW_TOT_RADIALHEAD_SIZE_ID) 
			!= DONT_CARE)
			report.add(new ReportItem(mResBundle.getString("Elbow_RadialHead_Size"),
				mSpec.getFieldDisplay(ELBOW_TOT_RADIALHEAD_SIZE_ID)));
		if (mSpec.getField(ELBOW_TOT_RADIALHEAD_LENGTH_ID) 
			!= DONT_CARE)
			report.add(new ReportItem(mResBundle.getString("Elbow_RadialHead_Length"),
				mSpec.getFieldDisplay(ELBOW_TOT_RADIALHEAD_LENGTH_ID)));
		if (mSpec.getField(ELBOW_TOT_RADIALHEAD_TYPE_ID) 
			!= DONT_CARE)
			report.add(new ReportItem(mResBundle.getString("Elbow_RadialHead_Type"),
				mSpec.getFieldDisplay(ELBOW_TOT_RADIALHEAD_TYPE_ID)));
		if (mSpec.getField(ELBOW_TOT_RADIALHEAD_STYLE_ID) 
			!= DONT_CARE)
			report.add(new ReportItem(mResBundle.getString("Elbow_RadialHead_Style"),
				mSpec.getFieldDisplay(ELBOW_TOT_RADIALHEAD_STYLE_ID)));
		if (mSpec.getField(ELBOW_TOT_RADIALHEAD_SURFACE_ID) 
			!= DONT_CARE)
			report.add(new ReportItem(mResBundle.getString("Elbow_RadialHead_Surface"),
				mSpec.getFieldDisplay(ELBOW_TOT_RADIALHEAD_SURFACE_ID)));

		if (mSpec.getField(ELBOW_TOT_RADIALBODY_SIZE_ID) 
			!= DONT_CARE)
			report.add(new ReportItem(mResBundle.getString("Elbow_RadialBody_Size"),
				mSpec.getFieldDisplay(ELBOW_TOT_RADIALBODY_SIZE_ID)));
		if (mSpec.getField(ELBOW_TOT_RADIALBODY_LENGTH_ID) 
			!= DONT_CARE)
			report.add(new ReportItem(mResBundle.getString("Elbow_RadialBody_Length"),
				mSpec.getFieldDisplay(ELBOW_TOT_RADIALBODY_LENGTH_ID)));
		if (mSpec.getField(ELBOW_TOT_RADIALBODY_TYPE_ID) 
			!= DONT_CARE)
			report.add(new ReportItem(mResBundle.getString("Elbow_RadialBody_Type"),
				mSpec.getFieldDisplay(ELBOW_TOT_RADIALBODY_TYPE_ID)));
		if (mSpec.getField(ELBOW_TOT_RADIALBODY_STYLE_ID) 
			!= DONT_CARE)
			report.add(new ReportItem(mResBundle.getString("Elbow_RadialBody_Style"),
				mSpec.getFieldDisplay(ELBOW_TOT_RADIALBODY_STYLE_ID)));
		if (mSpec.getField(ELBOW_TOT_RADIALBODY_SURFACE_ID) 
			!= DONT_CARE)
			report.add(new ReportItem(mResBundle.getString("Elbow_RadialBody_Surface"),
				mSpec.getFieldDisplay(ELBOW_TOT_RADIALBODY_SURFACE_ID)));
		report.addAll(super.getReport()); // make sure parent contributes, too
		return report;										
	}
	/**
	 * Returns the spec object itself, so changes made through it affect this record.
	 */
	public ProsthesisSpec getProsthesisSpec() { return mSpec; }
	/**
	 * A null spec or one of another type matches. Otherwise views must match, then the five fields
	 * for this component id are compared. A field set to DONT_CARE in the query acts as a wildcard.
	 * An id outside 300 to 303 checks views only.
	 */
	public boolean matches(ProsthesisSpec s) {
		// Each test runs only while matches is still true, so the first mismatch, views included,
		// skips every later check. Example: a query for component 300 with humeral size 5 and the
		// other four fields DONT_CARE matches a record with humeral size 5 and matching views, and
		// fails one whose size is 6.
		boolean matches = true; // assume
		// Only the query's fields for this record's own part are read; settings for the other
		// three parts never affect the result.
		if (s != null && s instanceof ElbowTotProsthesisSpec) {
			ElbowTotProsthesisSpec spec = (ElbowTotProsthesisSpec)s;
			matches = matches && mSpec.viewsMatch(spec);
			int headSize;
			int headLength;
			int headType;
			int headStyle;
			int headSurface;
			switch (getComponentID()) {
				case 300:
					headSize = spec.getField(ELBOW_TOT_HUMERAL_SIZE_ID);
					headLength = spec.getField(ELBOW_TOT_HUMERAL_LENGTH_ID);
					headType = spec.getField(ELBOW_TOT_HUMERAL_TYPE_ID);
					headStyle = spec.getField(ELBOW_TOT_HUMERAL_STYLE_ID);
					headSurface = spec.getField(ELBOW_TOT_HUMERAL_SURFACE_ID);
					if (matches && headSize != DONT_CARE)
						matches = headSize
							== mSpec.getField(ELBOW_TOT_HUMERAL_SIZE_ID);
					if (matches && headLength != DONT_CARE)
						matches = headLength
							== mSpec.getField(ELBOW_TOT_HUMERAL_LENGTH_ID);
					if (matches && headType != DONT_CARE)
						matches = headType
							== mSpec.getField(ELBOW_TOT_HUMERAL_TYPE_ID);
					if (matches && headStyle != DONT_CARE)
						matches = headStyle
							== mSpec.getField(ELBOW_TOT_HUMERAL_STYLE_ID);
					if (matches && headSurface != DONT_CARE)
						matches = headSurface
							== mSpec.getField(ELBOW_TOT_HUMERAL_SURFACE_ID);
					break;
				case 301:
					headSize = spec.getField(ELBOW_TOT_ULNAR_SIZE_ID);
					headLength = spec.getField(ELBOW_TOT_ULNAR_LENGTH_ID);
					headType = spec.getField(ELBOW_TOT_ULNAR_TYPE_ID);
					headStyle = spec.getField(ELBOW_TOT_ULNAR_STYLE_ID);
					headSurface = spec.getField(ELBOW_TOT_ULNAR_SURFACE_ID);
					if (matches && headSize != DONT_CARE)
						matches = headSize == mSpec.getField(ELBOW_TOT_ULNAR_SIZE_ID);
					if (matches && headLength != DONT_CARE)
						matches = headLength == mSpec.getField(ELBOW_TOT_ULNAR_LENGTH_ID);
					if (matches && headType != DONT_CARE)
						matches = headType == mSpec.getField(ELBOW_TOT_ULNAR_TYPE_ID);
					if (matches && headStyle != DONT_CARE)
						matches = headStyle == mSpec.getField(ELBOW_TOT_ULNAR_STYLE_ID);
					if (matches && headSurface != DONT_CARE)
						matches = headSurface == mSpec.getField(ELBOW_TOT_ULNAR_SURFACE_ID);
					break;
				case 302:
					headSize = spec.getField(ELBOW_TOT_RADIALHEAD_SIZE_ID);
					headLength = spec.getField(ELBOW_TOT_RADIALHEAD_LENGTH_ID);
					headType = spec.getField(ELBOW_TOT_RADIALHEAD_TYPE_ID);
					headStyle = spec.getField(ELBOW_TOT_RADIALHEAD_STYLE_ID);
					headSurface = spec.getField(ELBOW_TOT_RADIALHEAD_SURFACE_ID);
					if (matches && headSize != DONT_CARE)
						matches = headSize == mSpec.getField(ELBOW_TOT_RADIALHEAD_SIZE_ID);
					if (matches && headLength != DONT_CARE)
						matches = headLength == mSpec.getField(ELBOW_TOT_RADIALHEAD_LENGTH_ID);
					if (matches && headType != DONT_CARE)
						matches = headType == mSpec.getField(ELBOW_TOT_RADIALHEAD_TYPE_ID);
					if (matches && headStyle != DONT_CARE)
						matches = headStyle == mSpec.getField(ELBOW_TOT_RADIALHEAD_STYLE_ID);
					if (matches && headSurface != DONT_CARE)
						matches = headSurface == mSpec.getField(ELBOW_TOT_RADIALHEAD_SURFACE_ID);
					break;
				case 303:
					headSize = spec.getField(ELBOW_TOT_RADIALBODY_SIZE_ID);
					headLength = spec.getField(ELBOW_TOT_RADIALBODY_LENGTH_ID);
					headType = spec.getField(ELBOW_TOT_RADIALBODY_TYPE_ID);
					headStyle = spec.getField(ELBOW_TOT_RADIALBODY_STYLE_ID);
					headSurface = spec.getField(ELBOW_TOT_RADIALBODY_SURFACE_ID);
					if (matches && headSize != DONT_CARE)
						matches = headSize == mSpec.getField(ELBOW_TOT_RADIALBODY_SIZE_ID);
					if (matches && headLength != DONT_CARE)
						matches = headLength == mSpec.getField(ELBOW_TOT_RADIALBODY_LENGTH_ID);
					if (matches && headType != DONT_CARE)
						matches = headType == mSpec.getField(ELBOW_TOT_RADIALBODY_TYPE_ID);
					if (matches && headStyle != DONT_CARE)
						matches = headStyle == mSpec.getField(ELBOW_TOT_RADIALBODY_STYLE_ID);
					if (matches && headSurface != DONT_CARE)
						matches = headSurface == mSpec.getField(ELBOW_TOT_RADIALBODY_SURFACE_ID);
					break;
			}
		}
		return matches;
	}
	/**
	 * Parent data first, then the spec; restoreObjectArchiveData takes a spec entry only under
	 * ELBOWTOTSPEC_ARC and sends every other id to the parent.
	 */
	public void saveObjectArchiveData(ObjectArchiveStream save)
			throws IOException, ClassNotFoundException {
		super.saveObjectArchiveData(save);
		mSpec.saveObjectArchive(save);
	}
	public void restoreObjectArchiveData(ObjectRestoreStream restore)
			throws OptionalDataException, ClassNotFoundException, IOException {
		switch (restore.getClassID()) {
			case ELBOWTOTSPEC_ARC:
				// A fresh spec from makeProsthesisSpec is handed to restoreObjectReference, and
				// whatever it returns replaces mSpec.
				mSpec = restore.restoreObjectReference(
					makeProsthesisSpec());
				break;
			default:
				super.restoreObjectArchiveData(restore);
				break;
		} //switch
	}
	/**
	 * Supplies the concrete spec type; called by the full constructor and again for each restored
	 * spec entry, and its result is what matches, getReport and toString read.
	 */
	protected abstract ElbowTotProsthesisSpec makeProsthesisSpec();
} // class
