/*
 * Configures the templates service to find its templates over HTTP. The location is the server
 * address for the service type followed by "Templates/", and the overridden makeTemplatesURL hook
 * passes it to the parent as a URL.
 */
package com.dranora.ortho.remoteservices.http;

import com.dranora.ortho.remoteservices.RSServerType;
import com.dranora.ortho.remoteservices.RemoteServers;
import com.dranora.ortho.remoteservices.ServiceTemplates;

import java.net.MalformedURLException;
import java.net.URL;

public class ServiceTemplatesHTTP 
/*============================*/
extends ServiceTemplates
{

	public ServiceTemplatesHTTP()
	/*-------------------------*/
	{
		super(new RemoteServiceUtilHTTP());
	} // ServiceTemplatesHTTP
	
	
  @Override
  protected void makeTemplatesURL()
  /*-----------------------*/
  {
    try
      {
      // If the path is malformed, the exception is swallowed and no location is set.
      super.setTemplatesLocation(new URL(getServicePath()));  
      }
    catch(MalformedURLException ex)
      {
      }	
    	
  } // makeTemplatesURL
  
  public String getServicePath() 
	/*---------------------------*/
	{
		return RemoteServers.getServerAddress(getServiceType(),RSServerType.HTTP)+"Templates"+"/";
  }
	
		
} // ServiceTemplatesHTTP
