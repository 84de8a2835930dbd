/*
 * Builds HTTP folder URLs for the transfer service under the server address followed by
 * "Transfers/". A to-user folder is "ToUser_<postRef>/" under that path, and a from-user folder is
 * nested inside it. For example, postRefs "A" and "B" give ".../Transfers/ToUser_A/FromUser_B/". A
 * malformed address makes either method return null.
 */
package com.dranora.ortho.remoteservices.http;

import com.dranora.ortho.remoteservices.RSServerType;
import com.dranora.ortho.remoteservices.RemoteServers;
import com.dranora.ortho.remoteservices.ServiceTransfer;

import java.net.MalformedURLException;
import java.net.URL;

public class ServiceTransferHTTP 
/*============================*/
extends ServiceTransfer
{
	public ServiceTransferHTTP()
	/*----------------------------*/
	{
		super(new RemoteServiceUtilHTTP());
	} // ServiceTransferHTTP
	
  @Override
  protected URL makeFromUserTransferFolderURL(String fromSystemPostRef,String fromUserPostRef)
  /*---------------------------------------------------------------------------*/
  {
		URL theURL = null;
    URL toURL = makeToUserTransferFolderURL(fromSystemPostRef);
    
    // A null to-user URL, from a malformed base, propagates as a null result.
    if (toURL != null)
    {
    try
      {
      // Relative resolution keeps the to-user folder only because its URL ends in "/". Without
      // that slash, the last segment would be replaced.
      theURL = new URL(toURL,"FromUser_"+fromUserPostRef+"/");  
      }
    catch(MalformedURLException ex)
      {
      }
    }
    
    return theURL;
	} // makeFromUserTransferFolderURL

  @Override
  protected URL makeToUserTransferFolderURL(String postRef)
  /*---------------------------------------------------------------------------*/
  {
		URL theURL = null;
		
    try
      {
      // The trailing slash marks this as a folder, which makes the relative resolution of
      // from-user folders nest inside it.
      theURL = new URL(getServicePath()+"ToUser"+"_"+postRef+"/");  
      }
    catch(MalformedURLException ex)
      {
      }
    	
    	return theURL;
  } // makeToUserTransferFolderURL
  
  public String getServicePath() 
	/*---------------------------*/
	{
		return RemoteServers.getServerAddress(getServiceType(),RSServerType.HTTP)+"Transfers"+"/";
	} // getServicePath
	
} // ServiceTransferHTTP
