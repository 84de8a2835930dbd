/*
 * Launches the parent installer named by $OV_INSTALLER_PARENT$ from the extractor folder, passing
 * "-f vet.properties", and blocks until it exits. Its output streams are drained on background
 * threads through OVUninstallJexpress.drain. Any failure is turned into an InstallException.
 */
package com.dranora.installer;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;

/**
 * Runs the corresponding parent installation.
 * 
 * This version will only install the VET parent
 * 
 * 
 */

public class OVInstallVetParent extends CustomCodeAction {
	

	@Override
	public String getInstallStatusMessage() {
		return "OVInstallVetParent Action";
	}

	@Override
	public String getUninstallStatusMessage() {
		return "OVInstallVetParent Action";
	}

	@Override
	public void install(InstallerProxy ip) throws InstallException {

		String installerLocation = ip.substitute("$EXTRACTOR_DIR$");
		
		String parentInstaller = ip.substitute("$OV_INSTALLER_PARENT$");
		
		
		// The full installer path is wrapped in quotes, so an extractor folder with spaces still
		// reaches cmd as one argument.
		StringBuffer commandBuffer = new StringBuffer("\"").append(installerLocation).append(File.separator);
		commandBuffer.append(parentInstaller).append("\"").append(" -f vet.properties");

		String command = commandBuffer.toString();
		
		System.out.println(new StringBuffer("command = ").append(command).toString());
		
		try {
			Process exec = Runtime.getRuntime().exec(new StringBuffer("cmd /C ").append(command).toString());
			// Both pipes are drained before waitFor, because a child that fills an unread pipe
			// buffer would block and waitFor would never return.
			OVUninstallJexpress.drain(exec.getInputStream());
			OVUninstallJexpress.drain(exec.getErrorStream());
			exec.waitFor();
		} catch (Exception e) {
			System.out.println(e.getMessage());
			if (e instanceof InterruptedException) {
				Thread.currentThread().interrupt();
			}
			// String.valueOf turns a null exception message into the text "null" rather than
			// passing null on. The interrupt flag is restored first so callers can still see it.
			throw new InstallException(String.valueOf(e.getMessage()));
		}

	}

	@Override
	public void uninstall(UninstallerProxy up) throws InstallException {

	}

}
