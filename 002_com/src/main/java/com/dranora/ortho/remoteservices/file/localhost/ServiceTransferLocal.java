package com.dranora.ortho.remoteservices.file.localhost;

import com.dranora.ortho.remoteservices.file.RemoteServiceUtilFile;
import com.dranora.ortho.remoteservices.file.ServiceTransferFile;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class ServiceTransferLocal extends ServiceTransferFile {
	/**
	 * Create the folder (URL) for transfers from the user,
	 * placed inside the folder for transfers to the user.
	 * @param toSuffix a <code>String</code> suffix for the
	 * to-user folder.
	 * @param fromSuffix a <code>String</code> suffix for the
	 * from-user folder.
	 */
	protected URL makeFromUserTransferFolderURL(String toSuffix, String fromSuffix) {
		URL fromURL = null;
		URL toURL = makeToUserTransferFolderURL(toSuffix);
		File baseName = new File(toURL.getPath(), "FromUser");
		try {
			fromURL = baseName.toURL();
		} catch (MalformedURLException mue) {}
		if (fromURL != null) {
			fromURL = appendSuffix(fromURL, fromSuffix);
		}
		return fromURL;
	}

	/**
	 * Create the folder (URL) for transfers to the user.
	 * @param toSuffix a <code>String</code> suffix for the
	 * to-user folder.
	 */
	protected URL makeToUserTransferFolderURL(String toSuffix) {
		URL theURL = null;
		File baseName = new File(getServicesFolder(), "ToUser");
		try {
			theURL = baseName.toURL();
		} catch (MalformedURLException mue) {}
		if (theURL != null) {
			theURL = appendSuffix(theURL, toSuffix);
		}
		return theURL;
	}

	private File getServicesFolder() {
		return RemoteServiceUtilFile.getLocalStore(null, "Transfers", true);
	}

	/**
	 * Returns the path for this service.
	 * @return the path of this service.
	 */
	public String getServicePath() {
		return getServicesFolder().toString();
	}
}
