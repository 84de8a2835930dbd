/*
 * Records the moment the install action runs as a string in $LAST_INSTALLED_DATE$.
 */
package com.dranora.installer;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.util.Date;

/**
 * Sets the date/time of the installation in $LAST_INSTALLED_DATE$.
 * 
 */
public class OVDateAction extends CustomCodeAction {

	@Override
	public void install(InstallerProxy ip) throws InstallException {
		Date date = new Date();
		// Date.toString uses the JVM default time zone and a fixed English layout such as "EEE MMM
		// dd HH:mm:ss zzz yyyy", not a locale-aware format.
		ip.setVariable("$LAST_INSTALLED_DATE$", date.toString());
	}

	@Override
	public void uninstall(UninstallerProxy up) throws InstallException {

	}

	@Override
	public String getInstallStatusMessage() {
		return "OVDate Action";
	}

	@Override
	public String getUninstallStatusMessage() {
		return "OVDate Action";
	}

}
