/*
 * Fixes the service type of every stream subclass built on it to DEFAULT.
 */
package com.dranora.ortho.remoteservices.srvl;

import com.dranora.ortho.remoteservices.RSServiceType;

public abstract class ServiceStreamSrvlOld extends ServiceStreamSrvl
{
	public RSServiceType getServiceType()
	{
		return(RSServiceType.DEFAULT);
	}
}
