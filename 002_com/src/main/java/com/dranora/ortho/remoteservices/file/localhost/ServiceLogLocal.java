/*
 * Supplies the Logs local store as the log folder, so subclasses such as the error and checker
 * logs only name their file.
 */
package com.dranora.ortho.remoteservices.file.localhost;

import com.dranora.ortho.remoteservices.file.RemoteServiceUtilFile;
import com.dranora.ortho.remoteservices.file.ServiceLogFile;

import java.io.File;

public abstract class ServiceLogLocal extends ServiceLogFile {
	
	@Override
	protected File getFolder() {
        return RemoteServiceUtilFile.getLocalStore( null, "Logs", true);
	}
}
