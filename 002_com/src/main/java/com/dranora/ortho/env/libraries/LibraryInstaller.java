/*
 * Copies a native library and the JAI jars from a source location, read as URLs, into a target
 * directory tree. installOrthoLib and installJAI each call installFile once per file, and
 * installJAI does so only when OVFeatureManager.shouldInstallJAI() is true. installFile records
 * every attempt through the inherited increamentStatus, then reports the outcome as a
 * ValidationManager warning together with setStatus.
 */
package com.dranora.ortho.env.libraries;

import com.dranora.gui.OVProgressBar;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.ValidationManager;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.util.FileManagement;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URL;

public class LibraryInstaller extends LibraryHandler
{
	private String mFromPath;
	private String mToPath;

	public LibraryInstaller(String fromLibraryPath, String toLibraryPath)
	{
		// Passes a null progress bar to the full constructor.
		this( null, fromLibraryPath, toLibraryPath );
	}//constructor

	public LibraryInstaller( OVProgressBar statusbar, String fromLibraryPath, String toLibraryPath )
	{
		super( statusbar );
		this.mFromPath = fromLibraryPath;
		this.mToPath = toLibraryPath;
	}//constructor

	public int getMaxLibraries(){
		// Matches the nine installFile calls: one in installOrthoLib and eight in installJAI.
		return 9;
	}//getMaxLibraries
	
	public void installOrthoLib( boolean overwriteExisting )
	{
		// Source and file name are joined by plain concatenation, so mFromPath must end with a
		// separator for the URL to resolve. Target paths use Windows backslashes.
		installFile("ortholib.dll", mFromPath, mToPath+"\\bin\\", overwriteExisting);
	}//installOrthoLib
	


	public void installJAI( boolean overwriteExisting )
	{
		if(OVFeatureManager.shouldInstallJAI()){
			installFile("clib_jiio.dll", mFromPath, mToPath+"\\bin\\", overwriteExisting);
			installFile("mlib_jai.dll", mFromPath, mToPath+"\\bin\\", overwriteExisting);
			installFile("mlib_jai_mmx.dll", mFromPath, mToPath+"\\bin\\", overwriteExisting);
			// DLLs go to bin under the target and jars go to lib\ext. Jars are read from the Lib
			// subfolder of the source.
			installFile("mlibwrapper_jai.jar", mFromPath+"/Lib/", mToPath+"\\lib\\ext\\", overwriteExisting);
			installFile("clibwrapper_jiio.jar", mFromPath+"/Lib/", mToPath+"\\lib\\ext\\", overwriteExisting);
			installFile("jai_imageio.jar", mFromPath+"/Lib/", mToPath+"\\lib\\ext\\", overwriteExisting);
			installFile("jai_codec.jar", mFromPath+"/Lib/", mToPath+"\\lib\\ext\\", overwriteExisting);
			installFile("jai_core.jar", mFromPath+"/Lib/", mToPath+"\\lib\\ext\\", overwriteExisting);		
		}
	}//installJAI
	
	
	private void installFile(String filename, String fromL, String toL, boolean overwriteExisting)
	{
		// Runs before any check, so a skipped file still advances the count.
		increamentStatus();

		// 100: nothing done, 200: error, 300: installed, 400: error on automatic install
		int returnValue = 100;

		File localFile = new File( toL, filename);
		// copy the file only if overwriting is on or the base file does not exist
		if(overwriteExisting || !localFile.exists()){
			try
			{
				URL remoteFile = new URL( fromL + filename );
				
				// Opening and closing a stream checks that the source can be read. A missing file
				// fails here with 200 before any copy begins.
				remoteFile.openConnection();
				remoteFile.openStream().close();

				try
				{
					FileManagement.copyFile(remoteFile, localFile);
					returnValue = 300;
				}
				catch (Exception e)
				{
					returnValue = 200;
					Log.reportException(e);
				}

			}
			catch (FileNotFoundException fnfe)
			{
				returnValue = 200;
				Log.reportException(fnfe);
			}
			catch (Exception e)
			{
				returnValue = 200;
				Log.reportException(e);
			}
		}
		// A result of 100, such as an existing file kept without overwrite, adds no warning and
		// leaves the status unchanged.
		switch( returnValue ){
		case 200:	
			ValidationManager.getManager().createWarning( 5852, filename );
			setStatus(200);
			break;
		case 300:	
			ValidationManager.getManager().createWarning( 5850, filename );
			setStatus(300);
			break;
		case 400:	
			ValidationManager.getManager().createWarning( 5851, filename );
			setStatus(400);
			break;
		default:
			break;
		}//switch
	}//installFile
	
}//class
