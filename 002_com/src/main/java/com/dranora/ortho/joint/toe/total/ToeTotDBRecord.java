/*
 * Couples a toe template database record with a toe prosthesis spec, which a concrete subclass
 * creates through makeProsthesisSpec. The spec drives report building, matching against a
 * requested spec, and archiving. The constructor accepts only the proximal, joint and distal
 * component IDs. matches compares just the five fields of the record's own component, and on
 * restore the spec is rebuilt from its archive tag.
 */
package com.dranora.ortho.joint.toe.total;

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

public abstract class ToeTotDBRecord extends MfrTemplateDBRecord
{
	/**
	 * One label bundle shared by every instance; getReport looks up its row titles here.
	 */
	private static final OVResourceBundle mResBundle =
		OVResourceBundle.getBundle("com.dranora.ortho.manufacturer.ResBundle");
	/**
	 * Set by the main constructor or by restoreObjectArchiveData; a record built with the
	 * no-argument constructor has no spec until a TOESPEC_ARC entry is restored, so toString,
	 * getReport and matches need it set first.
	 */
	private ToeTotProsthesisSpec mSpec;


	//===================================================================
	// Public Methods
	//~~~~~~~~~~~~~~~
	public ToeTotDBRecord(int componentID, TemplateLibRecord rec)
		throws IllegalArgumentException
	{
		super(componentID, rec);
		
		// Because makeProsthesisSpec is called from this constructor, a subclass override runs
		// before that subclass's own field initializers; the spec is created before the component
		// ID is checked, and an unknown ID still throws.
		mSpec = makeProsthesisSpec();
		
		switch (componentID) {
			case 522 :	// proximal
			case 521 :	// joint
			case 520 :	// distal
				break;

			default :
				throw new IllegalArgumentException
           ("ToeTotDBRecord.<init>() got an unknown part ID (" +
            componentID + ")");
		}
	}

	public ToeTotDBRecord() {}

	public String toString()
	{
		return "{" + DebugUtils.getClassName(this) + ": " + mSpec.toString()
			+ "}";
	}

