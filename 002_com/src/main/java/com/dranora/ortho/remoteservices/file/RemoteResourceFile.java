package com.dranora.ortho.remoteservices.file;

import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.remoteservices.RemoteAction;
import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.ortho.remoteservices.RemoteResourceInformation;
import com.dranora.ortho.remoteservices.RemoteServiceUtil;
import com.dranora.util.DebugUtils;
import com.dranora.util.FileManagement;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * A File based representative of a remote resource. Includes functionality for the services
 * provided in remote.services.RemoteResource.
 *
 * @see RemoteResource
 */

public class RemoteResourceFile extends RemoteResource
{
	/**
	 * Platform separator: "/" on Unix-like systems, "\" on Windows. cleanAddress and delete build
	 * paths with it.
	 */
	public static final String FOLDER_SEPARATOR = System.getProperty( "file.separator" );

	/**
	 * Create a RemoteResourceFile from the supplied URL, parent and folder status.
	 *
	 * @param theURL
	 * @param parent
	 * @param folder
	 */
	public RemoteResourceFile( URL theURL, RemoteResource parent, boolean folder )
	{
		super( theURL, parent, folder );
	}

    /**
     * Create a RemoteResource object using the supplied URL String and parent.
     *
     * @param thisName
     * @param parent
     * @param folder
	 * @throws java.net.MalformedURLException
     */
    public RemoteResourceFile( String thisName, RemoteResource parent, boolean folder )
	    throws MalformedURLException
    {
        super( thisName, parent, folder );
    }

	/**
     * Create a RemoteResource object using the supplied URL String.
     *
     * @param thisName
	 * @throws java.net.MalformedURLException
     */
    public RemoteResourceFile( String thisName )
	    throws MalformedURLException
    {
        // No "file:" prefix is added here, unlike the (String, boolean) constructor. The string
        // must already carry a URL scheme or MalformedURLException is thrown.
        super( new URL( insertFunnies( thisName ) ), null, false );
    }

	/**
	 * Create a RemoteResource object using the supplied URL String and folder status.
	 *
	 * @param thisName
	 * @param folder
	 * @throws java.net.MalformedURLException
	 */
	public RemoteResourceFile( String thisName, boolean folder )
			throws MalformedURLException
	{
		// checkURLPrefix lets a bare path be used, e.g. "C:/exam" becomes "file:C:/exam".
		super( new URL( checkURLPrefix( insertFunnies( thisName ) ) ), null, folder );
	}

    /**
     * Create a RemoteResource object using the supplied URL String and parent.
     *
     * @param thisName
     * @param parent
	 * @throws java.net.MalformedURLException
     */
	public RemoteResourceFile( String thisName, RemoteResource parent )
			throws MalformedURLException
	{
		super( thisName, parent );
	}

	/**
	 * Create a RemoteResource object using the supplied URL and folder status.
	 *
	 * @param theURL
	 * @param folder
	 */
	public RemoteResourceFile( URL theURL, boolean folder )
	{
		super( theURL, folder );
	}

	/**
     * Create a RemoteResource object using the supplied File and parent.
     *
     * @param theFile
     * @param parent
	 * @throws java.net.MalformedURLException
     */
    public RemoteResourceFile( File theFile, RemoteResource parent )
	    throws MalformedURLException
    {
        // Folder status is read from disk now, so a path that does not exist yet is treated as a
        // file.
        super( theFile.toURL(), parent, theFile.isDirectory() );
    }

	/**
	 * Create a RemoteResource object for the supplied File with no parent.
	 *
	 * @param theFile
	 * @throws java.net.MalformedURLException
	 */
	public RemoteResourceFile( File theFile )
			throws MalformedURLException
	{
		this( theFile.toURL(), null, theFile.isDirectory() );
	}

