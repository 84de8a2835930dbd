package com.dranora.ortho.manufacturer.generic.trauma.plates.simpleTPLO;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.manufacturer.TemplateDBRecord;
import com.dranora.ortho.trauma.plates.PlateTemplateLib;
import com.dranora.templatedb.MfrTemplateLib;
import com.dranora.templatedb.TemplateLibRecord;

import java.io.IOException;
import java.io.OptionalDataException;
import java.util.Iterator;
import java.util.Vector;

/**
* Handle the template library.
*
*/

public class SimpleTPLOPlateTemplateLib
	extends PlateTemplateLib
	implements DranoRaArchivable {

	//--------------------------------------------------
	//	Class Variables
	//--------------------------------------------------

	private Vector mPlateList = new Vector();
	private Vector mScrewList = new Vector();

	//--------------------------------------------------
	//	Constructors
	//--------------------------------------------------

	/**
	* Create a SimpleTPLOPlateTemplateLib to deal with a template library.
	*/
	public SimpleTPLOPlateTemplateLib(MfrTemplateLib templateLib) {
		super(templateLib);

		scanForTemplates();
	}

	public SimpleTPLOPlateTemplateLib() {
	}

	//--------------------------------------------------
	//	Property Access
	//--------------------------------------------------

	/**
	* Get a list of all of the parts with the given partID:
	* -1 for plates and screws together, 1001 for screws, 1002 for plates.
	*/
	public Vector getPartList(int partID) {

		switch (partID) {
			case -1:
				Vector all = new Vector();

				all.addAll(mPlateList);
				all.addAll(mScrewList);

				return all;

			case 1001:
				return mScrewList;

			case 1002:
				return mPlateList;

			default:
				throw new IllegalArgumentException("SimpleTPLOPlateTemplateLib.getProsthesisList() got an unknown part ID (" + partID + ")");
		}
	}

	//--------------------------------------------------
	//	Implementation of the ObjectArchivable methods
	//--------------------------------------------------

	/**
	* Save this instance by archiving its important fields, calling this
	* method's parent also to save this instance's.
	*/
	public void saveObjectArchiveData(ObjectArchiveStream stream)
		throws IOException, ClassNotFoundException {
		super.saveObjectArchiveData(stream);

		// Write all plates.

		if (mPlateList != null) {
			TemplateDBRecord plateObj;

			Iterator iter = mPlateList.iterator();

			while (iter.hasNext()) {
				plateObj = (TemplateDBRecord) iter.next();
				plateObj.saveObjectArchive(stream, TEMPLATE_LIB_PLATELIST_ARC);
			}
		}

		// Write all screws.

		if (mScrewList != null) {
			TemplateDBRecord screwObj;

			Iterator iter;

			iter = mScrewList.iterator();

			while (iter.hasNext()) {
				screwObj = (TemplateDBRecord) iter.next();
				screwObj.saveObjectArchive(stream, TEMPLATE_LIB_SCREWLIST_ARC);
			}
		}
	}

	/**
	* Restore this instance from the archive by reading in
	* the important fields.
	*/
	public void restoreObjectArchiveData(ObjectRestoreStream stream)
		throws OptionalDataException, ClassNotFoundException,
			   IOException {
		TemplateDBRecord templateRec;

		// See what we've got.

		int classID = stream.getClassID();

		switch (classID) {
			case 8001003:
				templateRec = (TemplateDBRecord) stream.makeRestoreObject();
				mPlateList.add(templateRec);
				break;
			case 8001002:
				templateRec = (TemplateDBRecord) stream.makeRestoreObject();
				mScrewList.add(templateRec);
				break;
			default:
				super.restoreObjectArchiveData(stream);
		}
	}

	/**
	* Tell all of our plate and screw DB records to set themselves up as needed
	* after restoring from disk.
	*/
	public void restoreToAction() {
		SimpleTPLOPlateDBRecord dbRecord;

		// Get the content for our template database.

		Vector list = getPartList(-1);

		if (list != null) {
			Iterator iter = list.iterator();

			while (iter.hasNext()) {
				dbRecord = (SimpleTPLOPlateDBRecord) iter.next();
				dbRecord.restoreToAction();
			}
		}
	}

	//--------------------------------------------------
	//	Template library maintenance
	//--------------------------------------------------

	/**
	* Scan the template library for plates and screws.
	*
	* @throws IllegalArgumentException
	*/
	public void scanForTemplates()
		throws IllegalArgumentException {

		scanForParts(1002, "Plate", mPlateList);

		scanForParts(1001, "Screw", mScrewList);
	}
	
	protected TemplateDBRecord makeRecord(int partID, TemplateLibRecord libRecord) {
		return super.makeRecord( partID, libRecord, new SimpleTPLOPlateDBRecord( partID, libRecord ) );
	}


}
