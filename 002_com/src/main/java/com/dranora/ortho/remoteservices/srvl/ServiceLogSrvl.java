/*
 * Base for logs kept on the servlet server, where subclasses supply the file name and service
 * type. writeException turns a throwable into text and passes it to writeLog, which sends a WRITE
 * request and prints to the console if there is no connection or the server answers FAIL. delete
 * strips any colon modifiers from the name and removes the file only after an EXISTS check
 * succeeds.
 */
package com.dranora.ortho.remoteservices.srvl;

import com.dranora.ortho.env.Log;
import com.dranora.ortho.remoteservices.RSServerType;
import com.dranora.ortho.remoteservices.RemoteServers;
import com.dranora.ortho.remoteservices.ServiceLog;
import com.dranora.ortho.remoteservices.srvl.connection.DranoRaServletConnection;

/**
 * SRVL version of ServiceLog.
 */
public abstract class ServiceLogSrvl extends ServiceLog
{
// RemoteService Methods

	public String getServicePath()
	{
		String path = RemoteServers.getServerAddress(getServiceType(), RSServerType.SRVL) + getFileName();
		return(path);
	}

	protected String getFolderSeparator()
	{
		return("/");
	}

	public void writeLog(String message)
	{
		String response = "FAIL";
		DranoRaServletConnection connection = RemoteResourceSrvl.makeHttpConnection(getServiceType());
		if (connection != null)
		{
			// WRITE sends the full name with its modifiers, while delete sends the name without
			// them.
			response = connection.retrievePOSTResponse("WRITE", getFileName(), message);
		}
		if (response.equals("FAIL"))
		{
			System.out.println("ServiceLogSrvl.writeLog() Unable to write error to SRVL log <" +
							   getServicePath() + ">. Message:" + message);
		}
	}

	public void writeException(Throwable exception)
	{
		StackTraceElement[] trace = exception.getStackTrace();
		StringBuffer   exceptionTrace = new StringBuffer(exception.toString());

		for (int i=0;  i<trace.length;  i++)
		{
			// this should basically recreate the everything printed by printStackTrace(), except the full text
			// of the enclosed exceptions.
			exceptionTrace.append("\n\tat ");
			exceptionTrace.append(trace[i]);
		}

		writeLog(exceptionTrace.toString());
	}

	/**
	 * Deletes the Log.
	 */
	public void delete()
	{
		String fileName = getFileName();
		// A name ending in err.txt:as is cut so that it ends in err.txt.
		int extIndex = fileName.indexOf(":");
		// Remove modifiers
		if(extIndex > -1)
			fileName = fileName.substring(0, extIndex);
		String result;
		result = RemoteResourceSrvl.doServerRequest(getServiceType(),
													"EXISTS",
													fileName);
		// A log that does not exist is not treated as an error: the DELETE request and the failure
		// message happen only when EXISTS answers OK.
		if (result.equals("OK"))
		{
			result = RemoteResourceSrvl.doServerRequest(getServiceType(),
														"DELETE",
														fileName,
														Boolean.toString(false));
			if (!result.equals("OK"))
			{
				Log.getErrorLog().println("ServiceLogSrvl.delete() Failed to delete log <" +
				                          fileName + ">\nResponse:"+result);
			}
		}
	}
}
