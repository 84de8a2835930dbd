/*
 * Binds the PREFERENCES service type to the stream file UserAccounts.XML, with all stream handling
 * inherited from ServiceStreamLocal.
 */
package com.dranora.ortho.remoteservices.file.localhost;

import com.dranora.ortho.remoteservices.RSServiceType;

public class ServicePreferencesUserAccountsLocal extends ServiceStreamLocal {

	public String getFileName() {
		return "UserAccounts.XML";
	}

	public RSServiceType getServiceType() {
		return RSServiceType.PREFERENCES;
	}
	
}
