package com.dranora.ortho.remoteservices.http;

import com.dranora.ortho.remoteservices.RSServerType;
import com.dranora.ortho.remoteservices.RemoteServers;
import com.dranora.ortho.remoteservices.ServiceLicense;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * This class implements an HTTP URL connection from the folder where license-related files are located.
 *
 * @see com.dranora.ortho.remoteservices.ServiceLicense
 */
public class ServiceLicenseHTTP extends ServiceLicense {

    /**
     * Creates the HTTP-specific objects that define the service.
     */
    public ServiceLicenseHTTP() {
        super(new RemoteServiceUtilHTTP());
    }

    /**
     * Make the license folder url.
     */
    @Override
	protected void makeLicenseFolderURL() {
        try {
            String licenseFolderName = getServicePath();
            // A malformed address skips setLicenseFolderLocation, so the location stays as it was.
            super.setLicenseFolderLocation(new URL(licenseFolderName));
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
        return RemoteServers.getServerAddress(getServiceType(), RSServerType.HTTP) + "License"
        + RemoteResourceHTTP.FOLDER_SEPARATOR;
    }
}
