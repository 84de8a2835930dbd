// Stands in for InstallAnywhere's com.zerog.ia.api.pub.InstallException (commercial, not obtainable).
package com.zerog.ia.api.pub;

/**
 * Thrown by an installer action to report that it failed.
 */
public class InstallException extends Exception
	{
	public InstallException()
		{
		super();
		}

	public InstallException(String message)
		{
		super(message);
		}
	}
