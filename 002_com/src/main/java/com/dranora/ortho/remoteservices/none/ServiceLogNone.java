/*
 * Log service that discards everything: writeLog, writeException and delete do nothing. It reports
 * the DEFAULT service type, the placeholder path "<NONE>" and a null file name.
 */
package com.dranora.ortho.remoteservices.none;

import com.dranora.ortho.remoteservices.RSServiceType;
import com.dranora.ortho.remoteservices.ServiceSpecLog;

public class ServiceLogNone implements ServiceSpecLog
{

	public RSServiceType getServiceType()
	/*--------------------------------*/
	{
		return RSServiceType.DEFAULT;
	}
	
	public String getServicePath()
	/*--------------------------*/
	{
		return "<NONE>";
	}
	
	public void writeLog(String logMessage) {/*Noop*/}
	
	public void writeException(Throwable throwable) {/*Noop*/}
	
	public void delete() {/*Noop*/}
	
	public String getFileName()
	/*-----------------------*/
	{
		// No backing file exists, so callers must handle null.
		return null;
	}
}