	/**
	 * Return a RemoteResourceFile for the supplied address.
	 *
	 * @param address
	 * @return
	 */
	public RemoteResource makeRemoteResource( String address )
	{
		try
		{
			File theFile = new File( address );
			// The address is a file-system path, not a URL. Folder status comes from whether it is
			// a directory on disk.
			return new RemoteResourceFile( theFile );
		}
		catch( MalformedURLException ex )
		{
			// All the makeRemoteResource variants return null on a malformed address, so callers
			// must check for null.
			return null;
		}
	}

	/**
     * Return a RemoteResourceFile for the supplied address and parent.
     *
	 * @param address
	 * @param parent
     * @return
     */
    public RemoteResource makeRemoteResource( String address, RemoteResource parent )
    {
        try
        {
            return new RemoteResourceFile( address, parent );
        }
        catch( MalformedURLException ex )
        {
            return null;
        }
    }

	/**
	 * Return a RemoteResourceFile for the supplied address and parent.
	 *
	 * @param address
	 * @param parent
	 * @param folder
	 * @return
	 */
	public RemoteResource makeRemoteResource( String address, RemoteResource parent, boolean folder )
	{
		try
		{
			return new RemoteResourceFile( address, parent, folder );
		}
		catch( MalformedURLException ex )
		{
			return null;
		}
	}

	/**
	 * Return a RemoteResourceFile for the supplied address.
	 *
	 * @param address a String representation of the URL as an address.
	 * @return a RemoteResourceFile that matches the supplied address.
	 */
	public RemoteResource makeRemoteResource( String address, boolean folder )
	{
		try
		{
			return new RemoteResourceFile( address, folder );
		}
		catch( MalformedURLException ex )
		{
			return null;
		}
	}

	/**
	 * Return a RemoteResourceFile for the supplied URL.
	 *
	 * @param theURL
	 * @return
	 */
	public RemoteResource makeRemoteResource( URL theURL )
	{
		// Always creates a non-folder resource.
		return new RemoteResourceFile( theURL, false );
	}

	/**
	 * Return a RemoteResourceFile for the supplied URL and folder status.
	 *
	 * @param theURL
	 * @param folder
	 * @return
	 */
	public RemoteResource makeRemoteResource( URL theURL, boolean folder )
	{
		return new RemoteResourceFile( theURL, folder );
	}

	/**
	 * Return an OutputStream that writes to a RemoteResourceFile.
	 */
	public OutputStream getOutputStream()
	        throws IOException
	{
		File theFile = new File( getFile() );
		// Creates the file or truncates an existing one. The caller owns the stream and must close
		// it.
		return new FileOutputStream( theFile );
	}

	/**
	 * Copy the file contents from another RemoteResourceFile to this one.
	 */
	public boolean copyFrom( RemoteResource src )
	{
		boolean copiedOK = false;
		File dstFile = new File( getFile() );
		InputStream srcStream = null;

		try
		{
			srcStream = src.getInputStream();
			// The source stream is closed in the finally block whatever happens. Only a true
			// result from copyFile reports success.
			copiedOK = FileManagement.copyFile( srcStream, dstFile );
		}
		catch( IOException ex )
		{
			// Drop out with previous copiedOK value.
		}
		finally
		{
			if ( srcStream != null )
			{
				try
				{
					srcStream.close();
				}
				catch ( Exception ex )
				{
					// Nothing to do.
				}
			}
		}

		return copiedOK;
	}

