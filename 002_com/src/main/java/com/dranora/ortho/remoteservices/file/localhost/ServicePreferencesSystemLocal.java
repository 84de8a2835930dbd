/*
 * Binds the PREFERENCES service type to the stream file System.XML, with all stream handling
 * inherited from ServiceStreamLocal.
 */
package com.dranora.ortho.remoteservices.file.localhost;

import com.dranora.ortho.remoteservices.RSServiceType;

public class ServicePreferencesSystemLocal extends ServiceStreamLocal {

	public String getFileName() {
		return "System.XML";
	}

	public RSServiceType getServiceType() {
		return RSServiceType.PREFERENCES;
	}
	
}
