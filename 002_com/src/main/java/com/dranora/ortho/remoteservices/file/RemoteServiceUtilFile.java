/*
 * Resolves local storage paths under the data folder from FileManagement, optionally in a
 * build-type subfolder, and moves a user-directory copy there when needed. It also lists folder
 * contents as RemoteResourceFile objects and makes file-backed resources. getLocalStore builds on
 * getAllUsersPath. The getRemoteResourceList overloads read the file system directly and return
 * null or an array.
 */
package com.dranora.ortho.remoteservices.file;

import com.pellarix.os.OS;
import com.pellarix.os.OSFactory;
import com.pellarix.os.exception.OSException;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.ortho.remoteservices.RemoteServiceUtil;
import com.dranora.util.FileManagement;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * FILE IMPLEMENTATION OF SERVICE UTILITIES
 * <p/>
 * RemoteServiceUtilFile.java
 */
public class RemoteServiceUtilFile extends RemoteServiceUtil
{
	

    /**
     * Same as the four-argument form, with runPermissionCmd passed as true to getAllUsersPath.
     */
    public static File getLocalStore(String fileName, String folderName, boolean appendBuildName)
	{
        return getLocalStore(fileName, folderName, appendBuildName, true);
	}

	/**
	* Looks up the resource in the all-users folder. If it is not there, the copy in the
	* user directory is moved into the all-users folder. Pass null for the fileName to
	* just make sure the folder exists; the folder itself is then returned.
	*/

    public static File getLocalStore(String fileName, String folderName, boolean buildSpecific, boolean runPermissionCmd)
	{
        // With no fileName, a placeholder name is used so that parentResource sits inside the
        // target folder; the placeholder is removed again before returning.
        String actualFileName = "_temp_"; 
		if (fileName != null)
			actualFileName = fileName; 
		File parentResource = null; 
		File returnResource = null;
		File internalResource = null;
		String tempPath = getAllUsersPath(runPermissionCmd, buildSpecific);
		
		if (folderName != null && !folderName.equals(""))
		{	
				tempPath += File.separator + folderName;

				// Only for a folder-only request: a plain file at the folder path is deleted so
				// that mkdirs below can create the folder in its place.
				if (fileName == null) {
					File checkFile = new File(tempPath);
					
					if (checkFile.isFile())
						checkFile.delete();
				}
		}
		
		parentResource = new File(tempPath, actualFileName );
		// Found in the data folder: it is returned as is and nothing is moved.
		if (parentResource.exists()) {

			returnResource = parentResource; 
		}
		else  // Not in the all-users folder; fall back to the user directory.
		{
			internalResource = new File(OS.getUserDir(), actualFileName );

			returnResource = internalResource;
			
			if (parentResource.getParentFile() != null) {
				// When fileName is null, the placeholder path itself is made into a directory, so
				// the target folder is created as its parent.
				File folderResource = parentResource;
				
				if (fileName != null)
					folderResource = parentResource.getParentFile();
			
				if (!folderResource.exists()) 		
					folderResource.mkdirs();
				
				// If mkdirs failed, the folder does not exist and the user-directory file stays
				// the result.
				if (folderResource.exists()) {
					returnResource = parentResource; 
				
					// The user-directory copy is moved only for a real file name, and only when it
					// exists.
					if (internalResource != null && internalResource.exists() && fileName != null)
					{
						FileManagement.moveFile(internalResource, parentResource);
					}
				}
			}	
		}	
		
		// Example: folderName "logs" and fileName null makes <data>/logs/_temp_, returns
		// <data>/logs and deletes the empty _temp_ entry.
		if (fileName == null) {
			returnResource = parentResource.getParentFile();
			parentResource.delete();
		}
		
		return ( returnResource );
	}
	
	/**
	 * Returns null when the OS lookup throws OSException or gives no folder.
	 */
	public static String getTemporaryInternetFolder()
	{
		File file = null;

		try
		{
			file = OSFactory.getCurrentOS().getInternetCacheFolder();
		}
		catch (OSException ex)
		{
		}

		if (file == null)
		{
			return (null);
		}

		return (file.getPath());
	}

