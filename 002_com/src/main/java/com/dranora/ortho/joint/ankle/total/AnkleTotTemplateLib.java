package com.dranora.ortho.joint.ankle.total;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.manufacturer.TemplateDBRecord;
import com.dranora.templatedb.MfrTemplateLib;
import com.dranora.templatedb.TemplateLibRecord;

import java.io.IOException;
import java.io.OptionalDataException;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/******************************************************************
* Represents the template part records of a total ankle for
* this manufacturer. Each part record is linked with a template
* library record which holds the file and description.
*
* The parts are kept in three lists: tibial, talar and fibula.
*
* The template library record has named fields:
*
* Size   Length   Type   Style   Surface
*******************************************************************/
public class AnkleTotTemplateLib extends MfrTemplateLib implements DranoRaArchivable
{
	
 	/**
 	 * These are the column headings makeRecord looks up in each template library record. The same
 	 * five apply to all three parts.
 	 */
 	public static final String	SIZE_FIELD_HEADING    = "Size";

 	public static final String	LENGTH_FIELD_HEADING  = "Length";
 	public static final String	TYPE_FIELD_HEADING    = "Type";
 	public static final String	STYLE_FIELD_HEADING   = "Style";
 	public static final String	SURFACE_FIELD_HEADING = "Surface";
	
	/**
	 * The lists are created at declaration, so they start non-null. Every record in them must be
	 * an AnkleTotDBRecord, because restoreToAction casts each entry to that class.
	 */
	private Vector mTalarList    = new Vector();
	private Vector mTibialList   = new Vector();
	private Vector mFibulaList   = new Vector();

	/***********************************************************************
	* Constructor called when restoring from an archive.
	***********************************************************************/
	public AnkleTotTemplateLib()
	{
	}

	/**************************************************************************
	* Normal constructor. Scan the table for available templates.
	*
	* @see #scanForTemplates
	**************************************************************************/
	public AnkleTotTemplateLib(MfrTemplateLib mfrLib)
	{
		super(mfrLib);
	
		// Field initializers run only after super(mfrLib) returns, so the three lists exist by
		// this point.
		scanForTemplates();
	}

	/**************************************************************************
	* {@inheritDoc}
	**************************************************************************/
	public void restoreObjectArchiveData(ObjectRestoreStream restore)
		throws OptionalDataException,
		       ClassNotFoundException,
		       IOException
	{
		// Tags 8000011 talar, 8000012 tibial and 8000039 fibula must match those in
		// saveObjectArchiveData. Each restored record is appended, so list order follows the
		// archive, and restoring into a non-empty list adds duplicates.
		switch (restore.getClassID())
		{
			case TEMPLATE_LIB_ANKTOT_TALARLIST_ARC:
			{
				TemplateDBRecord dbRec =
				   (TemplateDBRecord)restore.makeRestoreObject();
				               
				mTalarList.add(dbRec);
				break;
			}
			case TEMPLATE_LIB_ANKTOT_TIBIALLIST_ARC:
			{
				TemplateDBRecord dbRec =
				   (TemplateDBRecord)restore.makeRestoreObject();
				               
				mTibialList.add(dbRec);
				break;
			}
			case TEMPLATE_LIB_ANKTOT_FIBULALIST_ARC:
			{
				TemplateDBRecord dbRec =
				   (TemplateDBRecord)restore.makeRestoreObject();
				               
				mFibulaList.add(dbRec);
				break;
			}			
			default:           super.restoreObjectArchiveData(restore);
		}
	}
	
	/**************************************************************************
	* {@inheritDoc}
	**************************************************************************/
	public void restoreToAction()
	{
		// Walk through all the trees and restore each
		// Make sure they refer to the proper prosthesis
	
		List totalList = getPartList(-1);
		if (totalList == null) return;
	
		// Any record that is not an AnkleTotDBRecord makes the cast below throw
		// ClassCastException.
		Iterator i = totalList.iterator();
		while (i.hasNext())
		{
			AnkleTotDBRecord dbRec = (AnkleTotDBRecord)i.next();
			dbRec.restoreToAction();
		}
	}
	
