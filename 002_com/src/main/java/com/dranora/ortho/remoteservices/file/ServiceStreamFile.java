package com.dranora.ortho.remoteservices.file;

import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.ortho.remoteservices.RemoteServiceUtil;
import com.dranora.ortho.remoteservices.ServiceSpecStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipException;

/**
 * ServiceStreamFile.java
 *
 * FILE IMPLEMENTATION OF THE STREAM SERVICE
 */
public abstract class ServiceStreamFile implements ServiceSpecStream
{
	/**
	*	Utility used to create resources
	*/
	protected RemoteServiceUtil	mUtil;

	/**
	* Constructor
	*/
	public ServiceStreamFile()
	{
		super();
		// Resources made through this stream service are created by the file-based utility.
		mUtil = new RemoteServiceUtilFile();
	}

	/**
	* Abstract. Each instantation must return a File
	* handle pointed to the correct folder. This can be
	* any path, for example My Documents.
	* @return The folder for this stream service.
	*/
	protected abstract File getFolder();

	/**
	 * Return the file handle for this stream, built from
	 * the folder and the file name.
	 * @return File
	 */
	protected File getFile() { return new File( getFolder(), getFileName()); }

	/**
	* Return the path of the folder of this service
	*
	* @return A path.
	*/
	public String getServicePath()
	{
		return( getFolder().toString() );
	}
	/**
	*  Returns an InputStream.
	*
	* @return Requested InputStream
	*/
	public InputStream inStream() throws IOException
	{
		// Returns null only on a NullPointerException, such as a null file. A missing file raises
		// FileNotFoundException to the caller.
		InputStream theStream = null;
		try {
			theStream = new FileInputStream( getFile() );
		}
		catch ( NullPointerException ex)
		{
			// noop
		}
		return( theStream );
	}
	/**
	* Return an ObjectInputStream. Used typically for reading inflated objects.
	* do not do any thrown expception handling in here as
	*	(a) that will be handled by the derivation and
	*	(b) some types of expection give us information that can tell
	*		us more about what is wrong with the input.
	* Note: ZipException is caught as a means of determining what
	* 		kind of file we have, since both Zip'd and UnZip'd
	*		can coexist at the moment
 	*/
	public ObjectInputStream inObjectStream()  throws IOException
	{
		ObjectInputStream theStream = null;
		FileInputStream theFile = null;
		try {
			// outObjectStream always deflates, so this is the normal path. The ObjectInputStream
			// constructor reads the header, which raises ZipException when the file is not
			// deflated.
			theFile = new FileInputStream( getFile() );
			theStream = new ObjectInputStream( new InflaterInputStream( theFile ));
		}
		catch ( ZipException ze)
		{
			theFile.close();
			// Reopens the file from the start as plain serialized data, for files written without
			// compression.
			theStream = new ObjectInputStream( new FileInputStream( getFile() ) );
		}
		catch ( NullPointerException ex)
		{
			// noop
		}
		return( theStream );
	}

	/**
	*  Returns an OutputStream.
	*
	* @return Requested OutputStream
	*/
	public  OutputStream outStream() throws IOException
	{
		FileOutputStream theStream = null;
		try {
			// Creates the file or truncates an existing one. It does not append.
			theStream = new FileOutputStream( getFile() );
		}
		catch ( NullPointerException ex)
		{
			// noop
		}
		return( theStream );
	}
	/**
	* Return an ObjectOutputStream
	*/
	public ObjectOutputStream outObjectStream()  throws IOException
	{
		ObjectOutputStream theStream = null;
		try 
		{
			// Always deflated, so inObjectStream reads this through its first branch.
			theStream = new ObjectOutputStream( new DeflaterOutputStream( new FileOutputStream( getFile() ) ));
		}
		catch ( NullPointerException ex)
		{
			// noop
		}
		return( theStream );
	}

	public void delete()	
	{
		File file = getFile();
		if ( file != null && file.exists() )
		{
			file.delete();
		}
	}
	public boolean exists()
	{
		File file = getFile();
		if ( file != null )
		{
			return ( file.exists() );
		}
		return false;
	}
	public String getPath()
	{
		// "C:\data\out.dat" becomes "C:/data/out.dat", and any trailing slash is dropped.
		String path = getFile().toString();
		if ( path != null )
		{
			//Change separators to our internal preference 
			//(Essential -- otherwise, given back a File name
			// to construct with, the File constructor is incapable
			// of consistently identifying or knowing the correct
			// separator without hints)
			path = path.replace('\\', '/' );
			if ( path.endsWith("/") )
				path = path.substring( 0, path.length() - 1 );
		}	
		return path;
	}
	/**
	*	Get a remote resource to perhaps be written
	*/
	public RemoteResource makeResource(String thePath, boolean isFolder)
		throws MalformedURLException
	{
		return( mUtil.makeResource(thePath, isFolder ));
	}
}
