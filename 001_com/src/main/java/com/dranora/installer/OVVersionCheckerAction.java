/*
 * Calls getBuildNumber from DranoRa.jar under $OV_CURRENT_HOME$ by reflection and compares it
 * segment by segment with $OV_EXPECTED_ID$. It stores "PASS" when the build is at least the
 * expected level, otherwise the actual build number. If loading or calling fails, it stores
 * "FAIL". The class loader is closed in finally.
 */
package com.dranora.installer;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

public class OVVersionCheckerAction extends CustomCodeAction {

	@Override
	public void install(InstallerProxy ip) throws InstallException {
		String expectedId = ip.substitute("$OV_EXPECTED_ID$");
		
		// The variable reference is substituted together with the appended separator and file name
		// in one call.
		String jarPath = ip.substitute(new StringBuffer("$OV_CURRENT_HOME$")
				.append(File.separator).append("DranoRa.jar").toString());

		URLClassLoader clazzLoader = null;
		try {
			URL url = new File(jarPath).toURL();
			clazzLoader = new URLClassLoader(new URL[] { url });

			Class cls = clazzLoader
					.loadClass("com.dranora.ortho.env.BuildIdentification");

			Method m = cls.getMethod("getBuildNumber");
			m.setAccessible(true);

			
			String buildId = (String) m.invoke(null);

			// "[.]" splits on a literal dot. Each segment must parse as an int.
			String[] buildSplit = buildId.split("[.]");
			
			String[] expectedSplit = expectedId.split("[.]");
			
			boolean pass = true;
			
			// convert to integers and see if build level is met or exceeded;
			// a missing segment counts as 0
			for(int i = 0; i < expectedSplit.length || i < buildSplit.length; i++) {
				
				// The first unequal segment decides. Expected "5.2.10" against build "5.3" passes
				// at index 1 because 2 < 3.
				int expectedInt = i < expectedSplit.length ? Integer.parseInt(expectedSplit[i]) : 0;
				
				int buildInt = i < buildSplit.length ? Integer.parseInt(buildSplit[i]) : 0;
				
				// If all segments are equal, pass keeps its initial true. Expected "5.2" against
				// build "5.2.0" passes.
				if(expectedInt < buildInt) {
					pass = true;
					break;
				} else if (expectedInt > buildInt) {
					pass = false;
					break;
				}
				
			}
			
			if(pass) {
				ip.setVariable("$OV_BUILD_ID_RESULT$", "PASS");
				return;
			}
			
			// This is reached only when the build is lower. Expected "5.2.1" against "5.2" fails
			// at index 2 because 1 > 0, and "5.2" is stored.
			ip.setVariable("$OV_BUILD_ID_RESULT$", buildId);

		} catch (MalformedURLException e) {
			// All listed reflection and loading exceptions map to the same "FAIL" value and a
			// printed stack trace.
			ip.setVariable("$OV_BUILD_ID_RESULT$", "FAIL");
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			ip.setVariable("$OV_BUILD_ID_RESULT$", "FAIL");
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			ip.setVariable("$OV_BUILD_ID_RESULT$", "FAIL");
			e.printStackTrace();
		} catch (SecurityException e) {
			ip.setVariable("$OV_BUILD_ID_RESULT$", "FAIL");
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			ip.setVariable("$OV_BUILD_ID_RESULT$", "FAIL");
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			ip.setVariable("$OV_BUILD_ID_RESULT$", "FAIL");
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			ip.setVariable("$OV_BUILD_ID_RESULT$", "FAIL");
			e.printStackTrace();
		} finally {
			if (clazzLoader != null) {
				try {
					clazzLoader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	@Override
	public void uninstall(UninstallerProxy up) throws InstallException {

	}

	@Override
	public String getInstallStatusMessage() {
		return "OVPatchBuildChecker Action";
	}

	@Override
	public String getUninstallStatusMessage() {
		return "OVPatchBuildChecker Action";
	}

}
