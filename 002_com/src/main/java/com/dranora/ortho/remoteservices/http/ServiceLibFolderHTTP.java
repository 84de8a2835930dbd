package com.dranora.ortho.remoteservices.http;

import com.dranora.ortho.DranoRa;
import com.dranora.ortho.remoteservices.ServiceLibFolder;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * This class implements HTTP URL connections from the local folder where library-related files are located.
 *
 * @see com.dranora.ortho.remoteservices.ServiceLibFolder
 */
public class ServiceLibFolderHTTP extends ServiceLibFolder {

    /**
     * Creates the HTTP-specific objects that define the service.
     */
    public ServiceLibFolderHTTP() {
        super(new RemoteServiceUtilHTTP());
    }

    /**
     * Make the DTD folder url.
     */
    @Override
	protected void makeDTDURL() {
        try {
            String dtdFolderName = getServicePath();
            dtdFolderName += "DTD";
            dtdFolderName += RemoteResourceHTTP.FOLDER_SEPARATOR;
            // new URL needs a scheme, so this only succeeds when the home path is already in URL
            // form; a plain file path throws, and the DTD folder is left unset.
            super.setDTDFolder(new URL(dtdFolderName));
        } catch (MalformedURLException ex) {
            //no implementation
        }
    }

    /**
     * Get the local path for this service.
     *
     * @return the base path for this service.
     */
	public String getServicePath() {
        // Unlike the other HTTP services, this comes from the local home path, not a server
        // address; that path must end with a separator, since Lib is appended directly.
        return DranoRa.getHomePath() + "Lib"
         + RemoteResourceHTTP.FOLDER_SEPARATOR;
    }
}
