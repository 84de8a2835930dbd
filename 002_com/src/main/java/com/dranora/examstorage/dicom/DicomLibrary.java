/*
 * Chooses and caches the process-wide DicomImageLibrary. The system property "DicomLibrary"
 * selects it by name, defaulting to PukkaJ. The library is built on the first successful call and
 * reused afterwards. If the property names neither known library, or class loading fails, null is
 * returned and construction is retried on the next call.
 */
package com.dranora.examstorage.dicom;

import com.dranora.examstorage.dicom.pixelmed.PixelmedImageLibrary;
import com.dranora.examstorage.dicom.pukkaj.PukkaJImageLibrary;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.util.DebugUtils;

public class DicomLibrary
{
	private static final String	SYS_PROPERTY_KEY		= "DicomLibrary";
	public static final String 	PUKKAJ_LIBARARY	= "PukkaJ";
    public static final String	PIXELMED_LIBARARY	= "PixelMed";
	private static DicomImageLibrary mLibrary;
	private static boolean	mReportedLibaryError	= false;
	private DicomLibrary() {}

	
	public static DicomImageLibrary getLibrary()
	{
		if (mLibrary == null)
		{
			try
			{
				if (isDefaultLibraryName(PUKKAJ_LIBARARY))
				{
					mLibrary = PukkaJImageLibrary.makeLibrary();
				}
				else if (isDefaultLibraryName(PIXELMED_LIBARARY))
				{
					mLibrary = PixelmedImageLibrary.makeLibrary();
				}
				
				// A library is cached even when isOK() is false. The check here only controls the
				// debug message.
				if (mLibrary != null && mLibrary.isOK())
				{
					DebugUtils.println( 
							DranoRaDebugControl.DICOM_LOG, 
							"Using Dicom Library: " + mLibrary.getLibraryName() +" (" + mLibrary.getLibraryVersion() + ")");	
				}
			}
			catch(NoClassDefFoundError	cnfe)
			{
				// This flag limits the missing-class report to the first failure, even though
				// later calls retry.
				if (!mReportedLibaryError)
				{
					Log.reportException(cnfe);
					mReportedLibaryError	= true;
				}
			}
		}
		
		return mLibrary;
	}
	

	

	private static boolean isDefaultLibraryName(String libraryName)
	{
		// For example, with the property unset, only "PukkaJ" matches. With
		// -DDicomLibrary=PixelMed, only "PixelMed" matches, and comparison is case-sensitive.
		String defaultLibrary = PUKKAJ_LIBARARY;
		String propertyLibrary = System.getProperty(SYS_PROPERTY_KEY);
		if (propertyLibrary != null)
		{
			defaultLibrary = propertyLibrary;
		}
		return defaultLibrary.equals(libraryName);
	}
}
