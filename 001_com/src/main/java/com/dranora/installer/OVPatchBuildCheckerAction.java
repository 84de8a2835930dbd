/*
 * Loads com.dranora.ortho.env.BuildIdentification from DranoRa.jar in the extractor folder and
 * calls its static getBuildNumber by reflection. It compares the result with $OV_PATCH_ID$ minus
 * its last dotted segment. It stores "PASS", the actual build number on mismatch, or "FAIL" on a
 * reflection or loading error in $OV_BUILD_ID_RESULT$. The class loader is closed in finally so
 * the jar is released.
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

public class OVPatchBuildCheckerAction extends CustomCodeAction {

	@Override
	public void install(InstallerProxy ip) throws InstallException {
		String expectedId = ip.substitute("$OV_PATCH_ID$");
		
		// The path uses a literal "/" before the jar name, unlike the File.separator joins used
		// elsewhere.
		String jarPath = ip.substitute("$EXTRACTOR_DIR$/DranoRa.jar");

		URLClassLoader clazzLoader = null;
		try {
			URL url = new File(jarPath).toURL();
			clazzLoader = new URLClassLoader(new URL[] { url });

			Class cls = clazzLoader
					.loadClass("com.dranora.ortho.env.BuildIdentification");

			Method m = cls.getMethod("getBuildNumber");
			m.setAccessible(true);

			// drop the last segment of the patch id
			expectedId = expectedId.substring(0, expectedId.lastIndexOf('.'));
			
			ip.setVariable("$OV_PATCH_ID$", expectedId);

			// invoke(null) works only because getBuildNumber is static. Its return value is cast
			// to String.
			String buildId = (String) m.invoke(null);

			
			// This is an exact string match: "4.1.2" against "4.1.2" passes, and "4.1.3" stores
			// "4.1.3" as the result.
			if(expectedId.equals(buildId) ) {
				ip.setVariable("$OV_BUILD_ID_RESULT$", "PASS");
			} else {
				ip.setVariable("$OV_BUILD_ID_RESULT$", buildId);
			}

		} catch (MalformedURLException e) {
			// Every listed checked and reflection exception sets "FAIL" and prints its trace, so
			// the caller distinguishes FAIL from a returned build number.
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
			// Closing the URLClassLoader releases its open handle on DranoRa.jar.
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
