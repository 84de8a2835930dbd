/*
 * Stores the parts of a Manufacturer that are archived for it: its key, the last segment of its
 * package name, and its supported species. The first constructor copies these from a live
 * manufacturer. The no-argument constructor gives an empty store for restoring, which
 * restoreObjectArchiveData fills one tagged value at a time.
 */
package com.dranora.ortho.manufacturer;

import com.dranora.archive.ObjectArchiveStream;
import com.dranora.archive.ObjectRestoreStream;
import com.dranora.env.typelists.Species;
import com.dranora.ortho.archive.DranoRaArchivable;

import java.io.IOException;
import java.io.OptionalDataException;

class ManufacturerArchiveStore
	implements DranoRaArchivable {

		ManufacturerArchiveStore (Manufacturer mfr) {
			mMfrKey = mfr.getKey();
			// getPackageName() keeps only the text after the last dot, so
			// "com.dranora.ortho.manufacturer" is stored as "manufacturer".
			mMfrPackageName = mfr.getPackageName();
			mSpecies = mfr.getSupportedSpecies();
		}

		// Default constructor used when restoring
		ManufacturerArchiveStore() {
			// The species stays NOT_SET if the archive holds no species entry; key and package
			// name stay null if theirs are missing.
			mSpecies = Species.NOT_SET;
		}

		//
		//	saveObjectArchive()
		//

		@Override
		public void saveObjectArchive(ObjectArchiveStream save) throws IOException, ClassNotFoundException	{
			save.writeComplexObject(this, MANUFACTURER_STORE_ARC);
		}

		//
		//	Accessors
		//

		String getMfrKey()	{
			return mMfrKey;
		}

		String getMfrPackageName()	{
			return mMfrPackageName;
		}

		Species getSpecies()	{
			return mSpecies;
		}

		//
		//	saveObjectArchiveData()
		//

		@Override
		public void saveObjectArchiveData(ObjectArchiveStream save) throws IOException, ClassNotFoundException {
			save.writeSimpleObject(mMfrKey, MANUFACTURER_NAME_ARC);
			save.writeSimpleObject(mMfrPackageName, MANUFACTURER_PACKAGE_ARC);
			// The species is written as its archive string, and the restore path turns that string
			// back into a Species with Species.getSpecies().
			save.writeSimpleObject(mSpecies.getArchiveString(), -200190);
		}

		//
		//	restoreObjectArchiveData()
		//

		@Override
		public void restoreObjectArchiveData(ObjectRestoreStream restore) throws OptionalDataException, ClassNotFoundException, IOException {
			switch (restore.getClassID()) {
				case MANUFACTURER_NAME_ARC:
					mMfrKey = restore.readString();
					break;

				case MANUFACTURER_PACKAGE_ARC:
					mMfrPackageName = restore.readString();
					break;

				case -200190:
					mSpecies = Species.getSpecies(restore.readString());
					break;

				default:
					// Unrecognised tags are skipped so the entries after them can still be read.
					restore.skipObject();
					break;
				}
			}

		//
		//	restoreToAction()
		//

		@Override
		public void restoreToAction(Object object) {
			// Nothing to do
		}

		//
		//	Instance variables
		//

		private String mMfrKey;
		private String mMfrPackageName;
		private Species mSpecies;

	}
