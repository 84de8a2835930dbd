package com.dranora.ortho.joint.elbow.total;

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

/* ==========================================================================
 * Template library for the total elbow prosthesis. It holds the humeral,
 * ulnar, radial head and radial body template records and archives them.
 * ==========================================================================
 */
@SuppressWarnings("serial")
public class ElbowTotTemplateLib extends MfrTemplateLib implements DranoRaArchivable
{
	// ----- Static members -----

	/**
	 * The field names in the template database files.
	 */
	public static final String SIZE_FIELD_HEADING =			"Size";
	public static final String LENGTH_FIELD_HEADING =		"Length";
	public static final String TYPE_FIELD_HEADING =			"Type";
	public static final String STYLE_FIELD_HEADING =		"Style";
	public static final String SURFACE_FIELD_HEADING =		"Surface";
	/**
	 * The Head and Body headings are read only for radial head (302) and radial body (303)
	 * records. Humeral and ulnar records use the unprefixed headings above.
	 */
	public static final String HEAD_SIZE_FIELD_HEADING =	"HeadSize";
	public static final String HEAD_LENGTH_FIELD_HEADING =	"HeadLength";
	public static final String HEAD_TYPE_FIELD_HEADING =	"HeadType";
	public static final String HEAD_STYLE_FIELD_HEADING =	"HeadStyle";
	public static final String HEAD_SURFACE_FIELD_HEADING =	"HeadSurface";
	public static final String BODY_SIZE_FIELD_HEADING =	"BodySize";
	public static final String BODY_LENGTH_FIELD_HEADING =	"BodyLength";
	public static final String BODY_TYPE_FIELD_HEADING =	"BodyType";
	public static final String BODY_STYLE_FIELD_HEADING =	"BodyStyle";
	public static final String BODY_SURFACE_FIELD_HEADING =	"BodySurface";

	
	/**
	 * The template records held by this library.
	 */
	private Vector	mUlnarList =		new Vector();
	/**
	 * Each list holds the records of one component. The class ID a list is saved under must be the
	 * one that restores into that same list.
	 */
	private Vector	mHumeralList =		new Vector();
	private Vector	mRadialHeadList =	new Vector();
	private Vector	mRadialBodyList =	new Vector();
	
	
	// ----- ElbowTotTemplateLib methods -----

	/**
	 * ElbowTotTemplateLib constructor.
	 * 
	 * @param tlib		The manufacturer template library to build from.
	 * 
	 */
	public ElbowTotTemplateLib() { super(); }
	/**
	 * Builds from tlib and then scans all four components. The no-argument constructor does no
	 * scan, so its lists stay empty until a restore fills them.
	 */
	public ElbowTotTemplateLib(MfrTemplateLib tlib)
	{
		super(tlib);
		
		 // The scan runs only after the base library has been built from tlib.
		 scanForTemplates();
	}
	
	
	// ----- DranoRaArchivable methods -----
	/**
	 * @see DranoRaArchivable#restoreObjectArchiveData(ObjectRestoreStream)
	 */
	public void restoreObjectArchiveData(ObjectRestoreStream restore)
		throws OptionalDataException, ClassNotFoundException, IOException
	{
		TemplateDBRecord dbRec;
		// Each class ID sends one archived record to its list. These IDs must stay the same as
		// those passed to saveObjectArchive in saveObjectArchiveData, or records are dropped or
		// misfiled on restore. Any other class ID goes to the base library.
		switch (restore.getClassID())
		{
		case TEMPLATE_LIB_ELBTOT_ULNARLIST_ARC:	// ulnar record
			dbRec = (TemplateDBRecord)restore.makeRestoreObject();
			mUlnarList.add(dbRec);
			break;
			
		case TEMPLATE_LIB_ELBTOT_HUMERALLIST_ARC:	// humeral record
			dbRec = (TemplateDBRecord)restore.makeRestoreObject();
			mHumeralList.add(dbRec);
			break;
			
		case TEMPLATE_LIB_ELBTOT_RADHEADLIST_ARC:	// radial head record
			dbRec = (TemplateDBRecord)restore.makeRestoreObject();
			mRadialHeadList.add(dbRec);
			break;
			
		case TEMPLATE_LIB_ELBTOT_RADBODYLIST_ARC:	// radial body record
			dbRec = (TemplateDBRecord)restore.makeRestoreObject();
			mRadialBodyList.add(dbRec);
			break;
			
		default:
			super.restoreObjectArchiveData(restore);
		}
	}
	/**
	 * @see com.dranora.archive.ObjectBuilder#restoreToAction()
	 */
	public void restoreToAction()
	{
		// With -1 this is a new combined Vector, so the loop never touches the lists themselves.
		// Every record is cast to ElbowTotDBRecord, so any other record type here throws
		// ClassCastException.
		Vector totalList = getPartList(-1);	// all components
		ElbowTotDBRecord dbRec;
		if (totalList != null)
		{
			Iterator i = totalList.iterator();
			while (i.hasNext())
			{
				dbRec = (ElbowTotDBRecord) i.next();
				dbRec.restoreToAction();
			}
		}
	}
	/**
	 * @see com.dranora.archive.ObjectBuilder#restoreToAction(Object)
	 */
	public void restoreToAction(Object obj)
	{
		// The base restore runs first. Then each record finishes its own restore.
		super.restoreToAction(obj);
		
		Vector totalList = getPartList(-1);	// all components
		ElbowTotDBRecord dbRec;
		if (totalList != null)
		{
			Iterator i = totalList.iterator();
			while (i.hasNext())
			{
				dbRec = (ElbowTotDBRecord) i.next();
				dbRec.restoreToAction();
			}
		}
	}
	/**
	 * @see DranoRaArchivable#saveObjectArchiveData(ObjectArchiveStream)
	 */
	public void saveObjectArchiveData(ObjectArchiveStream save)
		throws IOException, ClassNotFoundException
	{
		/*
		 * Save the base library data. Then save the component lists.
		 */
		super.saveObjectArchiveData(save);

		// Lists are written in the order ulnar, humeral, radial body, radial head. Each record
		// carries its class ID, so restore sorts records by ID and not by position.
		TemplateDBRecord dbRec;
		if (mUlnarList != null)
		{
			Iterator i = mUlnarList.iterator();
			while (i.hasNext())
			{
				dbRec = (TemplateDBRecord) i.next();
				dbRec.saveObjectArchive(save, TEMPLATE_LIB_ELBTOT_ULNARLIST_ARC);
			}
		}
		if (mHumeralList != null)
		{
			Iterator i = mHumeralList.iterator();
			while (i.hasNext())
			{
				dbRec = (TemplateDBRecord) i.next();
				dbRec.saveObjectArchive(save, TEMPLATE_LIB_ELBTOT_HUMERALLIST_ARC);
			}
		}
		if (mRadialBodyList != null)
		{
			Iterator i = mRadialBodyList.iterator();
			while (i.hasNext())
			{
				dbRec = (TemplateDBRecord) i.next();
				dbRec.saveObjectArchive(save, TEMPLATE_LIB_ELBTOT_RADBODYLIST_ARC);
			}
		}
		if (mRadialHeadList != null)
		{
			Iterator i = mRadialHeadList.iterator();
			while (i.hasNext())
			{
				dbRec = (TemplateDBRecord) i.next();
				dbRec.saveObjectArchive(save, TEMPLATE_LIB_ELBTOT_RADHEADLIST_ARC);
			}
		}
	}
	
	
	// ----- Private model control methods -----

