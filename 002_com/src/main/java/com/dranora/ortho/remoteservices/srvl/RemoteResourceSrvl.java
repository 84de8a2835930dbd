/*
 * Represents a file or folder held on a remote servlet server and turns each operation on it into
 * a named command posted to that server. Nearly every request goes through doServerRequest, which
 * resolves the server address for the resource's service type, gets a connection from
 * makeHttpConnection and returns the reply text, or FAIL when no connection could be made.
 * Connection templates are cached per address in a static map shared by all instances: the first
 * request to an address creates the template, and later requests reuse it to make their own
 * connection. Replies are plain strings compared with the OK and FAIL constants, and directory
 * listings mark entries with F: and D: prefixes.
 */
package com.dranora.ortho.remoteservices.srvl;

import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.manufacturer.ProductHeader;
import com.dranora.ortho.remoteservices.RSServerType;
import com.dranora.ortho.remoteservices.RSServiceType;
import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.ortho.remoteservices.RemoteResourceInformation;
import com.dranora.ortho.remoteservices.RemoteServers;
import com.dranora.ortho.remoteservices.RemoteServiceUtil;
import com.dranora.ortho.remoteservices.file.RemoteResourceFile;
import com.dranora.ortho.remoteservices.srvl.connection.DranoRaServletConnection;
import com.dranora.util.DebugUtils;
import com.dranora.util.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * @see {@link RemoteResource}
 * <p/>
 * All the Servlet Sub Folders are part of the Path length so where possible use Stripped paths where Server is involved.
 */
public class RemoteResourceSrvl extends RemoteResource
{
    /**
     * Separator for server paths; cleanAddress converts other separators to it, and the
     * service-path builders join folder names with it.
     */
    public final static String  FOLDER_SEPARATOR = "/";

    /**
     * Splits a one-letter type from a name in listing replies, which gives the F: and D: prefixes
     * below.
     */
    public final static String DATA_SEPARATOR    = ":";

    /**
     * Command names sent as the first field of each POST; the server's reply comes back as text.
     */
    public final static String CMD_DELETE        = "DELETE";
    public final static String CMD_RENAME        = "RENAME";
    public final static String CMD_MOVE          = "MOVE";
    public final static String CMD_CREATE        = "CREATE";
    public final static String CMD_COPY          = "COPY";
    public final static String CMD_COPYC_F       = "COPYCF";
    public final static String CMD_COPYC_NF      = "COPYCNF";
    public final static String CMD_COPYTO        = "COPYTO";
    public final static String CMD_LOCK          = "LOCK";
    public final static String CMD_READY         = "READY";
    public final static String CMD_UNSAVED       = "UNSAVED";
    public final static String CMD_GETROOT       = "GETROOT";

    // R
    public final static String CMD_FILE          = "FILE";
    public final static String CMD_DIR           = "DIR";

    // W
    public final static String CMD_WRITE         = "WRITE";
    public final static String CMD_EXISTS        = "EXISTS";

    // fetch information
    public final static String CMD_VERSION       = "VERSION";
    public final static String CMD_COMPAT        = "COMPAT";
    public final static String CMD_VERS_OVT      = "VERS_OVT";

    // Experimental Locking
    public final static String CMD_LOCKN         = "LOCKN";
    public final static String CMD_LOCKNW        = "LOCKNW";
    public final static String CMD_ISLOCKED      = "ISLOCKED";
    public final static String CMD_UNLOCK        = "UNLOCK";

    public final static String CMD_INFORMATION   = "INFORMATION";

    /**
     * Callers test OK with equals, so only an exact OK reply is success. FAIL is often tested with
     * startsWith, so a FAIL followed by detail still counts as failure there.
     */
    public final static String RESPONSE_OK       = "OK";
    public final static String RESPONSE_FAIL     = "FAIL";
    public final static String RESPONSE_FILE     = "F"+DATA_SEPARATOR;
    public final static String RESPONSE_DIR      = "D"+DATA_SEPARATOR;

    /**
     * Holds one template connection per server address, shared by all instances. It is only read
     * or changed inside the synchronized makeHttpConnection methods, and each request gets its own
     * connection made from the template.
     */
    private static transient Map<String, DranoRaServletConnection> mHttpURLConnections =
            new HashMap<String, DranoRaServletConnection>();

