/*
 * Appends the platform separator to $USER_INPUT_RESULT_0$ when it is non-empty and does not
 * already end with one.
 */
package com.dranora.installer;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;

public class OVTrailingSlashAdder extends CustomCodeAction {

	@Override
	public String getInstallStatusMessage() {
		return "OVTrailingSlashAdder Action";
	}

	@Override
	public String getUninstallStatusMessage() {
		return "OVTrailingSlashAdder Action";
	}

	@Override
	public void install(InstallerProxy ip) throws InstallException {

		String location = ip.substitute("$USER_INPUT_RESULT_0$");
		
		// A null or empty value is left as is. On Windows, "C:\Data" becomes "C:\Data\", and a
		// value ending in "/" still gets a "\" added.
		if(location != null && location.length() > 0 && !location.endsWith(File.separator)) {
			ip.setVariable("$USER_INPUT_RESULT_0$", new StringBuffer(location).append(File.separator).toString());
		}
		
	}

	@Override
	public void uninstall(UninstallerProxy up) throws InstallException {

	}

}
