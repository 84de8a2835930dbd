/*
 * Lists and creates servlet resources for one service type and checks whether a server address
 * answers with a usable version. Listing sends DIR for a folder and parses the reply, a run of
 * entries each starting with F: or D:, into RemoteResourceSrvl objects whose URLs are the parent's
 * URL text followed by the entry name. Every list overload ends in the five-argument version, and
 * every request goes through RemoteResourceSrvl's connection helpers.
 */
package com.dranora.ortho.remoteservices.srvl;

import com.dranora.gui.fields.NumberParser;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.remoteservices.RSCompatibilityException;
import com.dranora.ortho.remoteservices.RSServiceType;
import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.ortho.remoteservices.RemoteServiceUtil;
import com.dranora.ortho.remoteservices.srvl.connection.DranoRaServletConnection;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;

public class RemoteServiceUtilSrvl extends RemoteServiceUtil
{
    /**
     * Lowest compatibility version that checkServerAddress accepts; a lower version raises
     * RSCompatibilityException.
     */
    public final static int MIN_SERVER_VER = 1;

    /**
     * Passed to every resource this utility makes, so they all talk to the same server.
     */
    private RSServiceType mServiceType;

    public RemoteServiceUtilSrvl(RSServiceType serviceType)
    {
        mServiceType = serviceType;
    }

    /**
     * Asking for Files and Folders, creating folder in parent incase is a folder that does not exist
     *
     * @param parent
     * @param wantFolders
     * @param wantFiles
     * @param create
     *
     * @return
     */
    public RemoteResource[] getRemoteResourceList(RemoteResource parent, boolean wantFolders, boolean wantFiles, boolean create)
    {
        return getRemoteResourceList(parent, wantFolders, wantFiles, create, false);
    }

    /**
     * The hidden flag is ignored
     *
     * @param parent
     * @param wantFolders
     * @param wantFiles
     * @param create
     * @param hidden
     *
     * @return
     */
    public RemoteResource[] getRemoteResourceList(RemoteResource parent,
                                                  boolean wantFolders,
                                                  boolean wantFiles,
                                                  boolean create,
                                                  boolean hidden)
    {
        return getRemoteResourceList(parent, "", wantFolders, wantFiles, create);
    }

    /**
     * Lists all files and folders; the extension is ignored
     *
     * @param parent
     * @param extension
     *
     * @return
     */
    public RemoteResource[] getRemoteResourceList(RemoteResource parent, String extension)
    {
        return getRemoteResourceList(parent, "", true, true, false);
    }