    /**
     * Chooses which configured server each request goes to. Because it is transient, Java
     * serialization does not write it.
     */
    private transient RSServiceType mServiceType;
    /**
     * Set only while the connection error is being printed, so a nested failure during that print
     * does not log again. It is cleared straight afterwards, so each later failure is logged.
     */
    private static volatile boolean mLoggingError = false;

    public RemoteResourceSrvl(RSServiceType type,
                              URL theURL,
                              RemoteResource parent,
                              boolean folder)
    {
        super(theURL, parent, folder);
        mServiceType = type;
    }

    public RemoteResourceSrvl(RSServiceType type,
                              URL theURL,
                              boolean folder)
    {
        super(theURL, folder);
        mServiceType = type;
    }

    public RemoteResourceSrvl(RSServiceType type,
                              String thisName,
                              RemoteResource parent,
                              boolean folder) throws MalformedURLException
    {
        super(thisName, parent, folder);
        mServiceType = type;
    }

    public RemoteResourceSrvl(RSServiceType type,
                              String thisName,
                              boolean folder) throws MalformedURLException
    {
        // Unlike the other String constructors, this one runs the name through insertFunnies and
        // builds the URL itself, with no parent.
        super(new URL(insertFunnies(thisName)), null, folder);
        mServiceType = type;
    }

    public RemoteResourceSrvl(RSServiceType type,
                              String thisName,
                              RemoteResource parent) throws MalformedURLException
    {
        super(thisName, parent);
        mServiceType = type;
    }

    protected RSServiceType getServiceType()
    {
        return mServiceType;
    }

    /**
     * Each factory overload passes on this resource's service type. The String versions return
     * null instead of throwing when the path is not a valid URL, so callers must check for null.
     */
    public RemoteResource makeRemoteResource(String path)
    {
        try
        {
            return new RemoteResourceSrvl(getServiceType(), path, false);
        }
        catch (MalformedURLException ex)
        {
            return null;
        }
    }

    public RemoteResource makeRemoteResource(String path,
                                             RemoteResource parent)
    {
        try
        {
            return new RemoteResourceSrvl(getServiceType(), path, parent);
        }
        catch (MalformedURLException ex)
        {
            return null;
        }
    }

    public RemoteResource makeRemoteResource(String path,
                                             RemoteResource parent,
                                             boolean folder)
    {
        try
        {
            return new RemoteResourceSrvl(getServiceType(), path, parent, folder);
        }
        catch (MalformedURLException ex)
        {
            return null;
        }
    }

    public RemoteResource makeRemoteResource(String path, boolean folder)
    {
        try
        {
            return new RemoteResourceSrvl(getServiceType(), path, folder);
        }
        catch (MalformedURLException ex)
        {
            return null;
        }
    }

    public RemoteResource makeRemoteResource(URL theURL)
    {
        // The URL overloads cannot fail, and this one defaults to a non-folder resource.
        return new RemoteResourceSrvl(getServiceType(), theURL, false);
    }

    public RemoteResource makeRemoteResource(URL theURL,
                                             boolean folder)
    {
        return new RemoteResourceSrvl(getServiceType(), theURL, folder);
    }

    public static synchronized DranoRaServletConnection makeHttpConnection(RSServiceType type)
    {
        // Resolves the servlet server address configured for the service type and delegates to the
        // address overload.
        String serverAddress = RemoteServers.getServerAddress(type, RSServerType.SRVL);
        return makeHttpConnection(serverAddress);
    }

    public static synchronized DranoRaServletConnection makeHttpConnection(String serverAddress)
    {
        DranoRaServletConnection connect = null;
        // The first call for an address creates the template and caches it. If creation fails
        // nothing is stored, so the next call tries again. Each call that has a template returns a
        // new connection from makeNewHttpConnection; otherwise it logs the error message and
        // returns null.
        DranoRaServletConnection connection = mHttpURLConnections.get(serverAddress);
        if (connection == null)
        {
            connection = DranoRaServletConnection.getHttpConnection(serverAddress);
            if (connection != null)
            {
                mHttpURLConnections.put(serverAddress, connection);
            }
        }
        if (connection != null)
        {
            connect = connection.makeNewHttpConnection();
        }
        else if (!mLoggingError)
        {
            try
            {
                mLoggingError = true;
                Log.getErrorLog().println(DranoRaServletConnection.getHttpConnectionErrorMessage());
            }
            finally
            {
                mLoggingError = false;
            }
        }
        return connect;
    }


