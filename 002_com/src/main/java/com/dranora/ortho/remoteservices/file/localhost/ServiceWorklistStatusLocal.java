package com.dranora.ortho.remoteservices.file.localhost;

import com.dranora.ortho.env.Arguments;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.remoteservices.file.ServiceWorklistStatusFile;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Locally-hosted implementation of worklist status service.
 *
 */
public class ServiceWorklistStatusLocal extends ServiceWorklistStatusFile {
	/**
	 * Set the worklist status folder from the command line argument,
	 * falling back to the preferences when none is given.
	 */
	protected void makeWorklistStatusFolderURL() {
		URL theURL = null;
		String worklistStatusFolder = Arguments.getWorklistStatusFolder();
		if ((worklistStatusFolder == null) ||
			(worklistStatusFolder.equals(""))) {
			theURL = OVPreferences.getWorklistStatusURL();
		} else {
			File theFile = new File(worklistStatusFolder);
			try {
				theURL = theFile.toURL();
			} catch (MalformedURLException mue) {}
		}
		super.setWorklistStatusFolderLocation(theURL);
	}
}
