package com.dranora.ortho.remoteservices.http;

import com.dranora.ortho.remoteservices.RSServerType;
import com.dranora.ortho.remoteservices.RemoteServers;
import com.dranora.ortho.remoteservices.ServiceDicom;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * This class implements HTTP URL connections from the local folder where DICOM WorkListsResources are placed.
 *
 * @see com.dranora.ortho.remoteservices.ServiceDicom
 */
public class ServiceDicomHTTP extends ServiceDicom {

    /**
     * Creates the HTTP-specific objects that define the service.
     */
    public ServiceDicomHTTP() {
        super(new RemoteServiceUtilHTTP());
    }

    /**
     * Make the Dicom folder url.
     */
    @Override
	protected void makeDicomFolderURL() {
        try {
            String dicomFolderName = getServicePath();
            // A malformed address skips setDicomFolderLocation, so the location stays as it was.
            super.setDicomFolderLocation(new URL(dicomFolderName));
        } catch (MalformedURLException ex) {
            //no implementation
        }
    }

    /**
     * Get the base path for this service.
     *
     * @return the base path for this service.
     */
    @Override
	public String getServicePath() {
        // The suffix follows Dicom directly: suffix _A gives Dicom_A/ and an empty suffix gives
        // Dicom/. The server address must end with a slash.
        return RemoteServers.getServerAddress(getServiceType(), RSServerType.HTTP) + "Dicom"+ getDicomSuffix()
        + RemoteResourceHTTP.FOLDER_SEPARATOR;
    }
}