	public Vector getReport()
	{
		// Checks all fifteen fields of the three components, whatever this record's component is,
		// adding rows in proximal, joint, distal order with size, length, type, style and surface
		// in each; the base report is appended after them.
		Vector report = new Vector();

		// DONT_CARE marks a field that has not been set
		if (mSpec.getField(TOE_PROXIMAL_SIZE_ID)
				!= DONT_CARE)
			report.add(new ReportItem(mResBundle.getString("Toe_Proximal_Size"),
				mSpec.getFieldDisplay(TOE_PROXIMAL_SIZE_ID)));
		if (mSpec.getField(TOE_PROXIMAL_LENGTH_ID)
				!= DONT_CARE)
			report.add(new ReportItem(mResBundle.getString("Toe_Proximal_Length"),
						mSpec.getFieldDisplay(TOE_PROXIMAL_LENGTH_ID)));
		if (mSpec.getField(TOE_PROXIMAL_TYPE_ID)
				!= DONT_CARE)
			report.add(new ReportItem(mResBundle.getString("Toe_Proximal_Type"),
				mSpec.getFieldDisplay(TOE_PROXIMAL_TYPE_ID)));
		if (mSpec.getField(TOE_PROXIMAL_STYLE_ID)
				!= DONT_CARE)
			report.add(new ReportItem(mResBundle.getString("Toe_Proximal_Style"),
				mSpec.getFieldDisplay(TOE_PROXIMAL_STYLE_ID)));
		if (mSpec.getField(TOE_PROXIMAL_SURFACE_ID)
				!= DONT_CARE)
			report.add(new ReportItem(mResBundle.getString("Toe_Proximal_Surface"),
				mSpec.getFieldDisplay(TOE_PROXIMAL_SURFACE_ID)));

		if (mSpec.getField(TOE_JOINT_SIZE_ID)
				!= DONT_CARE)
			report.add(new ReportItem(mResBundle.getString("Toe_Joint_Size"),
				mSpec.getFieldDisplay(TOE_JOINT_SIZE_ID)));
		if (mSpec.getField(TOE_JOINT_LENGTH_ID)
				!= DONT_CARE)
			report.add(new ReportItem(mResBundle.getString("Toe_Joint_Length"),
				mSpec.getFieldDisplay(TOE_JOINT_LENGTH_ID)));
		if (mSpec.getField(TOE_JOINT_TYPE_ID)
				!= DONT_CARE)
			report.add(new ReportItem(mResBundle.getString("Toe_Joint_Type"),
				mSpec.getFieldDisplay(TOE_JOINT_TYPE_ID)));
		if (mSpec.getField(TOE_JOINT_STYLE_ID)
				!= DONT_CARE)
			report.add(new ReportItem(mResBundle.getString("Toe_Joint_Style"),
				mSpec.getFieldDisplay(TOE_JOINT_STYLE_ID)));
		if (mSpec.getField(TOE_JOINT_SURFACE_ID)
				!= DONT_CARE)
			report.add(new ReportItem(mResBundle.getString("Toe_Joint_Surface"),
				mSpec.getFieldDisplay(TOE_JOINT_SURFACE_ID)));

		if (mSpec.getField(TOE_DISTAL_SIZE_ID)
				!= DONT_CARE)
			report.add(new ReportItem(mResBundle.getString("Toe_Distal_Size"),
				mSpec.getFieldDisplay(TOE_DISTAL_SIZE_ID)));
		if (mSpec.getField(TOE_DISTAL_LENGTH_ID)
				!= DONT_CARE)
			report.add(new ReportItem(mResBundle.getString("Toe_Distal_Length"),
				mSpec.getFieldDisplay(TOE_DISTAL_LENGTH_ID)));
		if (mSpec.getField(TOE_DISTAL_TYPE_ID)
				!= DONT_CARE)
			report.add(new ReportItem(mResBundle.getString("Toe_Distal_Type"),
				mSpec.getFieldDisplay(TOE_DISTAL_TYPE_ID)));
		if (mSpec.getField(TOE_DISTAL_STYLE_ID)
				!= DONT_CARE)
			report.add(new ReportItem(mResBundle.getString("Toe_Distal_Style"),
				mSpec.getFieldDisplay(TOE_DISTAL_STYLE_ID)));
		if (mSpec.getField(TOE_DISTAL_SURFACE_ID)
				!= DONT_CARE)
			report.add(new ReportItem(mResBundle.getString("Toe_Distal_Surface"),
				mSpec.getFieldDisplay(TOE_DISTAL_SURFACE_ID)));

		report.addAll(super.getReport());

		return report;
	}

	public ProsthesisSpec getProsthesisSpec()
	{
		return mSpec;
	}

