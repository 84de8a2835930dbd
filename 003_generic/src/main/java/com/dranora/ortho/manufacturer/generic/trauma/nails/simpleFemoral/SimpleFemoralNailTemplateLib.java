package com.dranora.ortho.manufacturer.generic.trauma.nails.simpleFemoral;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.ortho.archive.DranoRaArchivable;
import com.dranora.ortho.manufacturer.TemplateDBRecord;
import com.dranora.ortho.trauma.nails.IMNailTemplateLib;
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

public class SimpleFemoralNailTemplateLib
	extends IMNailTemplateLib
	implements DranoRaArchivable {

	//--------------------------------------------------
	//	Class Variables
	//--------------------------------------------------

	private Vector mNailList = new Vector();
	private Vector mScrewList = new Vector();

	//--------------------------------------------------
	//	Constructors
	//--------------------------------------------------

	/**
	* Create a SimpleFemoralNailTemplateLib to deal with a template library.
	*/
	public SimpleFemoralNailTemplateLib(MfrTemplateLib templateLib) {
		super(templateLib);

		scanForTemplates();
	}

	public SimpleFemoralNailTemplateLib() {
	}

	//--------------------------------------------------
	//	Property Access
	//--------------------------------------------------

	/**
	* Get a list of all of the parts with the given partID:
	* -1 for nails and screws together, 1000 for nails, 1001 for screws.
	*/
	public Vector getPartList(int partID) {

		switch (partID) {
			case -1:
				Vector all = new Vector();

				all.addAll(mNailList);
				all.addAll(mScrewList);

				return all;

			case 1000:
				return mNailList;

			case 1001:
				return mScrewList;

			default:
				throw new IllegalArgumentException("SimpleFemoralNailTemplateLib.getPartList() got an unknown part ID (" + partID + ")");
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

		// Nails are written under the nail list ID, screws under the screw list ID;
		// restoreObjectArchiveData routes by the same IDs.
		Iterator iter = mNailList.iterator();

		while (iter.hasNext()) {
			((TemplateDBRecord) iter.next()).saveObjectArchive(stream, TEMPLATE_LIB_NAILLIST_ARC);
		}

		iter = mScrewList.iterator();

		while (iter.hasNext()) {
			((TemplateDBRecord) iter.next()).saveObjectArchive(stream, TEMPLATE_LIB_SCREWLIST_ARC);
		}
	}

	/**
	* Restore this instance from the archive by reading in
	* the important fields.
	*/
	public void restoreObjectArchiveData(ObjectRestoreStream stream)
		throws OptionalDataException, ClassNotFoundException,
			   IOException {

		switch (stream.getClassID()) {
			case TEMPLATE_LIB_NAILLIST_ARC:
				mNailList.add(stream.makeRestoreObject());
				break;
			case TEMPLATE_LIB_SCREWLIST_ARC:
				mScrewList.add(stream.makeRestoreObject());
				break;
			default:
				super.restoreObjectArchiveData(stream);
		}
	}

	/**
	* Tell all of our nail and screw DB records to set themselves up as needed
	* after restoring from disk.
	*/
	public void restoreToAction() {
		Iterator iter = getPartList(-1).iterator();

		while (iter.hasNext()) {
			((SimpleFemoralNailDBRecord) iter.next()).restoreToAction();
		}
	}

	//--------------------------------------------------
	//	Template library maintenance
	//--------------------------------------------------

	/**
	* Scan the template library for nails and their locking screws.
	*
	* @throws IllegalArgumentException
	*/
	public void scanForTemplates()
		throws IllegalArgumentException {

		scanForParts(1000, "Nail", mNailList);

		scanForParts(1001, "Screw", mScrewList);
	}

	protected TemplateDBRecord makeRecord(int partID, TemplateLibRecord libRecord) {
		return super.makeRecord( partID, libRecord, new SimpleFemoralNailDBRecord( partID, libRecord ) );
	}

}
