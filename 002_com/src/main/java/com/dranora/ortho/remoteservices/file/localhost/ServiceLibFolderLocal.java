package com.dranora.ortho.remoteservices.file.localhost;

import com.dranora.ortho.DranoRa;
import com.dranora.ortho.remoteservices.file.ServiceLibFolderFile;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Service to handle lib files.
 *
 */
public class ServiceLibFolderLocal extends ServiceLibFolderFile {
    public String getServicePath() {
        return getServicesFolder().toString();
    }

    /**
     * Fix path to the local system.
     * @return Location of the Lib folder under the home path
     */
    protected File getServicesFolder() {

        // Unlike the DICOM services folder, this folder is not created when missing.
        return new File(DranoRa.getHomePath(), "Lib");
    }

    /**
     * Create a DTD URL that defaults to the DTD sub folder of the services folder
     */
    @Override
    protected void makeDTDURL() {
        URL theURL = null;

        // File drops the trailing slash, and toURL restores it only if Lib/DTD exists as a
        // directory. A failed toURL passes null to setDTDFolder.
        File inFolder = new File(getServicesFolder(), "DTD/");
        try {
            theURL = inFolder.toURL();
        }
        catch (MalformedURLException e) {
        }

        super.setDTDFolder(theURL);
    }

}