	/**************************************************************************
	* {@inheritDoc}
	**************************************************************************/
	public void restoreToAction(Object action)
	{
		// Superclass state is restored before the part records.
		super.restoreToAction(action);
	
		// Walk through all the trees and restore each
		// Make sure they refer to the proper prosthesis
	
		List totalList = getPartList(-1);
		if (totalList == null) return;
	
		Iterator i = totalList.iterator();
		while (i.hasNext())
		{
			AnkleTotDBRecord dbRec = (AnkleTotDBRecord)i.next();
			dbRec.restoreToAction();
		}
	}
	
	/**************************************************************************
	* {@inheritDoc}
	**************************************************************************/
	public void saveObjectArchiveData(ObjectArchiveStream save)
		throws IOException,
		       ClassNotFoundException
	{
		// Superclass data is written first. The lists follow in the order talar, tibial, fibula,
		// with each record under its list's tag. An empty list writes nothing.
		super.saveObjectArchiveData(save);
	
		if (mTalarList != null)
		{
			Iterator i = mTalarList.iterator();
			while (i.hasNext())
			{
				TemplateDBRecord dbRec = (TemplateDBRecord)i.next();
				dbRec.saveObjectArchive(save, TEMPLATE_LIB_ANKTOT_TALARLIST_ARC);
			}
		}
	
		if (mTibialList != null)
		{
			Iterator i = mTibialList.iterator();
			while (i.hasNext())
			{
				TemplateDBRecord dbRec = (TemplateDBRecord)i.next();
				dbRec.saveObjectArchive(save, TEMPLATE_LIB_ANKTOT_TIBIALLIST_ARC);
			}
		}
	
		if (mFibulaList != null)
		{
			Iterator i = mFibulaList.iterator();
			while (i.hasNext())
			{
				TemplateDBRecord dbRec = (TemplateDBRecord)i.next();
				dbRec.saveObjectArchive(save, TEMPLATE_LIB_ANKTOT_FIBULALIST_ARC);
			}
		}
	}

	/**********************************************************************
	* Find the templates by ortho component ID.
	*
	* This method does the work of getting the available templates for this
	* manufacturer.
	*
	*
	* @exception IllegalArgumentException if the records were missing or
	*                                     were illegal.
	***********************************************************************/
	public void scanForTemplates()
		throws IllegalArgumentException
	{
		// Lookup the part parameters from the table.
		// This iterates through the template table and collects all the proper recs and assign component type

		scanForParts(400, "AnkleTibial", mTibialList);
		// The component ID and name in each call must agree with
		// AnkleTotTemplateDB.getComponentType and getComponentName, for example 401 with
		// AnkleTalar.
		scanForParts(401, "AnkleTalar",  mTalarList);
		scanForParts(402, "AnkleFibula", mFibulaList);
	}

