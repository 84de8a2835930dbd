/*
 * Replaces $OV_CURRENT_HOME$ with its parent path by cutting at the last "/" or, if there is none,
 * at the last "\".
 */
package com.dranora.installer;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

/**
 * Trims the last path segment from $OV_CURRENT_HOME$, leaving its parent
 * directory.
 * 
 */

public class OVStringManipulator extends CustomCodeAction {
	
	@Override
	public String getInstallStatusMessage() {
		return "OVStringManipulator Action";
	}

	@Override
	public String getUninstallStatusMessage() {
		return "OVStringManipulator Action";
	}

	@Override
	public void install(InstallerProxy ip) throws InstallException {

		String installerLocation = ip.substitute("$OV_CURRENT_HOME$");
		
		if(installerLocation == null || installerLocation.length() <= 0) {
			return;
		}
		
		// A forward slash anywhere takes priority. "C:\a/b\c" becomes "C:\a", not "C:\a/b".
		int index = installerLocation.lastIndexOf("/");
		if(index != -1) {
			ip.setVariable("$OV_CURRENT_HOME$", installerLocation.substring(0, index));
			return;
		}
		
		// For "C:\apps\tool\bin" this gives "C:\apps\tool". A value with no separator of either
		// kind is left unchanged.
		index = installerLocation.lastIndexOf("\\");
		
		if(index != -1) {
			ip.setVariable("$OV_CURRENT_HOME$", installerLocation.substring(0, index));
		}
		
	}

	@Override
	public void uninstall(UninstallerProxy up) throws InstallException {

	}

}
