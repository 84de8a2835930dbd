/*
 * Tracks a batch of image file imports and opens the resulting series once, after every tracked
 * file has arrived. importImages registers each image as an element and hands it to the importer,
 * whose worker thread calls setCompleted when that file's transfer finishes. setCompleted imports
 * the received file as DICOM, then checks under the object lock that every element has a file and
 * that no series is open yet. The one call that passes that check opens the series from the
 * imported file's parent, for the two open modes.
 */
package com.dranora.ortho.gui.connectivity.loaders;

import com.pellarix.swing.progress.MTLProgressUIManager;
import com.dranora.ortho.env.Environment;
import com.dranora.ortho.gui.connectivity.ConnectivityConnection;
import com.dranora.ortho.gui.connectivity.model.ConnectivityImage;
import com.dranora.ortho.gui.connectivity.model.ConnectivityRetrievalMode;
import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.ortho.remoteservices.file.RemoteResourceFile;
import com.dranora.ortho.series.DicomImport;
import com.dranora.ortho.series.ExaminationStorage;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collection;

public class ConnectivityFileImportManager {

	private ConnectivityFileImporter mImporter;

	private Collection<ConnectivityFileImportElement> mElements;

	private ConnectivityConnection mConnection;

	private MTLProgressUIManager mProgressManager;

	/**
	 * Set by the first setCompleted call that finds the whole batch loaded, so the series opens
	 * once per batch; importImages resets it.
	 */
	private boolean mSeriesOpened;

	/** Constructor **/
	public ConnectivityFileImportManager(ConnectivityConnection connection,
			MTLProgressUIManager progressManager) {
		mConnection = connection;
		mProgressManager = progressManager;
		mElements = new ArrayList<ConnectivityFileImportElement>();
		mImporter = new ConnectivityFileImporter(this);
	}

	/** Action to perform **/
	public void setCompleted(ConnectivityFileImportElement element) {

		RemoteResource importedResource = null;
		StringBuffer warnings = new StringBuffer();

		// A MalformedURLException or NullPointerException here is dropped, which leaves
		// importedResource null, so this call cannot open the series.
		try {
			RemoteResource pickedResource = new RemoteResourceFile(element
					.getImage().getFile());
			DicomImport dImport = new DicomImport();
			importedResource = dImport.importDicomFile(pickedResource, false);
			warnings = dImport.getWarnings();
		} catch (MalformedURLException e) {
		} catch (NullPointerException e) {
		}

		boolean allLoaded = true;
		boolean firstToOpen = false;
		// Worker threads call this at the same time, so the loaded check and the flag update share
		// the lock that importImages holds while adding elements.
		synchronized (this) {
			for (ConnectivityFileImportElement elementEntry : mElements) {
				if (!elementEntry.hasLoaded()) {
					allLoaded = false;
				}
			}
			if (allLoaded && importedResource != null && !mSeriesOpened) {
				mSeriesOpened = true;
				firstToOpen = true;
			}
		}

		if (firstToOpen) {

			// Only OPEN_ALL and OPEN_SELECTED open the series; any other mode leaves the file
			// imported without opening anything.
			switch (element.getMode()) {
			case OPEN_ALL:
			case OPEN_SELECTED:
				ExaminationStorage store = new ExaminationStorage(
						importedResource.getParent());
				Environment.getActions().getNewSeriesAction()
						.setSeries(store, true);
				break;
			default:
				break;
			}
		}
	}

	/** Getters **/
	public MTLProgressUIManager getProgressManager() {
		return mProgressManager;
	}

	public ConnectivityConnection getConnection() {
		return mConnection;
	}

	/** Retrieve the set of images to open **/
	public void importImages(Collection<ConnectivityImage> images,
			ConnectivityRetrievalMode mode) {
		synchronized (this) {
			mSeriesOpened = false;
			for (ConnectivityImage connectivityImage : images) {
				ConnectivityFileImportElement element = new ConnectivityFileImportElement(
						connectivityImage, mode);
				mElements.add(element);
				mImporter.importImage(element);
			}
		}
	}
}
