package com.dranora.installer;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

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
			// Draining stdout and stderr on their own threads keeps the batch file from stalling
			// on a full pipe while waitFor blocks.
			drain(exec.getInputStream());
			drain(exec.getErrorStream());
			exec.waitFor();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
			// An I/O failure to launch is only printed, and the install continues. An interrupt
			// restores the flag and aborts with the command in the message.
			throw new InstallException("Interrupted while waiting for " + command);
		}

	}

	/**
	 * Reads and discards the stream in 4096-byte chunks until end of stream or an error, then
	 * closes it. Callers must pass a stream nobody else reads.
	 */
	static void drain(final InputStream in) {
		Thread t = new Thread() {
			@Override
			public void run() {
				byte[] buf = new byte[4096];
				try {
					while (in.read(buf) != -1) {
					}
				} catch (IOException e) {
				} finally {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
			}
		};
		// The thread is a daemon, so a child that never closes its pipe cannot keep the JVM alive.
		t.setDaemon(true);
		t.start();
	}

	@Override
	public void uninstall(UninstallerProxy up) throws InstallException {

	}

}
