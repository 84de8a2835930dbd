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
		if (mSpec.getField(3100) != DONT_CARE)
			report.add(new ReportItem(
					mResBundle.getString("Finger_Proximal_Size"),
					mSpec.getFieldDisplay(3100)));
		if (mSpec.getField(3101) != DONT_CARE)
			report.add(new ReportItem(
					mResBundle.getString("Finger_Proximal_Length"),
					mSpec.getFieldDisplay(3101)));
		if (mSpec.getField(3102) != DONT_CARE)
			report.add(new ReportItem(
					mResBundle.getString("Finger_Proximal_Type"),
					mSpec.getFieldDisplay(3102)));
		if (mSpec.getField(3103) != DONT_CARE)
			report.add(new ReportItem(
					mResBundle.getString("Finger_Proximal_Style"),
					mSpec.getFieldDisplay(3103)));
		if (mSpec.getField(3104) != DONT_CARE)
			report.add(new ReportItem(
					mResBundle.getString("Finger_Proximal_Surface"),
					mSpec.getFieldDisplay(3104)));

		if (mSpec.getField(3110) != DONT_CARE)
			report.add(new ReportItem(
					mResBundle.getString("Finger_Joint_Size"),
					mSpec.getFieldDisplay(3110)));
		if (mSpec.getField(3111) != DONT_CARE)
			report.add(new ReportItem(
					mResBundle.getString("Finger_Joint_Length"),
					mSpec.getFieldDisplay(3111)));
		if (mSpec.getField(3112) != DONT_CARE)
			report.add(new ReportItem(
					mResBundle.getString("Finger_Joint_Type"),
					mSpec.getFieldDisplay(3112)));
		if (mSpec.getField(3113) != DONT_CARE)
			report.add(new ReportItem(
					mResBundle.getString("Finger_Joint_Style"),
					mSpec.getFieldDisplay(3113)));
		if (mSpec.getField(3114) != DONT_CARE)
			report.add(new ReportItem(
					mResBundle.getString("Finger_Joint_Surface"),
					mSpec.getFieldDisplay(3114)));
			
		if (mSpec.getField(3120) != DONT_CARE)
			report.add(new ReportItem(
					mResBundle.getString("Finger_Distal_Size"),
					mSpec.getFieldDisplay(3120)));
		if (mSpec.getField(3121) != DONT_CARE)
			report.add(new ReportItem(
					mResBundle.getString("Finger_Distal_Length"),
					mSpec.getFieldDisplay(3121)));
		if (mSpec.getField(3122) != DONT_CARE)
			report.add(new ReportItem(
					mResBundle.getString("Finger_Distal_Type"),
					mSpec.getFieldDisplay(3122)));
		if (mSpec.getField(3123) != DONT_CARE)
			report.add(new ReportItem(
					mResBundle.getString("Finger_Distal_Style"),
					mSpec.getFieldDisplay(3123)));
		if (mSpec.getField(3124) != DONT_CARE)
			report.add(new ReportItem(
					mResBundle.getString("Finger_Distal_Surface"),
					mSpec.getFieldDisplay(3124)));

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
					size = fingerSpec.getField(3100);
					len = fingerSpec.getField(3101);
					type = fingerSpec.getField(3102);
					style = fingerSpec.getField(3103);
					surface = fingerSpec.getField(3104);

					if (matches && ((size != DONT_CARE)))
						matches = size == mSpec.getField(3100);
					if (matches && ((len != DONT_CARE)))
						matches = len == mSpec.getField(3101);
					if (matches && ((type != DONT_CARE)))
						matches = type == mSpec.getField(3102);
					if (matches && ((style != DONT_CARE)))
						matches = style == mSpec.getField(3103);
					if (matches && ((surface != DONT_CARE)))
						matches = surface == mSpec.getField(3104);
					break;
					
				case 511:	// joint
					size = fingerSpec.getField(3110);
					len = fingerSpec.getField(3111);
					type = fingerSpec.getField(3112);
					style = fingerSpec.getField(3113);
					surface = fingerSpec.getField(3114);

					if (matches && ((size != DONT_CARE)))
						matches = size == mSpec.getField(3110);
					if (matches && ((len != DONT_CARE)))
						matches = len == mSpec.getField(3111);
					if (matches && ((type != DONT_CARE)))
						matches = type == mSpec.getField(3112);
					if (matches && ((style != DONT_CARE)))
						matches = style == mSpec.getField(3113);
					if (matches && ((surface != DONT_CARE)))
						matches = surface == mSpec.getField(3114);
					break;
					
				case 510:	// distal

					size = fingerSpec.getField(3120);
					len = fingerSpec.getField(3121);
					type = fingerSpec.getField(3122);
					style = fingerSpec.getField(3123);
					surface = fingerSpec.getField(3124);

					if (matches && (size != DONT_CARE))
						matches = size == mSpec.getField(3120);
					if (matches && (len != DONT_CARE))
						matches = len == mSpec.getField(3121);
					if (matches && (type != DONT_CARE))
						matches = type == mSpec.getField(3122);
					if (matches && (style != DONT_CARE))
						matches = style == mSpec.getField(3123);
					if (matches && (surface != DONT_CARE))
						matches = surface == mSpec.getField(3124);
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
		case 6000900:	// prosthesis spec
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
