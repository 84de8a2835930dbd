package com.dranora.ortho.env.dataexport;

import com.dranora.ortho.env.Log;
import com.dranora.ortho.remoteservices.RemoteResource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Checks the data export XML version
 *
 */
public class DataExportVersionChecker 
{
	/**
	 * The data export version
	 */
	private static final String DATAEXPORT_VERSION = "2.0";
	/**
	 * The XML version of the file
	 */
	private String mXMLVersion;
	/**
	 * If the version was recognised
	 */
	private boolean mVersionRecognised;
	/**
	 * If the versions matched
	 */
	private boolean mVersionMatches;
	
	/**
	 * Creates a new <code>DataExportVersionChecker.java</code>
	 * 
	 * @param res the remote resource containing the xml file
	 */
	public DataExportVersionChecker( RemoteResource res )
	{
		// The resource is read once, here. The getters only report the stored result.
		mVersionMatches = checkDataExportXMLVersion( res );
	}
	
	/**
	 * If the versions matched
	 * 
	 * @return true if the versions matched
	 */
	public boolean getVersionMatches()
	{
		return mVersionMatches;
	}
	
	/**
	 * Returns the XML version or "NOT RECOGNISED" if version wasn't detected
	 * 
	 * @return the XML version
	 */
	public String getXMLVersion()
	{
		String version = null;
		// With no matching line, mXMLVersion stays null, so a fixed text is returned in its place.
		if ( mVersionRecognised == false )
		{
			version = "NOT RECOGNISED";
		}
		else
		{
			version = mXMLVersion;
		}
		
		return version;
	}
	
	/**
	 * The Data Export Version information
	 * @return the data export version information
	 */
	public static String getDataExportVersion() 
	{
		return DATAEXPORT_VERSION;
	}
	
	/**
	 * Checks the XML version of the file contained in the resource
	 * 
	 * @param res the resource containing the file
	 * @return true if they match
	 */
	private boolean checkDataExportXMLVersion( RemoteResource res )
	{
		boolean match = false;
		mVersionRecognised = false;
	    
		try
	    {
	    	BufferedReader in = new BufferedReader( new InputStreamReader( res.getInputStream() ) );
	    	String line;
	    	while ( ( line = in.readLine() ) != null )
	    	{
	    		// Matches any line with dataexport followed by version="..." and captures the
	    		// quoted text, e.g. <dataexport version="2.0"> gives 2.0. mXMLVersion keeps the
	    		// value from the last matching line.
	    		Pattern p = Pattern.compile( ".*dataexport.*version\\s*=\\s*\"(.*?)\".*" );
	    		Matcher m = p.matcher( line );
	    		if ( m.matches() == true )
	    		{
	    			mVersionRecognised = true;
		    		mXMLVersion = m.group( 1 );
		    	    // Builds the expected version "2.0", the same value as DATAEXPORT_VERSION.
		    	    String major = "2";
		    	    String minor = "0";

			    	//Parsing works, check that version matches.
		    	    String vers = major + '.' + minor;
			    	if ( vers.equals( mXMLVersion ) == true )
			    	{
			    		match = true;
			    	}    		
	    		}
	    	}
			in.close();
	    }
	    catch (IOException e)
	    {
	    	// On a read error the result is false. mVersionRecognised shows whether a line matched
	    	// before the failure.
	    	Log.reportError( "DataExport: Error while trying to check the version of " + res.getName() + ", " + e.getMessage() );
	    }

	    return match;
	}
}
