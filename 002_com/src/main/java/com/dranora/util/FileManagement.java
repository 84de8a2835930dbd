package com.dranora.util;

import com.pellarix.os.OS;
import com.pellarix.os.OSFactory;
import com.pellarix.os.exception.OSException;
import com.dranora.archive.ObjectArchiveStream;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.manufacturer.ProductHeader;
import com.dranora.ortho.remoteservices.RemoteURLConnection;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Iterator;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;

public class FileManagement
{
	private static final String TEMPORARY_FOLDER = "Temp";
	private static final String DRANORA_FOLDER = "DranoRa";

	// Replaces characters that are not allowed in file names and strips trailing dots
	public static String cleanString(String sName)
	{
		sName = sName.replace( '"', '_');
		sName = sName.replace( ':', '_');
		sName = sName.replace( '/', '_');
		sName = sName.replace( '<', '_');
		sName = sName.replace( '>', '_');
		sName = sName.replace( '\\', '_');
		sName = sName.replace( '?', '_');
		sName = sName.replace( '|', '_');
		sName = sName.replace( '^', '_');
		// Trailing dots are removed repeatedly: "report.." becomes "report".
		while (sName.endsWith("."))
			sName = sName.substring( 0, sName.length() - 1);
		return sName;
	}
	
	// Check that we can write files to the nominated folder...
	public static boolean canWriteInFolder( String sFolder)
	{
		File d = new File( sFolder);
		return canWriteInFolder(d);
	}
	
	// Check that we can write files to the nominated folder...
	public static boolean canWriteInFolder( File folder)
	{
		// A path that is not an existing directory is tested through its parent, so a file path
		// checks the folder holding it.
		if  (!folder.isDirectory())
			folder = folder.getParentFile();
		// A leftover probe file is removed first, otherwise createNewFile would return false and
		// report the folder as unwritable.
		File temp = new File( folder, "canWriteInFolder.tmp");
		if (temp.exists())
			if (!temp.delete())
				temp.deleteOnExit();
		boolean canWriteInFolder = true;
		try
		{
			if  (!temp.createNewFile())
				canWriteInFolder = false;
			else
				temp.delete();
		}
		catch( IOException e)
		{
			canWriteInFolder = false;
		}
		return canWriteInFolder;
	}
	
	// Copies a folder to a given folder location
	public static boolean copyFolder( File fromFolder, File toFolder, boolean copySubFolders) throws IOException
	{
		boolean result = true;
		// Null folders count as success and nothing is copied.
		if (fromFolder == null  ||  toFolder == null)
			return result;
		// Get a list of items in this folder
		File[] fileList = fromFolder.listFiles();
		// fromFolder must be an existing, readable directory, since listFiles returns null
		// otherwise.
		for (int i = 0; i < fileList.length; i++) // Iterate through the folder to process its items
		{
			if (copySubFolders  &&  fileList[i].isDirectory()) // Process the item, if it is a folder
			{
				File newSubFolder = new File( toFolder.getPath() + File.separator + fileList[i].getName()); // The destination folder to use
				// A failed item does not stop the copy. The remaining items are still copied and
				// false is returned at the end.
				if (!copyFolder( fileList[i], newSubFolder, copySubFolders))
					result = false;
			}
			else if (!fileList[i].isDirectory())
			{
				String toFile = toFolder.getPath() + File.separator + fileList[i].getName(); // Process the file
				if (!copyFile( fileList[i], new File(toFile)))
					result = false;
			}
		}
		return result;
	}
	
 	public static boolean copyFile( File from, File to) throws IOException
	{
		InputStream is = new FileInputStream(from);
		return copyFile( is, to);
	}
	
