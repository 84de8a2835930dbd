/*
 * Chooses the X-ray in-basket folder and stores its URL, with the image or preference suffix
 * appended, in the superclass.
 */
package com.dranora.ortho.remoteservices.file.localhost;

import com.dranora.ortho.env.Arguments;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.remoteservices.file.ServiceExaminationFile;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class ServiceExaminationLocal extends ServiceExaminationFile {
	@Override
	protected void makeInBasketURL() {
		URL theURL = null;
		String xRayFolder = Arguments.getXrayFolder();

		// The fixed folder from OVFeatureManager replaces a missing argument only when no code
		// base is set. With a code base, an empty argument goes straight to the preference
		// default.
		if ((xRayFolder == null || xRayFolder.equals("")) && (Arguments.getCodeBase() == null))
		{
			xRayFolder = OVFeatureManager.getFixedXrayFolder();
		}
		
		if (xRayFolder != null && !xRayFolder.equals("")) // argument was passed in
		{
		    File theFile = new File(xRayFolder);
		    try
		    {
		        theURL = theFile.toURL();
		    }
		    catch(MalformedURLException e)
		    {
		        
		    }
		}
		else // get default
		{
		    // Reached when both the argument and any fixed folder are null or empty.
		    theURL = OVPreferences.getXraysURL();
		}

		// append image/preference suffix
		if(theURL !=null )
		{
		    theURL = appendSuffix(theURL);
		}
		
		super.setInBasketLocation(theURL);
	}
}
