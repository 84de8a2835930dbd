/*
 * Holds the toe total template records of a manufacturer library in three lists, one each for the
 * proximal, joint and distal parts. Building from a library runs scanForTemplates, which fills
 * each list through the inherited scanForParts under component IDs 522, 521 and 520. makeRecord
 * turns a library row into spec codes by reading its Size, Length, Type, Style and Surface
 * columns. Archiving writes every record after the superclass data, tagged by its list, and
 * restoring routes each tag back to that list. getPartList serves one list by component ID, or a
 * merged copy for -1, which both restoreToAction methods walk.
 */
package com.dranora.ortho.joint.toe.total;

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

public class ToeTotTemplateLib extends MfrTemplateLib implements DranoRaArchivable
{
	//**************************************************************
	//*
	//* PUBLIC CONSTANTS
	//*
	//**************************************************************
	public static final String SIZE_FIELD_HEADING = "Size";
	public static final String LENGTH_FIELD_HEADING = "Length";
	public static final String TYPE_FIELD_HEADING = "Type";
	public static final String STYLE_FIELD_HEADING = "Style";
	public static final String SURFACE_FIELD_HEADING = "Surface";
	//**************************************************************


	//**************************************************************
	//*
	//* PRIVATE INSTANCE VARIABLES
	//*
	//**************************************************************
	private static String[] HEADINGS = {
		SIZE_FIELD_HEADING, LENGTH_FIELD_HEADING, TYPE_FIELD_HEADING,
		STYLE_FIELD_HEADING, SURFACE_FIELD_HEADING
	};

	/**
	 * The keys line up with HEADINGS by position, so key i is filled from column HEADINGS[i].
	 * JOINT_KEYS and DISTAL_KEYS follow the same order.
	 */
	private static int[] PROX_KEYS = {
		3000, 3001, 3002,
		3003, 3004
	};
	/**
	 * Records for component 522. Both constructors create this list empty, and records are added
	 * by scanning or by restore.
	 */
	private Vector mProximalList;

	private static int[] JOINT_KEYS = {
		3010, 3011, 3012,
		3013, 3014
	};
	private Vector mJointList;

	private static int[] DISTAL_KEYS = {
		3020, 3021, 3022,
		3023, 3024
	};
	private Vector mDistalList;
	//**************************************************************


	//**************************************************************
	//*
	//* CONSTRUCTORS
	//*
	//**************************************************************
	public ToeTotTemplateLib()
	{
		// This constructor makes only empty lists and does not scan, so records come in through
		// restoreObjectArchiveData.
		mProximalList = new Vector();
		mJointList = new Vector();
		mDistalList = new Vector();
	}  // constuctor


	public ToeTotTemplateLib(MfrTemplateLib lib)
	{
		super(lib);
		// The lists must exist before scanForTemplates, which passes them to scanForParts.
		mProximalList = new Vector();
		mJointList = new Vector();
		mDistalList = new Vector();
		scanForTemplates();
	}  // constuctor
	//**************************************************************


	//**************************************************************
	//*
	//* PUBLIC INSTANCE METHODS
	//*
	//**************************************************************
	//****************************************************************
	//* RETRIEVE RECORD
	//****************************************************************
	public void restoreObjectArchiveData(ObjectRestoreStream restore)
		throws OptionalDataException, ClassNotFoundException, IOException
	{
		TemplateDBRecord dbRec;

		// Each list tag restores one record and appends it, so after a restore each list keeps the
		// order in which its records were written. Any other tag goes to the superclass.
		switch (restore.getClassID())
		{
			case TEMPLATE_LIB_TOE_PROXIMALLIST_ARC:
				dbRec = (TemplateDBRecord)restore.makeRestoreObject();
				mProximalList.add(dbRec);
				break;

			case TEMPLATE_LIB_TOE_JOINTLIST_ARC:
				dbRec = (TemplateDBRecord)restore.makeRestoreObject();
				mJointList.add(dbRec);
				break;

			case TEMPLATE_LIB_TOE_DISTALLIST_ARC:
				dbRec = (TemplateDBRecord)restore.makeRestoreObject();
				mDistalList.add(dbRec);
				break;

			default:
				super.restoreObjectArchiveData(restore);
		}  // switch
	}  // restore

	public void restoreToAction ()
	{
		Iterator i;
		Vector totalList;
		ToeTotDBRecord dbRec;
		
		// With -1 the result is a new Vector of proximal, then joint, then distal records. Each
		// element is cast to ToeTotDBRecord, so a record of any other type throws
		// ClassCastException.
		totalList = getPartList(-1);
		if (totalList != null)
		{
			i = totalList.iterator();
			while (i.hasNext())
			{
				dbRec = (ToeTotDBRecord)i.next();
				dbRec.restoreToAction();
			}  // while
		}  // if
	}