	public boolean matches(ProsthesisSpec s)
	{
		// A null spec matches; a spec of any other class does not.
		boolean matches = true;
		
		if (s != null) {
			if (s instanceof ToeTotProsthesisSpec) {
				ToeTotProsthesisSpec spec = (ToeTotProsthesisSpec) s;
				
				// The view check comes first; once matches is false, every later field test is
				// skipped and false is returned.
				matches = matches && mSpec.viewsMatch(spec);
				
				int size;
				int len;
				int type;
				int style;
				int surface;
				
				// fields set to DONT_CARE in the requested spec match anything
				switch (getComponentID()) {
					// Only the five fields of this record's own component are compared; a
					// component ID outside these three cases leaves the view check as the result.
					case 522 :	// proximal
						size = spec.getField(TOE_PROXIMAL_SIZE_ID);
						len = spec.getField(TOE_PROXIMAL_LENGTH_ID);
						type = spec.getField(TOE_PROXIMAL_TYPE_ID);
						style = spec.getField(TOE_PROXIMAL_STYLE_ID);
						surface = spec.getField(TOE_PROXIMAL_SURFACE_ID);

						// For a proximal record whose size is 3, a request with size 3 and every
						// other field DONT_CARE matches, while one with size 4 fails here and the
						// remaining four fields are not compared.
						if (matches && size != DONT_CARE)
							matches = size == mSpec.getField(TOE_PROXIMAL_SIZE_ID);
						if (matches && len != DONT_CARE)
							matches = len == mSpec.getField(TOE_PROXIMAL_LENGTH_ID);
						if (matches && type != DONT_CARE)
							matches = type == mSpec.getField(TOE_PROXIMAL_TYPE_ID);
						if (matches && style != DONT_CARE)
							matches = style == mSpec.getField(TOE_PROXIMAL_STYLE_ID);
						if (matches && surface != DONT_CARE)
							matches = surface == mSpec.getField(TOE_PROXIMAL_SURFACE_ID);
						break;
						
					case 521 :	// joint
						size = spec.getField(TOE_JOINT_SIZE_ID);
						len = spec.getField(TOE_JOINT_LENGTH_ID);
						type = spec.getField(TOE_JOINT_TYPE_ID);
						style = spec.getField(TOE_JOINT_STYLE_ID);
						surface = spec.getField(TOE_JOINT_SURFACE_ID);

						if (matches && size != DONT_CARE)
							matches = size == mSpec.getField(TOE_JOINT_SIZE_ID);
						if (matches && len != DONT_CARE)
							matches = len == mSpec.getField(TOE_JOINT_LENGTH_ID);
						if (matches && type != DONT_CARE)
							matches = type == mSpec.getField(TOE_JOINT_TYPE_ID);
						if (matches && style != DONT_CARE)
							matches = style == mSpec.getField(TOE_JOINT_STYLE_ID);
						if (matches && surface != DONT_CARE)
							matches = surface == mSpec.getField(TOE_JOINT_SURFACE_ID);
						break;
						
					case 520 :	// distal
						size = spec.getField(TOE_DISTAL_SIZE_ID);
						len = spec.getField(TOE_DISTAL_LENGTH_ID);
						type = spec.getField(TOE_DISTAL_TYPE_ID);
						style = spec.getField(TOE_DISTAL_STYLE_ID);
						surface = spec.getField(TOE_DISTAL_SURFACE_ID);

						if (matches && size != DONT_CARE)
							matches = size == mSpec.getField(TOE_DISTAL_SIZE_ID);
						if (matches && len != DONT_CARE)
							matches = len == mSpec.getField(TOE_DISTAL_LENGTH_ID);
						if (matches && type != DONT_CARE)
							matches = type == mSpec.getField(TOE_DISTAL_TYPE_ID);
						if (matches && style != DONT_CARE)
							matches = style == mSpec.getField(TOE_DISTAL_STYLE_ID);
						if (matches && surface != DONT_CARE)
							matches = surface == mSpec.getField(TOE_DISTAL_SURFACE_ID);
						break;
				}
			} else {
				matches = false;
			}
		}
		
		return matches;
	}

	//===================================================================
	// Archiving
	//~~~~~~~~~~
	public void saveObjectArchiveData(ObjectArchiveStream save)
		throws IOException, ClassNotFoundException
	{
		super.saveObjectArchiveData(save);
		// Base data is written before the spec.
		mSpec.saveObjectArchive(save);
	}

	public void restoreObjectArchiveData(ObjectRestoreStream restore)
		throws OptionalDataException, ClassNotFoundException, IOException
	{
		switch (restore.getClassID()) {
			case TOESPEC_ARC :	// prosthesis spec record
				// A fresh spec from makeProsthesisSpec is handed to restoreObjectReference, and
				// mSpec takes whatever that returns, replacing any spec built earlier; other class
				// IDs go to the base class.
				mSpec = restore.restoreObjectReference(
					makeProsthesisSpec());
				break;
			
			default :
				super.restoreObjectArchiveData(restore);
		}
	}

	//===================================================================
	// Protected Methods
	//~~~~~~~~~~~~~~~~~~
	protected abstract ToeTotProsthesisSpec makeProsthesisSpec();
}
