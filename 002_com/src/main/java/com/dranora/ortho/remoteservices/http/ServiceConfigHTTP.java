package com.dranora.ortho.remoteservices.http;

import com.dranora.ortho.remoteservices.RSServerType;
import com.dranora.ortho.remoteservices.RemoteServers;
import com.dranora.ortho.remoteservices.ServiceConfig;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * This class implements URL connections to the remote site for the configuration files service.
 *
 * @see com.dranora.ortho.remoteservices.ServiceConfig
 */
public class ServiceConfigHTTP extends ServiceConfig {

    /**
     * Creates the HTTP-specific objects that define the service.
     */
    public ServiceConfigHTTP() {
        super(new RemoteServiceUtilHTTP());
    }

    /**
     * Make the config folder url.
     */
    @Override
	protected void makeConfigURL() {
        try {
            String configFolderName = getServicePath();
            // A malformed address skips setConfigLocation, so the location stays as it was.
            super.setConfigLocation(new URL(configFolderName));
        } catch (MalformedURLException ex) {
            //no implementation
        }
    }

    /**
     * Get the path to this services.
     *
     * @return the path to this services.
     */
	public String getServicePath() {
        return RemoteServers.getServerAddress(getServiceType(), RSServerType.HTTP) + "Config"
        + RemoteResourceHTTP.FOLDER_SEPARATOR;
    }
}
