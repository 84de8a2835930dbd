package com.dranora.ortho.remoteservices.http;

import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.ortho.remoteservices.RemoteResourceInformation;
import com.dranora.ortho.remoteservices.RemoteServiceUtil;
import com.dranora.ortho.remoteservices.file.RemoteResourceFile;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * This class wraps an HTTP URL into a read-only RemoteResource.
 *
 * @see RemoteResource
 */
public class RemoteResourceHTTP extends RemoteResource {

    //************************************************************************************
    //*	Static Fields
    //************************************************************************************
    public static final String FOLDER_SEPARATOR = "/";


    //************************************************************************************
    //*	Constructors
    //************************************************************************************

    /**
     * Instantiate a RemoteResourceHTTP object with the given underlying naming structure.
     * @pre theURL is a remote resource.
     * @param theURL references a site that is to be accessed with an HTTP request.
     * @param isFolder is whether it is folder type object
     */
    public RemoteResourceHTTP(URL theURL, boolean isFolder)
    {
        super(theURL, isFolder);
    }

    /**
     * Instantiate a root RemoteResourceHTTP object with the given underlying naming structure.
     * @pre theURL is a remote resource.
     * @param theURL references a site that is to be accessed with an HTTP request.
     * @param parent can be null, else is the parent directory
     * @param thisFolder is there is a folder type object
     */
    public RemoteResourceHTTP(URL theURL, RemoteResource parent, boolean thisFolder)
    {
        super(theURL, parent, thisFolder);
    }

    /**
     * Instantiate a RemoteResourceHTTP object with the given underlying naming structure.
     * @param thisName is a URL string.
     * @param isFolder is whether it is folder type object
     */
    public RemoteResourceHTTP(String thisName, boolean isFolder)
        throws MalformedURLException
    {
        // Unlike the other String constructors, this one passes the name through insertFunnies and
        // gives the resource no parent.
        this(new URL(insertFunnies(thisName)), null, isFolder);
    }

    /**
     * Instantiate a RemoteResourceHTTP object with the given underlying naming structure.
     * @param thisName is the fully-qualified path name.
     * @param parent is the parent remote resource
     * @param isFolder is whether it is folder type object
     */
    public RemoteResourceHTTP(String thisName, RemoteResource parent, boolean isFolder)
        throws MalformedURLException
    {
        // The name goes to the superclass as given, without insertFunnies.
        super(thisName, parent, isFolder);
    }

    /**
     * Instantiate a RemoteResourceHTTP object with the given underlying naming structure.
     * @param thisName is the fully-qualified path name.
     * @param parent is the parent remote resource
     */
    public RemoteResourceHTTP(String thisName, RemoteResource parent)
        throws MalformedURLException
    {
        super(thisName, parent);
    }


    //************************************************************************************
    //* Factory methods
    //************************************************************************************

    @Override
	public RemoteResource makeRemoteResource(String thisName) {
        RemoteResource rr = null;
        try {
            // Gives null if the name, after insertFunnies, is not a valid URL; the result is a
            // file with no parent.
            rr = new RemoteResourceHTTP( new URL(insertFunnies(thisName)), null, false );
        } catch (MalformedURLException ex) {
            //Do nothing and return null, rr is currently null
        }
        return rr;
    }

    /**
     * Make a new copy of my impl for a subclass of RemoteResource.
     * @param thisName is the fully-qualified path name.
     * @param parent is the parent remote resource
    */
    @Override
	public RemoteResource makeRemoteResource(String thisName, RemoteResource parent) {
        // As with every String-based factory here, a malformed name gives null, so callers must
        // check the result.
        RemoteResource rr = null;
        try {
            rr = new RemoteResourceHTTP(thisName, parent);
        } catch (MalformedURLException ex) {
            //Do nothing and return null, rr is currently null
        }
        return rr;
    }

