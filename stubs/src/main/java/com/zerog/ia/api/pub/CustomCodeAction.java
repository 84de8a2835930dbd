// Stands in for InstallAnywhere's com.zerog.ia.api.pub.CustomCodeAction (commercial, not obtainable).
package com.zerog.ia.api.pub;

/**
 * An installer action run by the installer host: install() while installing, uninstall() while
 * uninstalling; the status messages are shown while the action runs.
 */
public abstract class CustomCodeAction
	{
	public CustomCodeAction()
		{
		}

	public abstract void install(InstallerProxy ip) throws InstallException;

	public abstract void uninstall(UninstallerProxy up) throws InstallException;

	public abstract String getInstallStatusMessage();

	public abstract String getUninstallStatusMessage();
	}
