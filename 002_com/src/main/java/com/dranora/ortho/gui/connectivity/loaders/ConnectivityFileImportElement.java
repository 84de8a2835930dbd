/*
 * Pairs one connectivity image with the retrieval mode it was requested under, so the import
 * manager can follow that image through a file transfer and later decide whether to open a series.
 */
package com.dranora.ortho.gui.connectivity.loaders;

import com.pellarix.patientdao.ImageDAO;
import com.dranora.ortho.gui.connectivity.model.ConnectivityImage;
import com.dranora.ortho.gui.connectivity.model.ConnectivityRetrievalMode;

public class ConnectivityFileImportElement {

	private ConnectivityImage mConnectivityImage;

	private ConnectivityRetrievalMode mMode;

	/** Constructor **/
	public ConnectivityFileImportElement(ConnectivityImage connectivityImage,
			ConnectivityRetrievalMode mode) {
		mConnectivityImage = connectivityImage;
		mMode = mode;
	}

	/** Getters **/
	public ImageDAO getImage() {
		return mConnectivityImage.getImageDAO();
	}

	public boolean hasLoaded() {
		// Counts as loaded once the image's data object holds a file.
		return getImage().getFile() != null;
	}

	/** Getters **/
	public String getIDName() {
		return mConnectivityImage.getIDName();
	}

	public ConnectivityRetrievalMode getMode() {
		return mMode;
	}
}
