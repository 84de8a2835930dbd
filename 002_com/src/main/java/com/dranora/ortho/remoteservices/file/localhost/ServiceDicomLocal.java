/*
 * Sets the DICOM folder location from the import-folder argument when one is given, and otherwise
 * from the DICOM URL stored in OVPreferences. A non-null URL goes through appendSuffix before it
 * is stored. A null URL, from a failed conversion or an unset preference, is stored unchanged.
 */
package com.dranora.ortho.remoteservices.file.localhost;

import com.dranora.ortho.env.Arguments;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.remoteservices.file.ServiceDicomFile;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class ServiceDicomLocal extends ServiceDicomFile {
    @Override
    protected void makeDicomFolderURL() {
        URL theURL = null;
        String dicomFolder = Arguments.getImportFolder();

        if (dicomFolder != null && !dicomFolder.equals(""))	// argument was passed in
        {
            File theFile = new File(dicomFolder);
            try {
                theURL = theFile.toURL();
            }
            catch (MalformedURLException e) {
            }
        }
        else
            // get default
        {
            theURL = OVPreferences.getDicomURL();
        }

        // append image/preference suffix
        if (theURL != null) {
            theURL = appendSuffix(theURL);
        }

        super.setDicomFolderLocation(theURL);
    }
}
