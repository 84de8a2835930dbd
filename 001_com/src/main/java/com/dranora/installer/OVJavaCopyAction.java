/*
 * Copies a fixed set of imaging DLLs and jars from the Java home in $OVJH$ into each sibling
 * folder under the same parent. The sibling list is taken from $OVJH$. copyFiles builds the bin
 * and lib/ext paths for each sibling, and copy streams one file at a time. Failures are printed,
 * and the loop continues with the next file.
 */
package com.dranora.installer;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the imaging libraries from the Java home in $OVJH$ into the other
 * Java installations in the same parent folder.
 * 
 */
public class OVJavaCopyAction extends CustomCodeAction {
	
	@Override
	public void install(InstallerProxy ip) throws InstallException {
		
		String home = ip.substitute("$OVJH$");
		
		// A home without any separator has no parent folder to scan, so the action does nothing.
		if(home == null || home.length() <= 0 || home.lastIndexOf(File.separator) == -1) {
			return;
		}
		
		// For "C:\Java\jre7", installedJava is "jre7" and javaFolder is "C:\Java", and every other
		// entry in C:\Java is treated as a target.
		String installedJava = home.substring(home.lastIndexOf(File.separator)+1);
		String javaFolder = home.substring(0, home.lastIndexOf(File.separator));
		
		String[] javas = new File(javaFolder).list();
		for (int i = 0; i < javas.length; i++) {
			// Entries are compared by exact name, so only the source home itself is skipped.
			if(!javas[i].equals(installedJava)) {
				copyFiles(new StringBuffer(javaFolder).append(File.separator).append(javas[i]).toString(), home);
			}
		}
	}

	/**
	 * Arguments are in the order destination, then source. The target is skipped unless both bin
	 * and lib\ext already exist, which also skips plain files in the parent folder.
	 */
	private void copyFiles(String dstJavaHome, String srcJavaHome) {
		
		String[] binFiles = { "clib_jiio.dll", "mlib_jai.dll", "mlib_jai_mmx.dll", "ortholib.dll" };
		String[] libFiles = { "clibwrapper_jiio.jar", "jai_codec.jar", "jai_core.jar",
				"jai_imageio.jar", "mlibwrapper_jai.jar" };
		File targetDir1 = new File(new StringBuffer(dstJavaHome).append(File.separator).append("bin").toString());
		File targetDir2 = new File(new StringBuffer(dstJavaHome).append(File.separator).append("lib").append(File.separator).append("ext").toString());
		
		// Existing files in the target are overwritten, because FileOutputStream truncates.
		if(!targetDir1.exists() || !targetDir2.exists()) {
			return;
		}
		
		for (int i = 0; i < binFiles.length; i++) {
			File src = new File(new StringBuffer(srcJavaHome).append(File.separator).append("bin").
					append(File.separator).append(binFiles[i]).toString());
			File dst = new File(new StringBuffer(dstJavaHome).append(File.separator).append("bin").
					append(File.separator).append(binFiles[i]).toString());
			copy(src, dst);
		}
		for (int i = 0; i < libFiles.length; i++) {
			File src = new File(new StringBuffer(srcJavaHome).append(File.separator).append("lib").
					append(File.separator).append("ext").append(File.separator).append(libFiles[i]).toString());
			File dst = new File(new StringBuffer(dstJavaHome).append(File.separator).append("lib").
					append(File.separator).append("ext").append(File.separator).append(libFiles[i]).toString());
			copy(src, dst);
		}

	}

	/**
	 * Copies in 1024-byte chunks. If the source cannot be opened, the destination is never
	 * created. The finally block closes both streams, and a second close after the normal path is
	 * harmless.
	 */
	private void copy(File src, File dst) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);
			// If the destination cannot be opened, the already-open input stream is still closed
			// in finally.
			out = new FileOutputStream(dst);

			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();
			return;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try { in.close(); } catch (IOException e) { }
			}
			if (out != null) {
				try { out.close(); } catch (IOException e) { }
			}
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
