/*
 * Holds the installer until no running process listed by "tasklist" contains "remove.exe". It does
 * this by polling isRemoveFinished about once a second in a busy-wait loop.
 */
package com.dranora.installer;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * This one blocks the installation process from continuing until the
 * remove.exe process has completed.
 * 
 */
public class OVProcessWait extends CustomCodeAction {

	public static native int inTaskList(String processName);

	@Override
	public String getInstallStatusMessage() {
		return "Waiting...";
	}

	@Override
	public String getUninstallStatusMessage() {
		return "";
	}

	@Override
	public void install(InstallerProxy ip) throws InstallException {
		// check the task list about once a second
		while (!isRemoveFinished()) {
			// This inner loop spins for 1000 ms of wall-clock time. The outer loop has no upper
			// bound and ends only when isRemoveFinished returns true.
			long time = System.currentTimeMillis();
			while (System.currentTimeMillis() < time + 1000l) {

			}
		}
	}

	@Override
	public void uninstall(UninstallerProxy up) throws InstallException {

	}

	/**
	 * Returns false as soon as a tasklist line contains "remove.exe" as a substring. It returns
	 * true after a full scan without a match, or if tasklist cannot be run or read, so a failed
	 * check does not block the install.
	 */
	private boolean isRemoveFinished() {

		Runtime Rt = Runtime.getRuntime();
		try {
			Process tasklisk = Rt.exec("tasklist");
			InputStream tasklist = tasklisk.getInputStream();
			BufferedReader taskreader = new BufferedReader(
					new InputStreamReader(tasklist));
			try {
			String line;
			while ((line = taskreader.readLine()) != null) {
				// A substring test also matches longer names that contain "remove.exe".
				if (line.indexOf("remove.exe") >= 0) {
					return false;
				}

			}
			} finally {
				try {
					taskreader.close();
					tasklisk.getOutputStream().close();
					tasklisk.getErrorStream().close();
				} catch (Exception ignored) {
				}
				// The child is destroyed after its streams are closed, including when the scan
				// returns early on a match.
				tasklisk.destroy();
			}

		} catch (Exception e) {
			return true;
		}

		return true;
	}
	

}
