/*
 * Builds the all-users application data path and stores it in $OV_ALL_USERS_APPLICATION_FOLDER$.
 * It runs "cmd.exe /c set" and scans the environment listing for ALLUSERSPROFILE and APPDATA. The
 * result is the full ALLUSERSPROFILE value plus the last segment of APPDATA. If either value is
 * missing, or anything throws, the variable is set to "ERROR".
 */
package com.dranora.installer;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * Determine the file location of the All Users Application Data folder. It is
 * built from the ALLUSERSPROFILE value and the last path segment of the
 * APPDATA value.
 * 
 */
public class OVAllUserApplicationDataFolderGetter extends CustomCodeAction {

	/**
	 * Both fields are instance state, so they keep their values from an earlier install call on
	 * the same object if a later scan does not find them.
	 */
	private String programDataFolder;
	private String appdata;

	@Override
	public String getInstallStatusMessage() {
		return "OVAllUserApplicationDataFolderGetter";
	}

	@Override
	public String getUninstallStatusMessage() {
		return "OVAllUserApplicationDataFolderGetter";
	}

	@Override
	public void install(InstallerProxy ip) throws InstallException {
		BufferedReader commandResult = null;
		InputStreamReader isr = null;
		try {
			// The child process is read to the end of its output but never waited for or
			// destroyed, so the result depends only on what it printed.
			Process p = Runtime.getRuntime().exec("cmd.exe /c set");

			isr = new InputStreamReader(p.getInputStream());
			commandResult = new BufferedReader(isr);
			String line = null;

			while ((line = commandResult.readLine()) != null) {
				// Only the text after the first "=" is kept, so "ALLUSERSPROFILE=C:\ProgramData"
				// gives "C:\ProgramData".
				if (line.startsWith("ALLUSERSPROFILE=")) {
					try {
						programDataFolder = line.substring(line.indexOf("=")+1);
					} catch (Exception e) {

					}
				}
				if (line.startsWith("APPDATA")) {
					try {
						appdata = line.substring(line
								.lastIndexOf(File.separator) + 1);
					} catch (Exception e) {

					}
				}

			}

			// The two variables combine as follows: "C:\ProgramData" and "Roaming" give
			// "C:\ProgramData\Roaming".
			if (programDataFolder == null || appdata == null) {
				ip.setVariable("$OV_ALL_USERS_APPLICATION_FOLDER$", "ERROR");
			} else {
				StringBuffer allUsersAppData = new StringBuffer(
						programDataFolder);
				allUsersAppData.append(File.separator);
				allUsersAppData.append(appdata);

				ip.setVariable("$OV_ALL_USERS_APPLICATION_FOLDER$",
						allUsersAppData.toString());
			}

		} catch (Exception ex) {
			// Any failure to start or read the process also reports "ERROR", so later steps test
			// one sentinel value.
			ip.setVariable("$OV_ALL_USERS_APPLICATION_FOLDER$", "ERROR");
		}

		// The reader and stream are closed after the try block, and close errors are ignored, so
		// cleanup never changes the variable already set.
		if (commandResult != null) {
			try {
				commandResult.close();
			} catch (Exception ex) {

			}
		}

		if (isr != null) {
			try {
				isr.close();
			} catch (Exception ex) {

			}
		}

	}

	@Override
	public void uninstall(UninstallerProxy up) throws InstallException {

	}

}