    /**
     * Make a new copy of my impl for a subclass of RemoteResource.
     * @param thisName is the fully-qualified path name.
     * @param parent is the parent remote resource
     * @param isFolder is whether it is a folder type object
    */
    @Override
	public RemoteResource makeRemoteResource(String thisName, RemoteResource parent, boolean isFolder) {
        RemoteResource rr = null;
        try {
            rr = new RemoteResourceHTTP(thisName, parent, isFolder);
        } catch (MalformedURLException ex) {
            //Do nothing and return null, rr is currently null
        }
        return rr;
    }

    /**
     * Make a new copy of my impl for a subclass of RemoteResource.
     * @param thisName is a URL string.
     * @param isFolder is whether it is a folder type object
	 */
	@Override
	public RemoteResource makeRemoteResource(String thisName, boolean isFolder) {
	    RemoteResource rr = null;
	    try {
	        rr = new RemoteResourceHTTP( thisName, isFolder );
	    } catch (MalformedURLException ex) {
	        //Do nothing and return null, rr is currently null
	    }
	    return rr;
	}

	/* (non-Javadoc)
	 * @see com.dranora.ortho.remoteservices.RemoteResource#makeRemoteResource(java.net.URL)
	 */
	@Override
	public RemoteResource makeRemoteResource(URL theURL) {
        // Always built as a file; use the overload with isFolder for a folder.
        return new RemoteResourceHTTP( theURL, false);
	}

	/* (non-Javadoc)
	 * @see com.dranora.ortho.remoteservices.RemoteResource#makeRemoteResource(java.net.URL, boolean)
	 */
	@Override
	public RemoteResource makeRemoteResource(URL theURL, boolean isFolder) {
        return new RemoteResourceHTTP( theURL, isFolder);
	}

    /* make a file copy */
    @Override
	public RemoteResource makeFileCopy(){
        // Always null, so callers get no copy of an HTTP resource.
        return null;
    }
    
    /* make a folder copy */
    @Override
	public RemoteResource makeFolderCopy(){
        return null;
    }
    
    //************************************************************************************
    //*	Public methods
    //************************************************************************************

    /**
     * Intentionally unsupported for HTTP, this is read-only
     */
    @Override
	public OutputStream getOutputStream()
        throws IOException
    {
        // Writers must handle this IOException; nothing is ever written over HTTP.
        throw new IOException("Can't write to HTTP resource type");
    }
    
    /* (non-Javadoc)
     * @see com.dranora.ortho.remoteservices.RemoteResource#copyTo(com.dranora.ortho.remoteservices.RemoteResource)
     */
    @Override
	public boolean copyTo(RemoteResource dest){
        // http does not support writing
        return false;
    }
		
    /* (non-Javadoc)
     * @see com.dranora.ortho.remoteservices.RemoteResource#copyFrom(com.dranora.ortho.remoteservices.RemoteResource)
     */
    @Override
	public boolean copyFrom(RemoteResource src){
        // http does not support writing
        return false;
    }
    
    /* (non-Javadoc)
     * @see com.dranora.ortho.remoteservices.RemoteResource#copyFolderFrom(com.dranora.ortho.remoteservices.RemoteResource, boolean)
     */
    @Override
	public boolean copyFolderFrom(RemoteResource src, boolean isPrefix) throws IOException {
        // http does not support writing
        throw new IOException("Can't write to HTTP resource type");
    }
    
    /**
     * Tell whether this resource exists. The create flag is ignored: HTTP is read-only.
     * @param createOnError ignored
     * @return true if this can be connected to for reading
     */
    @Override
	public boolean exists(boolean createOnError)
    {
        // Never creates anything, so a missing resource stays missing even when createOnError is
        // true.
        return exists();
    }

    /**
     * Creates a folder based on the pathname of this RemoteResource object.
     * This operation intentionally unsupported: HTTP can only read.
     */
    @Override
	public boolean createFolder()
    {
        return false;
    }

