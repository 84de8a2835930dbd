/*
 * Binds the DEFAULT service type to the fixed stream file Reg.prf, with all stream handling
 * inherited from ServiceStreamLocal.
 */
package com.dranora.ortho.remoteservices.file.localhost;

import com.dranora.ortho.remoteservices.RSServiceType;

public class ServiceRegistrationLocal extends ServiceStreamLocal {

	public String getFileName() {
		return "Reg.prf";
	}
	
	public RSServiceType getServiceType() {
		return RSServiceType.DEFAULT;
	}

}
