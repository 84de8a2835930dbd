/*
 * Builds servlet server locations for custom folders. The service path is the server address plus
 * Custom/, and the notes, data-export and report folders are each built from the locale's custom
 * folder.
 */
package com.dranora.ortho.remoteservices.srvl;

import com.dranora.ortho.remoteservices.RSServerType;
import com.dranora.ortho.remoteservices.RemoteServers;
import com.dranora.ortho.remoteservices.ServiceCustomFolder;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

public class ServiceCustomFolderSrvl extends ServiceCustomFolder
{
    public ServiceCustomFolderSrvl()
    {
        super(new RemoteServiceUtilSrvl(SERVICE_TYPE));
    }

    public String getServicePath()
    {
        return RemoteServers.getServerAddress(getServiceType(), RSServerType.SRVL)+
                "Custom"+RemoteResourceSrvl.FOLDER_SEPARATOR;
    }

    protected void makeNotesURL(Locale locale)
    {
        try
        {
            // The locale's custom folder text is followed by an extra slash, the subfolder name
            // and a trailing slash, so "X" gives "X/Notes/". A malformed result is ignored and the
            // notes folder is left unset.
            String path = getCustomFolder(locale, RemoteResourceSrvl.FOLDER_SEPARATOR) +
                    RemoteResourceSrvl.FOLDER_SEPARATOR+"Notes"+RemoteResourceSrvl.FOLDER_SEPARATOR;
            setNotesFolder(new URL(path));
        }
        catch (MalformedURLException e)
        {
        }
    }

    protected void makeDataExportURL(Locale locale)
    {
        try
        {
            // Same shape as the notes folder but ending in DataExport/; a malformed URL leaves the
            // export folder unset.
            String path = getCustomFolder(locale, RemoteResourceSrvl.FOLDER_SEPARATOR) +
                    RemoteResourceSrvl.FOLDER_SEPARATOR+"DataExport"+RemoteResourceSrvl.FOLDER_SEPARATOR;
            setDataExportFolder(new URL(path));
        }
        catch (MalformedURLException e)
        {
        }
    }

    protected void makeReportURL(Locale locale)
    {
        try
        {
            // Ends in Reports/, and a malformed URL is ignored in the same way.
            String path = getCustomFolder(locale, RemoteResourceSrvl.FOLDER_SEPARATOR) +
                    RemoteResourceSrvl.FOLDER_SEPARATOR+"Reports"+RemoteResourceSrvl.FOLDER_SEPARATOR;
            setReportFolder(new URL(path));
        }
        catch (MalformedURLException e)
        {
        }
    }
}
