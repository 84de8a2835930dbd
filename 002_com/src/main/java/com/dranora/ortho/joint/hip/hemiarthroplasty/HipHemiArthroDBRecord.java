/*
 * Stores one component of a hemiarthroplasty prosthesis in the template database, component 701 or
 * 702, together with a prosthesis spec holding per-field values. The spec comes from the subclass
 * hook makeProsthesisSpec, both at construction and when a spec object is read back from an
 * archive stream. getReport and matches branch on the component ID: 701 works with the
 * HIPHEMI_STEM fields and 702 with the HIPHEMI_HEAD fields. Archiving writes the superclass data
 * and then the spec. Restoring dispatches each incoming object by class ID, keeping the spec here
 * and passing everything else to the superclass.
 */
package com.dranora.ortho.joint.hip.hemiarthroplasty;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.ortho.manufacturer.MfrTemplateDBRecord;
import com.dranora.ortho.manufacturer.ProsthesisSpec;
import com.dranora.ortho.report.ReportItem;
import com.dranora.templatedb.TemplateLibRecord;

import java.io.IOException;
import java.io.OptionalDataException;
import java.util.Vector;

public abstract class HipHemiArthroDBRecord
	extends MfrTemplateDBRecord
{
	/* ************************************************************************
	   ************************************************************************
	   ******                                                            ******
	   **                    I N S T A N C E   F I E L D S                 **
	   ******                                                            ******
	   ************************************************************************
	   ************************************************************************/

	/*
	 * Component fields
	 */

	private HipHemiArthroProsthesisSpec mSpec;


	/* ************************************************************************
	   ************************************************************************
	   ******                                                            ******
	   **                            C O N S T R U C T O R                 **
	   ******                                                            ******
	   ************************************************************************
	   ************************************************************************/

	public HipHemiArthroDBRecord (int componentID,
					  TemplateLibRecord rec)
		throws IllegalArgumentException
	{
		super (componentID, rec);

		// Called from the constructor, so a subclass's makeProsthesisSpec runs before that
		// subclass's own field initializers and constructor body, and it cannot depend on them.
		mSpec = makeProsthesisSpec ();

		// Only IDs 701 and 702 are accepted; any other ID throws IllegalArgumentException after
		// the superclass and the spec have already been set up.
		switch (componentID)
		{
			case 701 :
			case 702 :
				break;
			default : throw new IllegalArgumentException ("HipHemiArthroDBRecord.<init>() got an unknown part ID ("
									    + componentID + ")");
		}
	}

	/**
	 * Subclass factory for the concrete spec; it is called once per constructor run and again for
	 * each spec object read in restoreObjectArchiveData.
	 */
	protected abstract HipHemiArthroProsthesisSpec makeProsthesisSpec ();


	/**
	 * Restore-from-a-stream constructor.
	 * The data members will be initialized when the object's restoreObjectArchive()
	 * method is called.
	 */
	public HipHemiArthroDBRecord ()
	{
	}


	/* ************************************************************************
	   ************************************************************************
	   ******                                                            ******
	   **                        P U B L I C   M E T H O D S               **
	   ******                                                            ******
	   ************************************************************************
	   ************************************************************************/

	public Vector getReport ()
	{
		// Items for this component come first, in a fixed order per ID, and the superclass items
		// are appended after them; an ID other than 701 or 702 adds no items of its own. Example:
		// a 702 record whose spec sets only head size yields one "Size" item followed by the
		// superclass items.
		Vector report = new Vector ();

		/*
		 * DONT_CARE marks a field that is not specified.
		 */

		switch (getComponentID())
		{
			// A field equal to DONT_CARE is left out, so a spec with nothing set yields only the
			// superclass items.
			case 701 :
				if (mSpec.getField (HIPHEMI_STEM_DIAM_ID) != DONT_CARE)
					report.add (new ReportItem ("Size", mSpec.getFieldDisplay (HIPHEMI_STEM_DIAM_ID)));
				if (mSpec.getField (HIPHEMI_STEM_LENGTH_ID) != DONT_CARE)
					report.add (new ReportItem ("Length", mSpec.getFieldDisplay (HIPHEMI_STEM_LENGTH_ID)));
				if (mSpec.getField (HIPHEMI_STEM_OFFSET_ID) != DONT_CARE)
					report.add (new ReportItem ("Offset", mSpec.getFieldDisplay (HIPHEMI_STEM_OFFSET_ID)));
				if (mSpec.getField (HIPHEMI_STEM_TYPE_ID) != DONT_CARE)
					report.add (new ReportItem ("Type", mSpec.getFieldDisplay (HIPHEMI_STEM_TYPE_ID)));
				if (mSpec.getField (HIPHEMI_STEM_STYLE_ID) != DONT_CARE)
					report.add (new ReportItem ("Style", mSpec.getFieldDisplay (HIPHEMI_STEM_STYLE_ID)));
				if (mSpec.getField (HIPHEMI_STEM_SURFACE_ID) != DONT_CARE)
					report.add (new ReportItem ("Surface", mSpec.getFieldDisplay (HIPHEMI_STEM_SURFACE_ID)));
				break;
			// The head branch has no offset entry, so it adds at most five items, against six for
			// the stem.
			case 702 :
				if (mSpec.getField (HIPHEMI_HEAD_SIZE_ID) != DONT_CARE)
					report.add (new ReportItem ("Size", mSpec.getFieldDisplay (HIPHEMI_HEAD_SIZE_ID)));
				if (mSpec.getField (HIPHEMI_HEAD_LENGTH_ID) != DONT_CARE)
					report.add (new ReportItem ("Length", mSpec.getFieldDisplay (HIPHEMI_HEAD_LENGTH_ID)));
				if (mSpec.getField (HIPHEMI_HEAD_TYPE_ID) != DONT_CARE)
					report.add (new ReportItem ("Type", mSpec.getFieldDisplay (HIPHEMI_HEAD_TYPE_ID)));
				if (mSpec.getField (HIPHEMI_HEAD_STYLE_ID) != DONT_CARE)
					report.add (new ReportItem ("Style", mSpec.getFieldDisplay (HIPHEMI_HEAD_STYLE_ID)));
				if (mSpec.getField (HIPHEMI_HEAD_SURFACE_ID) != DONT_CARE)
					report.add (new ReportItem ("Surface", mSpec.getFieldDisplay (HIPHEMI_HEAD_SURFACE_ID)));
				break;
		}

		report.addAll (super.getReport ());

		return report;
	}

	public ProsthesisSpec getProsthesisSpec ()
	{
		return mSpec;
	}


	/**
	 * The views must match; each field of this component that is specified
	 * in the given spec must equal ours, unspecified fields match anything.
	 */
	public boolean matches (ProsthesisSpec s)
	{
		// Starts true, so a null spec matches any record; a spec of any other class never matches.
		boolean	matches = true;

		if (s != null)
		{
			if (s instanceof HipHemiArthroProsthesisSpec)
			{
				HipHemiArthroProsthesisSpec	spec = (HipHemiArthroProsthesisSpec) s;

				// Views are compared first, and each field test below is guarded by matches, so
				// after the first mismatch no further field is compared.
				matches = matches && mSpec.viewsMatch (spec);

				switch (getComponentID())
				{
					case 701 :
						int	stemDiam = spec.getField (HIPHEMI_STEM_DIAM_ID);
						int	stemLength = spec.getField (HIPHEMI_STEM_LENGTH_ID);
						int	stemOffset = spec.getField (HIPHEMI_STEM_OFFSET_ID);
						int	stemType = spec.getField (HIPHEMI_STEM_TYPE_ID);
						int	stemStyle = spec.getField (HIPHEMI_STEM_STYLE_ID);
						int	stemSurface = spec.getField (HIPHEMI_STEM_SURFACE_ID);

						// Only the argument's DONT_CARE acts as a wildcard: if the argument sets a
						// field that this record's spec leaves DONT_CARE, the two values differ
						// and the match fails. Example: a query with stem diameter set and
						// everything else DONT_CARE matches a 701 record only when the views match
						// and its diameter field holds that same value.
						if (matches && stemDiam != DONT_CARE)
							matches = stemDiam == mSpec.getField (HIPHEMI_STEM_DIAM_ID);
						if (matches && stemLength != DONT_CARE)
							matches = stemLength == mSpec.getField (HIPHEMI_STEM_LENGTH_ID);
						if (matches && stemOffset != DONT_CARE)
							matches = stemOffset == mSpec.getField (HIPHEMI_STEM_OFFSET_ID);
						if (matches && stemType != DONT_CARE)
							matches = stemType == mSpec.getField (HIPHEMI_STEM_TYPE_ID);
						if (matches && stemStyle != DONT_CARE)
							matches = stemStyle == mSpec.getField (HIPHEMI_STEM_STYLE_ID);
						if (matches && stemSurface != DONT_CARE)
							matches = stemSurface == mSpec.getField (HIPHEMI_STEM_SURFACE_ID);
						break;
					case 702 :
						int	headSize = spec.getField (HIPHEMI_HEAD_SIZE_ID);
						int	headType = spec.getField (HIPHEMI_HEAD_TYPE_ID);
						int	headStyle = spec.getField (HIPHEMI_HEAD_STYLE_ID);
						int	headLength = spec.getField (HIPHEMI_HEAD_LENGTH_ID);
						int	headSurface = spec.getField (HIPHEMI_HEAD_SURFACE_ID);

						if (matches && headSize != DONT_CARE)
							matches = headSize == mSpec.getField (HIPHEMI_HEAD_SIZE_ID);
						if (matches && headType != DONT_CARE)
							matches = headType == mSpec.getField (HIPHEMI_HEAD_TYPE_ID);
						if (matches && headStyle != DONT_CARE)
							matches = headStyle == mSpec.getField (HIPHEMI_HEAD_STYLE_ID);
						if (matches && headLength != DONT_CARE)
							matches = headLength == mSpec.getField (HIPHEMI_HEAD_LENGTH_ID);
						if (matches && headSurface != DONT_CARE)
							matches = headSurface == mSpec.getField (HIPHEMI_HEAD_SURFACE_ID);
						break;
					// Reached only for a non-null spec of the right class; the null and
					// wrong-class paths return without ever checking the component ID.
					default :
						throw new IllegalStateException ("HipHemiArthroDBRecord.matches() got illegal component ID ("
											   + getComponentID()
											   + ")");
				}
			}
			else
				matches = false;
		}

		return (matches);
	}

	/**
	 * Nothing is done here for this record type.
	 */
	public void restoreToAction ()
	{
	}

	public void saveObjectArchiveData (ObjectArchiveStream out)
		throws IOException, ClassNotFoundException
	{
		super.saveObjectArchiveData (out);
		// The superclass data is written before the spec.
		mSpec.saveObjectArchive (out);
	}

	public void restoreObjectArchiveData (ObjectRestoreStream in)
		throws OptionalDataException, ClassNotFoundException, IOException
	{
		// Called once per archived object, with the class ID choosing the target. A spec object
		// replaces mSpec with the result of restoring into a freshly made spec; any other class ID
		// is handed to the superclass.
		switch (in.getClassID ())
		{
		    case HIPHEMISPEC_ARC :
			mSpec = in.restoreObjectReference (makeProsthesisSpec ());
			break;
		    default :
			super.restoreObjectArchiveData (in);
			break;
		}
	}
}
