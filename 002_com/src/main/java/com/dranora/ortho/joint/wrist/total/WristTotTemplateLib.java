/*
 * Keeps a manufacturer template library's total-wrist templates in three lists, radial, carpal and
 * ulnar, keyed by part IDs 601, 602 and 603. Building from an existing library copies it through
 * the superclass and then scans it, with the inherited scanForParts filling each list. makeRecord
 * copies one part's text fields from a library record into the record's wrist specification. On
 * save, the lists are written after the superclass data, and each record is tagged with its list's
 * class ID. On restore, that tag routes each record back into the same list.
 */
package com.dranora.ortho.joint.wrist.total;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.manufacturer.TemplateDBRecord;
import com.dranora.templatedb.MfrTemplateLib;
import com.dranora.templatedb.TemplateLibRecord;

import java.io.IOException;
import java.io.OptionalDataException;
import java.util.Iterator;
import java.util.Vector;

public class WristTotTemplateLib extends MfrTemplateLib implements DranoRaArchivable
{
	/**
	 * Carpal records (part ID 602). This field is set by its initialiser, which runs after super()
	 * and before either constructor body, so it exists in both constructors just as the other two
	 * lists do.
	 */
	private Vector mCarpalList = new Vector();  				//Vector<TemplateDBRecord>
	/**
	 * Radial records (part ID 601). Each takes both the radial body and the radial stem headings.
	 */
	private Vector mRadialList;
	private Vector mUlnarList;
	//* Carpal Strings
	public static final String CARPAL_SIZE_FIELD_HEADING						= "CarpalSize";
	public static final String CARPAL_LENGTH_FIELD_HEADING						= "CarpalLength";
	public static final String CARPAL_TYPE_FIELD_HEADING						= "CarpalType";
	public static final String CARPAL_STYLE_FIELD_HEADING						= "CarpalStyle";
	public static final String CARPAL_SURFACE_FIELD_HEADING						= "CarpalSurface";
	//* Ulnar Strings
	public static final String ULNAR_SIZE_FIELD_HEADING						    = "UlnarSize";
	public static final String ULNAR_LENGTH_FIELD_HEADING						= "UlnarLength";
	public static final String ULNAR_TYPE_FIELD_HEADING							= "UlnarType";
	public static final String ULNAR_STYLE_FIELD_HEADING						= "UlnarStyle";
	public static final String ULNAR_SURFACE_FIELD_HEADING						= "UlnarSurface";
	//* Radial Body Strings
	public static final String RADIAL_BODY_SIZE_FIELD_HEADING					= "RadialBodySize";
	public static final String RADIAL_BODY_LENGTH_FIELD_HEADING				    = "RadialBodyLength";
	public static final String RADIAL_BODY_TYPE_FIELD_HEADING					= "RadialBodyType";
	public static final String RADIAL_BODY_STYLE_FIELD_HEADING					= "RadialBodyStyle";
	public static final String RADIAL_BODY_SURFACE_FIELD_HEADING				= "RadialBodySurface";
	//* Radial Stem Strings
	public static final String RADIAL_STEM_SIZE_FIELD_HEADING					= "RadialStemSize";
	public static final String RADIAL_STEM_LENGTH_FIELD_HEADING					= "RadialStemLength";
	public static final String RADIAL_STEM_TYPE_FIELD_HEADING					= "RadialStemType";
	public static final String RADIAL_STEM_STYLE_FIELD_HEADING					= "RadialStemStyle";
	public static final String RADIAL_STEM_SURFACE_FIELD_HEADING				= "RadialStemSurface";
	
	
	

	/**
	 * Creates empty lists without scanning, so records arrive only through later calls such as
	 * restoreObjectArchiveData or scanForTemplates.
	 */
	public WristTotTemplateLib()
	{
		super();
		mRadialList = new Vector();
		mUlnarList = new Vector();
	}

	/** Creates a WristTotTemplateLib from a MfrTemplateLib and scans it for wrist templates.
	  */
	public WristTotTemplateLib(MfrTemplateLib lib)
	{
		super(lib);
		// The lists must exist before scanForTemplates runs, because it passes them to
		// scanForParts as the targets to fill.
		mRadialList = new Vector();
		mUlnarList = new Vector();
		scanForTemplates();
	}

	public void restoreObjectArchiveData(ObjectRestoreStream restore) throws OptionalDataException, ClassNotFoundException, IOException
	{
		TemplateDBRecord dbRec;

		// This is called once per archived object, and the class ID written by
		// saveObjectArchiveData tells which list the record belongs to. Records are appended, so
		// each list keeps its archived order. Any other ID is passed to the superclass.
		switch(restore.getClassID())		
		{
		case TEMPLATE_LIB_WRTOT_RADIALLIST_ARC:
			dbRec = (TemplateDBRecord) restore.makeRestoreObject();
			mRadialList.add(dbRec);
			break;
		case TEMPLATE_LIB_WRTOT_CARPALLIST_ARC:
			dbRec = (TemplateDBRecord) restore.makeRestoreObject();
			mCarpalList.add(dbRec);
			break;
		case TEMPLATE_LIB_WRTOT_ULNARLIST_ARC:
			dbRec = (TemplateDBRecord) restore.makeRestoreObject();
			mUlnarList.add(dbRec);
			break;
		default:
			super.restoreObjectArchiveData(restore);
			break;
		}
	}

