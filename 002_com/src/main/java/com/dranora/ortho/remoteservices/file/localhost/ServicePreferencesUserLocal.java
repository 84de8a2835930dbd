/*
 * Binds the PREFERENCES service type to a per-user XML file named OV_ plus the current user's file
 * name from Environment. For example, a user file name of abc gives OV_abc.XML.
 */
package com.dranora.ortho.remoteservices.file.localhost;

import com.dranora.ortho.env.Environment;
import com.dranora.ortho.remoteservices.RSServiceType;

public class ServicePreferencesUserLocal extends ServiceStreamLocal {

	public String getFileName() {
		return "OV_"+Environment.getAPI().getCurrentUserFileName()+".XML";
	}

	public RSServiceType getServiceType() {
		return RSServiceType.PREFERENCES;
	}
	
}
