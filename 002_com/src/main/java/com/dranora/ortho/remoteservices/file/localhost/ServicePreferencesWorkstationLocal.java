/*
 * Binds the PREFERENCES service type to the stream file Workstation.XML, with all stream handling
 * inherited from ServiceStreamLocal.
 */
package com.dranora.ortho.remoteservices.file.localhost;

import com.dranora.ortho.remoteservices.RSServiceType;

public class ServicePreferencesWorkstationLocal extends ServiceStreamLocal {

	public String getFileName() {
		return "Workstation.XML";
	}

	public RSServiceType getServiceType() {
		return RSServiceType.PREFERENCES;
	}
	
}