	// Writes the stream to a temporary file first, then renames it to the target
	public static boolean copyFile( InputStream is, File to) throws IOException
	{
		// A 2 MiB buffer (2 × 1024 × 1024 bytes) is used per call. Reading stops at end of stream
		// or on a read that returns 0.
		byte[] b = new byte[2097152];
		// The temporary file is named after the target plus ".tmp". Up to 100 numbered variants
		// are tried. A null result becomes an IOException, so the target is never written to
		// directly.
		File tmpFile = createTemporaryFile( to.getName() + ".tmp", 100, false);
		if (tmpFile == null)
		{
			if (is != null)
				try { is.close(); } catch( Exception e) {}
			throw new IOException( "Unable to create temporary file: " + to.getName() + ".tmp");
		}
		File from = new File( tmpFile.getParentFile(), tmpFile.getName());

		boolean extracted = false;
		try
		{
			FileOutputStream fos = null;
			try
			{
				fos = new FileOutputStream(tmpFile);
				int rc = 0;
				while ((rc = is.read(b)) > 0)
					fos.write(b, 0, rc);
			}
			finally
			{
				// The caller's stream is always closed here, whether or not the copy succeeded.
				if (is != null) 
					try { is.close(); } catch( Exception e) {}
				if (fos != null) 
					try { fos.close(); } catch( Exception e) {}
			}
			b = null;
			File parent = to.getParentFile();
			if (!parent.exists())
				extracted = parent.mkdirs();
			// An existing target is removed first because renameTo can fail when the destination
			// already exists.
			if (to.exists())  // Overwrite the file
				to.delete();
			// The returned value reflects this rename or, if it fails, the copy made instead.
			extracted = tmpFile.renameTo( to);
			if (!extracted)  // The rename can fail across volumes, so copy the data instead
			{
				InputStream tis = null;
				OutputStream tos = null;
				try
				{
					tis = new FileInputStream(tmpFile);
					tos = new FileOutputStream(to);
					copyStream( tis, tos);
					extracted = true;
				}
				finally
				{
					if (tis != null)
						try { tis.close(); } catch( Exception e) {}
					if (tos != null)
						try { tos.close(); } catch( Exception e) {}
				}
			}
		}
		finally
		{
			// from names the same path as tmpFile. If it cannot be deleted now, it is removed when
			// the JVM exits.
			if (from != null  &&  from.exists())  // Remove the temporary file if it is still there
				if (!from.delete())
					from.deleteOnExit();
		}
		return extracted;
	}

	/**
	 * Writes straight to the target without a temporary file, so a failed download can leave part
	 * of the file in place.
	 */
	public static void copyFile( java.net.URL fromURL, File to) throws Exception
	{
		File parent = to.getParentFile();
		parent.mkdirs();

		RemoteURLConnection conn = new RemoteURLConnection(fromURL);
		InputStream is = null;
		FileOutputStream fos = null;
		byte[] buffer = new byte[8192];
		BufferedInputStream in = null;
		BufferedOutputStream out = null;
		try
		{
			is = conn.getInputStream();
			fos = new FileOutputStream(to);

			in = new BufferedInputStream(is, buffer.length);
			out = new BufferedOutputStream(fos, buffer.length);

			int total = 0;
			int junk = 0;
			while ((junk = in.read(buffer, 0, buffer.length)) != -1) 
			{
				out.write(buffer, 0, junk);
				total += junk;
			}
		} 
		finally 
		{
			// Closing the buffered wrappers first flushes buffered output before the underlying
			// streams are closed.
			if (in != null) 
				try { in.close(); } catch (Exception e) {}
			if (out != null) 
				try { out.close(); } catch (Exception e) {}
			if (is != null) 
				try { is.close(); } catch (Exception e) {}
			if (fos != null) 
				try { fos.close(); } catch (Exception e) {}
		}
	}

	// Copies the contents of a stream from src to dst
	public static void copyStream(InputStream src, OutputStream dst) throws IOException
	{
		byte[] b = new byte[131072];
		int bytesRead;
		while (true)
		{
			bytesRead = src.read(b);
			// Zero-length reads are skipped and reading continues until -1. Neither stream is
			// closed; the caller keeps ownership of both.
			if (bytesRead < 0)
				break;
			else if (bytesRead > 0)
				dst.write( b, 0, bytesRead);
		}
	}

