package com.dranora.ortho.remoteservices.file.localhost;

import com.pellarix.os.OS;
import com.dranora.ortho.remoteservices.file.ServiceConfigFile;

import java.io.File;

/**
 * Configuration Service Class
 *
 */
public class ServiceConfigLocal extends ServiceConfigFile {

	/**
	 * Get the service path.
	 * @return A string of the path to the service
	 */
	public String getServicePath(){
	    // Ends with a separator so a file name can be appended directly, e.g. <userDir>/Config/.
	    return OS.getUserDir() + File.separator + "Config" + File.separator;
	}
	
}
