/*
 * Picks the output folder in three steps: first the output-folder argument, then the fixed output
 * folder from OVFeatureManager when the argument is null or empty, and last the output URL from
 * OVPreferences. Unlike the examination service, the fixed folder is tried whether or not a code
 * base is set. A non-null result gets appendSuffix before setOutputLocation.
 */
package com.dranora.ortho.remoteservices.file.localhost;

import com.dranora.ortho.env.Arguments;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.remoteservices.file.ServiceOutputFile;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class ServiceOutputLocal extends ServiceOutputFile {
	@Override
	protected void makeOutputFolderURL() {
		URL theURL = null;
		String outputFolder = Arguments.getOutputFolder();

		if(outputFolder == null || outputFolder.equals(""))
		{
			outputFolder = OVFeatureManager.getFixedOutputFolder();
		}

		if (outputFolder != null && !outputFolder.equals("")) {
			File theFile = new File(outputFolder);
			try {
				theURL = theFile.toURL();
			} catch (MalformedURLException e) {
				// shouldn't get here
			}
		} else // get default
		{
			theURL = OVPreferences.getOutputURL();
		}

		// append image/preference suffix
		if (theURL != null) {
			theURL = appendSuffix(theURL);
		}

		setOutputLocation(theURL);
	}
}
