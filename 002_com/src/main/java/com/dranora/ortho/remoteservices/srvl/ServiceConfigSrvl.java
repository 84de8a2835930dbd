/*
 * Points the configuration service at the servlet server, using the configured server address
 * followed by Config/ as its location.
 */
package com.dranora.ortho.remoteservices.srvl;

import com.dranora.ortho.remoteservices.RSServerType;
import com.dranora.ortho.remoteservices.RemoteServers;
import com.dranora.ortho.remoteservices.ServiceConfig;

import java.net.MalformedURLException;
import java.net.URL;

public class ServiceConfigSrvl extends ServiceConfig
{
    public ServiceConfigSrvl()
    {
        super(new RemoteServiceUtilSrvl(SERVICE_TYPE));
    }
    protected void makeConfigURL()
    {
        try
        {
            // A malformed address is ignored, which leaves the config location unset.
            super.setConfigLocation(new URL(getServicePath()));
        }
        catch (MalformedURLException e)
        {
        }
    }

    public String getServicePath()
    {
        return RemoteServers.getServerAddress(getServiceType(), RSServerType.SRVL)+
                "Config"+RemoteResourceSrvl.FOLDER_SEPARATOR;
    }

}
