package com.dranora.ortho.joint.finger.total;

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

/* ==========================================================================
 * Template database record for the components of a total finger prosthesis.
 * ==========================================================================
 */
@SuppressWarnings("serial")
public abstract class FingerTotDBRecord extends MfrTemplateDBRecord
{
	// ----- Static members -----
	/**
	 * The resource bundle with the report item labels.
	 */
	private static final OVResourceBundle mResBundle =
			OVResourceBundle.getBundle("com.dranora.ortho.manufacturer.ResBundle");


	// ----- Instance members -----

	/**
	 * The spec that conatins the current parameters for the record.
	 */
	private FingerTotProsthesisSpec	mSpec;
	
	
	// ----- FingerTotDBRecord methods -----
	
	/**
	 * FingerTotDBRecord constructor.
	 * 
	 */
	public FingerTotDBRecord(int componentID, TemplateLibRecord libRec)
		throws IllegalArgumentException
	{
		super(componentID, libRec);
		
		// makeProsthesisSpec is abstract and is called during construction. A subclass version
		// must not depend on its own fields, because they are not yet set at this point.
		mSpec = makeProsthesisSpec();
		
		// Only 510, 511 and 512 are accepted. Any other ID throws IllegalArgumentException after
		// the spec has been made.
		switch (componentID)
		{
		case 512:	// proximal
		case 511:	// joint
		case 510:	// distal

			break;
			
		default:
			throw new IllegalArgumentException("FingerTotDBRecord.<init>() got an unknown part ID (" + componentID +
			")");
		}
		
	}
	/**
	 * Leaves mSpec null until a restore assigns it.
	 */
	public FingerTotDBRecord()				{ super(); }
	
	
	// ----- Object method overrides -----

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		return "{" + DebugUtils.getClassName(this) + ": " + mSpec.toString() + "}";
	}
	
	
	// ----- Report method overrides -----

	/**
	 * @see MfrTemplateDBRecord#getReport()
	 */
	public Vector getReport()
	{
		// The fields of all three components are checked whatever this record's component is. Only
		// fields not equal to DONT_CARE get a line. Lines go in the order proximal, joint, distal,
		// then the base items.
		Vector report = new Vector();
		
		// DONT_CARE marks an unknown field value.
		if (mSpec.getField(FINGER_PROXIMAL_SIZE_ID) != DONT_CARE)
			report.add(new ReportItem(
					mResBundle.getString("Finger_Proximal_Size"),
					mSpec.getFieldDisplay(FINGER_PROXIMAL_SIZE_ID)));
		if (mSpec.getField(FINGER_PROXIMAL_LENGTH_ID) != DONT_CARE)
			report.add(new ReportItem(
					mResBundle.getString("Finger_Proximal_Length"),
					mSpec.getFieldDisplay(FINGER_PROXIMAL_LENGTH_ID)));
		if (mSpec.getField(FINGER_PROXIMAL_TYPE_ID) != DONT_CARE)
			report.add(new ReportItem(
					mResBundle.getString("Finger_Proximal_Type"),
					mSpec.getFieldDisplay(FINGER_PROXIMAL_TYPE_ID)));
		if (mSpec.getField(FINGER_PROXIMAL_STYLE_ID) != DONT_CARE)
			report.add(new ReportItem(
					mResBundle.getString("Finger_Proximal_Style"),
					mSpec.getFieldDisplay(FINGER_PROXIMAL_STYLE_ID)));
		if (mSpec.getField(FINGER_PROXIMAL_SURFACE_ID) != DONT_CARE)
			report.add(new ReportItem(
					mResBundle.getString("Finger_Proximal_Surface"),
					mSpec.getFieldDisplay(FINGER_PROXIMAL_SURFACE_ID)));

		if (mSpec.getField(FINGER_JOINT_SIZE_ID) != DONT_CARE)
			report.add(new ReportItem(
					mResBundle.getString("Finger_Joint_Size"),
					mSpec.getFieldDisplay(FINGER_JOINT_SIZE_ID)));
		if (mSpec.getField(FINGER_JOINT_LENGTH_ID) != DONT_CARE)
			report.add(new ReportItem(
					mResBundle.getString("Finger_Joint_Length"),
					mSpec.getFieldDisplay(FINGER_JOINT_LENGTH_ID)));
		if (mSpec.getField(FINGER_JOINT_TYPE_ID) != DONT_CARE)
			report.add(new ReportItem(
					mResBundle.getString("Finger_Joint_Type"),
					mSpec.getFieldDisplay(FINGER_JOINT_TYPE_ID)));
		if (mSpec.getField(FINGER_JOINT_STYLE_ID) != DONT_CARE)
			report.add(new ReportItem(
					mResBundle.getString("Finger_Joint_Style"),
					mSpec.getFieldDisplay(FINGER_JOINT_STYLE_ID)));
		if (mSpec.getField(FINGER_JOINT_SURFACE_ID) != DONT_CARE)
			report.add(new ReportItem(
					mResBundle.getString("Finger_Joint_Surface"),
					mSpec.getFieldDisplay(FINGER_JOINT_SURFACE_ID)));
			
		if (mSpec.getField(FINGER_DISTAL_SIZE_ID) != DONT_CARE)
			report.add(new ReportItem(
					mResBundle.getString("Finger_Distal_Size"),
					mSpec.getFieldDisplay(FINGER_DISTAL_SIZE_ID)));
		if (mSpec.getField(FINGER_DISTAL_LENGTH_ID) != DONT_CARE)
			report.add(new ReportItem(
					mResBundle.getString("Finger_Distal_Length"),
					mSpec.getFieldDisplay(FINGER_DISTAL_LENGTH_ID)));
		if (mSpec.getField(FINGER_DISTAL_TYPE_ID) != DONT_CARE)
			report.add(new ReportItem(
					mResBundle.getString("Finger_Distal_Type"),
					mSpec.getFieldDisplay(FINGER_DISTAL_TYPE_ID)));
		if (mSpec.getField(FINGER_DISTAL_STYLE_ID) != DONT_CARE)
			report.add(new ReportItem(
					mResBundle.getString("Finger_Distal_Style"),
					mSpec.getFieldDisplay(FINGER_DISTAL_STYLE_ID)));
		if (mSpec.getField(FINGER_DISTAL_SURFACE_ID) != DONT_CARE)
			report.add(new ReportItem(
					mResBundle.getString("Finger_Distal_Surface"),
					mSpec.getFieldDisplay(FINGER_DISTAL_SURFACE_ID)));

		report.addAll(super.getReport());
		
		return report;
	}
	
	
	// ----- MfrTemplateDBRecord methods overrides -----
	/**
	 * @see com.dranora.ortho.manufacturer.MfrTemplateDBRecord#getProsthesisSpec()
	 */
	public ProsthesisSpec getProsthesisSpec()	{ return mSpec; }
	/**
	 * @see com.dranora.ortho.manufacturer.MfrTemplateDBRecord#matches(ProsthesisSpec)
	 */
	public boolean matches(ProsthesisSpec spec)
	{
		// A null spec matches anything, and a spec of another class never matches. For a finger
		// spec the views must match first. Then every field that is known in the given spec,
		// meaning not DONT_CARE, must equal this record's field. Example: a spec with size 5 and all
		// other fields DONT_CARE matches any proximal record with size 5 and matching views.
		boolean matches = true;
		
		if (spec != null)
		{
			if (spec instanceof FingerTotProsthesisSpec)
			{
				/*
				 * Compare only the fields of this record's component that are
				 * known in the given spec.
				 */
				FingerTotProsthesisSpec fingerSpec = (FingerTotProsthesisSpec)spec;
				int size, len, type, style, surface;
				matches = matches && mSpec.viewsMatch(fingerSpec);

				// Only the field block of this record's component is compared. For an ID outside
				// 510-512 the result is the views comparison alone.
				switch(getComponentID())
				{
				case 512:	// proximal
					size = fingerSpec.getField(FINGER_PROXIMAL_SIZE_ID);
					len = fingerSpec.getField(FINGER_PROXIMAL_LENGTH_ID);
					type = fingerSpec.getField(FINGER_PROXIMAL_TYPE_ID);
					style = fingerSpec.getField(FINGER_PROXIMAL_STYLE_ID);
					surface = fingerSpec.getField(FINGER_PROXIMAL_SURFACE_ID);

					if (matches && ((size != DONT_CARE)))
						matches = size == mSpec.getField(FINGER_PROXIMAL_SIZE_ID);
					if (matches && ((len != DONT_CARE)))
						matches = len == mSpec.getField(FINGER_PROXIMAL_LENGTH_ID);
					if (matches && ((type != DONT_CARE)))
						matches = type == mSpec.getField(FINGER_PROXIMAL_TYPE_ID);
					if (matches && ((style != DONT_CARE)))
						matches = style == mSpec.getField(FINGER_PROXIMAL_STYLE_ID);
					if (matches && ((surface != DONT_CARE)))
						matches = surface == mSpec.getField(FINGER_PROXIMAL_SURFACE_ID);
					break;
					
				case 511:	// joint
					size = fingerSpec.getField(FINGER_JOINT_SIZE_ID);
					len = fingerSpec.getField(FINGER_JOINT_LENGTH_ID);
					type = fingerSpec.getField(FINGER_JOINT_TYPE_ID);
					style = fingerSpec.getField(FINGER_JOINT_STYLE_ID);
					surface = fingerSpec.getField(FINGER_JOINT_SURFACE_ID);

					if (matches && ((size != DONT_CARE)))
						matches = size == mSpec.getField(FINGER_JOINT_SIZE_ID);
					if (matches && ((len != DONT_CARE)))
						matches = len == mSpec.getField(FINGER_JOINT_LENGTH_ID);
					if (matches && ((type != DONT_CARE)))
						matches = type == mSpec.getField(FINGER_JOINT_TYPE_ID);
					if (matches && ((style != DONT_CARE)))
						matches = style == mSpec.getField(FINGER_JOINT_STYLE_ID);
					if (matches && ((surface != DONT_CARE)))
						matches = surface == mSpec.getField(FINGER_JOINT_SURFACE_ID);
					break;
					
				case 510:	// distal

					size = fingerSpec.getField(FINGER_DISTAL_SIZE_ID);
					len = fingerSpec.getField(FINGER_DISTAL_LENGTH_ID);
					type = fingerSpec.getField(FINGER_DISTAL_TYPE_ID);
					style = fingerSpec.getField(FINGER_DISTAL_STYLE_ID);
					surface = fingerSpec.getField(FINGER_DISTAL_SURFACE_ID);

					if (matches && (size != DONT_CARE))
						matches = size == mSpec.getField(FINGER_DISTAL_SIZE_ID);
					if (matches && (len != DONT_CARE))
						matches = len == mSpec.getField(FINGER_DISTAL_LENGTH_ID);
					if (matches && (type != DONT_CARE))
						matches = type == mSpec.getField(FINGER_DISTAL_TYPE_ID);
					if (matches && (style != DONT_CARE))
						matches = style == mSpec.getField(FINGER_DISTAL_STYLE_ID);
					if (matches && (surface != DONT_CARE))
						matches = surface == mSpec.getField(FINGER_DISTAL_SURFACE_ID);
					break;
				}
			}
			else
				matches = false;
		}
		return matches;
	}

	// ----- DranoRaArchivable methods -----
	/**
	 * @see DranoRaArchivable#saveObjectArchiveData(ObjectArchiveStream)
	 */
	public void saveObjectArchiveData(ObjectArchiveStream save)
		throws IOException, ClassNotFoundException
	{
		// Base data is written first, then the spec. On restore the spec is recognised by class ID
		// 6000900, and everything else goes to the base.
		super.saveObjectArchiveData(save);
		mSpec.saveObjectArchive(save);
	}
	/**
	 * @see DranoRaArchivable#restoreObjectArchiveData(ObjectRestoreStream)
	 */
	public void restoreObjectArchiveData(ObjectRestoreStream restore)
		throws OptionalDataException, ClassNotFoundException, IOException
	{
		switch (restore.getClassID())
		{
		case FINGERSPEC_ARC:	// prosthesis spec
			// A fresh spec is made for restoreObjectReference, and its result replaces mSpec.
			mSpec = restore.restoreObjectReference(makeProsthesisSpec());
			break;
			
		default:
			super.restoreObjectArchiveData(restore);
		}
	}


	// ----- Abstract prosthesis methods -----
	/**
	 * Return a new prosthesis spec for this record.
	 *
	 * @return		FingerTotProsthesisSpec for this record.
	 *
	 */
	protected abstract FingerTotProsthesisSpec makeProsthesisSpec();
}