	/**
	 * Make a backup copy of this file in the current folder.
	 */
	public RemoteResource makeFileCopy()
	{
		RemoteResourceFile newResource = null;

		String path = getFile();
		// The path after replaceFunnies serves as both the copy source and the base of the new
		// name.
		path = replaceFunnies( path );
		String name = path;
		String ext = "";

		int dotIndex = name.lastIndexOf( '.' );
		// The suffix goes before a known extension, e.g. "/d/scan.jpg" becomes "/d/scan_1.jpg".
		// Otherwise it goes after the whole name, e.g. "/d/a.b" becomes "/d/a.b_1".
		if ( dotIndex > 0 )
		{
			ext = name.substring( dotIndex );

			if ( isKnownExtension( ext ) )
			{
				name = name.substring( 0, dotIndex );
			}
			else
			{
				ext = "";
			}
		}

		String newNameRoot = name;
		File newFile = null;

		int increment = 1;
		String newName;
		// Probes _1, _2, ... on disk and stops at the first name that does not exist.
		while ( true )
		{
			newName = newNameRoot + '_' + increment + ext;
			newFile = new File( newName );

			if ( !newFile.exists() )
			{
				break;
			}

			increment++;
		}

		try
		{
			// A failed copy returns null, so no resource names a file that was never written.
			if ( !FileManagement.copyFile( new File( path ), newFile ) )
			{
				return null;
			}
		}
		catch ( IOException ex )
		{
			return null;
		}

		try
		{
			newResource = new RemoteResourceFile( newFile );
		}
		catch ( MalformedURLException ex1 )
		{
			// Drop through.
		}

		return newResource;
	}

	/**
	 * Make a backup copy of this folder in the current folder.
	 */
	public RemoteResource makeFolderCopy()
	{
		RemoteResourceFile newResource = null;

		String path = getFile();
		// Expects the path to end with a separator. The number goes before it, e.g. "/d/exam/"
		// becomes "/d/exam1/", then "/d/exam2/". An empty path makes substring throw.
		String termSlash = path.substring( path.length() - 1 );
		String newPathRoot = path.substring( 0, path.length() - 1 );

		File newFile = null;

		int increment = 1;
		String newPath;

		while ( true )
		{
			newPath = newPathRoot + increment + termSlash;
			newFile = new File( newPath );

			if ( !newFile.exists() )
			{
				break;
			}

			increment++;
		}

		// Only the empty folder is made. copyFolderFrom fills it.
		if ( isFolder() )
		{
			newFile.mkdir();
		}

		try
		{
			newResource = new RemoteResourceFile( newFile );
		}
		catch ( MalformedURLException ex1 )
		{
			// Drop through.
		}

		return newResource;
	}

	/**
	 * Copy the folder contents from another RemoteResourceFile to this one.
	 */
	public boolean copyFolderFrom( RemoteResource src, boolean copyFolders )
	        throws IOException
	{
		File fSrc = new File( src.getFile() );
		File fDst = new File( getFile() );

		return FileManagement.copyFolder( fSrc, fDst, copyFolders );
	}

	/**
	 * Returns true or false depending upon whether the File exists.
	 *
	 * @return boolean true if the File exists, false otherwise.
	 */
	public boolean exists()
	{
		return new File( getFile() ).exists();
	}

	/**
	 * Returns true or false depending upon whether the File exists.
	 * If it doesn't, create the folder when requested.
	 *
	 * @return true if the File exists, false otherwise.
	 */
	public boolean exists( boolean createFolder )
	{
		File theFile = new File( getFile() );
		boolean exists = theFile.exists();

		if ( !exists && createFolder )
		{
			// The result of createFolder is not used. Existence is checked on disk again.
			createFolder();
			exists = theFile.exists();
		}

		return exists;
	}

	/**
	 * Makes the folder for this File, creating the parent first if it is missing.
	 *
	 * @return true if the folder was created or exists, false otherwise.
	 */
	public boolean createFolder()
	{
		boolean madeOK = false;

		File theFolder = new File( getFile() );
		madeOK = exists();		// Do we exist?

		if ( !madeOK )
		{
			RemoteResource parent = getParent();
			// Recurses up the parent chain so missing ancestors are made first. A parent failure
			// is not checked, and mkdir below then returns false.
			if ( ( parent != null ) && ( !parent.exists() ) )
			{
				// Might fail because parent can't create folder.
				parent.createFolder();
			}

			// mkdir creates only the last level of the path.
			madeOK = theFolder.mkdir();		// Try to make the folder.
		}

		if ( madeOK )
		{
			// Runs both when the folder was made and when the path already existed.
			setFolder();
		}

		return madeOK;
	}

