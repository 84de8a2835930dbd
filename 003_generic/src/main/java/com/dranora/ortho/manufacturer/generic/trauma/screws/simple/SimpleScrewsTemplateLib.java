/*
 * Holds the manufacturer's simple screw records in one list, filled in one of two ways. Built from
 * a template library, it scans for parts of id 1001 labelled "Screw", with makeRecord creating
 * each record. Built empty, it gets its records from the archive stream through
 * restoreObjectArchiveData, and restoreToAction then readies each one. getPartList returns that
 * list either directly or as a copy.
 */
package com.dranora.ortho.manufacturer.generic.trauma.screws.simple;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.manufacturer.TemplateDBRecord;
import com.dranora.ortho.trauma.screws.ScrewTemplateLib;
import com.dranora.templatedb.MfrTemplateLib;
import com.dranora.templatedb.TemplateLibRecord;

import java.io.IOException;
import java.io.OptionalDataException;
import java.util.Iterator;
import java.util.Vector;

/**
	SimpleScrewsTemplateLib controls how simple generic screws acts as a
	record keeper for a manufacturer's collection of screws.
*/

public class SimpleScrewsTemplateLib  extends  ScrewTemplateLib
	implements DranoRaArchivable
	{
// ------------------------------------------------------------------------
//        Members
// ------------------------------------------------------------------------
	private Vector mScrewList = new Vector(); /* of SimpleScrewsDBRecord */


// ------------------------------------------------------------------------
//        Constructors
// ------------------------------------------------------------------------
	/**
		Constructs a template library for a manufacturer.

		@param in_mfr_lib the mfr's template library
	*/
	public SimpleScrewsTemplateLib (MfrTemplateLib in_mfr_lib)
		{
		super (in_mfr_lib);
		// Runs after the base constructor so the base state from the manufacturer library is ready
		// before scanning fills mScrewList.
		scanForTemplates();
		}

/*-----------------------------------------------------------------------------------------------*
 *----- Restore Constructor -------------------------------------------------------------------*
 *-----------------------------------------------------------------------------------------------*/


	/**
	 * ObjectArchive Restore Constructor
	 */

	public SimpleScrewsTemplateLib ()
		{
		// The screw list starts empty here and stays empty until archived records are restored
		// into it.
		super();
		}


	/*-----------------------------------------------------------------------------------------------*
	 *----- Workers ------------------------------------------------------------------------------*
	 *-----------------------------------------------------------------------------------------------*/

	/**
		Returns a list of instances of a type of part; -1 returns a copy of all parts.

	   @return the part list
	   */
	public Vector getPartList (int in_part_id)
		{
		Vector v;

		switch (in_part_id)
			{

			case 1001:
				// Hands out the live list, so a caller that adds or removes elements changes the
				// library's own contents.
				return mScrewList;
			case -1:
				{
				// For -1 a new vector holds the same record objects, so removals by the caller do
				// not affect the library, but changes to a record do.
				v = new Vector();
				v.addAll(mScrewList);
				return v;
				}
			}
		// Any id other than 1001 or -1, for example 1002, ends here with an exception.
		throw new IllegalArgumentException ("SimpleScrewsTemplateLib.getProsthesisList() got an unknown part ID (" + in_part_id + ")");
		}

	/*--------------------------------------------------------------------------------------------*/
	/*     Archive Operations                                                                     */
	/*--------------------------------------------------------------------------------------------*/
	public void saveObjectArchiveData ( ObjectArchiveStream in_stream )
		throws IOException, ClassNotFoundException
		{
		// Base data is written first, and then each record follows with the class id 8001002
		// attached.
		super.saveObjectArchiveData(in_stream);
		if ( mScrewList != null )
			{
			TemplateDBRecord record;
			for (Iterator i = mScrewList.iterator() ; i.hasNext() ;)
				{
				// Every element must be a TemplateDBRecord, otherwise the cast throws
				// ClassCastException and the save stops partway.
				record =  (TemplateDBRecord  )i.next();
				record.saveObjectArchive(
						in_stream, 8001002);
				}
			}
		}

	public void restoreObjectArchiveData ( ObjectRestoreStream in_stream )
		throws OptionalDataException, ClassNotFoundException, IOException
		{
		TemplateDBRecord  		record;
		// Each archived child is sent on by its class id: screw-list entries are appended in
		// stream order, and every other id goes to the superclass.
		switch (in_stream.getClassID())
			{
			case TEMPLATE_LIB_SCREWLIST_ARC:
				record =  (TemplateDBRecord  )in_stream.makeRestoreObject();
				mScrewList.add (record);
				break;
			default:
				super.restoreObjectArchiveData(in_stream);

			}
		}

	/**
	 * Restore initialization.
	 */

	public void restoreToAction ()
		{
		SimpleScrewsDBRecord item;
		Vector   list;
		int      i;
		
		// Goes through a copy of the list, so getPartList(-1) never yields null and the records
		// keep their stored order.
		list = getPartList(-1);
		if (list != null)
			{
			for (i = 0 ; i < list.size() ; i++)
				{
				// Each element is expected to be a SimpleScrewsDBRecord, and any other type throws
				// ClassCastException.
				item = (SimpleScrewsDBRecord)list.get(i);
				item.restoreToAction();
				}
			}
		}


	/**
		Rescans the template directories
		*/
	public void scanForTemplates () throws IllegalArgumentException
		{
		// Uses the same part id 1001 that getPartList answers with the live list.
		scanForParts( 1001, "Screw", mScrewList );
		}

	/*-----------------------------------------------------------------------------------------------*
	 *----- Protected Operations -----------------------------------------------------------------*
	 *-----------------------------------------------------------------------------------------------*/
	protected TemplateDBRecord makeRecord (int in_library_id, TemplateLibRecord in_template_lib_record)
		{
		// A new SimpleScrewsDBRecord built from the same id and template record is passed to the
		// base three-argument makeRecord, whose result is returned.
		return super.makeRecord(in_library_id, in_template_lib_record, new SimpleScrewsDBRecord(in_library_id, in_template_lib_record));
		}


	}
