package com.dranora.installer;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.IOException;

/**
 * Runs the JExpress uninstall script in the install directory and waits for
 * it to finish.
 * 
 * 
 */
public class OVUninstallJexpress extends CustomCodeAction {
	
	@Override
	public String getInstallStatusMessage() {
		return "OVUninstallJexpress Action";
	}

	@Override
	public String getUninstallStatusMessage() {
		return "OVUninstallJexpress Action";
	}

	@Override
	public void install(InstallerProxy ip) throws InstallException {

		String installerLocation = ip.substitute("$USER_INSTALL_DIR$");
		
		StringBuffer commandBuffer = new StringBuffer("\"").append(installerLocation).append(File.separator).append("JExpress");
		commandBuffer.append(File.separator).append("uninstall.bat\"");

		String command = commandBuffer.toString();

		try {
			Process exec = Runtime.getRuntime().exec(new StringBuffer("cmd /C ").append(command).toString());
			exec.waitFor();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void uninstall(UninstallerProxy up) throws InstallException {

	}

}