	/**
	 * A quick test of whether it will be possible to write to a folder.
	 *
	 * @return true guaranteed sufficient rights to write, false may not be able to write.
	 */
	public boolean canWriteInFolder()
	{
		File theFile = new File( getFile() );
		return FileManagement.canWriteInFolder( theFile );
	}

	/**
	 * Change the name of a RemoteResourceFile.
	 *
	 * @param target
	 * @return true if the rename is successful, false otherwise.
	 */
	public boolean rename( RemoteResource target )
	{
		boolean renamed = false;
		File theFile = new File( getFile() );
		File newFile = new File( target.getFile() );

		try
		{
			if ( newFile.exists() )
			{
				// An existing target is removed first because File.renameTo may refuse to
				// overwrite on some platforms.
				newFile.delete();
			}

			renamed = theFile.renameTo( newFile );

			if ( renamed )
			{
				// The URL changes only after a successful rename, so this object keeps naming the
				// real file.
				setURL( newFile.toURL() );
			}
		}
		catch ( MalformedURLException ex )
		{
			// Nothing to do.
		}

		return renamed;
	}

	/**
	 * Change the name of a RemoteResourceFile.
	 *
	 * @param name
	 * @return true if the rename is successful, false otherwise.
	 */
	public boolean rename( String name )
	{
		boolean renamedOK = false;

		try
		{
			// The new name is resolved against the current parent.
			renamedOK = rename( new RemoteResourceFile( name, getParent() ) );
		}
		catch ( MalformedURLException ex1 )
		{
			// Do nothing - we've failed.
		}

		return renamedOK;
	}

	/**
	 * Move the current file to the target path.
	 * 
	 * @param target
	 * @return
	 */
	public boolean move( String target )
	{
		boolean movedOK = false;

		File theFile = new File( getFile() );
		File newFile = new File( target);

		try
		{
			if ( newFile.exists() )
			{
				newFile.delete();
			}
			
			// Copy then delete, so moves also work between volumes. movedOK is true even if
			// deleting the source fails.
			if ( FileManagement.copyFile( theFile, newFile ) )
			{
				movedOK = true;
				theFile.delete();
				
				// MalformedURLException is an IOException. If it is thrown here, the result is
				// still true but the URL is left unchanged.
				setURL( newFile.toURL() );
			}
		}
		catch ( IOException io )
		{
			// Do nothing - we've failed.
		}

		return movedOK;
	}
	
	/**
	 * Delete a RemoteResource. If it is a folder then remove the files, and the folder itself
	 * if specified.
	 * 
	 * @param deleteFolders
	 * @return true if the files are removed, false otherwise.
	 */
	public boolean delete( boolean deleteFolders )
	{
		boolean deletedOK = false;
		String fileName = getFile();
		fileName = replaceFunnies( fileName );
        File theFile = new File( fileName );

		if ( theFile.isDirectory() )
		{
			// We don't want the 'Thumbs.db' file hanging around.
			File thumbsDB = new File( fileName + FOLDER_SEPARATOR + "Thumbs.db" );

			if ( thumbsDB.exists() )
			{
				thumbsDB.delete();		// Delete it.
			}

			deletedOK = deleteFolder( theFile, deleteFolders );
		}
		else
		{
			deletedOK = theFile.delete();
		}

        return deletedOK;
	}
		
