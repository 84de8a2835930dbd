package com.dranora.ortho.remoteservices.http;

import com.dranora.ortho.env.Log;
import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.ortho.remoteservices.RemoteServiceUtil;
import com.dranora.ortho.remoteservices.RemoteURLConnection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class parses HTML strings returned from HTTP reads to create a list of RemoteResouces.
 *
 * @see com.dranora.ortho.remoteservices.RemoteResource
 * @see com.dranora.ortho.remoteservices.RemoteServiceUtil
 */
public class RemoteServiceUtilHTTP extends RemoteServiceUtil {

    //************************************************************************************
    //*	Static Fields
    //************************************************************************************

    /**
     * These <code>Pattern</code>s Regular Expressions used in parsing the reading HTTP site.
     */
    private static Pattern  HYPERLINK_PATTERN = Pattern.compile("<A HREF=.*?</A>", Pattern.CASE_INSENSITIVE);

    /**
     * Keeps the part after the last slash, e.g. a/b/c.txt gives c.txt. A name with no inner slash
     * does not match and is used whole.
     */
    private static Pattern    FILE_FROM_PATH_PATTERN= Pattern.compile(".*//?(.+?)\\z", Pattern.CASE_INSENSITIVE);

    /**
     * use during debugging
     */
    private static boolean WRITING_DEBUG = false;


    //************************************************************************************
    //*	Public methods
    //************************************************************************************

    /**
     * Get a list of remote resources
     */
    @Override
	public RemoteResource[] getRemoteResourceList(RemoteResource parent, boolean getFolders, boolean getFiles, boolean makeFolder){
        return getRemoteResourceList(parent, getFolders, getFiles, makeFolder, false);
    }

    /**
     * Get a list of remote resources
     */
    @Override
	public RemoteResource[] getRemoteResourceList(RemoteResource parent, boolean getFolders, boolean getFiles, boolean makeFolder, boolean hidden){
        RemoteResource[] resources;
        if (!parent.isFolder())
            parent = parent.getParent();
        if (parent.isFolder())
            resources = getChildResources(parent, getFolders, getFiles, null );
        else
            resources = new RemoteResource[0];
        return resources;
    }
    

    /**
     * Get a list of remote resources
     */
    @Override
	public RemoteResource[] getRemoteResourceList(RemoteResource parent, String wildcard){
        RemoteResource[] resources;
        // Only a folder is read, and the wildcard listing returns files, never folders.
        if (parent.isFolder())
            resources = getChildResources(parent, false, true, wildcard );
        else
            resources = new RemoteResource[0];
        return resources;
    }

    //************************************************************************************
    //*	Protected methods
    //************************************************************************************

    /* (non-Javadoc)
     * @see com.dranora.ortho.remoteservices.RemoteServiceUtil#makeResource(java.net.URL, boolean)
     * create a URL
     */
    @Override
	protected RemoteResource makeResource(URL theLocation, boolean isFolder) {
        return new RemoteResourceHTTP(theLocation, isFolder);
    }

    /* (non-Javadoc)
     * @see com.dranora.ortho.remoteservices.RemoteServiceUtil#makeResource(java.lang.String, com.dranora.ortho.remoteservices.RemoteResource, boolean)
     */
    @Override
	public RemoteResource makeResource(String theName, RemoteResource parent, boolean isFolder) throws MalformedURLException {
        return new RemoteResourceHTTP(theName, parent, isFolder);
    }

    /* (non-Javadoc)
     * @see com.dranora.ortho.remoteservices.RemoteServiceUtil#makeResource(java.lang.String, boolean)
     */
    @Override
	public RemoteResource makeResource(String thePath, boolean isFolder)
    	throws MalformedURLException
    {
        return new RemoteResourceHTTP(thePath, isFolder);
    }

