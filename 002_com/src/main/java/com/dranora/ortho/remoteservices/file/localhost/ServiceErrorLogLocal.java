/*
 * Names the error log by putting the prefix from getLogNamePrefix() before err.txt, inside the
 * Logs store that ServiceLogLocal supplies.
 */
package com.dranora.ortho.remoteservices.file.localhost;

import com.dranora.ortho.remoteservices.RSServiceType;

public class ServiceErrorLogLocal extends ServiceLogLocal {

    public String getFileName() {
        return getLogNamePrefix() + "err.txt";
    }

    public RSServiceType getServiceType() {
        return RSServiceType.LOGGING;
    }
}