	/***********************************************************************
	* Construct a template record for the specific ortho component (e.g. tibia)
	*
	* @param  componentID The ID of the ortho part for which this is being done
	* @param	libRec     The template library record
	* @param	dbRec      Database record to be filled in
	*
	* @exception IllegalArgumentException If the record elements
	*                                     for the part were illegal.
	***********************************************************************/
	protected TemplateDBRecord makeRecord(int               componentID,
	                                      TemplateLibRecord libRec,
	                                      AnkleTotDBRecord  dbRec)
	{
		String val;
		// dbRec must already hold an AnkleTotProsthesisSpec, or this cast throws
		// ClassCastException.
		AnkleTotProsthesisSpec spec = (AnkleTotProsthesisSpec)dbRec.getProsthesisSpec();

		// setParams runs first, so the columns below override whatever it set. It also runs before
		// the componentID check, so an unknown ID throws only after the spec has been changed.
		spec.setParams(libRec);
	
		// Based on the componentID (e.g. tibial part) proceed with the proper fields to retrieve.
		// Each value is looked up in libRec by its field heading.
	
		switch (componentID)
		{
			// A null or empty column leaves its field as it was, which is DONT_CARE for a fresh spec.
			// A bad value makes setFieldUK throw IllegalArgumentException, leaving the earlier
			// columns already set.
			case 400:
				// Dimension and type info
				val = (String)libRec.get(SIZE_FIELD_HEADING);
				if ((val != null) && (!val.equals("")))
				{
					spec.setFieldUK(ANKLE_TIBIAL_SIZE_ID, val);
				}
	
				val = (String)libRec.get(LENGTH_FIELD_HEADING);
				if ((val != null) && (!val.equals("")))
				{
					spec.setFieldUK(ANKLE_TIBIAL_LENGTH_ID, val);
				}
	
				val = (String)libRec.get(TYPE_FIELD_HEADING);
				if ((val != null) && (!val.equals("")))
				{
					spec.setFieldUK(ANKLE_TIBIAL_TYPE_ID, val);
				}
	
				// Style and features info
				val = (String)libRec.get(STYLE_FIELD_HEADING);
				if ((val != null) && (!val.equals("")))
				{
					spec.setFieldUK(ANKLE_TIBIAL_STYLE_ID, val);
				}
				val = (String)libRec.get(SURFACE_FIELD_HEADING);
				if ((val != null) && (!val.equals("")))
				{
					spec.setFieldUK(ANKLE_TIBIAL_SURFACE_ID, val);
				}
				break;
	
			case 401:
				// Dimension and type info
				val = (String)libRec.get(SIZE_FIELD_HEADING);
				if ((val != null) && (!val.equals("")))
				{
					spec.setFieldUK(ANKLE_TALAR_SIZE_ID, val);
				}
	
				val = (String)libRec.get(LENGTH_FIELD_HEADING);
				if ((val != null) && (!val.equals("")))
				{
					spec.setFieldUK(ANKLE_TALAR_LENGTH_ID, val);
				}
	
				val = (String)libRec.get(TYPE_FIELD_HEADING);
				if ((val != null) && (!val.equals("")))
				{
					spec.setFieldUK(ANKLE_TALAR_TYPE_ID, val);
				}
	
				// Style and features info
				val = (String)libRec.get(STYLE_FIELD_HEADING);
				if ((val != null) && (!val.equals("")))
				{
					spec.setFieldUK(ANKLE_TALAR_STYLE_ID, val);
				}
				val = (String)libRec.get(SURFACE_FIELD_HEADING);
				if ((val != null) && (!val.equals("")))
				{
					spec.setFieldUK(ANKLE_TALAR_SURFACE_ID, val);
				}
				break;
	
			case 402:
				// Dimension and type info
				val = (String)libRec.get(SIZE_FIELD_HEADING);
				if ((val != null) && (!val.equals("")))
				{
					spec.setFieldUK(ANKLE_FIBULA_SIZE_ID, val);
				}
	
				val = (String)libRec.get(LENGTH_FIELD_HEADING);
				if ((val != null) && (!val.equals("")))
				{
					spec.setFieldUK(ANKLE_FIBULA_LENGTH_ID, val);
				}
	
				val = (String)libRec.get(TYPE_FIELD_HEADING);
				if ((val != null) && (!val.equals("")))
				{
					spec.setFieldUK(ANKLE_FIBULA_TYPE_ID, val);
				}
	
				// Style and features info
				val = (String)libRec.get(STYLE_FIELD_HEADING);
				if ((val != null) && (!val.equals("")))
				{
					spec.setFieldUK(ANKLE_FIBULA_STYLE_ID, val);
				}
				val = (String)libRec.get(SURFACE_FIELD_HEADING);
				if ((val != null) && (!val.equals("")))
				{
					spec.setFieldUK(ANKLE_FIBULA_SURFACE_ID, val);
				}
			break;
	
			default:
			throw new IllegalArgumentException
			      ("AnkleTotTemplateLib.makeRecord() got an unknown part ID (" + componentID + ")");
		}	// switch componentID
	
		// The dbRec passed in is the one returned, now filled in.
		return dbRec;
	}

	/******************************************************
	* Get a reference to the list of parts available.
	* An ID of -1 returns a new list of all parts.
	*
	* Always returns a non-null value.
	******************************************************/
	public Vector getPartList(int componentID)
	{
		switch (componentID)
		{
			// -1 builds a new Vector on each call, ordered talar, tibial, fibula. Changing it
			// leaves the library unchanged.
			case -1:                   Vector tot = new Vector();
			                           tot.addAll(mTalarList);
			                           tot.addAll(mTibialList);
			                           tot.addAll(mFibulaList);
			                           return tot;

			// These return the live lists, so adding or removing entries changes the library and
			// what gets archived.
			case 400:                  return mTibialList;
			case 401:                  return mTalarList;
			case 402:                  return mFibulaList;

			default:
			throw new IllegalArgumentException
			      ("AnkleTotTemplateLib.getPartList() got an unknown part ID (" + componentID + ")");
		}
	}

}	// End of AnkleTotTemplateLib class