	public void restoreToAction()
	{
		// Walks the combined list from getPartList(-1). Every entry must be a WristTotDBRecord, or
		// the cast throws ClassCastException. Unlike restoreToAction(Object), this form does not
		// call the superclass.
		Vector totalList = getPartList(-1);

		if ( totalList != null ) {
			for ( Iterator i = totalList.iterator(); i.hasNext(); ) {
				WristTotDBRecord dbRec = (WristTotDBRecord) i.next();
				dbRec.restoreToAction();
			}
		}
	}

	public void restoreToAction(Object o)
	{
		// Restores the superclass state first, then each wrist record as restoreToAction() does.
		super.restoreToAction(o);

		Vector totalList = getPartList(-1);
		if ( totalList != null ) {
			for ( Iterator i = totalList.iterator(); i.hasNext(); ) {
				WristTotDBRecord dbRec = (WristTotDBRecord) i.next();
				dbRec.restoreToAction();
			}
		}
	}

	public void saveObjectArchiveData(ObjectArchiveStream save) throws IOException, ClassNotFoundException
	{
		// The superclass data goes first. The lists follow in radial, carpal, ulnar order, and
		// each record is tagged with its list's class ID so that restoreObjectArchiveData can
		// route it back.
		super.saveObjectArchiveData(save);

		if ( mRadialList != null ) {
			for ( Iterator i = mRadialList.iterator(); i.hasNext(); ) {
				TemplateDBRecord dbRec = (TemplateDBRecord) i.next();
				dbRec.saveObjectArchive(save, TEMPLATE_LIB_WRTOT_RADIALLIST_ARC);
			}
		}
		if ( mCarpalList != null ) {
			for ( Iterator i = mCarpalList.iterator(); i.hasNext(); ) {
				TemplateDBRecord dbRec = (TemplateDBRecord) i.next();
				dbRec.saveObjectArchive(save, TEMPLATE_LIB_WRTOT_CARPALLIST_ARC);
			}
		}
		if ( mUlnarList != null ) {
			for ( Iterator i = mUlnarList.iterator(); i.hasNext(); ) {
				TemplateDBRecord dbRec = (TemplateDBRecord) i.next();
				dbRec.saveObjectArchive(save, TEMPLATE_LIB_WRTOT_ULNARLIST_ARC);
			}
		}
	}

	public void scanForTemplates() throws IllegalArgumentException
	{
		// Each call gathers templates for one part ID and name into its list. The IDs match the
		// cases in makeRecord and getPartList.
		scanForParts(601, "WristRadial", mRadialList);
		scanForParts(602, "WristCarpal", mCarpalList);
		scanForParts(603, "WristUlnar", mUlnarList);
	}

