/*
 * Runs cacls on $USER_INSTALL_DIR$ so that Everyone gets full control of that folder and
 * everything below it, without waiting for the command to finish.
 */
package com.dranora.installer;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.IOException;

public class OVFolderPermissionsAction extends CustomCodeAction {

	@Override
	public void install(InstallerProxy ip) throws InstallException {
		String folder = ip.substitute("$USER_INSTALL_DIR$");
		
		// "/e" edits the ACL instead of replacing it, "/t" recurses into subfolders, and "/p" sets
		// the named user's permission. The folder is quoted so paths with spaces stay one
		// argument.
		String cmd = new StringBuffer("cacls \"").append(folder).append("\" /e /t /p \"Everyone:F\"").toString();
		
		String command = new StringBuffer("cmd /C ").append(cmd).toString();

		// Grant full access on the install folder to everyone.
		try {
			Runtime.getRuntime().exec(command);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void uninstall(UninstallerProxy up) throws InstallException {

	}

	@Override
	public String getInstallStatusMessage() {
		return "OVFolderPermissionsAction";
	}

	@Override
	public String getUninstallStatusMessage() {
		return "OVFolderPermissionsAction";
	}

}
