package com.dranora.ortho.remoteservices.file;

import com.dranora.ortho.api.CommonAPI;
import com.dranora.ortho.env.Environment;
import com.dranora.ortho.remoteservices.ServiceLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

/**
 * ServiceLogFile.java
 *
 *
 */
public abstract class ServiceLogFile extends ServiceLog
{

	/**
	* Abstract. Designed to return the base folder in which the logs reside
	* and are to be dropped into the folder. 
	* @return base folder
	*/
	protected abstract File getFolder();

	/**
	*  override default to use our delimiter
	*/
	protected String getFolderSeparator()
	{
		return( RemoteResourceFile.FOLDER_SEPARATOR );
	}

	/**
	*	Appends the message to the log file, falling back to stderr
	*/
	public void writeLog( String theString )
	{
		// The file is reopened in append mode for every message and closed again, so entries
		// accumulate across calls. If opening or writing fails, the message goes to stderr
		// instead.
		FileOutputStream fos = null;
		PrintStream	ps = null;
		try { 
			fos = new FileOutputStream( getFile(), true); 
			ps = new PrintStream( fos );
			ps.println( theString );
		}
		catch ( Exception e) {
			System.err.println(theString );
		}
		finally {
			// Closing ps also closes fos, so the second close only matters when ps was never
			// created.
			if ( ps != null ) {
				try { ps.close(); } catch ( Exception e) {}
			}
			if ( fos != null ) {
				try { fos.close(); } catch ( Exception e) {}
			}
		}

	}

	/**
	*	Appends the stack trace of the exception to the log file
	*/
	public void writeException( Throwable theException)
	{
		FileOutputStream fos = null;
		PrintStream	ps = null;
		// As in writeLog, a failure here sends the trace to stderr instead.
		try { 
			fos = new FileOutputStream( getFile(), true); 
			ps = new PrintStream( fos );
			theException.printStackTrace( ps );
		}
		catch ( Exception e) {
			theException.printStackTrace( System.err );
		}
		finally {
			if ( ps != null ) {
				try { ps.close(); } catch ( Exception e) {}
			}
			if ( fos != null ) {
				try { fos.close(); } catch ( Exception e) {}
			}
		}
	}

	/**
	*  Remove this resource -- ignores return status
	*/
	public void delete()	
	{
		File theResource = getFile();
		// The result of delete is ignored, so a failed delete goes unnoticed.
		if ( theResource != null && theResource.exists() )
		{
			theResource.delete();
		}
	}
	/**
	*	 Get the absolute path & file info for this resource 
	*	 @return Path.
	*/
	public String getServicePath()
	{
		return( getFolder().toString() );
	}
	/**
	* Prefixes the log name with the current user's file name
	* when running multi-user; otherwise the prefix is empty.
	*/
	protected String getLogNamePrefix() 
	{ 
		// A multi-user file name "abc" gives the prefix "OV_abc_". Single-user mode, no API or an
		// empty name gives "".
		String prefix = "";
		String userName = null;
		CommonAPI api = Environment.getAPI();
		if (api != null && api.isMultiUser())
			userName = Environment.getAPI().getCurrentUserFileName();
		if ( userName != null && userName.length() > 0 )
			prefix = "OV_" + userName + "_" ;
		return( prefix ) ; 
	}
	/**
	*  return the file handle
	*/
	protected File getFile()
	{
		// Built fresh on each call, so a change in folder or file name takes effect immediately.
		return new File( getFolder(), getFileName());
	}
}