	/**
	 * Same pattern as getTemporaryInternetFolder, for the documents folder.
	 */
	public static String getUserMyDocuments()
	{
		File file = null;

		try
		{
			file = OSFactory.getCurrentOS().getDocumentsFolder();
		}
		catch (OSException ex)
		{
		}

		if (file == null)
		{
			return (null);
		}

		return (file.getPath());
	}	

    /**
     * Example: data folder D and a non-empty build type name B give D + separatorChar + B. An
     * empty build name leaves D unchanged.
     */
    public static String getAllUsersPath(boolean runPermissionCmd, boolean buildSpecific)
	{
        String returnFolder = FileManagement.getDataFolder(runPermissionCmd).getPath();	
		try {
			// A NullPointerException from the build-name lookup is swallowed, so the base data
			// folder path is returned.
			if (returnFolder != null && buildSpecific)
				if ( OVFeatureManager.getBuildTypeName().length() > 0)
					returnFolder += File.separatorChar + OVFeatureManager.getBuildTypeName(); 							 
		} catch ( NullPointerException npe) {} // do nothing...
		return (returnFolder);
	}

    /**
     * Lists only direct children, not the whole tree.
     */
    public RemoteResource[] getRemoteResourceList(RemoteResource parent, boolean folders,
        boolean files, boolean create)
	{
		return getRemoteResourceList(parent, folders, files, create, false);
    }
    
    /**
     * A non-folder parent is replaced by its parent. The result is null when parent is null, is
     * not a folder, or its directory neither exists nor could be made. Otherwise it is an array,
     * possibly empty.
     */
    public RemoteResource[] getRemoteResourceList(RemoteResource parent, boolean folders,
        boolean files, boolean create, boolean hiddenDirectories)
    {
        RemoteResource[] theList = null;
        boolean created = false;
        
		if (parent != null && !parent.isFolder())
		{
			parent = parent.getParent();
		}
		
		if (parent != null && parent.isFolder())
		{
			ArrayList workList = new ArrayList();
			try
			{
         			File dir = new File(parent.getFile());
         			
         			if(dir.exists())
         			{
         			    created = true;
         			}
         			else if(create)
         			{
         			    // mkdir creates only the last level, so missing ancestors make this false
         			    // and the result null.
         			    created = dir.mkdir();
         			}				
         			
         			if(created)
         			{
					Object[] fileList;
					
					// Lists all descendants depth-first. Each entry is made from its own location,
					// so its parent is worked out from that location.
					if (hiddenDirectories) {

						ArrayList fileListArray = new ArrayList();
						fileListArray = getChildren(dir, fileListArray);
						fileList = fileListArray.toArray();
					} else {
						fileList = dir.listFiles();
					}
					// A folder that another thread removed since the check above lists as null:
					// it is taken as missing.
					if (fileList == null) {
						fileList = new Object[0];
						created = false;
					}
				
	         			for (int i = 0; i < fileList.length; i++)
	         			{
					    File curr = (File)fileList[i];
					    // With both folders and files false, nothing matches and an empty array is
					    // returned.
					    if( (folders && curr.isDirectory()) || (files && !curr.isDirectory()))
					    {		
				           		String fileName = curr.getName();
							// Entries from the recursive walk are built from their own URL with no
							// parent. Direct children are built from their name relative to
							// parent.
							RemoteResource thisResource = hiddenDirectories
								? new RemoteResourceFile(curr.toURL(), null, curr.isDirectory())
								: new RemoteResourceFile(fileName, parent, curr.isDirectory());
				           		workList.add(thisResource);
					    }
		         		}
				}
			}
			catch (IOException e)
			{
				// Resources collected before the exception are still returned, because created
				// stays true.
				System.out.println("!! IOException !!: " + e);
			}
			
			if(created)
	         	{
		         	int numResources = workList.size();
		         	theList = new RemoteResource[numResources];
				for (int thisResource = 0; thisResource < numResources; thisResource++)
				{
					RemoteResource resource =
						(RemoteResource) workList.get(thisResource);
					theList[thisResource] = resource;
				}
	         	}
	}
	
	return (theList);
}


