/*
 * Binds the PREFERENCES service type to the stream file Server.XML, with all stream handling
 * inherited from ServiceStreamLocal.
 */
package com.dranora.ortho.remoteservices.file.localhost;

import com.dranora.ortho.remoteservices.RSServiceType;

public class ServicePreferencesServerLocal extends ServiceStreamLocal {

	public String getFileName() {
		return "Server.XML";
	}

	public RSServiceType getServiceType() {
		return RSServiceType.PREFERENCES;
	}
}
