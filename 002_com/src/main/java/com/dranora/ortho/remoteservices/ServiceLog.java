/*
 * Builds the log name prefix: Logs plus the subclass's separator, then an OV_ user tag in
 * multi-user environments.
 */
package com.dranora.ortho.remoteservices;

import com.dranora.ortho.env.Environment;

public abstract class ServiceLog implements ServiceSpecLog {

	protected ServiceLog() {}

	protected String getLogNamePrefix() {
		String logDirTemp = "Logs" + this.getFolderSeparator();
		String userName = null;
		if ( Environment.getAPI() != null &&  Environment.getAPI().isMultiUser() )
			userName = Environment.getAPI().getCurrentUserFileName();
		// A null or empty user name adds no tag.
		if ( userName != null && userName.length() > 0 )
			logDirTemp += "OV_" + userName + "_";
		return logDirTemp;
	}

	 protected abstract String getFolderSeparator();
}