	/**
	 * Delete the files in a folder.
	 *
	 * @param folder
	 * @param deleteFolder
	 * @return true if the operation is successful, false otherwise.
	 */
	private static boolean deleteFolder( File folder, boolean deleteFolder )
	{
	    boolean deleted = true;

		// listFiles returns null if the path is not a readable directory. That counts as a failed
		// delete.
		File [] fileList = folder.listFiles();

		if ( fileList == null )
		{
			return false;
		}

		// First we delete any sub folders.
		for ( int i = 0; i < fileList.length; i++)
		{
			File curr = fileList[ i ];

			if ( curr.isDirectory() && !curr.isHidden() )
			{
				// Hidden subfolders are skipped, and results from subfolders are not used. The
				// return value covers only files at this level and this folder.
				deleteFolder( curr, deleteFolder );
			}
		}

		// Then we delete the files.
		for ( int i = 0; i < fileList.length; i++ )
		{
			if( !fileList [ i ].isDirectory() )
			{
				// Once false, stays false, but the remaining files are still deleted.
				deleted = ( fileList[ i ].delete() ) ? deleted : false;
			}
		}

		if ( deleteFolder )
		{
			deleted = ( folder.delete() ) ? deleted : false;
		}

		return deleted;
    }

	/**
	 * Select the relevant locking class for this RemoteResource.
	 * 
	 * @param lockFileName
	 * @param lockOverrideTime
	 * @param timePeriod
	 */
	public synchronized void prepareLock( String lockFileName, int lockOverrideTime, int timePeriod )
	{
		// Replaces any previous lock object for this resource.
		mLock = new RemoteResourceLockFile( this, lockFileName, lockOverrideTime, timePeriod );
	}
	
	/**
	 * A simple locking operation allowing basic multi-user control.
	 * 
	 * @param local Does this resource use local locking?
	 * @return
	 */
	public synchronized boolean lockOldStyle( boolean local )
	{
		boolean locked = false;
		
		if ( local )
		{
			// Local locking needs no lock file and always succeeds.
			locked = true;
		}
		else if ( isFolder() )
		{
			// The file for locking - as decided by the default name.
			RemoteResource lockFile = getChild( getDefaultLockFileName() + '.' + "OVL", false, true );
	
			// An existing lock file, a null child or a non-folder resource all leave locked false.
			if ( ( lockFile != null ) && ( ! lockFile.exists() ) )
			{
				OutputStream lockOut = null;
	
				try
				{
					lockOut = lockFile.getOutputStream();		// Try and create it.
					lockOut.close();
					// The empty file itself is the lock. Nothing is written to it.
					locked = true;
	
					lockOut = null;
				}
				catch ( IOException ex )
				{
					locked = false;
				}
				finally
				{
					if ( lockOut != null )
					{
						try
						{
							lockOut.close();
						}
						catch ( IOException ex1 )
						{
							locked = false;
							// Reached only if the close above threw. A second failed close also
							// removes the file.
							lockFile.delete();		// Failed - pretend the file didn't exist.
						}
					}
				}
	
				DebugUtils.println( DranoRaDebugControl.LOCK, lockFile.getFile() + "\tLocking(OLD)\t- " + ( locked ? "Done" : "Failed!" ) );
			}
		}
		
		return locked;
	}

	/**
	 * To unlock a locked destination in a manner compatible with previous version of Ortho View.
	 */
	public void unlockOldStyle()
	{
		// A lock file for locking - as decided by the default name.
		RemoteResource lockFile = getChild( getDefaultLockFileName() + '.' + "OVL", true, false );

		if ( lockFile != null )
		{
			// The file is deleted whoever created it.
			boolean delete = lockFile.delete();

			DebugUtils.println( DranoRaDebugControl.LOCK, lockFile.getFile() + "\tUnlocking(OLD)\t- " + ( delete ? "Done" : "Failed!" ) );
		}
	}

