/*
 * Wraps one resource read through the active DICOM library's ImageSource, and exposes its patient,
 * study, x-ray and image metadata, pixels and archive. Every metadata getter returns null (or an
 * empty MDimension) unless a source exists and its header parsed. Errors met while constructing or
 * reading pixels are gathered into mWarnings. getRecentError returns those gathered warnings first
 * and clears them, and only otherwise asks the library or source. The static createDicomElementTag
 * overloads are the factory used for DicomElementTag constants elsewhere.
 */
package com.dranora.examstorage.dicom;

import com.dranora.examstorage.ExamSourceInterface;
import com.dranora.examstorage.ImageMetaInfoInterface;
import com.dranora.examstorage.ImageSource;
import com.dranora.examstorage.PatientMetaInfoInterface;
import com.dranora.examstorage.StudyMetaInfoInterface;
import com.dranora.examstorage.XRayMetaInfoInterface;
import com.dranora.ortho.geometry.MDimension;
import com.dranora.ortho.remoteservices.RemoteResource;

import java.awt.Image;

public class DicomExamSource
implements ExamSourceInterface, DicomConstants
{
	public static final String NOT_FOUND_STRING	= "";
	public static final int DICOM_DEV_GROUP	= 0x03E9; //1001
	public static final int DICOM_STY_GROUP	= 0x03EA; //1002
	public static final int DICOM_SER_GROUP	= 0x03EB; //1003
	public static final int NOTSET_DICOM	= 0x07D1; //2001
	public static final int DRANORA_DICOM	= 0x07D2; //2002
	public static final int MERGE_DICOM	= 0x07D3; //2003
	
	private ImageSource 	mDicomImageSource;
	/**
	 * This buffer is created lazily. It stays null until a warning is recorded, and is reset to
	 * null each time getRecentError reads it.
	 */
	private StringBuffer 	mWarnings;
	
    public DicomExamSource(RemoteResource thisResource, boolean readPixels)
    {
		DicomImageLibrary lib   = DicomLibrary.getLibrary();
		// If no library is available, the image source stays null, and every instance getter then
		// takes its fallback path.
		mDicomImageSource       = (lib != null) ? lib.makeImageSource(thisResource, readPixels) : null;
		
		// mWarnings is still null at this point, so this call queries the library or source
		// directly. Any error found is then stored as a warning, so the next getRecentError
		// returns it.
		String 	err		= getRecentError();
		if (err != null)
		{
			if (mWarnings == null) mWarnings = new StringBuffer();
			mWarnings.append(err);
			mWarnings.append( System.getProperty("line.separator") );
		}    	
    }
    /**
     * Determines if this image is part of the dicom standard.
     * @return boolean true if it is dicom defined otherwise false
     */
	static public boolean isDicomContent(RemoteResource thisResource)
    {
		// This uses the library without a null check, so it needs DicomLibrary.getLibrary() to
		// have produced a library.
		return DicomLibrary.getLibrary().isDicomImage(thisResource);
    }
    static public String getContentType(RemoteResource thisResource)
    {
    	String contentType = null;

		// Only the header is read (readPixels is false). The archive type is preferred, and the
		// image type is used when the archive type is null or empty. Surrounding whitespace is
		// then trimmed.
		ImageSource imageSource	= DicomLibrary.getLibrary().makeImageSource(thisResource,false);
    	
		contentType = imageSource.getArchiveType();
		if (contentType == null || contentType.equals(""))
		{
			contentType = imageSource.getImageType();
		}
		
		if (contentType != null)
		{
			contentType = contentType.trim();
		}
    	
		return contentType;
    }
    
	public boolean	isHeaderOK()
	{
		if (mDicomImageSource != null) return mDicomImageSource.isHeaderOK();
		return false;
	}
    public boolean	isPixelsOK()
    {
		if (mDicomImageSource != null) return mDicomImageSource.isPixelsOK();
		return false;
    }
    /**
     * @return StudyMetaInfoInterface
     */
    public StudyMetaInfoInterface getStudyMetaInfo()
    {
    	StudyMetaInfoInterface info	= null;
    	
    	if (mDicomImageSource != null && mDicomImageSource.isHeaderOK())
    	{
    		info	= mDicomImageSource.getStudyInfo();
    	}
    	
    	return info;
    }
    /**
     * @return PatientMetaInfoInterface
     */
    public PatientMetaInfoInterface getPatientMetaInfo()
    {
    	PatientMetaInfoInterface info	= null;
    	
    	if (mDicomImageSource != null && mDicomImageSource.isHeaderOK())
    	{
    		info	= mDicomImageSource.getPatientInfo();
    	}
    	
    	return info;
    }
    /**
     * @return XRayMetaInfoInterface thisXrayInfo
     */
    public XRayMetaInfoInterface getXRayMetaInfo()
    {
    	XRayMetaInfoInterface info	= null;
    	
    	if (mDicomImageSource != null && mDicomImageSource.isHeaderOK())
    	{
    		info	= mDicomImageSource.getXrayInfo();
    	}
    	
    	return info;
    }
    /**
     * @return ImageMetaInfoInterface
     */
    public ImageMetaInfoInterface getImageMetaInfo()
    {
    	ImageMetaInfoInterface info	= null;
    	
    	if (mDicomImageSource != null && mDicomImageSource.isHeaderOK())
    	{
    		info	= mDicomImageSource.getImageMetaInfo();
    	}
    	
    	return info;    	
    }
    /**
     * @return thisImageSizeMm
     */
    public MDimension getImageDimensionsMM()
    {		
    	// When there is no usable header, a default MDimension is returned rather than null, so
    	// callers always get an object.
    	if (mDicomImageSource != null && mDicomImageSource.isHeaderOK()) 
    	{
    		return mDicomImageSource.getImageDimensionsMM();
    	}
    	return new MDimension();
    }
	public Image getPixels()
	{
		if (mDicomImageSource != null && mDicomImageSource.isHeaderOK())
		{
			Image rtn = mDicomImageSource.getPixels();
			// A null image with a parsed header means pixel decoding failed. The source's error is
			// captured into mWarnings so a later getRecentError reports it.
			if (rtn == null)
			{
				String 	err		= mDicomImageSource.getRecentError();
				
				if (err != null)
				{
					if (mWarnings == null) mWarnings = new StringBuffer();
					mWarnings.append(err);
					mWarnings.append( System.getProperty("line.separator") );
				}
			}
			return rtn;
		}
		return null;
	}
	
	/**
	 * @return the archive data held in the image source
	 */
	public byte[] getArchive()
	{
		if (mDicomImageSource == null) return null;
		return mDicomImageSource.getArchive();
	}

	/**
     * @return the collected warnings, or the most recent library or image source error
     */

	public String getRecentError()
	{
		String err = null;
		
		// Stored warnings take priority and are consumed. A second call in a row therefore falls
		// through to the library or source path.
		if (mWarnings != null) 
		{
			err = mWarnings.toString();
			mWarnings = null;
		}
		else
		{
			DicomImageLibrary lib = DicomLibrary.getLibrary();			
			if (lib != null)
			{
				// A library that is not OK reports its own error. The source's error is consulted
				// only when the library is usable.
				if (lib.isOK())
				{
					if (mDicomImageSource != null)
					{
						err = mDicomImageSource.getRecentError();			    	
					}
				}
				else
				{
					err = lib.getRecentError();
				}
			}
			else
			{
				err = "Library not setup";
			}
		}	    		    	
		return err;
	}
    
	static public DicomElementTag createDicomElementTag()
	{
		DicomElementTag		dicomElementTag = null;
		
		dicomElementTag			= new DicomElementTag();
		
		return dicomElementTag;
	}
	/**
	 * The string goes to setDicomElementTag(String), which does the parsing.
	 */
	static public DicomElementTag createDicomElementTag(String str)
	{
		DicomElementTag		dicomElementTag = null;
		
		dicomElementTag			= createDicomElementTag();
		dicomElementTag.setDicomElementTag(str);
		
		return dicomElementTag;
	}
	static public DicomElementTag createDicomElementTag(byte[] data)
	{
		DicomElementTag		dicomElementTag = null;

		dicomElementTag			= createDicomElementTag();
		
		return dicomElementTag;
	}
	static public DicomElementTag createDicomElementTag(int group, int value)
	{
		DicomElementTag		dicomElementTag;

		dicomElementTag			= createDicomElementTag();
		dicomElementTag.setDicomElementTag(group, value);
		
		return dicomElementTag;
	}

	/**
	 * Passes the release on to the image source, if one was created.
	 */
	public void cleanup()
	{ 
		if (mDicomImageSource != null) 
		{
			mDicomImageSource.cleanup();
		}
	}

	/**
	 * This is the overload that DicomElementTagLibrary uses for its constants.
	 */
	static public DicomElementTag createDicomElementTag(int group, int value, String name)
	{
		DicomElementTag		dicomElementTag;

		dicomElementTag			= createDicomElementTag();
		dicomElementTag.setDicomElementTag(group, value, name);
		
		return dicomElementTag;
	}

}