    /*                  New Supporting Methods                */

    public boolean copyTo(RemoteResource dest)
    {
        if (dest instanceof RemoteResourceSrvl)
        {
            // When both sides are servlet resources the server copies directly with COPYTO,
            // sending the source path first and the destination second. Any other destination is
            // handled by the superclass.
            String response = doServerRequest(getServiceType(), CMD_COPYTO, getStrippedFilePath(), dest.getStrippedFilePath());
            return (response.equals(RESPONSE_OK));
        }
        return super.copyTo(dest);
    }

    public boolean copyFrom(RemoteResource src)
    {
        if (src instanceof RemoteResourceSrvl)
        {
            // A servlet source is copied on the server by turning the call round.
            return src.copyTo(this);
        }
        boolean copiedOK = false;
        InputStream in = null;
        ServletOutputStream out = null;
        try
        {
            // 2048*1024 gives a 2,097,152-byte read buffer.
            byte[] buff = new byte[2048*1024];
            int size;
            in = src.getInputStream();
            // Here getOutputStream always returns a ServletOutputStream, so the cast holds and
            // finaliseStream can be called.
            out = (ServletOutputStream)getOutputStream();
            while ((size = StreamUtils.readSome(in, buff, buff.length)) > 0)
            {
                out.write(buff, 0, size);
            }
            // Reached only after the whole source has been read, so copiedOK is true only if every
            // write and the finalise succeeded. An IOException anywhere leaves it false.
            out.finaliseStream();
            copiedOK = true;
        }
        catch (IOException ex)
        {
            Log.reportException("CopyFrom", ex);
        }
        finally
        {
            // Close errors are ignored so they cannot change the result already decided.
            if (out != null) try { out.close(); } catch (Exception e) {}
            if (in != null) try { in.close(); } catch(Exception ex) {}
        }
        return copiedOK;
    }

    public RemoteResource makeFileCopy()
    {
        return makeCopy(false);
    }

    public RemoteResource makeFolderCopy()
    {
        return makeCopy(true);
    }

    /**
     * Asks the server to copy this resource
     *
     * @return the new resource, or null if the server gave no name
     */
    public RemoteResource makeCopy(boolean folder)
    {
        RemoteResource newResource = null;
        // The COPY reply is taken as the copy's name relative to the server address. Only an empty
        // reply leaves the result null.
        String newName = doServerRequest(getServiceType(), CMD_COPY, getStrippedFilePath());
        if(!newName.equals(""))
        {
            try
            {
                newResource = new RemoteResourceSrvl(getServiceType(),
                                                     RemoteServers.getServerAddress(getServiceType(), RSServerType.SRVL) + newName,
                                                     folder);
            }
            catch (MalformedURLException ex)
            {
                Log.reportException("makeFolderCopy", ex);
            }
        }
        return newResource;
    }

    /*                      Start of Class Methods                      */
    // Copies the contents of src into this folder on the server
    public boolean copyFolderFrom(RemoteResource src, boolean copyFolders) throws IOException
    {
        String response = RESPONSE_FAIL;
        // Sends the source path first and this folder second. The copyFolders flag picks between
        // the command that includes subfolders and the one that does not, and any reply not
        // starting with FAIL is success.
        if (copyFolders)
        {
            response = doServerRequest(getServiceType(), CMD_COPYC_F, src.getStrippedFilePath(), getStrippedFilePath());
        }
        else
        {
            response = doServerRequest(getServiceType(), CMD_COPYC_NF, src.getStrippedFilePath(), getStrippedFilePath());
        }
        return !(response.startsWith(RESPONSE_FAIL));
    }

    public InputStream getInputStream() throws IOException
    {
        InputStream inputStream = null;
        DranoRaServletConnection connection = makeHttpConnection(getServiceType());
        if(connection != null)
        {
            // Unlike the other commands, the read request sends the URL's full path rather than
            // the stripped path. Null is returned when no connection can be made.
            inputStream = connection.retrievePOSTInputStream(CMD_FILE, mResource.getPath());
        }
        return inputStream;
    }

