/*
 * Names a per-user stream file as Warnings_ plus the current user's file name from Environment
 * plus .prf, under the DEFAULT service type.
 */
package com.dranora.ortho.remoteservices.file.localhost;

import com.dranora.ortho.env.Environment;
import com.dranora.ortho.remoteservices.RSServiceType;

public class ServicePrefsWarningsLocal extends ServiceStreamLocal {

	public String getFileName() {
		return "Warnings_" + Environment.getAPI().getCurrentUserFileName() + ".prf";
	}

	public RSServiceType getServiceType() {
		return RSServiceType.DEFAULT;
	}
}
