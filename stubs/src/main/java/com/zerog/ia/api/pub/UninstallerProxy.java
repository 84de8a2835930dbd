// Stands in for InstallAnywhere's com.zerog.ia.api.pub.UninstallerProxy (commercial, not obtainable).
package com.zerog.ia.api.pub;

/**
 * The uninstaller host as seen by an action's uninstall(); the actions use nothing of it.
 */
public class UninstallerProxy
	{
	public UninstallerProxy()
		{
		}
	}