    /**
     * @return a stream writing this resource to the server
     *
     * @throws IOException
     */
    public OutputStream getOutputStream() throws IOException
    {
        // Each call creates a new stream aimed at the stripped path.
        return new ServletOutputStream(getServiceType(), getStrippedFilePath());
    }

    public boolean exists()
    {
        // Only an exact OK means the resource is present. A missing connection gives FAIL and so
        // false.
        String exists = doServerRequest(getServiceType(), CMD_EXISTS, getStrippedFilePath());
        return exists.equals(RESPONSE_OK);
    }

    // If missing and createFolder is set, tries to create it as a folder and checks again
    public boolean exists(boolean createFolder)
    {
        boolean exists = exists();
        // Creation is tried only when the first check fails, and the second check decides the
        // result whatever createFolder reported.
        if (!exists && createFolder)
        {
            createFolder();
            exists = exists();
        }
        return exists;
    }

    // Creates on Server
    public boolean createFolder()
    {
        boolean createdOK = false;
        String response = doServerRequest(getServiceType(), CMD_CREATE, getStrippedFilePath());
        if(response.equals(RESPONSE_OK))
        {
            createdOK = true;
            // The local folder flag is set only after the server confirms the creation.
            setFolder();
        }
        return createdOK;
    }

    public boolean canWriteInFolder()
    {
        // Returns true without asking the server.
        return true;
    }

    public boolean rename(RemoteResource target)
    {
        // Only the target's file part is passed on as the new name.
        return rename(target.getFile());
    }

    public boolean rename(String name)
    {
        // The server is asked first, and the local URL changes only after an OK.
        boolean ok = doServerRequest(getServiceType(), CMD_RENAME, getStrippedFilePath(), name).equals(RESPONSE_OK);
        if (ok)
        {
            try
            {
                setURL(new URL(name));
            }
            catch (MalformedURLException ex)
            {
                URL url = getURL();
                try
                {
                    setURL(new URL(url.getProtocol(), url.getHost(), url.getPort(), name));
                }
                catch (MalformedURLException e)
                {
                    Log.reportException("Rename", ex);
                }
            }
        }
        return ok;
    }

    public boolean move(String name)
    {
        // Updates the URL the same way as rename, but with the MOVE command.
        boolean ok = doServerRequest(getServiceType(), CMD_MOVE, getStrippedFilePath(), name).equals(RESPONSE_OK);
        if (ok)
        {
            try
            {
                setURL(new URL(name));
            }
            catch (MalformedURLException ex)
            {
                URL url = getURL();
                try
                {
                    setURL(new URL(url.getProtocol(), url.getHost(), url.getPort(), name));
                }
                catch (MalformedURLException e)
                {
                    Log.reportException("Move", ex);
                }
            }
        }
        return ok;
    }

    public boolean delete(boolean deleteFolders)
    {
        // The folder flag is sent as the text true or false.
        return doServerRequest(getServiceType(), CMD_DELETE, getStrippedFilePath(), Boolean.toString(deleteFolders)).equals(RESPONSE_OK);
    }

    public synchronized void prepareLock(String fileNameToLock, int lockOverride, int timePeriod)
    {
        // The lock object is stored on this resource and keeps a reference back to it.
        mLock = new RemoteResourceLockSrvl(this, fileNameToLock, lockOverride, timePeriod);
    }

    public synchronized boolean lockOldStyle(boolean local)
    {
        // The local flag is not used, and the lock request always goes to the server. The outcome
        // is printed on the LOCK debug channel.
        boolean locked = doServerRequest(getServiceType(), CMD_LOCK, getStrippedFilePath()).equals(RESPONSE_OK);
        DebugUtils.println(DranoRaDebugControl.LOCK, getStrippedFilePath()+"\t"+"Locking(OLD)\t- "+((locked)?"Done":"Failed!"));
        return locked;
    }

    public void unlockOldStyle()
    {
        // Removes the lock file named from the default lock name plus the OVL extension. If no
        // such child is found nothing happens, and a failed delete is only printed, not returned.
        RemoteResource lockFile = getChild(getDefaultLockFileName()+"."+"OVL", true, false);
        if (lockFile != null)
        {
            boolean delete = lockFile.delete();
            DebugUtils.println(DranoRaDebugControl.LOCK, lockFile.getFile()+"\t"+"Unlocking(OLD)\t- "+((delete)?"Done":"Failed!"));
        }
    }