    public RemoteResource[] getRemoteResourceList(RemoteResource parent, String endsWith, boolean wantFolders, boolean wantFiles, boolean create)
    {
        // Null is returned only when neither the parent nor its own parent is a folder. Otherwise
        // an array is returned, which is empty when the listing failed.
        RemoteResource[] resourceList = null;
        if (!parent.isFolder())
        {
            // A file is replaced by its parent folder, so its siblings are listed.
            parent = parent.getParent();
        }
        if (parent.isFolder())
        {
            ArrayList workList = new ArrayList();

            try
            {
                String folder = parent.getStrippedFilePath();
                String dirList = RemoteResourceSrvl.RESPONSE_FAIL;

                DranoRaServletConnection connection = RemoteResourceSrvl.makeHttpConnection(mServiceType);
                if (connection != null)
                {
                    dirList = connection.retrievePOSTResponse(RemoteResourceSrvl.CMD_DIR, folder);
                }
                // A failed listing returns an empty array. With create set, the folder is created
                // first if EXISTS does not report OK.
                if (dirList.startsWith(RemoteResourceSrvl.RESPONSE_FAIL))
                {
                    if (connection != null && create)
                    {
                        if (!connection.retrievePOSTResponse(RemoteResourceSrvl.CMD_EXISTS, folder).equals(RemoteResourceSrvl.RESPONSE_OK))
                        {
                            connection.retrievePOSTResponse(RemoteResourceSrvl.CMD_CREATE, folder);
                        }
                    }
                }
                else
                {
                    // Parsing needs a type letter and a separator at the very start; any other
                    // reply gives an empty list.
                    int breakPoint = dirList.indexOf(RemoteResourceSrvl.DATA_SEPARATOR);
                    while (breakPoint != -1)
                    {
                        // breakPoint is not recomputed on each pass. Each pass assumes dirList
                        // starts with a two-character type prefix, and the loop ends when the last
                        // entry, which has no further separator, sets it to -1.
                        if (breakPoint == 1)
                        {
                            String resourceString = null;

                            String fileType = dirList.substring(0, 2);
                            boolean isFolder = fileType.equals(RemoteResourceSrvl.RESPONSE_DIR);
                            dirList = dirList.substring(2);

                            // The next separator minus one is where the next type letter starts.
                            // For "a.txtD:sub" the separator is at 6, so the name is "a.txt" and
                            // "D:sub" is left for the next pass, where no separator remains and
                            // "sub" is taken whole.
                            int nextBreakPoint = dirList.indexOf(RemoteResourceSrvl.DATA_SEPARATOR) - 1;
                            if (nextBreakPoint > -1 && nextBreakPoint < dirList.length())
                            {
                                String fileName = dirList.substring(0, nextBreakPoint);
                                dirList = dirList.substring(nextBreakPoint);
                                // The name is appended directly to the parent URL's text.
                                resourceString = parent.getURL() + fileName;
                            }
                            else
                            {
                                resourceString = parent.getURL() + dirList;
                                breakPoint = -1;
                            }
                            if (resourceString != null)
                            {
                                boolean endsOK = true;
                                int endsLength = endsWith.length();
                                if (endsLength > 0)
                                {
                                    // The suffix is compared against the full built string, trimmed. An
                                    // empty endsWith accepts every entry.
                                    endsOK = resourceString.trim().endsWith(endsWith);
                                }
                                if (endsOK)
                                {
                                    // Types are filtered after the suffix check: files need
                                    // wantFiles and folders need wantFolders.
                                    if (!isFolder && wantFiles || (isFolder && wantFolders))
                                    {
                                        // A malformed URL here throws an IOException subclass,
                                        // which stops parsing, but the entries already collected
                                        // are still returned.
                                        URL resourceURL = new URL(resourceString.trim());
                                        RemoteResource thisResource = new RemoteResourceSrvl(mServiceType, resourceURL, parent, isFolder);
                                        workList.add(thisResource);
                                    }
                                }
                            }
                        }
                        else
                        {
                            breakPoint = -1;
                        }
                    }
                }
            }
            catch (IOException e)
            {
                Log.reportException("!! IOException !!: ", e);
            }

            // Copies the untyped work list into the typed result array.
            int numResources = workList.size();
            resourceList = new RemoteResource[numResources];
            for (int thisResource = 0; thisResource < numResources; thisResource++)
            {
                resourceList[thisResource] = (RemoteResource)workList.get(thisResource);
            }
        }

        return resourceList;
    }

    protected RemoteResource makeResource(URL theLocation, boolean isFolder)
    {
        return new RemoteResourceSrvl(mServiceType, theLocation, isFolder);
    }

    public RemoteResource makeResource(String theName,
                                       RemoteResource parent,
                                       boolean isFolder) throws MalformedURLException
    {
        return new RemoteResourceSrvl(mServiceType, theName, parent, isFolder);
    }


    public RemoteResource makeResource(String thePath,
                                       boolean isFolder) throws MalformedURLException
    {
        return new RemoteResourceSrvl(mServiceType, thePath, isFolder);
    }

    public static boolean checkServerAddress(String serverAddress) throws RSCompatibilityException
    {
        boolean serverValid = false;
        String response = RemoteResourceSrvl.doServerRequest(RemoteResourceSrvl.CMD_GETROOT, null, null, serverAddress);
        // A server is valid only if GETROOT returns non-empty text that does not start with FAIL,
        // and the version check runs only then.
        if (response != null && !response.equals("") && !response.startsWith(RemoteResourceSrvl.RESPONSE_FAIL))
        {
            int compatibility;
            try
            {
                compatibility = NumberParser.parseIntegerUK(getCompatibilityVersion(serverAddress));
            }
            catch (ParseException nfe)
            {
                // A version that cannot be parsed counts as the minimum, so it passes. A parsed
                // version of 0 would throw RSCompatibilityException(0, 1).
                compatibility = MIN_SERVER_VER;
            }
            if (compatibility < MIN_SERVER_VER)
            {
                throw new RSCompatibilityException(compatibility, MIN_SERVER_VER);
            }
            serverValid = true;
        }
        return serverValid;
    }

    public static String getCompatibilityVersion(String serverAddress)
    {
        // Returns the COMPAT reply text, or FAIL when no connection can be made.
        return RemoteResourceSrvl.doServerRequest(RemoteResourceSrvl.CMD_COMPAT, null, null, serverAddress);
    }
}