	// Move the files
	public static boolean moveFile( File from, File to)
	{
		try
		{
			boolean success = copyFile( from, to);
			// The source is removed only after a successful copy. If it is still open, it is
			// deleted at JVM exit.
			if (success) // Use deleteOnExit if there are objects still referencing the file.
				if (!from.delete())
					from.deleteOnExit();
			return success;
		}
		catch( IOException e)
		{
			return false;
		}
	}

	//===========================================================================
	// Extracts the file separator from the given key
	//===========================================================================
	public static String getFileSeparator( String key)
	{
		// A backslash takes precedence: "a/b\c" gives "\". A key with no separator gives "".
		int index = key.lastIndexOf( "\\");
		if (index != -1)
			return "\\";
		index = key.lastIndexOf( "/");
		if (index != -1)
			return "/";
		return "";
	}

	// Returns the file system roots, optionally with the given folder appended
	public static String[] getDrives()
	{
		return getDrives( null);
	}
	public static String[] getDrives( String checkFolder)
	{
		String[] list = { };
		try
		{
			Vector v = new Vector();
			File roots[] = File.listRoots();
			for (int i = 0; i < roots.length; i++) // The list of roots for this machine
			{
				File tf = roots[i];
				// With a checkFolder, each entry is that folder under a root, e.g. "Data" on "C:\"
				// gives "C:\Data". Existence is not checked. Any exception leaves the empty array.
				if (checkFolder != null)
					tf = new File( roots[i], checkFolder);
				v.add( tf.getPath());
			}
			int item = 0;
			list = new String[ v.size()];
			Iterator iter = v.iterator();
			for ( ; iter.hasNext(); item++)
				list[ item] = (String)iter.next();
		}
		catch( Exception e) { Log.getCheckerLog().println( "EXCEPTION: FileManagement.getDrives()"); }
		return list;
	}

	//===========================================================================
	// Add the contents of the jar input stream to the jar output stream
	//===========================================================================
	public static boolean versionTemplateJar( JarOutputStream jos, JarInputStream jis, String fileName, ProductHeader header)
	{
		boolean result = false;
		try
		{
			JarEntry inEntry = null;
			while ((inEntry = jis.getNextJarEntry()) != null) 
			{
				// Output entries carry only the name. copyStream reads jis until the end of the
				// current entry.
				JarEntry outEntry = new JarEntry( inEntry.getName());
				jos.putNextEntry( outEntry);
				copyStream( jis, jos);
				jos.closeEntry();
			}
			if (fileName != null  &&  header != null)
			{
				JarEntry outEntry = new JarEntry( fileName);
				jos.putNextEntry( outEntry);

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				ObjectArchiveStream oas = new ObjectArchiveStream( baos);
				header.saveObjectArchive( oas);
				oas.close();
				byte[] buf = baos.toByteArray();
				ByteArrayInputStream bais = new ByteArrayInputStream(buf);
				copyStream( bais, jos);
				jos.closeEntry();
			}
			result = true;
		} 
		catch (Exception e) 
		{ 
			System.out.println( e);
		}
		finally
		{
			// Both streams are closed here whatever the outcome.
			try
			{
				jos.close();
				jis.close();
			}
			catch (Exception e)
			{}
		}
		return result;
	}
	
	//-----------------------------------------------------------------------------
	// Clean out the temporary folder
	//-----------------------------------------------------------------------------
	public static boolean cleanTemporaryFolder()
	{
		// Removes the Temp folder itself. getTemporaryFolder recreates it on the next call.
		return deleteFolder( getTemporaryFolder());
	}
	