	/**
	 * Scan the templates of each component into records in the library's
	 * lists.
	 * 
	 * @exception IllegalArgumentException
	 * 
	 */
	public void scanForTemplates()
		throws IllegalArgumentException
	{
		// Each ID pairs a template name with its list. Only IDs 300 to 303 are accepted by
		// makeRecord and getPartList.
		scanForParts(300, "ElbowHumeral", mHumeralList);
		scanForParts(301, "ElbowUlnar", mUlnarList);
		scanForParts(303, "ElbowRadialBody", mRadialBodyList);
		scanForParts(302, "ElbowRadialHead", mRadialHeadList);
	}
	
	/**
	 * Fill in a record from the line of data scanned from the template library
	 * files.
	 * 
	 * @param componentID		The id of the componet for which we are searching.
	 * @param libRec			The applicable line of scanned data from the library.
	 * @param dbRec				The record to fill in.
	 * 
	 * @return	A template record for the library.
	 * 		
	 * @exception IllegalArgumentException
	 * 		The component ID was out of range.
	 * 
	 */
	protected TemplateDBRecord makeRecord(int componentID, TemplateLibRecord libRec, ElbowTotDBRecord dbRec)
	{
		// The record's spec must be an ElbowTotProsthesisSpec. setParams loads the general
		// parameters before the component fields below are set.
		ElbowTotProsthesisSpec spec = (ElbowTotProsthesisSpec)dbRec.getProsthesisSpec();
		spec.setParams(libRec);
		String val;
		
		// A null or empty value is skipped and leaves that spec field unchanged. Each component
		// writes its own block of field IDs: humeral 2600-2604, ulnar 2610-2614, radial body
		// 2620-2624, radial head 2630-2634.
		switch (componentID)
		{
		case 300:	// humeral
			val = (String)libRec.get(SIZE_FIELD_HEADING);
			if ((val != null) && !val.equals(""))	spec.setFieldUK(ELBOW_TOT_HUMERAL_SIZE_ID, val);
			val = (String)libRec.get(LENGTH_FIELD_HEADING);
			if ((val != null) && !val.equals(""))	spec.setFieldUK(ELBOW_TOT_HUMERAL_LENGTH_ID, val);
			val = (String)libRec.get(TYPE_FIELD_HEADING);
			if ((val != null) && !val.equals(""))	spec.setFieldUK(ELBOW_TOT_HUMERAL_TYPE_ID, val);
			val = (String)libRec.get(STYLE_FIELD_HEADING);
			if ((val != null) && !val.equals(""))	spec.setFieldUK(ELBOW_TOT_HUMERAL_STYLE_ID, val);
			val = (String)libRec.get(SURFACE_FIELD_HEADING);
			if ((val != null) && !val.equals(""))	spec.setFieldUK(ELBOW_TOT_HUMERAL_SURFACE_ID, val);
			break;
			
		case 301:	// ulnar
			val = (String)libRec.get(SIZE_FIELD_HEADING);
			if ((val != null) && !val.equals(""))	spec.setFieldUK(ELBOW_TOT_ULNAR_SIZE_ID, val);
			val = (String)libRec.get(LENGTH_FIELD_HEADING);
			if ((val != null) && !val.equals(""))	spec.setFieldUK(ELBOW_TOT_ULNAR_LENGTH_ID, val);
			val = (String)libRec.get(TYPE_FIELD_HEADING);
			if ((val != null) && !val.equals(""))	spec.setFieldUK(ELBOW_TOT_ULNAR_TYPE_ID, val);
			val = (String)libRec.get(STYLE_FIELD_HEADING);
			if ((val != null) && !val.equals(""))	spec.setFieldUK(ELBOW_TOT_ULNAR_STYLE_ID, val);
			val = (String)libRec.get(SURFACE_FIELD_HEADING);
			if ((val != null) && !val.equals(""))	spec.setFieldUK(ELBOW_TOT_ULNAR_SURFACE_ID, val);
			break;
			
		case 302:	// radial head
			val = (String)libRec.get(HEAD_SIZE_FIELD_HEADING);
			if ((val != null) && !val.equals(""))	spec.setFieldUK(ELBOW_TOT_RADIALHEAD_SIZE_ID, val);
			val = (String)libRec.get(HEAD_LENGTH_FIELD_HEADING);
			if ((val != null) && !val.equals(""))	spec.setFieldUK(ELBOW_TOT_RADIALHEAD_LENGTH_ID, val);
			val = (String)libRec.get(HEAD_TYPE_FIELD_HEADING);
			if ((val != null) && !val.equals(""))	spec.setFieldUK(ELBOW_TOT_RADIALHEAD_TYPE_ID, val);
			val = (String)libRec.get(HEAD_STYLE_FIELD_HEADING);
			if ((val != null) && !val.equals(""))	spec.setFieldUK(ELBOW_TOT_RADIALHEAD_STYLE_ID, val);
			val = (String)libRec.get(HEAD_SURFACE_FIELD_HEADING);
			if ((val != null) && !val.equals(""))	spec.setFieldUK(ELBOW_TOT_RADIALHEAD_SURFACE_ID, val);
			break;
			
		case 303:	// radial body
			val = (String)libRec.get(BODY_SIZE_FIELD_HEADING);
			if ((val != null) && !val.equals(""))	spec.setFieldUK(ELBOW_TOT_RADIALBODY_SIZE_ID, val);
			val = (String)libRec.get(BODY_LENGTH_FIELD_HEADING);
			if ((val != null) && !val.equals(""))	spec.setFieldUK(ELBOW_TOT_RADIALBODY_LENGTH_ID, val);
			val = (String)libRec.get(BODY_TYPE_FIELD_HEADING);
			if ((val != null) && !val.equals(""))	spec.setFieldUK(ELBOW_TOT_RADIALBODY_TYPE_ID, val);
			val = (String)libRec.get(BODY_STYLE_FIELD_HEADING);
			if ((val != null) && !val.equals(""))	spec.setFieldUK(ELBOW_TOT_RADIALBODY_STYLE_ID, val);
			val = (String)libRec.get(BODY_SURFACE_FIELD_HEADING);
			if ((val != null) && !val.equals(""))	spec.setFieldUK(ELBOW_TOT_RADIALBODY_SURFACE_ID, val);
			break;
			
		default:
			throw new IllegalArgumentException("ElbowTotTemplateLib.scanForParts() got an unknown part ID (" + componentID +
					")");
		}
		
		// This is the same dbRec that was passed in, now filled in.
		return dbRec;
	}
	
	
	// ----- Get methods -----

	/**
	 * Return the records in the library for the required component, or
	 * all records combined.
	 * 
	 * @param componentID 	The component ID, or -1 for all components.
	 * 
	 * @return	Vector of the records in this prosthesis library.
	 * 
	 * @exception IllegalArgumentException
	 * 		The component ID was out of range.
	 * 
	 */
	public Vector getPartList(int componentID)
	{
		Vector tot;
		
		// IDs 300 to 303 return the live list, so a caller that changes it changes this library.
		// -1 returns a fresh combined copy.
		switch (componentID)
		{
		case 300:	// humeral
			return mHumeralList;
			
		case 301:	// ulnar
			return mUlnarList;
			
		case 302:	// radial head
			return mRadialHeadList;
			
		case 303:	// radial body
			return mRadialBodyList;
			
		case -1:	// all components
			// The combined order is ulnar, humeral, radial body, radial head, the same order as
			// the save.
			tot = new Vector();
			tot.addAll(mUlnarList);
			tot.addAll(mHumeralList);
			tot.addAll(mRadialBodyList);
			tot.addAll(mRadialHeadList);
			return tot;
		}
		
		throw new IllegalArgumentException("ElbowTotTemplateLib.getPartList() got an unknown part ID (" + componentID +
				")");
	}
}