	/**
	 * Keeps non-folder files whose text from the last dot equals "." + extension, ignoring case.
	 * Example: "xml" matches a.XML but not a.xml.bak. parent must not be null.
	 */
	public RemoteResource[] getRemoteResourceList(RemoteResource parent, String extension)
	{
		RemoteResource[] theList = null;
		String requiredExtension = "." + extension;

		if (parent.isFolder())
		{
			ArrayList workList = new ArrayList();
			try
			{
				URL parentURL = parent.getURL();
				String parentPath = parentURL.getPath();
         			File dir = new File(RemoteResource.replaceFunnies(parentPath));
         			
         			if(dir.exists())
         			{
	         			File[] fileList = dir.listFiles();
	         			for (int i = 0; i < fileList.length; i++)
	         			{
					    	File curr = fileList[i];
					
					    	if(!curr.isDirectory())
					    	{		
				           		String fileName = curr.getName();
				
				           		int lastDotPos = fileName.lastIndexOf('.');
				           		// Names without a dot are skipped.
				           		if( lastDotPos >= 0 )
				           		{
	 						if( fileName.substring(lastDotPos).equalsIgnoreCase(requiredExtension) )
	 				    		{
	 							URL currURL = curr.toURL();
								RemoteResource thisResource =
									new RemoteResourceFile(currURL, parent, false);
				               					workList.add(thisResource);
	 				     		}
				           		}
				      		}
		         		}
                	}
			}
			catch (IOException e)
			{
				System.out.println("!! IOException !!: " + e);
			}

         		// Unlike the other overload, a missing directory gives an empty array rather than
         		// null; null is returned only for a non-folder parent.
         		int numResources = workList.size();
         		theList = new RemoteResource[numResources];
			for (int thisResource = 0; thisResource < numResources; thisResource++)
			{
				RemoteResource resource =
					(RemoteResource) workList.get(thisResource);
				theList[thisResource] = resource;
			}
		}
		
		return (theList);
	}	
	
	public RemoteResource makeResource(URL theLocation, boolean isFolder)
	{
		return (new RemoteResourceFile(theLocation, isFolder));
	}

	public RemoteResource makeResource(String theName,
		RemoteResource parent, boolean isFolder) throws MalformedURLException
	{
		// without a parent the name is a full path (exam folder from a host, X-ray root)
		if (parent == null) return (new RemoteResourceFile(theName, isFolder));
		return (new RemoteResourceFile(theName, parent, isFolder));
	}
	
	public RemoteResource makeResource(String thePath,
		boolean isFolder) throws MalformedURLException
	{
		return (new RemoteResourceFile(thePath, isFolder));
	}
	
	/**
	 * Depth-first walk that adds each directory before its contents and returns the same list it
	 * was given. Order within a level follows listFiles, which is not sorted.
	 */
	private ArrayList getChildren(File dir, ArrayList fileList) {
		File[] children = dir.listFiles();
		
		for (int i = 0; i<children.length; i++) {
			File file = children[i];
			
			if (file.isDirectory()) {
				fileList.add(file);
                getChildren(file, fileList);
			} else {
				fileList.add(file);
			}
		}
		return fileList;
	}

	/**
	 * @param serverAddress the server address that we are validating.
	 * @return true if we have a valid server address.
	 */
	public static boolean checkServerAddress( String serverAddress) {
		// The address is taken as a local path and is valid only if it exists; null or "" gives
		// false.
		boolean serverValid = false;

		if ( serverAddress != null && !serverAddress.equals("")) {
			File server = new File(serverAddress);
			serverValid = server.exists();
		}
		
		return serverValid;
	}

}