	//-----------------------------------------------------------------------------
	// Creates a temporary file. If the file cannot be created on the first
	// try, its name will be incrementally appended.
	//-----------------------------------------------------------------------------
	public static File createTemporaryFile( String fileName, int incrementCount, boolean deleteIfExists)
	{
		File temporaryFile = null;

		int count = 0;
		File tmp = new File( getTemporaryFolder(), fileName);
		if (deleteIfExists && tmp.exists())
			deleteFolder( tmp);
		// Stops at the first free name or after incrementCount attempts. With 100, names up to
		// suffix 100 are tried.
		while (tmp.exists()  &&  count < incrementCount)
		{
			count++;
			String tmpName = fileName;
			if (tmp.isDirectory())
				tmp = new File( getTemporaryFolder(), fileName + count);
			else
			{
				int index = fileName.lastIndexOf(".");
				// Files get the count before the last dot: "a.tmp" with count 2 becomes "a2.tmp".
				tmpName = fileName.substring( 0, index) + count + fileName.substring( index);
				tmp = new File( getTemporaryFolder(), tmpName);
			}
			
			if (deleteIfExists && tmp.exists())
				deleteFolder( tmp);
		}
		// The file itself is not created here. The caller gets an unused path that is marked for
		// deletion at JVM exit.
		if (!tmp.exists())
		{
			if (tmp.isDirectory())
				tmp.mkdirs();
			temporaryFile = tmp;
			temporaryFile.deleteOnExit();
		}
		if (temporaryFile == null)
		{
			Log.reportError( "FileManagement.createTemporaryFile(" + incrementCount + "," + deleteIfExists + ") Unable to create temporary file: " + getTemporaryFolder() + "\\" + fileName);
		}
		return temporaryFile;
	}
	
	//-----------------------------------------------------------------------------
	// Attempts to delete a directory. The method will clean up the contents
	// of the directory until it can be deleted.
	// This may not be ideal if it is a root folder.
	//-----------------------------------------------------------------------------
	public static boolean deleteFolder(File directoryToDelete)
	{
		// Deletes depth first. Undeletable files are deferred to JVM exit, so the folder's own
		// delete may fail and be deferred too. The result covers only the top-level path.
		if (directoryToDelete.isDirectory())
		{
			// Check for all the child files
			File[] filesInDirectory = directoryToDelete.listFiles();
			for (int i = 0; filesInDirectory != null && i < filesInDirectory.length; i ++)
			{
				if (filesInDirectory[i].isDirectory())
					deleteFolder(filesInDirectory[i]);
				else
				{
					if (!filesInDirectory[i].delete())
						filesInDirectory[i].deleteOnExit();
				}
			}
		}
		boolean result = directoryToDelete.delete();
		if (!result)
			directoryToDelete.deleteOnExit();
		return result;
	}
	
	private static boolean mPersmissionsSet = false;
	private static File mAllUsersFolder = null;
	/**
	 * The folder is resolved once and cached, falling back to the user directory when the OS
	 * returns none.
	 */
	public synchronized static File getDataFolder( boolean runPermissionCmd)
	{
		if (mAllUsersFolder == null)
		{
			File allUsersFolder = null;
			try{
				allUsersFolder = OSFactory.getCurrentOS().getProgramDataFolder();
			}catch(OSException e) {}
			
			if (allUsersFolder == null)
				allUsersFolder = new File(OS.getUserDir());
			mAllUsersFolder = new File( allUsersFolder, DRANORA_FOLDER);
		}
		if (!mPersmissionsSet  &&  runPermissionCmd)
		{
			try
			{
				boolean permissionsChange = OSFactory.getCurrentOS().openFolderPermissions(mAllUsersFolder.getPath());
				if (!permissionsChange)
					Log.getErrorLog().println( "DataFolder <" + mAllUsersFolder.getPath() + "> permissions have not been updated correctly.");
				// Set only once the folder exists, so calls made before it exists retry the
				// permission command. An OSException marks it done for good.
				mPersmissionsSet = mAllUsersFolder.exists();
			}
			catch( OSException ex ) { mPersmissionsSet = true; }
		}
		return mAllUsersFolder;
	}
	
	private static File mTemporaryFolder = null; // temporary folder inside the data folder
	public synchronized static File getTemporaryFolder()
	{
		// The first call always runs the permission command on the data folder. The folder is
		// recreated if it was deleted since.
		if (mTemporaryFolder == null)
			mTemporaryFolder = new File( getDataFolder( true) + File.separator + TEMPORARY_FOLDER);
		if (!mTemporaryFolder.exists())
			mTemporaryFolder.mkdirs();
		return mTemporaryFolder;
	}
}
