/*
 * Binds the PREFERENCES service type to the fixed stream file User.prf, a name that does not vary
 * with the current user.
 */
package com.dranora.ortho.remoteservices.file.localhost;

import com.dranora.ortho.remoteservices.RSServiceType;

public class ServicePrefsUserLocal extends ServiceStreamLocal {

	public String getFileName() {
		return "User.prf";
	}

	public RSServiceType getServiceType() {
		return RSServiceType.PREFERENCES;
	}

}