	public void restoreToAction (Object currentAction)
	{
		Iterator i;
		Vector totalList;
		ToeTotDBRecord dbRec;

		// Unlike the no-argument form, this one hands currentAction to the superclass before
		// walking the records. Each record's restoreToAction takes no argument.
		super.restoreToAction(currentAction);

		totalList = getPartList(-1);
		if (totalList != null)
		{
			i = totalList.iterator();
			while (i.hasNext())
			{
				dbRec = (ToeTotDBRecord)i.next();
				dbRec.restoreToAction();
			}  // while
		}  // if
	}


	public void saveObjectArchiveData(ObjectArchiveStream save) throws IOException, ClassNotFoundException
	{
		Iterator i;
		TemplateDBRecord dbRec;

		// Superclass data goes out first, then each record with its list tag, proximal then joint
		// then distal. On restore the tag, not the position, chooses the list.
		super.saveObjectArchiveData(save);

		if (mProximalList != null)
		{
			i = mProximalList.iterator();
			while (i.hasNext())
			{
				dbRec = (TemplateDBRecord)i.next();
				dbRec.saveObjectArchive(save, TEMPLATE_LIB_TOE_PROXIMALLIST_ARC);
			}  // while
		}  // if

		if (mJointList != null)
		{
			i = mJointList.iterator();
			while (i.hasNext())
			{
				dbRec = (TemplateDBRecord)i.next();
				dbRec.saveObjectArchive(save, TEMPLATE_LIB_TOE_JOINTLIST_ARC);
			}  // while
		}  // if

		if (mDistalList != null)
		{
			i = mDistalList.iterator();
			while (i.hasNext())
			{
				dbRec = (TemplateDBRecord)i.next();
				dbRec.saveObjectArchive(save, TEMPLATE_LIB_TOE_DISTALLIST_ARC);
			}  // while
		}  // if
	}  // save
	//**************************************************************


	//****************************************************************
	//* PART LIST MAINTENANCE
	//****************************************************************
	public void scanForTemplates () throws IllegalArgumentException
	{
		// Each call pairs a component ID with the part name that ToeTotTemplateDB reports for the
		// same field group.
		scanForParts(522, "ToeProximal", mProximalList);
		scanForParts(521, "ToeJoint", mJointList);
		scanForParts(520, "ToeDistal", mDistalList);
	}  // scanForTemplates
	//**************************************************************


	//****************************************************************
	//* PART LIST MAINTENANCE
	//****************************************************************
	protected TemplateDBRecord makeRecord (int componentID, TemplateLibRecord libRec, ToeTotDBRecord dbRec)
	{
		String val;
		int[] keys;
		ToeTotProsthesisSpec spec;

		// Any ID other than 522, 521 or 520 throws before dbRec is touched.
		switch (componentID)
		{
		    case 522:
		        keys = PROX_KEYS;
		        break;
 
		    case 521:
		        keys = JOINT_KEYS;
		        break;

		    case 520:
		        keys = DISTAL_KEYS;
		        break;

			default:
			    throw new IllegalArgumentException("ToeTotTemplateLib.makeRecord() got an unknown part ID (" + componentID + ")");
		}  // switch

		// The record's spec must be a ToeTotProsthesisSpec or the cast throws. setParams runs
		// first, and the column codes are set afterwards.
		spec = (ToeTotProsthesisSpec)dbRec.getProsthesisSpec();
		spec.setParams(libRec);

		for (int i = 0; i < keys.length; ++i)
		{
			// For a proximal row, i=2 reads the Type column and sets key 3002 through setFieldUK.
			// A missing or empty cell leaves that field unchanged, and a value setFieldUK cannot
			// convert raises IllegalArgumentException.
			val = (String)libRec.get(HEADINGS[i]);
			if (val != null && ! val.equals(""))
				spec.setFieldUK(keys[i], val);
		}  // for

		// Returns the same dbRec that was passed in, now holding the filled spec.
		return (dbRec);
	}  // makeRecord


	public Vector getPartList (int componentID)
	{
		Vector tot;

		switch (componentID)
		{
		    // The three part IDs return the live lists, so a caller that changes one changes this
		    // library. Only -1 builds a new Vector.
		    case 522:
		        return (mProximalList);

		    case 521:
		        return (mJointList);

		    case 520:
		        return (mDistalList);
		        
		    // -1 selects all parts
		    case -1:
		    	tot = new Vector();
		    	tot.addAll(mProximalList);
		    	tot.addAll(mJointList);
		    	tot.addAll(mDistalList);
		    	return (tot);

			default:
			    // Any other ID throws, so there is no empty-list fallback.
			    throw new IllegalArgumentException("ToeTotTemplateLib.getPartList() got an unknown part ID (" + componentID + ")");
		}  // switch
	}  // getPartList
	//**************************************************************
}  // ToeTotTemplateLib