	protected TemplateDBRecord makeRecord(int componentID, TemplateLibRecord libRec, WristTotDBRecord dbRec)
	{
		// setParams applies the library record's general parameters first, and the switch then
		// overrides single spec fields. The spec must be a WristTotProsthesisSpec, or the cast
		// throws.
		WristTotProsthesisSpec spec = (WristTotProsthesisSpec) dbRec.getProsthesisSpec();
		spec.setParams(libRec);
		String val;
		
		// A heading is copied only when its value is present and non-empty; otherwise that spec
		// field stays as setParams left it. Example: part 602 with CarpalSize "3" and CarpalLength
		// "" sets only WRIST_CARPAL_SIZE_ID, to "3".
		switch (componentID)
		{
		// A radial part reads ten headings, five for the stem and then five for the body.
		case 601:
			// Radial
			val = (String) libRec.get(RADIAL_STEM_SIZE_FIELD_HEADING);
			if (( val != null ) && (!val.equals(""))) {
				spec.setFieldUK(WRIST_RADIAL_STEM_SIZE_ID, val);
			}
			val = (String) libRec.get(RADIAL_STEM_LENGTH_FIELD_HEADING);
			if (( val != null ) && ! val.equals("")) {
				spec.setFieldUK(WRIST_RADIAL_STEM_LENGTH_ID, val);
			}
			val = (String) libRec.get(RADIAL_STEM_TYPE_FIELD_HEADING);
			if (( val != null ) && ! val.equals("")) {
				spec.setFieldUK(WRIST_RADIAL_STEM_TYPE_ID, val);
			}
			val = (String) libRec.get(RADIAL_STEM_STYLE_FIELD_HEADING);
			if (( val != null ) && ! val.equals("")) {
				spec.setFieldUK(WRIST_RADIAL_STEM_STYLE_ID, val);
			}
			val = (String) libRec.get(RADIAL_STEM_SURFACE_FIELD_HEADING);
			if (( val != null ) && ! val.equals("")) {
				spec.setFieldUK(WRIST_RADIAL_STEM_SURFACE_ID, val);
			}
			val = (String) libRec.get(RADIAL_BODY_SIZE_FIELD_HEADING);
			if (( val != null ) && ! val.equals("")) {
				spec.setFieldUK(WRIST_RADIAL_BODY_SIZE_ID, val);
			}
			val = (String) libRec.get(RADIAL_BODY_LENGTH_FIELD_HEADING);
			if (( val != null ) && ! val.equals("")) {
				spec.setFieldUK(WRIST_RADIAL_BODY_LENGTH_ID, val);
			}
			val = (String) libRec.get(RADIAL_BODY_TYPE_FIELD_HEADING);
			if (( val != null ) && ! val.equals("")) {
				spec.setFieldUK(WRIST_RADIAL_BODY_TYPE_ID, val);
			}
			val = (String) libRec.get(RADIAL_BODY_STYLE_FIELD_HEADING);
			if (( val != null ) && ! val.equals("")) {
				spec.setFieldUK(WRIST_RADIAL_BODY_STYLE_ID, val);
			}
			val = (String) libRec.get(RADIAL_BODY_SURFACE_FIELD_HEADING);
			if (( val != null ) && ! val.equals("")) {
				spec.setFieldUK(WRIST_RADIAL_BODY_SURFACE_ID, val);
			}
			break;
		case 602:
			// Carpal
			val = (String) libRec.get(CARPAL_SIZE_FIELD_HEADING);
			if (( val != null ) && ! val.equals("")) {
				spec.setFieldUK(WRIST_CARPAL_SIZE_ID, val);
			}
			val = (String) libRec.get(CARPAL_LENGTH_FIELD_HEADING);
			if (( val != null ) && ! val.equals("")) {
				spec.setFieldUK(WRIST_CARPAL_LENGTH_ID, val);
			}
			val = (String) libRec.get(CARPAL_TYPE_FIELD_HEADING);
			if (( val != null ) && ! val.equals("")) {
				spec.setFieldUK(WRIST_CARPAL_TYPE_ID, val);
			}
			
			val = (String) libRec.get(CARPAL_STYLE_FIELD_HEADING);
			if (( val != null ) && ! val.equals("")) {
				spec.setFieldUK(WRIST_CARPAL_STYLE_ID, val);
			}
			val = (String) libRec.get(CARPAL_SURFACE_FIELD_HEADING);
			if (( val != null ) && ! val.equals("")) {
				spec.setFieldUK(WRIST_CARPAL_SURFACE_ID, val);
			}
			break;
		case 603:
			// Ulnar
			val = (String) libRec.get(ULNAR_SIZE_FIELD_HEADING);
			if (( val != null ) && ! val.equals("")) {
				spec.setFieldUK(WRIST_ULNAR_SIZE_ID, val);
			}
			val = (String) libRec.get(ULNAR_LENGTH_FIELD_HEADING);
			if (( val != null ) && ! val.equals("")) {
				spec.setFieldUK(WRIST_ULNAR_LENGTH_ID, val);
			}
			val = (String) libRec.get(ULNAR_TYPE_FIELD_HEADING);
			if (( val != null ) && ! val.equals("")) {
				spec.setFieldUK(WRIST_ULNAR_TYPE_ID, val);
			}
			val = (String) libRec.get(ULNAR_STYLE_FIELD_HEADING);
			if (( val != null ) && ! val.equals("")) {
				spec.setFieldUK(WRIST_ULNAR_STYLE_ID, val);
			}
			val = (String) libRec.get(ULNAR_SURFACE_FIELD_HEADING);
			if (( val != null ) && ! val.equals("")) {
				spec.setFieldUK(WRIST_ULNAR_SURFACE_ID, val);
			}
			break;
		// An unknown ID throws only after setParams has already changed dbRec's spec.
		default:
			throw new IllegalArgumentException("WristTotTemplateLib.makeRecord() got an unknown part ID (" + componentID + ")");
		}
		return dbRec;
	}

	/** Returns the list of templates for the specified part.
	  * @param componentID The part ID (601 radial, 602 carpal, 603 ulnar), or -1 for a combined list of all parts.
	  */
	public Vector getPartList(int componentID)
	{
		// For -1, this builds a fresh Vector in carpal, radial, ulnar order, which differs from
		// the save order, and editing it leaves the library unchanged. A single ID returns the
		// live list itself, so adding or removing entries changes the library.
		switch (componentID)
		{
		case -1:
			Vector totalLit = new Vector();
			totalLit.addAll(mCarpalList);
			totalLit.addAll(mRadialList);
			totalLit.addAll(mUlnarList);
			return totalLit;
		case 601:
			return mRadialList;
		case 602:
			return mCarpalList;
		case 603:
			return mUlnarList;
		default:
			throw new IllegalArgumentException("WristTotTemplateLib.getPartList() got an unknown part ID (" + componentID + ")");
		}
	}
}