    /** 
     * Tell if this can write in its parent folder.
     * Always false for HTTP.
     */
    @Override
	public boolean canWriteInFolder(){
        return false;   //HTTP is read-only!
    }

    
    /**
     * Tell whether this object references a resource that already exists.
     * @return true if this can be connected to for reading, else return false.
     */
    @Override
	public boolean exists()
    {
        boolean resourceExists =false;
        HttpURLConnection conn = null;
        try
        {
			// Every call opens a fresh connection and sends a request. mResource must be an HTTP
			// URL: any other scheme fails this cast with a ClassCastException that is not caught
			// here.
			conn = (HttpURLConnection) mResource.openConnection();
            // Only a final 200 response counts; any other status or an IOException gives false.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
                resourceExists=true;
        }
        catch (MalformedURLException e)
        {
        }
        catch (IOException e)
        {
        }
        finally
        {
            if (conn != null)
                conn.disconnect();
        }
        return resourceExists;
    }

    /**
     * Rename this file to the input name. Intentionally unsupported: HTTP is read-only.
     * @return true if successful
     */
    @Override
	public boolean rename(RemoteResource target){
        return false;
    }

    /**
     * Rename this file to the input name. Intentionally unsupported: HTTP is read-only.
     * @return true if successful
     */
    @Override
	public boolean rename(String name){
        return false;
    }

    /**
     * Move this file to the input name. Intentionally unsupported: HTTP is read-only.
     * @return true if successful
     */
    @Override
	public boolean move(String targetPath){
        return false;
    }

    /**
     * delete this resource (or reference).
     * This operation intentionally unsupported: HTTP is read-only.
     * @param force is whether to delete the current resource, even if it is a folder.
     */
    @Override
	public boolean delete(boolean force)
    {
        return false;
    }

    //************************************************************************************
    //* Lock methods
    //************************************************************************************
    /**
     * Locking is not supported for HTTP; this always reports success.
     */
    @Override
	public synchronized boolean lockOldStyle(boolean local)
    {
        // The synchronized modifier only guards this call; no lock state is kept or checked.
        return true;
    }

    /**
     * Release the lock on this resource (or reference).
     * This operation intentionally unsupported: HTTP is read-only.
     */
    @Override
	public void unlockOldStyle () {}

    /**
     * Prepares a lock on this resource.
     * This operation intentionally unsupported: HTTP is read-only.
     */
    @Override
	public synchronized void prepareLock(String userName, int override, int time){}

    /**
     * Set the file as processed so that it won't be polled again.
     * This operation intentionally unsupported: HTTP is read-only.
     */
    @Override
	public boolean markReady()
    {
        return false;
    }

    /**
     * Set the file as unprocessed.
     * This operation intentionally unsupported: HTTP is read-only.
     */
    @Override
	public boolean markUnsaved()
    {
        return false;
    }


    /** make a RemoteServiceUtil suitable for this type of resource */
    @Override
	public RemoteServiceUtil makeUtil(){
		// Listing the children of an HTTP resource goes through the HTML link parser in
		// RemoteServiceUtilHTTP.
		return new RemoteServiceUtilHTTP();
    }

    @Override
	public RemoteResourceInformation getInformation()
    {
        // A new default object on every call; nothing is read from the server.
        return new RemoteResourceInformation();
    }

    /**
     * Clean up a URL string by making all of its separators match HTTP type, i.e. "/" and placing a separator at the end
     *
     * @param address       a URL string, which may, for instance, contain file file separators from the platform it may have
     * been retrieved from
     * @return the same URL string, with corrected separators.
     */
    public static String cleanAddress(String address)
    {
        // Null and empty strings are returned unchanged, with no separator added.
        if (address != null && address.length() > 0)
        {
            // Any platform separator, including one at index 0, triggers conversion; replace
            // converts every occurrence, including one at the start.
            if (address.indexOf(RemoteResourceFile.FOLDER_SEPARATOR)>=0)
                address=address.replace(RemoteResourceFile.FOLDER_SEPARATOR,FOLDER_SEPARATOR);
            if (!address.endsWith(FOLDER_SEPARATOR))
                address=address + FOLDER_SEPARATOR;
        }
        return address;
    }

}
