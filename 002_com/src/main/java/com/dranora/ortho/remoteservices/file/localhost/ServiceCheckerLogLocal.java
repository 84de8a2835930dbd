/*
 * Names the checker log file checker.log; its folder comes from the Logs local store in
 * ServiceLogLocal.
 */
package com.dranora.ortho.remoteservices.file.localhost;

import com.dranora.ortho.remoteservices.RSServiceType;

public class ServiceCheckerLogLocal extends ServiceLogLocal {
    public RSServiceType getServiceType() {
        return RSServiceType.DEFAULT;
    }

	public String getFileName() {
		return "checker.log";
	}
}