	/**
	 * Mark this destination resource with a 'ready to use' file.
	 *
	 * @return true if the task was completed with no errors, false otherwise.
	 */
	public boolean markReady()
	{
		boolean ready = false;

		if ( isFolder() )
		{
			RemoteResource readyFile = RemoteAction.ACTION_FILE_READY.getResource( this, false );

			// An existing ready file makes this return false.
			if ( ( readyFile != null ) && ( ! readyFile.exists() ) )
			{
				OutputStream readyOut = null;

				try
				{
					readyOut = readyFile.getOutputStream();		// Try and create it.
					readyOut.close();
					ready = true;

					readyOut = null;
				}
				catch ( IOException ex )
				{
					ready = false;
				}
				finally
				{
					if ( readyOut != null )
					{
						try
						{
							readyOut.close();
						}
						catch ( IOException ex1 )
						{
							ready = false;
							readyFile.delete();		// Failed - pretend the file didn't exist.
						}
					}
				}
			}
		}
		else
		{
			// Pretend we succeeded.
			ready = true;
		}
		
		return ready;
	}
	
	/**
	 * Mark this destination resource as 'unsaved' to allow Ortho View to recover the data.
	 * 
	 * @return true if the task was completed with no errors, false otherwise.
	 */
	public boolean markUnsaved()
	{
		boolean unsaved = false;

		// With the feature off, success is reported and no file is written.
		if ( OVFeatureManager.markExamUnsaved() )
		{
			if ( isFolder() )
			{
				RemoteResource unsavedFile = RemoteAction.ACTION_FILE_UNSAVED.getResource( this, false );
	
				if ( ( unsavedFile != null ) && ( ! unsavedFile.exists() ) )
				{
					OutputStream unsavedOut = null;
	
					try
					{
						unsavedOut = unsavedFile.getOutputStream();		// Try and create it.
						unsavedOut.close();
						unsaved = true;
	
						unsavedOut = null;
					}
					catch ( IOException ex )
					{
						unsaved = false;
					}
					finally
					{
						if ( unsavedOut != null )
						{
							try
							{
								unsavedOut.close();
							}
							catch ( IOException ex1 )
							{
								unsaved = false;
								unsavedFile.delete();		// Failed - pretend the file didn't exist.
							}
						}
					}
				}
			}
		}
		else
		{
			// Pretend we succeeded.
			unsaved = true;
		}

		return unsaved;
	}
	
	/**
	 * Creates a remote services utility class to allow discovery of parents,
	 * children, etc.
	 */
	@Override
	public RemoteServiceUtil makeUtil()
	{
		return new RemoteServiceUtilFile();
	}	
	
	/**
	 * Return the size and last-modified time of this file.
	 */
	@Override
	public RemoteResourceInformation getInformation()
	{
        File thisFile = new File( getFile() );

        // For a missing file, java.io.File reports 0 for both length and last-modified time.
        return new RemoteResourceInformation( thisFile.length(), thisFile.lastModified() );
	}
	/**
	 * Check the supplied path for the "file:" URL header and prepend it if missing.
	 *
	 * @param path
	 * @return
	 */
	protected static String checkURLPrefix( String path )
	{
		String urlPath = null;
		int pathLength = path.length();

		// Matched ignoring case, so "FILE:/x" is kept as it is. A bare "file:" (length 5) gets a
		// second prefix.
		if ( ( pathLength > 5 ) && ( "file:".equalsIgnoreCase( path.substring( 0, 5 ) ) ) )
		{
			urlPath = path;
		}

		if ( urlPath == null )
		{
			urlPath = "file:" + path;
		}

		return urlPath;
	}

	/**
	 * Return a Java acceptable folder path (i.e. One that ends with a file separator / or \.
	 *
	 * @param address The address to check.
	 * @return the validated address.
	 */
	public static String cleanAddress( String address )
	{
		// null and "" are returned unchanged, e.g. "/data" becomes "/data/" on Unix. On Windows,
		// an address ending in "/" still gets "\" appended.
		if ( ( address != null ) && ( address.length() > 0 ) && ( ! address.endsWith( FOLDER_SEPARATOR ) ) )
		{
			address = address + FOLDER_SEPARATOR;
		}

		return address;
	}
}