    public synchronized boolean markReady()
    {
        return doServerRequest(getServiceType(), CMD_READY, getStrippedFilePath()).equals(RESPONSE_OK);
    }

    public synchronized boolean markUnsaved()
    {
        boolean unsaved = false;
        // When the feature is off the server is not contacted and true is returned.
        if (OVFeatureManager.markExamUnsaved())
        {
            unsaved = doServerRequest(getServiceType(), CMD_UNSAVED, getStrippedFilePath()).equals(RESPONSE_OK);
        }
        else
        {
            unsaved = true;
        }
        return unsaved;
    }

    public void addMetadata(ProductHeader metadata)
    {
    }

    public RemoteServiceUtil makeUtil()
    {
        return new RemoteServiceUtilSrvl(getServiceType());
    }

    public RemoteResourceInformation getInformation()
    {
        // A reply not starting with FAIL is parsed by RemoteResourceInformationSrvl; otherwise an
        // empty default information object is returned.
        String response = doServerRequest(getServiceType(), CMD_INFORMATION, getStrippedFilePath());
        if(!response.startsWith(RESPONSE_FAIL))
        {
            return new RemoteResourceInformationSrvl(response);
        }
        return new RemoteResourceInformation();
    }

    /*                  Supporting Static Methods                   */
    public static String doServerRequest(RSServiceType serviceType, String cmd)
    {
        // Missing arguments are sent as null.
        return doServerRequest(serviceType, cmd,null, null);
    }

    public static String doServerRequest(RSServiceType serviceType, String cmd, String arg1)
    {
       return doServerRequest(serviceType, cmd, arg1, null);
    }

    /**
     * @param serviceType
     * @param cmd
     * @param arg1
     * @param arg2
     *
     * @return response from server
     */
    public static String doServerRequest(RSServiceType serviceType, String cmd, String arg1, String arg2)
    {
        // FAIL is returned when no connection is available. Otherwise the reply has its whitespace
        // trimmed and is then cut by trimResponse.
        String response = RESPONSE_FAIL;
        DranoRaServletConnection connection = makeHttpConnection(serviceType);
        if (connection != null)
        {
            response = trimResponse(connection.retrievePOSTResponse(cmd, arg1, arg2).trim());
        }
        return response;
    }

    /*
        used where cant use RemoteResourceSrvl
     */
    public static String doServerRequest(String cmd,
                                         String arg1,
                                         String arg2,
                                         String serverAddress)
    {
        // Takes the address directly instead of resolving it from a service type. A null address
        // or no connection gives FAIL, and here the reply is not whitespace-trimmed before
        // trimResponse.
        String response = RESPONSE_FAIL;
        if (serverAddress != null)
        {
            DranoRaServletConnection connection = makeHttpConnection(serverAddress);
            if (connection != null)
            {
                response = trimResponse(connection.retrievePOSTResponse(cmd, arg1, arg2));
            }
        }
        return response;
    }

    private static String trimResponse(String response)
    {
        // Cuts the reply at the first HTTP/1. marker and keeps only the text before it, so
        // "OKHTTP/1.1 200" becomes "OK". Both versions are printed on the PATHS debug channel.
        int index = response.indexOf("HTTP/1.");
        if (index > -1)
        {
            DebugUtils.println(DranoRaDebugControl.PATHS, "Incorrect Path Detected: Before change "+response);
            response = response.substring(0, index);
            DebugUtils.println(DranoRaDebugControl.PATHS, "Incorrect Path Detected: After change "+response);
        }
        return response;
    }

    public static String cleanAddress(String address)
    {
        // Null and empty addresses are returned unchanged. Otherwise each RemoteResourceFile
        // separator becomes a slash and a trailing slash is added if missing, so "srv/data" gives
        // "srv/data/".
        if (address != null && address.length() > 0)
        {
            if (address.indexOf(RemoteResourceFile.FOLDER_SEPARATOR) >= 0)
            {
                address = address.replace(RemoteResourceFile.FOLDER_SEPARATOR, FOLDER_SEPARATOR);
            }
            if (!address.endsWith(FOLDER_SEPARATOR))
            {
                address += FOLDER_SEPARATOR;
            }
        }
        return address;
    }
}
