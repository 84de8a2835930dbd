/*
 * Sets $OVJH$ to the java.home value from RegistrySettings, with its backslashes rewritten to the
 * platform separator. If that is empty, it falls back to the running JVM's java.home.
 * $SHOW_WARNING$ is set to "false" whenever the result is non-empty.
 */
package com.dranora.installer;

import com.dranora.util.RegistrySettings;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;

/**
 * Sets $OVJH$ to the Java home stored in the DranoRa registry settings, or
 * to the running Java home if none is stored.
 * 
 */
public class OVJavaPathAction extends CustomCodeAction {
	
	@Override
	public void install(InstallerProxy ip) throws InstallException {
		
		String output = "";
		String result = "";
		try {
			output = RegistrySettings.getRegistry("DranoRa", "java.home");
			
			// The regex "\\\\" matches one backslash. Trailing empty parts are dropped by split,
			// so "C:\Java\jre\" becomes "C:\Java\jre".
			String[] split = output.split("\\\\");
			
			for (int i = 0; i < split.length; i++) {
				result = new StringBuffer(result).append(split[i]).toString();
				if(i+1 < split.length) {
					result = new StringBuffer(result).append(File.separator).toString();
				}
			}
			
			output = result;
			
		} catch (Exception e) {

		}
		
		// If the try block throws, output keeps whatever value it last held, and an empty or null
		// value here selects the JVM's own home.
		if(output == null || output.length() == 0) {
			output = System.getProperty("java.home");
		}

		ip.setVariable("$OVJH$", output.toString());
		
		// $SHOW_WARNING$ is only ever set to "false" here, never to "true".
		if(output.length() != 0) {
			ip.setVariable("$SHOW_WARNING$", "false");
		}
	}

	@Override
	public void uninstall(UninstallerProxy up) throws InstallException {

	}

	@Override
	public String getInstallStatusMessage() {
		return "OVJavaPathAction";
	}

	@Override
	public String getUninstallStatusMessage() {
		return "OVJavaPathAction";
	}

}