    // Returns the child resources listed by the links in the parent's HTML page
    private static RemoteResource[] getChildResources(RemoteResource parent, boolean getFolders, boolean getFiles, String wildcard)
    {
        ArrayList resources = new ArrayList();

        // notes: groups are labeled, not in support of any logic, but to help modification/re-use of this Regex
        //(1)... grab the link path/file part of the link, excluding any trailing folder separator
        //(2)\??... ignored param/flag+(optional)value detritus appended following actual path/file, e.g. "filepath?detritus"
        //(3)(/?)... trailing folder separator (if present) will be used to distinguish files from folders

        String regEx = "<A HREF=\"?/?((\\??).*?";
        // The wildcard is used only when listing files alone. It is inserted as raw regex text:
        // xml requires links ending in .xml, optionally followed by a slash.
        if (!getFolders && getFiles && wildcard!=null)
            regEx=regEx + "\\." + wildcard;
        // Group 1 encloses groups 2 and 3, so a folder link's captured name keeps its trailing
        // slash.
        regEx = regEx + "(/?))\"?>.*?</A>";

        StringBuffer contentDebugSB = new StringBuffer();

        if (getFolders || getFiles)
        {
            BufferedReader br = null;
            InputStreamReader isr = null;

            try {

                URL url = (parent.getURL());
                String parentURLString=url.toExternalForm();
                if (!parentURLString.endsWith(RemoteResourceHTTP.FOLDER_SEPARATOR)){
                    parentURLString += RemoteResourceHTTP.FOLDER_SEPARATOR;
                }

                RemoteURLConnection conn = new RemoteURLConnection(url);

                conn.connect();
                isr = new InputStreamReader(conn.getInputStream());
                br = new BufferedReader(isr);

                String line;
                Matcher linkMatcher;
                Matcher pathMatcher;
                // Compiled on every call, because regEx depends on the arguments.
                Pattern filePattern = Pattern.compile(regEx, Pattern.CASE_INSENSITIVE);
                String  pathFileName;
                String fileName;
                URL resourceURL;
                RemoteResource newResource;
                boolean fileIsFolder;

                int waitCount = 0;
                // Waits at most four times 500 ms for first data. After four waits the count is 4,
                // so the read still goes ahead. An interrupt sets the count to 5, and the
                // increment makes it 6, so the read is skipped.
                while (!br.ready() && waitCount < 4) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        waitCount = 5;
                    }
                    waitCount++;
                }

                boolean okToRead = (waitCount < 5);

                while (okToRead)
                {
                    // Lines are read until the end of the page.
                    line = br.readLine();
                    if (line == null)
                        break;
                    contentDebugSB.append(line);
                    contentDebugSB.append('\n');
                    // Lines are scanned separately, so a link split across two lines is not found.
                    linkMatcher = HYPERLINK_PATTERN.matcher(line);
                    while(linkMatcher.find())
                    {
                        String capture = linkMatcher.group();

                        pathMatcher = filePattern.matcher(capture); //pattern on link./Capture
                        if (pathMatcher.find()) //captures
                        {
                            // Group 2 is non-empty only when the link path starts with '?', e.g.
                            // HREF="?C=N"; such query-only links are skipped.
                            if (pathMatcher.group(2).trim().length()==0) //only grab the folders and files with no flags/values appended, e.g. "filepath?value"
                            {
                                // A link ending in a slash is a folder. The test below keeps
                                // folders only when getFolders is set. It keeps files when
                                // getFolders is false, or when getFiles is set. Reaching here with
                                // getFolders false already means getFiles is true.
                                fileIsFolder=pathMatcher.group(3).length() > 0 ? true : false;
                                pathFileName=pathMatcher.group(1); //the link path
                                String linkPath = (capture.charAt(pathMatcher.start(1) - 1) == '/' ? "/" : "") + pathFileName;
                                fileName = pathFileName;

                                //make sure we keep to the appropriate types of links, folders or files
                                if (getFolders==fileIsFolder?true:(!fileIsFolder && getFiles))
                                {
                                    fileName = pathFileName;
                                    //trim off parent path if present
                                    pathMatcher = FILE_FROM_PATH_PATTERN.matcher(pathFileName);
                                    if (pathMatcher.find()) //captures
                                    {
                                    	//get the tail of the path that the match content indicates is a path
                                        fileName=pathMatcher.group(1);
                                    }

                                    // Only the tail is appended to the parent URL, so every child
                                    // is resolved directly under the parent; a link whose own
                                    // path resolves anywhere else is skipped.
                                    resourceURL = new URL((parentURLString + fileName));
                                    if (!new URL(new URL(parentURLString), linkPath).toExternalForm().equals(resourceURL.toExternalForm()))
                                        continue;
                                    newResource = new RemoteResourceHTTP(resourceURL, parent, fileIsFolder);
                                    resources.add(newResource);
                                }
                            }
                        }
                    } //while

                    okToRead = true;
                }
            }
            catch(IOException e) {
                // Errors end the listing, but resources found before the error are still returned.
                Log.reportException("!! IOException !!: ",e);
                contentDebugSB.append("IOException");
                contentDebugSB.append(e.toString());
                contentDebugSB.append('\n');
            }
            catch(Exception e) {
                Log.reportException("!! Exception !!: ",e);
                contentDebugSB.append("Exception");
                contentDebugSB.append(e.toString());
                contentDebugSB.append('\n');
            }
            finally {

                if (br!=null){
                    try{
                        // Close the BufferedReader
                        br.close();
                    }catch(Exception e){
                        Log.reportException(e);
                    }
                }

                if (isr!=null){
                    try{
                        // Close the InputStreamReader
                        isr.close();
                    }catch(Exception e){
                        Log.reportException(e);
                    }
                }
            }
        }

        if (WRITING_DEBUG) Log.reportError("\n!x! "+wildcard+ " => "+regEx+"\nRemoteResource: "+parent
                +"\n"+contentDebugSB
                +"\n"+wildcard+"' gives: "+resources.size()
                +" "+resources
                +" \n!x! \n");

        // An empty array, never null, when nothing matched, nothing was requested or the read
        // failed.
        RemoteResource[] rrArray= new RemoteResource[resources.size()];
        rrArray = (RemoteResource[]) resources.toArray(rrArray);
        
        return rrArray;
    }


    /**
     * Checks target server address can be connected to.
     * @param serverAddress is the HTTP URL of the server.
     * @return true if a stream could be opened on the address.
     */
    public static boolean checkServerAddress(String serverAddress)
    {
        boolean serverValid = false;
        try {
            URL url = new URL(serverAddress);
            url.openConnection();
            // HTTP error statuses make openStream throw, so only an address that yields a readable
            // stream gives true.
            url.openStream().close();
            serverValid = true;
        } catch (MalformedURLException ex) {
        } catch (IOException ex) {
        }
        return serverValid;
    }
}
