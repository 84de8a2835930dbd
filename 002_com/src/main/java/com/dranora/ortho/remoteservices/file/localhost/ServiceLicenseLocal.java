/*
 * Sets the license folder location to the URL of the License local store from
 * RemoteServiceUtilFile. If File.toURL() throws MalformedURLException, the location is set to
 * null.
 */
package com.dranora.ortho.remoteservices.file.localhost;

import com.dranora.ortho.remoteservices.file.RemoteServiceUtilFile;
import com.dranora.ortho.remoteservices.file.ServiceLicenseFile;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class ServiceLicenseLocal extends ServiceLicenseFile {

    @Override
    protected void makeLicenseFolderURL() {
        URL theURL = null;

        File localStore = RemoteServiceUtilFile.getLocalStore(null, "License", true);

        try {
            theURL = localStore.toURL();
        }
        catch (MalformedURLException e) {
        }

        super.setLicenseFolderLocation(theURL);
    }
}
